package com.dramerio.quizoptions.timer;

/**
 * Call back used for timer
 *
 *
 */
public interface IOnTimerEventCallback {
    /**
     * Called on every tick with the time left in milliseconds.
     */
    void updateTimerView(long millisUntilFinished);
    void onFinished();
    /**
     * remainingTime is the value from the last tick, not the exact time at cancellation.
     */
    void onCanceled(long remainingTime);
}
