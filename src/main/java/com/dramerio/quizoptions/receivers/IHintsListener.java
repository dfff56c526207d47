package com.dramerio.quizoptions.receivers;

/**
 * Told when the stored number of hints was changed from outside the question screen.
 */
public interface IHintsListener {
    /**
     * Called from HintsBroadcastReceiver.onReceive, on the main thread.
     */
    void onHintsAmountChanged();
}
