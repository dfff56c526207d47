package com.dramerio.quizoptions.dialogs;

/**
 * Called once the rate dialog has closed, whether the app was rated or not.
 */
public interface IRateDialogCallback {
    /**
     * Also runs after rating, since the rate button dismisses too.
     */
    void onRateDialogDismissed();
}
