package com.pelvavex.photosuit.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.smartmob.mehndi.design.latest.R;

import java.io.File;

/**
 * The ad test-device ids, and the store, share and size helpers of the screens.
 */
public class AdTestDevices {

    public static final String TEST_DEVICE_PRIMARY = "TEST_DEVICE_ID_1";
    public static final String TEST_DEVICE_SECONDARY = "TEST_DEVICE_ID_2";
    public static final String TEST_DEVICE_TERTIARY = "TEST_DEVICE_ID_3";

    /**
     * Opens the store page of the package, in the store app or else in a browser. These helpers
     * start for a result, so that the caller's onActivityResult closes its spinner on return.
     */
    public static void openPlayStore(Activity activity, String packageName) {
        try {
            // The store app is tried first. Without it, ActivityNotFoundException falls back to
            // the store's web page.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), AdConstants.REQUEST_CODE_EXTERNAL);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), AdConstants.REQUEST_CODE_EXTERNAL);
        }
    }

    public static void rateApp(Activity activity) {
        // Rates this app, by its own package name.
        openPlayStore(activity, activity.getPackageName());
    }

    public static void showMoreApps(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_url))), AdConstants.REQUEST_CODE_EXTERNAL);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text ends with this app's store address.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser is also started for a result, so the caller's spinner closes after sharing.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.share_via)), AdConstants.REQUEST_CODE_EXTERNAL);
    }

    /** Shares the saved image at path; name is the design's name. */
    public static void shareImage(Activity activity, String path, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // Started without a result, unlike the helpers above, so no REQUEST_CODE_EXTERNAL return
        // follows.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    /** The height, in pixels, at which a design is fetched to fill the screen. */
    public static int getRequiredHeight(Activity activity) {
        // In pixels, not dp, so a taller display fetches larger images.
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
