/*
 * Holds the visual feedback for answer buttons in an eagerly created, stateless singleton. A
 * correct answer runs CorrectButtonAnimation on the view. A wrong answer flashes the view red for
 * 400 ms and then restores its earlier color. The final wrong answer plays the correct animation
 * on the right button and leaves the wrong one red. Each animation reports completion through the
 * IAnimationCallback it is given.
 */
package com.dramerio.quizoptions.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.animations.CorrectButtonAnimation;
import com.dramerio.quizoptions.animations.IAnimationCallback;
import com.dramerio.quizoptions.utils.view.ViewUtils;

public class QuestionUtils {
    private static final QuestionUtils ourInstance = new QuestionUtils();

    public static QuestionUtils getInstance() {
        return ourInstance;
    }
    private QuestionUtils() {
    }

    public void correctAnswerAnimation(Context context, View view, IAnimationCallback animationCallback){
        CorrectButtonAnimation correctButtonAnimation = new CorrectButtonAnimation(context, view, animationCallback);
        correctButtonAnimation.animateView();
    }

    public void wrongAnswerAnimation(Context context, View view, IAnimationCallback animationCallback){
        // The color must be read before the red is set, or the restore would bring back red.
        final int originalColor = ViewUtils.getViewBackgroundColor(view);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        // Restore the original background after a short flash
        CountDownTimer countDownTimer = new CountDownTimer(400L, 400L){
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                view.setBackgroundColor(originalColor);
                // The callback fires only after the color is restored, so the caller can go on
                // without seeing a red button.
                animationCallback.onAnimationCompleted();
            }
        };
        countDownTimer.start();
    }

    public void finalWrongAnswerAnimation(Context context, View wrongView, View correctView, IAnimationCallback animationCallback){
        // Only this branch hands the callback to an animation: with a null correctView the
        // callback is never called from here, and the wrong view is never reset.
        if (correctView != null){
            CorrectButtonAnimation correctButtonAnimation = new CorrectButtonAnimation(context, correctView, animationCallback);
            correctButtonAnimation.animateView();
        }
        if (wrongView != null){
            wrongView.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        }
    }
}
