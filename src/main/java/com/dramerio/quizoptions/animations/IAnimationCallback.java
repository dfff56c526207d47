/*
 * Callback that CorrectButtonAnimation invokes once its blink timer finishes.
 */
package com.dramerio.quizoptions.animations;

public interface IAnimationCallback {
    void onAnimationCompleted();
}
