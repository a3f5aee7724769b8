package com.pelvavex.photosuit.util;

import android.app.AlarmManager;
import android.os.Environment;

/**
 * Request codes, the storage root and the preference keys shared by the screens.
 */
public class AdConstants {

    /** Returning from the Start screen refreshes the app data (SplashActivity.onActivityResult). */
    public static final int REQUEST_CODE_START = 111;
    /**
     * The request codes here must all differ, since the code is all that tells one returning
     * result from another.
     */
    public static final int REQUEST_CODE_IDEAS = 112;
    /** The store, More Apps and share-app intents: a return only closes the splash's spinner. */
    public static final int REQUEST_CODE_EXTERNAL = 113;

    /**
     * Keep it apart from the activity request codes above.
     */
    public static final int STORAGE_PERMISSION_CODE = 201;
    public static final int SHUTDOWN_REQUEST_CODE = 205;

    /** The external storage directory, the root of the offline folder. */
    public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Fallback of AppUtils.getNextAlarmTime: one day. */
    public static final long DEFAULT_ALARM_TIME = AlarmManager.INTERVAL_DAY;

    /** The "ads off" flag: set when the server disables ads. */
    public static final String KEY_AD_DISABLED = "ads_disabled";

    /** The "service unavailable" flag: set when the server answers status 3. */
    public static final String KEY_SERVICE_UNAVAILABLE = "service_unavailable";
}
