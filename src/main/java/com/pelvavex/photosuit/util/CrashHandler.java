package com.pelvavex.photosuit.util;

import android.content.Context;

/**
 * Records an uncaught exception in the log and the preferences ("last_crash"), then hands it on
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        // The application context is kept, so the handler holds on to no activity.
        this.context = context.getApplicationContext();
        // Read once, when built. Build this before setting it as the default, so the older handler
        // is kept.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A failure while recording is swallowed, so the exception still reaches the older
        // handler.
        try {
            Logger.reportException(context, "CrashHandler", throwable);
            AppUtils.setPrefString(context, "last_crash", thread.getName() + ": " + throwable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Without an older handler, the exception ends here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
