/*
 * Stand-in for the Crashlytics crash-reporting kit: exceptions are written to the log instead of
 * being sent to the service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = Crashlytics.class.getSimpleName();

    public static void logException(Throwable throwable) {
        // Only logged here; Crashlytics records it as a non-fatal.
        Log.e(TAG, "logException()", throwable);
    }
}
