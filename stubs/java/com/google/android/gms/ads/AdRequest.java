/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this
 * app calls. See README, "Stand-ins".
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** An ad request. The stand-in answers every request with a blank ad, or fails them all. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Set by a test to make every following request fail, so the fallback paths run. */
    public static volatile boolean failRequests = false;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public List<String> getTestDevices() {
        return testDevices;
    }

    /** Reports the outcome on the main looper, after the caller has returned, as the SDK does. */
    static void deliver(final Runnable onLoaded, final Runnable onFailed) {
        final boolean fail = failRequests;
        new Handler(Looper.getMainLooper()).post(fail ? onFailed : onLoaded);
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
