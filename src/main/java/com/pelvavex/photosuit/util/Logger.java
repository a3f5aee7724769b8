/*
 * Messages go to the debug level under the caller's tag. Every Throwable method logs at the error
 * level with the stack trace, under the fixed tag MehndiApp or the tag it is given.
 */
package com.pelvavex.photosuit.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's logging, on android.util.Log. Messages go to the debug level, failures to the error
 * level with their stack trace.
 */
public class Logger {

    private static final String TAG = "MehndiApp";

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text null.
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(Throwable e) {
        // The message is the exception's toString, its class name and message. The third argument
        // adds the stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(Context context, String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void printException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void reportException(Context context, String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
