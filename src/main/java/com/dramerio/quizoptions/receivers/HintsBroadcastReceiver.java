package com.dramerio.quizoptions.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's hints-changed broadcast (declared in the manifest) and tells the listener
 * last set, if any.
 */
public class HintsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static because each broadcast gets a new receiver instance; the reference is held until
     * replaced.
     */
    private static IHintsListener hintsListener;

    public static void setHintsListener(IHintsListener listener) {
        hintsListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (hintsListener != null) {
            hintsListener.onHintsAmountChanged();
        }
    }
}
