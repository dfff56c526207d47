package com.dramerio.quizoptions.dialogs;

/**
 * Implemented by the host activity: where the buttons of the level result dialog lead.
 */
public interface IQuestionDialogFragmentCallback {
    /**
     * levelId picks the level whose questions open next.
     */
    void goToQuestionFragment(long levelId);

    void goToGeneralFragment();

    void goToSelectTopicFragment();
}
