package com.dramerio.quizoptions.timer;

import android.os.CountDownTimer;

import com.dramerio.quizoptions.utils.AppConstants;

/**
 * Timer implementation helper class.
 */
public class TimerManager {
    private IOnTimerEventCallback timerEvent;
    private AppTimer mTimer;
    private long remainingTime;
    private long pausedTime;
    private boolean isPaused;

    public TimerManager(IOnTimerEventCallback timerEvent) {
        this.timerEvent = timerEvent;
    }

    /***
     * Start a timer with default duration
     * */
    public void startTimer() {
        // Default is 20000 ms with a tick every 500 ms.
        startTimer(AppConstants.QUESTION_MAX_TIME_DURATION_IN_MS, 500L);
    }

    /***
     * Start a timer for the given duration in milliseconds
     * duration: long: duration in milli for which the timer will program
     * */
    public void startTimer(long duration) {
        startTimer(duration, 500L);
    }

    /***
     * Start a timer for the given duration in milliseconds and define the countDownInterval
     * */
    public void startTimer(long duration, long countDownInterval) {
        // Any earlier timer is not cancelled here; mTimer only forgets it.
        mTimer = new AppTimer(duration, countDownInterval);
        mTimer.start();
    }

    /**
     * Pause the currently running timer
     */
    public void pauseTimer() {
        if (mTimer != null && !isPaused) {
            isPaused = true;
            mTimer.cancel();
            // remainingTime only changes on a tick, so up to one interval, 500 ms by default, of
            // elapsed time is lost or repeated on resume.
            pausedTime = remainingTime;
        }
    }

    /**
     * Continue a paused timer from the stopped milli
     */
    public void resumeTimer() {
        // Resuming is ignored unless pauseTimer ran first.
        if (isPaused) {
            isPaused = false;
            // The resumed timer uses the default 500 ms interval even if the original used
            // another.
            startTimer(pausedTime);
        }
    }

    /**
     * Cancel the currently running timer
     */
    public void cancelTimer() {
        // cancelTimer does not clear isPaused, so a later resumeTimer can restart a cancelled
        // paused timer.
        if (mTimer != null) {
            mTimer.cancel();
            if (timerEvent != null)
                timerEvent.onCanceled(remainingTime);
        }
    }

    /**
     * Stop the currently running timer without notifying the callback.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private class AppTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         */
        AppTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (timerEvent != null)
                timerEvent.updateTimerView(millisUntilFinished);
            // Stored after the callback, so updateTimerView sees the new value before
            // remainingTime does.
            remainingTime = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            // onFinish does not update remainingTime, which keeps its last tick value.
            if (timerEvent != null) {
                timerEvent.onFinished();
            }
        }
    }

}
