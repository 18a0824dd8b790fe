/*
 * Writes debug and error lines to logcat under one tag shared by the device classes.
 */
package com.garbevia.tools.logger;

import android.util.Log;

/**
 * The device library's log, under one tag.
 */
public class Logger {
    private static final String TAG = "FCSDevices";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(Throwable throwable) {
        // String.valueOf turns a null message into the text null.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
