/*
 * Blinks a view between its starting background colour and R.color.green with a CountDownTimer,
 * then leaves it green and calls the IAnimationCallback once. The starting colour is read once in
 * the constructor, so if the view is already green there, every tick sets green and no blink is
 * visible.
 */
package com.dramerio.quizoptions.animations;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.utils.AppConstants;
import com.dramerio.quizoptions.utils.view.ViewUtils;

public class CorrectButtonAnimation {

    private int greenColor;
    private int originalColor;
    private View view;
    private IAnimationCallback animationCallback;

    public CorrectButtonAnimation(Context context, View view, IAnimationCallback animationCallback) {
        this.view = view;
        this.animationCallback = animationCallback;
        greenColor = ContextCompat.getColor(context, R.color.green);
        originalColor = ViewUtils.getViewBackgroundColor(view);
    }

    public void animateView() {

        // Each call starts a new independent timer; calling it twice runs two blinks on the same
        // view at once.
        CountDownTimer blinkCountDownTimer = new CountDownTimer(AppConstants.QUESTION_CORRECT_ANIMATION_DURATION_IN_MS,
                AppConstants.QUESTION_CORRECT_ANIMATION_COUNT_DOWN_INTERVAL_IN_MS) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Toggles by comparing the current colour with the starting one, so each tick
                // flips the colour.
                if (ViewUtils.getViewBackgroundColor(view) == originalColor) {
                    view.setBackgroundColor(greenColor);
                } else {
                    view.setBackgroundColor(originalColor);
                }
            }

            @Override
            public void onFinish() {
                // Forces green at the end whatever colour the last tick left, then notifies the
                // callback.
                view.setBackgroundColor(greenColor);
                animationCallback.onAnimationCompleted();
            }

        };
        blinkCountDownTimer.start();
    }

}
