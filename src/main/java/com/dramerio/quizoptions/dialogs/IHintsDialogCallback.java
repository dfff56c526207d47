package com.dramerio.quizoptions.dialogs;

/**
 * Events of the get-more-hints dialog: a video was asked for, it was watched to the end, or the
 * dialog went away.
 */
public interface IHintsDialogCallback {
    void onVideoRequested();

    void onRewarded();

    /**
     * Comes on every close, after onRewarded if one came.
     */
    void onDialogDismissed();
}
