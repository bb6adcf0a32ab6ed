package com.sysavel.platform;

import android.util.Log;

/**
 * Log front end for the platform code: debug, error and info lines under a tag.
 */
public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
