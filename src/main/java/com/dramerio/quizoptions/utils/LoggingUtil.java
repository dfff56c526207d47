package com.dramerio.quizoptions.utils;

import android.util.Log;

/**
 * The app's logging entry point; writes to the Android log under the caller's tag.
 */
public class LoggingUtil {

    /**
     * Every level goes straight to android.util.Log, with no filtering.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
