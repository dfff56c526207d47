/*
 * Stand-in for Fabric, which starts the crash-reporting kits: there is no service to start, so it
 * only logs which kits the app asked for.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = Fabric.class.getSimpleName();

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i(TAG, "with() kit " + kit.getClass().getSimpleName());
        }
    }
}
