package com.pelvavex.photosuit.server;

import android.content.Context;

import com.android.objects.FrameData;
import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;
import com.pelvavex.photosuit.util.AppUtils;
import com.smartmob.mehndi.design.latest.R;

/**
 * Addresses of the app's content server. The server's address is the "server_url" preference,
 * and R.string.server_url when that is unset.
 */
public class UrlBuilder {

    public static final String PREF_SERVER_URL = "server_url";

    /** The server's address, ending with "/". */
    public static String getFallbackUrl(Context context) {
        // A stored "server_url" preference overrides R.string.server_url.
        String url = AppUtils.getPrefString(context, PREF_SERVER_URL, context.getString(R.string.server_url));
        // A value "x" becomes "x/", and "x/" stays as it is, so callers append without a slash.
        return url.endsWith("/") ? url : url + "/";
    }

    /** The server folder that holds the how-to-draw categories. */
    public static String getHostUrl(Context context) {
        // A fixed folder. The context is not used.
        return "drawing";
    }

    /** The app data (POST, answered with ResponceData). */
    public static String getAppDataUrl(Context context) {
        return getFallbackUrl(context) + "appdata";
    }

    /** The device facts sent with the app data request. */
    public static RequestParams getAppDataParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("version_code", String.valueOf(AppUtils.getAppVersionCode(context)));
        params.put("device_id", AppUtils.getDeviceId(context));
        params.put("screen_information", AppUtils.getPrefString(context, "screen_information", ""));
        // Counters never stored are sent as 0.
        params.put("notification_open", String.valueOf(AppUtils.getPrefInt(context, "notification_open", 0)));
        params.put("notification_generate_count", String.valueOf(AppUtils.getPrefInt(context, "notification_generate_count", 0)));
        params.put("installed_apps", String.valueOf(AppUtils.countNonSystemApps(context)));
        // Available and total go in one field as "available/total", for example "100/200".
        params.put("internal_space", AppUtils.getAvailableInternalSpace() + "/" + AppUtils.getTotalInternalSpace());
        params.put("external_space", AppUtils.getAvailableExternalSpace() + "/" + AppUtils.getTotalExternalSpace());
        return params;
    }

    /** The how-to-draw categories (GET, answered with CategoryDataResponceClass). */
    public static String getCategoryUrl(Context context) {
        // The category list is the server address followed by "drawing".
        return getFallbackUrl(context) + getHostUrl(context);
    }

    /** A page of designs (POST offset and limit, answered with Category). */
    public static String getDesignsUrl(Context context) {
        return getFallbackUrl(context) + "designs";
    }

    /**
     * Offset and limit go as text. The context is not used.
     */
    public static RequestParams buildRequestParams(Context context, String offset, String limit) {
        RequestParams params = new RequestParams();
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    /** A design's image scaled to the height, or at its own size when fullSize is true. */
    public static String getImageUrl(Context context, ImageData imageData, int height, boolean fullSize) {
        // The file name is added as it is, so it must already be valid in an address.
        String url = getFallbackUrl(context) + "images/" + imageData.file;
        return fullSize ? url : url + "?height=" + height;
    }

    /** A design's image scaled to fit the height and width. */
    public static String getThumbnailUrl(Context context, ImageData imageData, int height, int width) {
        return getFallbackUrl(context) + "images/" + imageData.file + "?height=" + height + "&width=" + width;
    }

    /** A saved design's own file address. */
    public static String getFrameUrl(Context context, FrameData frameData) {
        return "file://" + frameData.sdcardPath;
    }
}
