package com.pelvavex.photosuit.util;

import android.os.SystemClock;

/**
 * Double back press to exit: the first press arms the guard for a while, and a second press
 * within that time may exit.
 */
public class ExitGuard {

    private static long armedUntil = 0;

    public static void startExitTimer(long millis) {
        armedUntil = SystemClock.uptimeMillis() + millis;
    }

    public static boolean canExit() {
        // Armed at 5000 ms for 2000 ms, this is true until 7000 ms. Before the first arming it is
        // always false.
        return SystemClock.uptimeMillis() < armedUntil;
    }
}
