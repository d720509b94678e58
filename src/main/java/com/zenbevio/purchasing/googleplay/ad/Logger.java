/*
 * Static helpers log at info and debug level, and log an exception at error level with its text as
 * the message and its stack trace attached.
 */
package com.zenbevio.purchasing.googleplay.ad;

import android.util.Log;

/**
 * Writes the ad helper's log to android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "AdApi";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void printStackTrace(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
