/*
 * Static helpers for an Android app, most of them built on typed get/set wrappers over one private
 * SharedPreferences file named after the package. On top of those wrappers sit ad pacing and
 * ad-network selection, a day-interval ad gate, and counters. Callers bump the counters with the
 * increment methods and then ask canShowProgressAd or canShowRotateAd, which read the counters and
 * reset or re-randomise them. Other helpers scan or create an offline folder on external storage,
 * format dates and storage sizes, start or stop the notification alarm, and set up the shared
 * image-loader singleton. Most methods catch every exception, log it and return a fallback value
 * instead of throwing.
 */
package com.pelvavex.photosuit.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.alarmservice.AlarmReceiver;
import com.android.objects.FrameData;
import com.android.objects.ImageData;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelvavex.photosuit.MyApplication;
import com.smartmob.mehndi.design.latest.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * This class contains boolean/or common methods which can be shared across whole application.
 */
public class AppUtils {

    /**
     * Public and mutable; the ad-pacing and alarm helpers below use it as their debug log tag.
     */
    public static String LOG_TAG = "Utils";

    /**
     * Reads Common_Counter (0 when unset), stores it plus one, then broadcasts the stored value as
     * the some_msg extra under the custom action string.
     */
    public static void incrementCommonCounter(Activity mContext) {
        int currentCount = getPrefInt(mContext, "Common_Counter", 0);
        int nextCount = currentCount + 1;
        AppUtils.setPrefInt(mContext, "Common_Counter", nextCount);
        try {
            // The value is read again rather than reusing nextCount; apply() updates the in-memory
            // preferences at once, so the re-read already sees the incremented number.
            mContext.sendBroadcast(new Intent("android.intent.action.SETCOMMONPREF")
                    .putExtra("some_msg", getPrefInt(mContext, "Common_Counter", 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every setter below writes to the same file (package name, MODE_PRIVATE) with apply(), so the
     * disk write is asynchronous. Any exception is printed and swallowed, which leaves the old
     * value in place.
     */
    public static void setPrefString(Context mContext, String key, String value) {
        try {
            SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putString(key, value);
            mEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the setters, the getters catch nothing; a key stored under a different type makes
     * SharedPreferences throw ClassCastException to the caller.
     */
    public static String getPrefString(Context mContext, String key, String defaultValue) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return mPrefs.getString(key, defaultValue);
    }

    public static void setPrefInt(Context mContext, String key, int value) {
        try {
            SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putInt(key, value);
            mEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer getter used by all the counters and ratios in this class; the default is returned
     * only when the key was never written.
     */
    public static int getPrefInt(Context mContext, String key, int defaultValue) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return mPrefs.getInt(key, defaultValue);
    }

    public static void setPrefLong(Context mContext, String key, long value) {
        try {
            SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putLong(key, value);
            mEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getPrefLong(Context mContext, String key, long defaultValue) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return mPrefs.getLong(key, defaultValue);
    }

    /**
     * The Boolean is unboxed for putBoolean, so a null value throws inside the try and nothing is
     * written.
     */
    public static void setPrefBoolean(Context mContext, String key, Boolean value) {
        try {
            SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putBoolean(key, value);
            mEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * defaultValue is unboxed before the lookup, so it must not be null; that exception is not
     * caught here.
     */
    public static boolean getPrefBoolean(Context mContext, String key, Boolean defaultValue) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return mPrefs.getBoolean(key, defaultValue);
    }

    /**
     * False until some other code stores true under this key.
     */
    public static boolean areAdsDisabled(Context mContext) {
        return getPrefBoolean(mContext, AdConstants.KEY_AD_DISABLED, false);
    }

    public static boolean isServiceUnavailable(Context mContext) {
        return getPrefBoolean(mContext, AdConstants.KEY_SERVICE_UNAVAILABLE, false);
    }

    /**
     * True when ad loading is due: either show_ad_after_days is 0 (unset) or more whole days than
     * that have passed since last_user_ad_update_date, a dd-MM-yyyy string.
     */
    public static boolean shouldLoadAdToday(Context mContext) {
        String last_ad_update_date = AppUtils.getPrefString(mContext, "last_user_ad_update_date", "01-01-2016");
        String current_date = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Both dates are converted to yyyy-MM-dd because that is the only pattern daysBetween
        // parses; a stored date that fails to parse becomes an empty string, and daysBetween then
        // yields 0.
        String last_user = AppUtils.reformatDate(last_ad_update_date, "dd-MM-yyyy", "yyyy-MM-dd");
        String current_user = AppUtils.reformatDate(current_date, "dd-MM-yyyy", "yyyy-MM-dd");

        int day_different = AppUtils.daysBetween(last_user, current_user);
        Logger.debug("checkForAdLoad", "last_update:" + last_ad_update_date);
        Logger.debug("checkForAdLoad", "current_update:" + current_date);
        Logger.debug("checkForAdLoad", "day_different:" + day_different);

        int ad_shown_after_days = AppUtils.getPrefInt(mContext, "show_ad_after_days", 0);

        // Zero disables the day gate entirely, so every call answers true.
        if (ad_shown_after_days == 0)
            return true;
        // Strictly greater: with a limit of 3, four days after the stored day gives 4 > 3 and
        // true, while three days after gives false.
        if (day_different > ad_shown_after_days) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks an ad network at random, weighted by the stored Google and Facebook ratios.
     *
     * @return 1 for Google, 2 for Facebook
     */
    public static int pickAdNetwork(Context mContext) {

        // Defaults of 100 and 0 make the result 1 whenever neither ratio was ever stored, because
        // rnd can never exceed 100.
        int admobRatio = AppUtils.getPrefInt(mContext, "google_ad_ratio", 100);
        int facebookRatio = AppUtils.getPrefInt(mContext, "facebook_ad_ratio", 0);

        int total = admobRatio + facebookRatio;

        // Example: ratios 70 and 30 give total 100 and rnd in 1..100; 71..100 choose 2. With both
        // ratios 0, randomInRange(1, 0) returns 0, which is not above 0, so the result is 1.
        int rnd = randomInRange(1, total);

        Logger.debug("GetRandomAd", "Google Ratio: " + admobRatio);
        Logger.debug("GetRandomAd", "Facebook Ratio: " + facebookRatio);
        Logger.debug("GetRandomAd", "Random Number: " + rnd);

        // Ties go to the first network: rnd equal to admobRatio still returns 1.
        if (rnd > admobRatio) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Capitalises only the first non-space character after each run of space characters and leaves
     * every other character as it is, so "hello  wORLD" becomes "Hello  WORLD". A null argument
     * throws.
     */
    public static String toTitleCase(String str) {

        StringBuilder builder = new StringBuilder();

        boolean next = true;
        for (char c : str.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                next = true;
            } else if (next) {
                c = Character.toTitleCase(c);
                next = false;
            }
            builder.append(c);
        }

        return builder.toString();
    }

    /**
     * Returns null when the font asset cannot be loaded, so callers must be ready for a null
     * Typeface.
     */
    public static Typeface getMediumTypeface(Context mContext) {
        Typeface mTypeface = null;
        try {
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return mTypeface;
    }

    /**
     * Same contract as getMediumTypeface but for the regular-weight font file.
     */
    public static Typeface getRegularTypeface(Context mContext) {
        Typeface mTypeface = null;
        try {
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return mTypeface;
    }

    /**
     * This method will return true if Context has Internet Connection either from wifi or mobile
     * data connection
     *
     * @param context Context
     * @return boolean value which denotes Internet Connection
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only the mobile and Wi-Fi network types are consulted; any other transport reports
        // false. A network that is still connecting counts as available.
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo otherNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if ((networkInfo != null && networkInfo.isConnectedOrConnecting())) {
                    return true;
                } else {
                    if (otherNetworkInfo != null && otherNetworkInfo.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * This method will return value of unique id for current device of context.
     */

    public static String getDeviceId(Context mContext) {
        // Falls back to the placeholder text when ANDROID_ID is null, empty, or the lookup throws,
        // so the result is never null.
        String deviceId = "No DeviceId";
        try {
            ContentResolver cr = mContext.getContentResolver();
            deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                deviceId = "No DeviceId";
            } else if (deviceId.length() <= 0) {
                deviceId = "No DeviceId";
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return deviceId;
    }

    /**
     * This method will return version code of current/context app
     *
     * @param context Context
     * @return Value as Integer of Version Code
     */

    public static int getAppVersionCode(Context context) {
        // Returns 0 if the package info lookup fails.
        int mVersion = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            mVersion = info.versionCode;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return mVersion;
    }

    public static int getScreenWidth(Context mContext) {
        // 480 is returned only when reading the display metrics throws.
        int screen_width = 480;
        try {
            DisplayMetrics screen_display = mContext.getResources().getDisplayMetrics();
            screen_width = screen_display.widthPixels;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return screen_width;
    }

    /**
     * Plain read-increment-write of notification_generate_count; two calls racing can lose an
     * increment because the read and write are separate.
     */
    public static void incrementNotificationCount(Context mContext) {
        int notification_generate_count = AppUtils.getPrefInt(mContext, "notification_generate_count", 0);
        notification_generate_count = notification_generate_count + 1;
        AppUtils.setPrefInt(mContext, "notification_generate_count", notification_generate_count);
    }


    /**
     * Zeroes both progress counters and picks a fresh threshold. With interstitial_position at the
     * default 7 the threshold is drawn from 5..7; at 3 or below it is drawn from 1..position.
     */
    public static void resetProgressAdCounters(Context mContext) {
        int interstitial_position = AppUtils.getPrefInt(mContext, "interstitial_position", 7);
        AppUtils.setPrefInt(mContext, "progress_ad_counter", 0);
        AppUtils.setPrefInt(mContext, "ad_counter_progress", 0);
        if (interstitial_position > 3) {
            AppUtils.setPrefInt(mContext, "progress_ad_count", randomInRange(interstitial_position - 2, interstitial_position));
        } else {
            AppUtils.setPrefInt(mContext, "progress_ad_count", randomInRange(1, interstitial_position));
        }
        int _progress_ad_count = AppUtils.getPrefInt(mContext, "progress_ad_count", 0);
        Logger.debug(LOG_TAG, "canShowAd set after progress_ad_count:" + _progress_ad_count);
    }

    /**
     * Both counters grow together here, but canShowProgressAd resets only progress_ad_counter, so
     * after the first reset they drift apart.
     */
    public static void incrementProgressAdCounter(Context mContext) {
        AppUtils.setPrefInt(mContext, "progress_ad_counter", AppUtils.getPrefInt(mContext, "progress_ad_counter", 0) + 1);
        AppUtils.setPrefInt(mContext, "ad_counter_progress", AppUtils.getPrefInt(mContext, "ad_counter_progress", 0) + 1);
    }

    /**
     * The branches are tested in order and the first match wins. Branch one: ad_counter_progress
     * equals interstitial_position. Branch two: progress_ad_counter has reached it, which resets
     * and re-draws the threshold but answers false. Branch three: ad_counter_progress has reached
     * the threshold. Nothing here resets ad_counter_progress.
     */
    public static boolean canShowProgressAd(Context mContext) {
        boolean canShow = false;
        try {
            int progressCounter = AppUtils.getPrefInt(mContext, "progress_ad_counter", 0);
            int progress_mod = AppUtils.getPrefInt(mContext, "interstitial_position", 7);
            int ad_counter = AppUtils.getPrefInt(mContext, "ad_counter_progress", 0);
            // When no threshold was ever stored, interstitial_position itself is used as the
            // threshold.
            int progress_ad_count = AppUtils.getPrefInt(mContext, "progress_ad_count", progress_mod);

            Logger.debug(LOG_TAG, "#### canShowAd progress_ad_counter:" + progressCounter);
            Logger.debug(LOG_TAG, "#### canShowAd interstitial_position:" + progress_mod);
            Logger.debug(LOG_TAG, "#### canShowAd ad_counter_progress:" + ad_counter);
            Logger.debug(LOG_TAG, "#### canShowAd progress_ad_count:" + progress_ad_count);

            // Trace with position 7 and threshold 5: at a count of 5 branch three fires and raises
            // the threshold to 8; at 6 nothing fires; at 7 this branch fires, zeroes
            // progress_ad_counter and draws a new threshold.
            if (ad_counter == progress_mod) {
                AppUtils.setPrefInt(mContext, "progress_ad_counter", 0);
                if (progress_mod > 3) {
                    AppUtils.setPrefInt(mContext, "progress_ad_count", randomInRange(progress_mod - 2, progress_mod));
                } else {
                    AppUtils.setPrefInt(mContext, "progress_ad_count", randomInRange(1, progress_mod));
                }
                int _progress_ad_count = AppUtils.getPrefInt(mContext, "progress_ad_count", 0);
                Logger.debug(LOG_TAG, "canShowAd set after progress_ad_count:" + _progress_ad_count);

                return true;
            } else if (progressCounter >= progress_mod) {
                AppUtils.setPrefInt(mContext, "progress_ad_counter", 0);
                if (progress_mod > 3) {
                    AppUtils.setPrefInt(mContext, "progress_ad_count", randomInRange(progress_mod - 2, progress_mod));
                } else {
                    AppUtils.setPrefInt(mContext, "progress_ad_count", randomInRange(1, progress_mod));
                }
                int _progress_ad_count = AppUtils.getPrefInt(mContext, "progress_ad_count", 0);
                Logger.debug(LOG_TAG, "canShowAd set without progress_ad_count:" + _progress_ad_count);

            } else {
                int c_ad_counter = AppUtils.getPrefInt(mContext, "ad_counter_progress", 0);
                Logger.debug(LOG_TAG, "canShowAd check ad_counter_progress:" + c_ad_counter);
                if (c_ad_counter >= progress_ad_count) {
                    // Moving the threshold to position + 1 stops this branch firing again on the
                    // next increment before branch one can be reached at the exact position.
                    AppUtils.setPrefInt(mContext, "progress_ad_count", progress_mod + 1);
                    int _progress_ad_count = AppUtils.getPrefInt(mContext, "progress_ad_count", 0);
                    Logger.debug(LOG_TAG, "canShowAd set rotate progress_ad_count:" + _progress_ad_count);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // This local is never set to true; every true answer is returned directly from inside a
        // branch.
        return canShow;
    }

    /**
     * Same paired-counter pattern as the progress counters, but canShowRotateAd resets both
     * counters in each reset path.
     */
    public static void incrementRotateAdCounter(Context mContext) {
        AppUtils.setPrefInt(mContext, "rotate_ad_counter", AppUtils.getPrefInt(mContext, "rotate_ad_counter", 0) + 1);
        AppUtils.setPrefInt(mContext, "ad_counter_rotate", AppUtils.getPrefInt(mContext, "ad_counter_rotate", 0) + 1);
    }

    /**
     * Decides whether the rotate ad may be shown, resetting the rotate counters when due.
     */
    public static boolean canShowRotateAd(Context mContext) {
        boolean canShow = false;
        try {
            // Defaults: rotate_position 3, and a threshold equal to rotate_position when none was
            // ever stored.
            int c_ad_counter = AppUtils.getPrefInt(mContext, "rotate_ad_counter", 0);
            int ad_mod = AppUtils.getPrefInt(mContext, "rotate_position", 3);
            int ad_counter = AppUtils.getPrefInt(mContext, "ad_counter_rotate", 0);
            int rotate_ad_count = AppUtils.getPrefInt(mContext, "rotate_ad_count", ad_mod);

            Logger.debug(LOG_TAG, "canShowRotateAd #######################################");
            Logger.debug(LOG_TAG, "canShowRotateAd rotate_ad_counter:" + c_ad_counter);
            Logger.debug(LOG_TAG, "canShowRotateAd rotate_position:" + ad_mod);
            Logger.debug(LOG_TAG, "canShowRotateAd ad_counter:" + ad_counter);
            Logger.debug(LOG_TAG, "canShowRotateAd rotate_ad_count:" + rotate_ad_count);

            // Trace with the default position 3: after three increments ad_counter_rotate equals
            // 3, so both counters reset, a threshold in 1..3 is drawn and the answer is true. If 2
            // is drawn, two more increments fire branch three and the answer is true. One further
            // increment then makes rotate_ad_counter reach 3, which resets without showing.
            if (ad_counter == ad_mod) {
                AppUtils.setPrefInt(mContext, "rotate_ad_counter", 0);
                AppUtils.setPrefInt(mContext, "ad_counter_rotate", 0);
                if (ad_mod > 3) {
                    AppUtils.setPrefInt(mContext, "rotate_ad_count", randomInRange(ad_mod - 2, ad_mod));
                } else {
                    AppUtils.setPrefInt(mContext, "rotate_ad_count", randomInRange(1, ad_mod));
                }
                int _rotate_ad_count = AppUtils.getPrefInt(mContext, "rotate_ad_count", 0);
                Logger.debug(LOG_TAG, "canShowRotateAd set after rotate_ad_count:" + _rotate_ad_count);
                return true;
            } else if (c_ad_counter >= ad_mod) {
                AppUtils.setPrefInt(mContext, "rotate_ad_counter", 0);
                AppUtils.setPrefInt(mContext, "ad_counter_rotate", 0);
                if (ad_mod > 3) {
                    AppUtils.setPrefInt(mContext, "rotate_ad_count", randomInRange(ad_mod - 2, ad_mod));
                } else {
                    AppUtils.setPrefInt(mContext, "rotate_ad_count", randomInRange(1, ad_mod));
                }
                int _rotate_ad_count = AppUtils.getPrefInt(mContext, "rotate_ad_count", 0);
                Logger.debug(LOG_TAG, "canShowRotateAd set without rotate_ad_count:" + _rotate_ad_count);
            } else {
                int c_ad_counter1 = AppUtils.getPrefInt(mContext, "ad_counter_rotate", 0);
                Logger.debug(LOG_TAG, "canShowRotateAd check ad_counter:" + c_ad_counter1);
                if (c_ad_counter1 >= rotate_ad_count) {
                    // Only ad_counter_rotate is zeroed here, and the threshold moves to position +
                    // 1 so this branch cannot fire again until a full reset draws a new threshold.
                    AppUtils.setPrefInt(mContext, "ad_counter_rotate", 0);
                    AppUtils.setPrefInt(mContext, "rotate_ad_count", ad_mod + 1);
                    int _rotate_ad_count = AppUtils.getPrefInt(mContext, "rotate_ad_count", 0);
                    Logger.debug(LOG_TAG, "canShowRotateAd set rotate rotate_ad_count:" + _rotate_ad_count);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return canShow;
    }

    /**
     * Deletes the file if present, then always passes it to registerDownloadedFile, so the media
     * refresh runs whether or not the file existed or the delete succeeded. A null file throws
     * inside the try and is only logged.
     */
    public static void removeFromDownloads(Context mContext, File file) {
        try {
            if (file.exists()) {
                Logger.debug("removeFromDownload", "exists");

                boolean result = file.delete();

                if (result) {
                    Logger.debug("removeFromDownload", " deleted from download folder");
                }

            } else {
                Logger.debug("removeFromDownload", " file not exist to delete from download folder");
            }

            AppUtils.registerDownloadedFile(mContext, file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The application context is cast to MyApplication; if it is some other type the
     * ClassCastException is caught and only logged.
     */
    public static void registerDownloadedFile(Context mContext, File file) {
        try {
            MyApplication app = (MyApplication) mContext.getApplicationContext();
            app.refreshGallery(file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same cast-and-delegate pattern as registerDownloadedFile, but it calls scanMediaFile
     * instead.
     */
    public static void unregisterDownloadedFile(Context mContext, File file) {
        try {
            MyApplication app = (MyApplication) mContext.getApplicationContext();
            app.scanMediaFile(file);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * API 11 and newer get the Holo light dialog theme without an action bar; older releases get
     * the plain light theme without a title bar. showToast and the dialog below both build on this
     * wrapper.
     */
    public static ContextThemeWrapper getDialogContext(Context context) {
        if (Build.VERSION.SDK_INT >= 11) {
            return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            return new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
        }
    }

    /**
     * Only the fully mounted state counts; read-only media returns false.
     */
    public static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * The search text is matched against each entry's full absolute path, so it can also match the
     * folder part of the path, not just the file name. The scan stops at the first hit.
     */
    public static boolean hasOfflineFileContaining(Context mContext, String image_name) {
        File file = new File(Environment.getExternalStorageDirectory(), "Mehndi App Offline");
        boolean isFound = false;
        if (file.isDirectory()) {
            File[] list = file.listFiles();

            // listFiles can return null for an unreadable directory even when isDirectory is true;
            // then nothing is found.
            for (int i = 0; list != null && i < list.length; i++) {

                String path = list[i].getAbsolutePath();
                if (path.contains(image_name)) {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }

    /**
     * Returns the first matching absolute path, or null when the folder is missing or nothing
     * matches. Since listFiles gives no guaranteed order, with several matches which one wins is
     * not fixed.
     */
    public static String findOfflineFileContaining(Context mContext, String image_name) {
        File file = new File(Environment.getExternalStorageDirectory(), "Mehndi App Offline");
        String findText = null;
        if (file.isDirectory()) {
            File[] list = file.listFiles();

            for (int i = 0; list != null && i < list.length; i++) {

                String path = list[i].getAbsolutePath();
                if (path.contains(image_name)) {
                    findText = path;
                    break;
                }
            }
        }
        return findText;
    }

    /**
     * Unlike the two methods above, this one resolves the folder under AdConstants.STORAGE_ROOT
     * and returns an empty list, never null, when storage is not mounted or the folder is absent.
     */
    public static ArrayList<String> getOfflineBookPaths() {
        ArrayList<String> offlineBookPaths = new ArrayList<>();

        if (AppUtils.isExternalStorageMounted()) {
            File file = new File(AdConstants.STORAGE_ROOT, "Mehndi App Offline");
            if (file.isDirectory()) {
                File[] list = file.listFiles();

                for (int i = 0; list != null && i < list.length; i++) {

                    String path = list[i].getAbsolutePath();
                    if (path.contains("Mehndi Design Book Free Download")) {
                        offlineBookPaths.add(list[i].getAbsolutePath());
                    }
                }
            }
        }
        return offlineBookPaths;
    }


    /**
     * Makes sure the offline folder exists, creating it if needed, then collects the files whose
     * own name starts with the book prefix, newest first. The result is empty when the folder
     * cannot be created or holds no such files.
     */
    public static ArrayList<FrameData> getSortedFrameFiles() {
        ArrayList<FrameData> frameArray = new ArrayList<>();

        boolean status = false;
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String TAG = "savePicture";
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Mehndi App Offline");
        boolean folderExists = file.exists();
        if (!folderExists) {
            folderExists = file.mkdirs();
            if (!folderExists) {
                Logger.debug(TAG, file + " not success");


                // The second attempt builds the File from sdCardPath, which holds the same
                // external-storage path as the first attempt, and tries mkdirs once more.
                file = new File(sdCardPath, "Mehndi App Offline");
                if (!file.exists()) {
                    status = file.mkdirs();
                } else {
                    status = true;
                }
            } else {
                status = true;
            }

        } else {
            status = true;
        }

        if (status) {
            if (file.isDirectory()) {
                File[] list = file.listFiles();

                for (int i = 0; list != null && i < list.length; i++) {

                    FrameData frameData = new FrameData();
                    Logger.debug(LOG_TAG, "path:" + list[i].getAbsolutePath());
                    // The path test alone would also accept entries whose folder part contains the
                    // prefix; the startsWith check on the bare name keeps only files named with
                    // it.
                    if (list[i].getAbsolutePath().contains("Mehndi Design Book Free Download")) {
                        String title = list[i].getName();
                        if (title.startsWith("Mehndi Design Book Free Download")) {

                            frameData.sdcardPath = list[i].getAbsolutePath();
                            frameData.lastModified = list[i].lastModified();
                            frameArray.add(frameData);

                        }
                    }
                }

                if (frameArray.size() > 0) {
                    // Raw Comparator with a cast to FrameData. It returns 1 when the first frame
                    // is older, so the list ends up newest first: lastModified values 100 and 200
                    // sort as 200, 100.
                    Collections.sort(frameArray, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareFrames((FrameData) o1, (FrameData) o2);
                        }

                        public int compareFrames(FrameData frame1, FrameData frame2) {
                            if (frame1.lastModified < frame2.lastModified) {
                                return 1;
                            } else if (frame1.lastModified == frame2.lastModified) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                }
            }
        }


        return frameArray;
    }


    /***************************************
     * Generate Random Number between Range
     * ****************************************/

    public static int randomInRange(int min, int max) {

        // Result is min + round(r × (max − min + 1)) for r in [0,1), clamped to max, so the ends
        // are not equally likely. For 1..3 the chances are 1 at 1/6, 2 at 1/3 and 3 at 1/2. When
        // max < min the clamp returns max.
        int randomNum = Math.round(min + (float) (Math.random() * ((max - min) + 1)));
        if (randomNum >= max) {
            return max;
        } else {
            return randomNum;
        }
    }

    /**
     * Joins the trimmed ids with commas and then strips every remaining space, so ids " 12" and "3
     * 4" give "12,34". An empty list gives an empty string, and a null id throws.
     */
    public static String joinImageIds(ArrayList<ImageData> imageDataList) {
        StringBuilder sbString = new StringBuilder();
        for (ImageData imageData : imageDataList) {
            if (sbString.length() > 0) {
                sbString.append(",");
            }
            sbString.append(imageData.id.trim());
        }
        String joinedStr = sbString.toString().replace(" ", "");
        Logger.debug("", "" + joinedStr);
        return joinedStr;
    }


    /**
     * Returns the next alarm time, the given number of days ahead at a random time of day.
     */
    public static long getNextAlarmTime(int _frequency) {

        // Falls back to AdConstants.DEFAULT_ALARM_TIME if anything throws. Otherwise it moves the
        // current time forward by the given number of days and sets a random hour and minute.
        long nextFeedUpdateTime = AdConstants.DEFAULT_ALARM_TIME;
        try {
            Logger.debug(LOG_TAG, "freq:" + _frequency);
            Calendar calStart = Calendar.getInstance();
            Date currentDate = calStart.getTime();

            calStart.add(Calendar.DAY_OF_YEAR, _frequency);
            // The hour comes from randomInRange(6, 18), so 6 is half as likely as the middle hours
            // and 18 is half again as likely; the minute range 1..59 never yields 0. With a
            // frequency of 2 a possible result is two days ahead at 14:37:00.000.
            calStart.set(Calendar.HOUR_OF_DAY, randomInRange(6, 18));
            calStart.set(Calendar.MINUTE, randomInRange(1, 59));
            calStart.set(Calendar.SECOND, 0);
            calStart.set(Calendar.MILLISECOND, 0);
            Date nextDate = calStart.getTime();

            // The formatted strings only feed the debug log and do not affect the returned time.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.US);
            String date1 = format.format(currentDate);
            String date2 = format.format(nextDate);

            Logger.debug(LOG_TAG, date1);
            Logger.debug(LOG_TAG, date2);

            nextFeedUpdateTime = nextDate.getTime();

        } catch (Exception e) {
            Logger.logException(e);
        }

        return nextFeedUpdateTime;

    }

    /**
     * Starts or stops the notification alarm.
     */
    public static void setAlarmEnabled(boolean enable, Context context) {

        // The previous REPEAT_TIME value is only logged; the enable flag alone decides whether the
        // alarm is restarted or stopped.
        String old_pref = AppUtils.getPrefString(context, "REPEAT_TIME", "N/A");
        Logger.debug(LOG_TAG, "notification service previous repeated " + old_pref);

        if (enable) {

            AppUtils.restartAlarm(context);

        } else {
            AppUtils.stopAlarm(context);
        }
    }

    /**
     * Restarts the notification alarm.
     */
    public static void restartAlarm(Context context) {
        // Cancel runs before set, so enabling always goes through a stop first.
        AppUtils.stopAlarm(context);
        AppUtils.startAlarm(context);
    }

    /**
     * Start Notification Feature Alarm
     */
    public static void startAlarm(Context context) {
        // A fresh AlarmReceiver is built for each call; a failure is logged at debug level with
        // the same message stopAlarm uses.
        try {
            AlarmReceiver alarmReceiver = new AlarmReceiver();
            alarmReceiver.setAlarm(context);
        } catch (Exception e) {

            Logger.debug(LOG_TAG, "In Stop Profile " + e.toString());
        }
    }

    /**
     * Stop Notification Feature Alarm
     */
    public static void stopAlarm(Context context) {
        try {
            AlarmReceiver alarmReceiver = new AlarmReceiver();
            alarmReceiver.cancelAlarm(context);
            Logger.debug(LOG_TAG, "after stoping : Alarm is not active");
        } catch (Exception e) {
            Logger.debug(LOG_TAG, "In Stop Profile " + e.toString());
        }
    }

    /**
     * Find difference of days between date
     */
    public static int daysBetween(String d1, String d2) {
        // Both inputs must be yyyy-MM-dd; if either fails to parse the result is 0. The
        // millisecond gap is divided by 86,400,000, truncating toward zero, so a gap under 24
        // hours counts as 0 and an earlier d2 gives a negative count.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int day = 0;
        try {
            Date dt1 = format.parse(d1); //last date
            Date dt2 = format.parse(d2); //current date

            if (dt1 != null && dt2 != null) {
                //difference in milliseconds
                long difference = dt2.getTime() - dt1.getTime();

                day = (int) (difference / (1000 * 60 * 60 * 24));

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return day;
    }

    /**
     * Reformat Date
     */
    public static String reformatDate(String dateStr, String currentPattern, String reqPattern) {

        // Returns an empty string when dateStr does not match currentPattern; both patterns use
        // the default locale.
        SimpleDateFormat format = new SimpleDateFormat(currentPattern, Locale.getDefault());
        String date = "";
        try {
            Date dt = format.parse(dateStr);
            SimpleDateFormat currentDateStr = new SimpleDateFormat(reqPattern, Locale.getDefault());
            date = currentDateStr.format(dt);

        } catch (Exception e) {
            Logger.logException(e);

        }
        return date;

    }

    /**
     * Return a date String in given pattern
     */
    public static String formatDate(long _currentTime, String pattern) {
        // Formats the epoch-millisecond time in the default locale and time zone; an invalid
        // pattern makes the SimpleDateFormat constructor throw before the try, so that exception
        // reaches the caller.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        String date = "";
        try {
            Date dt = new Date(_currentTime);
            date = format.format(dt);

        } catch (Exception e) {
            Logger.logException(e);

        }
        return date;

    }

    /**
     * Get No of non system apps
     */
    public static int countNonSystemApps(Context context) {

        // Counts installed applications that lack FLAG_SYSTEM; 0 is returned both on failure and
        // when every app is a system app.
        try {
            final PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            int c = 0;
            for (ApplicationInfo packageInfo : packages) {
                if (!isSystemApp(packageInfo)) {
                    c = c + 1;
                }
            }
            return c;

        } catch (Exception e) {
            Logger.logException(e);

        }

        return 0;
    }

    /**
     * Check if App is System or not
     */
    private static boolean isSystemApp(ApplicationInfo pInfo) {
        // Bitwise test of the system flag; any other bits in flags do not affect the answer.
        return ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /***************************************************
     * Checks if External storage is available for read and write
     **************************************************/
    public static boolean isExternalStorageReady() {
        // Same test as isExternalStorageMounted, but the constant-first equals cannot throw on a
        // null state.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            return true;

        }
        return false;
    }

    /*******************************************
     * Returns Available Internal Space
     **************************************/

    public static String getAvailableInternalSpace() {
        // Free bytes on the data partition: block size times available blocks, done in long
        // because blockSize is declared long. Returns the formatByteSize text, or an empty string
        // on failure.
        long size = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stats = new StatFs(path.getPath());
            long blockSize = stats.getBlockSize();
            long availableBlocks = stats.getAvailableBlocks();
            size = blockSize * availableBlocks;
            return formatByteSize(size);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return "";
    }

    /***************************************
     * Returns Total Internal Space
     **************************************/

    public static String getTotalInternalSpace() {
        // Same as getAvailableInternalSpace, but it uses the total block count instead of the free
        // block count.
        long size = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stats = new StatFs(path.getPath());
            long blockSize = stats.getBlockSize();
            long totalBlocks = stats.getBlockCount();
            size = blockSize * totalBlocks;
            return formatByteSize(size);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return "";
    }

    /****************************************
     * Returns Available External Space
     *****************************************/
    public static String getAvailableExternalSpace() {
        long size = 0;
        try {
            // An unmounted or read-only external volume returns an empty string before StatFs is
            // created.
            boolean isReady = isExternalStorageReady();
            if (!isReady) return "";

            File path = Environment.getExternalStorageDirectory();
            StatFs stats = new StatFs(path.getPath());
            long blockSize = stats.getBlockSize();
            long availableBlocks = stats.getAvailableBlocks();
            size = blockSize * availableBlocks;
            return formatByteSize(size);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return "";
    }

    /**********************************
     * Returns Total External Space
     ********************************/
    public static String getTotalExternalSpace() {
        // External counterpart of getTotalInternalSpace, with the same empty-string result when
        // storage is not ready.
        long size = 0;
        try {
            boolean isReady = isExternalStorageReady();
            if (!isReady) return "";

            File path = Environment.getExternalStorageDirectory();
            StatFs stats = new StatFs(path.getPath());
            long blockSize = stats.getBlockSize();
            long totalBlocks = stats.getBlockCount();
            size = blockSize * totalBlocks;
            return formatByteSize(size);

        } catch (Exception e) {
            Logger.logException(e);
        }

        return "";
    }

    /**
     * Formats a byte count as KB or MB with thousands separators.
     */
    public static String formatByteSize(long sizeBytes) {
        // Divides by 1024 at most twice with integer truncation, so megabytes are the largest
        // unit. 3,221,225,472 bytes becomes 3,145,728 KB, then 3072, shown as "3,072MB". Below
        // 1024 no suffix is added, so 512 gives "512".
        String suffix = null;

        try {
            if (sizeBytes >= 1024) {
                suffix = "KB";
                sizeBytes /= 1024;
                if (sizeBytes >= 1024) {
                    suffix = "MB";
                    sizeBytes /= 1024;
                }
            }

            StringBuilder resultBuffer = new StringBuilder(Long.toString(sizeBytes));

            // Commas are inserted from the right every three digits; an insert only shifts
            // characters to its right, so the offsets still to be used on the left stay correct.
            int commaOffset = resultBuffer.length() - 3;
            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, ',');
                commaOffset -= 3;
            }

            if (suffix != null) resultBuffer.append(suffix);
            return resultBuffer.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * checkCallingOrSelfPermission also accepts the permission when it is held by the calling
     * process during an IPC call, not only by this app.
     */
    public static boolean hasWriteStoragePermission(Context mContext) {

        return (mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Needs mounted storage and the write permission; without either it returns an empty string
     * and creates nothing. Otherwise it tries mkdirs up to twice and returns the folder path if
     * the folder then exists. If the root exists but the folder still does not, and the boolean
     * argument is true, it also shows a dialog.
     */
    public static String ensureOfflineDirectory(final Activity mContext, boolean isShowFix) {
        String dirPath = "";
        Logger.debug(LOG_TAG, "canReadWritePermission");

        boolean isSDcardMounted = AppUtils.isExternalStorageMounted();
        boolean hasPermission = AppUtils.hasWriteStoragePermission(mContext);

        if (isSDcardMounted && hasPermission) {
            Logger.debug(LOG_TAG, "isSDcardMounted && hasExternalStoragePermission");
            // try 1
            File file = new File(AdConstants.STORAGE_ROOT, "Mehndi App Offline");
            Logger.debug(LOG_TAG, "External Storage: " + file.getAbsolutePath());

            if (!file.exists()) {
                Logger.debug(LOG_TAG, "!file.exists() try 1");
                boolean created = file.mkdirs();
                if (!created) {
                    Logger.debug(LOG_TAG, "Problem creating wallpaper folder");
                }
            }

            // Try 2
            file = new File(AdConstants.STORAGE_ROOT, "Mehndi App Offline");
            if (!file.exists()) {
                Logger.debug(LOG_TAG, "!file.exists() try 2");
                boolean created = file.mkdirs();
                if (!created) {
                    Logger.debug(LOG_TAG, "Problem creating wallpaper folder");
                }
            }

            file = new File(AdConstants.STORAGE_ROOT, "Mehndi App Offline");
            if (file.exists()) {
                dirPath = file.getAbsolutePath();
                Logger.debug(LOG_TAG, "External Storage dirPath: " + dirPath);
            }


            // The dialog appears only when STORAGE_ROOT itself exists but the offline folder could
            // not be created in it, and in that case the method still returns an empty string.
            file = new File(AdConstants.STORAGE_ROOT);
            if (file.exists()) {
                file = new File(AdConstants.STORAGE_ROOT, "Mehndi App Offline");
                if (!file.exists()) {
                    if (isShowFix) {
                        try {

                            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(mContext));
                            builder.setMessage(R.string.sdcard_scan_message);
                            builder.setCancelable(true);

                            builder.setPositiveButton(R.string.btn_sdcard_scan, new DialogInterface.OnClickListener() {


                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // The positive button dismisses the dialog and starts an
                                        // activity for this intent action with the confirm extra
                                        // set to true. Its result comes back under
                                        // AdConstants.SHUTDOWN_REQUEST_CODE, and a launch failure
                                        // is reported through Logger.reportException.
                                        Intent intentShutdown = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
                                        intentShutdown.putExtra("android.intent.extra.KEY_CONFIRM", true);
                                        intentShutdown.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mContext.startActivityForResult(intentShutdown, AdConstants.SHUTDOWN_REQUEST_CODE);
                                    } catch (Exception e) {

                                        Logger.reportException(mContext, "CreateDir", e);
                                    }
                                }
                            });

                            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    try {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }

                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                            // Buttons are recoloured only after show(), because AlertDialog
                            // creates its buttons when first shown. An unparseable APP_COLOR_THEME
                            // string throws, and the outer catch only logs it.
                            int themeColor = Color.parseColor(AppUtils.getPrefString(mContext, "APP_COLOR_THEME", "#424242"));
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor);
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }

                }

            }
        }

        return dirPath;
    }

    /**
     * Only forwards the activity and the text to the application's showToast; a failed cast to
     * MyApplication is logged.
     */
    public static void setCurrentActivity(Activity mActivity, String from) {
        try {
            final MyApplication app = (MyApplication) mActivity.getApplicationContext();
            app.showToast(mActivity, from);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Configures the image-loader singleton the first time it is called: three threads,
     * newest-request-first order, hashed file names and an unlimited disk cache in the app cache
     * directory, preferring external storage. Later calls return the already-initialised singleton
     * unchanged.
     */
    public static ImageLoader initImageLoader(Context context) {

        ImageLoader imageLoader = null;
        try {
            imageLoader = ImageLoader.getInstance();
            if (imageLoader != null) {
                if (!imageLoader.isInited()) {
                    File cacheDir = StorageUtils.getCacheDirectory(context, true);
                    Logger.debug(LOG_TAG, "cacheDir:" + cacheDir.getAbsolutePath());

                    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .resetViewBeforeLoading(true)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .build();

                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                            .denyCacheImageMultipleSizesInMemory()
                            .diskCache(new UnlimitedDiskCache(cacheDir))
                            .defaultDisplayImageOptions(defaultOptions)
                            .tasksProcessingOrder(QueueProcessingType.LIFO)
                            .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                            .build();

                    // getInstance returns the same singleton fetched above; init is called only on
                    // the path where isInited() was false.
                    imageLoader = ImageLoader.getInstance();
                    imageLoader.init(config);
                    return imageLoader;
                } else {
                    return imageLoader;
                }
            } else {
                return imageLoader;
            }
        } catch (Exception e) {
            // On an exception the method returns whatever getInstance produced, which may still be
            // uninitialised.
            e.printStackTrace();
        }
        return imageLoader;
    }

    /**
     * The user agent comes from the User_Agent preference, empty when unset; the timeout is 60,000
     * ms and redirects are followed.
     */
    public static void configureHttpClient(Activity mActivity, AsyncHttpClient mRequest) {
        mRequest.setUserAgent(AppUtils.getPrefString(mActivity, "User_Agent", ""));
        mRequest.setTimeout(60000);
        mRequest.setEnableRedirects(true);
    }


    /**
     * The toast is built on the dialog-themed wrapper from getDialogContext and always uses the
     * long duration.
     */
    public static void showToast(Context context, String text) {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(AppUtils.getDialogContext(context), text, duration);

        toast.show();

    }

    /**
     * First tries a disk cache under the book folder on external storage with RGB_565 bitmaps. If
     * building that configuration throws, it retries without an explicit disk cache. Null is
     * returned only when both attempts fail before getInstance runs.
     */
    public static ImageLoader initImageLoaderFallback(Context context) {
        ImageLoader imageLoader = null;
        try {
            File cacheDir1 = StorageUtils.getOwnCacheDirectory(context, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mehndi Design Book Free Download");
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).diskCache(new UnlimitedDiskCache(cacheDir1)).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

            return imageLoader;
        } catch (Exception e) {

            try {
                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisk(true)
                        .resetViewBeforeLoading(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                // This second configuration omits diskCache, so the library picks its own default
                // cache location.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

                imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);
                return imageLoader;
            } catch (Exception x) {
                return imageLoader;
            }
        }
    }


    // Fisher-Yates shuffle
    public static List<Integer> shuffle(List<Integer> list) {
        // Shuffles the given list in place and returns the same list. At each index i it swaps
        // with a random index in i..count−1, so the last step always swaps an element with itself.
        // The first nextInt value is drawn and thrown away, and an empty list is returned
        // untouched.
        final int count = list.size();
        final Random random = new Random();

        random.nextInt();
        for (int i = 0; i < count; i++) {
            final int another = i + random.nextInt(count - i);
            swapElements(list, i, another);
        }
        return list;
    }

    /**
     * Unboxes the element into an int, so a null element in the list throws NullPointerException.
     */
    private static void swapElements(List<Integer> list, int i, int j) {
        final int temp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, temp);
    }


}
