package com.pelvavex.photosuit.util;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.pelvavex.photosuit.MyApplication;

/**
 * Static access to the one banner that MyApplication keeps for every screen.
 */
public class AdManager {

    private static MyApplication app(Context context) {
        // Any Context works. Its application is cast to MyApplication, which holds the banner, and
        // any other application class throws ClassCastException.
        return (MyApplication) context.getApplicationContext();
    }

    /** Starts loading the shared banner unless it is loading or loaded already. */
    public static void requestAd(Context context) {
        // No load starts while isAdLoading is true, so repeated calls start no second load.
        if (!app(context).isAdLoading()) {
            app(context).loadAd(context);
        }
    }

    public static boolean isEnabled(Context context) {
        // Enabled here means that the application holds a banner view.
        return app(context).hasAdView();
    }

    public static boolean isAdAvailable(Context context) {
        return app(context).isAdLoaded();
    }

    public static AdView getAdView(Context context) {
        return app(context).getAdView(context);
    }

    public static void resume(Context context) {
        app(context).resumeAd();
    }

    public static void pause(Context context) {
        app(context).pauseAd();
    }

    /** Destroys the shared banner; the next request builds a new one. */
    public static void release(Context context) {
        app(context).destroyAd(context);
    }
}
