/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
 * this app calls. See README, "Stand-ins".
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Settings shared by every request. */
public final class AdSettings {
    /** Set by a test to make every following request fail, so the fallback paths run. */
    public static volatile boolean failRequests = false;

    private AdSettings() {
    }

    /** Reports the outcome on the main looper, after the caller has returned, as the SDK does. */
    static void deliver(Runnable onLoaded, Runnable onFailed) {
        final boolean fail = failRequests;
        new Handler(Looper.getMainLooper()).post(fail ? onFailed : onLoaded);
    }
}
