package com.dramerio.quizoptions.utils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.utils.MathUtils;

/**
 * This class is a custom progress bar implementation, filled step by step
 */
public class StepProgressBar extends View {

  /**
   * The animator runs on an integer scale of 0 to 1000, so one frame is one thousandth of the way
   * from the start to the target progress.
   */
  private static final int ANIMATOR_MIN_VALUE = 0;
  private static final int ANIMATOR_MAX_VALUE = 1000;
  private float initialX = 0f;
  private float finalX = 0f;
  private float progress = 0f;
  private int mBackgroundTint;
  private int mProgressTint;
  private Paint paintBackgroundTint;
  private Paint paintProgressTint;
  /**
   * Fraction of the width drawn in the progress tint. It stays 0 until the first animation frame,
   * so the bar starts empty.
   */
  private float progressX;
  private int progressDuration;
  /**
   * Fully opaque unless the layout or a setter gives another alpha.
   */
  private int progressAlpha = 255;
  private int progressBackgroundAlpha = 255;
  /**
   * startProgressWithAnimation divides by this. With 0 the fraction becomes Infinity, or NaN for
   * step 0.
   */
  private int stepCount = 1;
  private ValueAnimator barAnimator;

  public StepProgressBar(Context context) {
    super(context);
    init(null);
  }

  public StepProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  /**
   * Initialize all values
   */
  private void init(AttributeSet attrs) {

    // Without this flag a plain View may skip onDraw and the bar would never be painted.
    setWillNotDraw(false);

    if (attrs != null) {
      TypedArray a = getContext().getTheme().obtainStyledAttributes(
          attrs,
          R.styleable.ProgressBar,
          0, 0);

      try {
        // Missing colours read as 0. The alpha set on the paint afterwards turns that into opaque
        // black at the default alpha of 255.
        mProgressTint = a.getColor(R.styleable.ProgressBar_pb_progressTint, 0);
        progressDuration = a.getInt(R.styleable.ProgressBar_pb_duration, 0);
        progressAlpha = a.getInt(R.styleable.ProgressBar_pb_progressAlpha, progressAlpha);
        progressBackgroundAlpha = a.getInt(R.styleable.ProgressBar_pb_backgroundAlpha, progressBackgroundAlpha);
        mBackgroundTint = a.getColor(R.styleable.ProgressBar_pb_backgroundTint, 0);
      } finally {
        // The TypedArray has to be recycled even if a read throws, so this sits in finally.
        a.recycle();
      }
    }
    // paint for bar tint
    paintBackgroundTint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paintBackgroundTint.setColor(getBackgroundTint());
    // The alpha comes after setColor, which would otherwise replace it with the colour's own
    // alpha.
    paintBackgroundTint.setAlpha(getProgressBackgroundAlpha());
    paintBackgroundTint.setStyle(Paint.Style.FILL_AND_STROKE);

    // paint for progress tint
    paintProgressTint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paintProgressTint.setColor(getProgressTint());
    paintProgressTint.setAlpha(getProgressAlpha());
    paintProgressTint.setStyle(Paint.Style.FILL_AND_STROKE);
  }

  /**
   * Method of drawing the contents of the view
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The background covers the whole view first, and the progress rectangle is drawn over its
    // left part.
    canvas.drawRect(0, 0, getWidth(), getHeight(), paintBackgroundTint);
    // progressX is a fraction of the width: 0.5 on a 400 px wide view fills 0 to 200 px.
    canvas.drawRect(0, 0, progressX * getWidth(), getHeight(), paintProgressTint);
  }

  public int getProgressTint() {
    return mProgressTint;
  }

  public void setProgressTint(int progressTint) {
    mProgressTint = progressTint;
    paintProgressTint.setColor(progressTint);
    // setColor also sets the alpha from the colour, so the stored alpha has to be applied after
    // it.
    paintProgressTint.setAlpha(getProgressAlpha());
    invalidate();
  }

  public int getBackgroundTint() {
    return mBackgroundTint;
  }

  public void setBackgroundTint(int backgroundTint) {
    mBackgroundTint = backgroundTint;
    paintBackgroundTint.setColor(backgroundTint);
    paintBackgroundTint.setAlpha(getProgressBackgroundAlpha());
    invalidate();
  }

  public void setProgressDuration(int progressDuration) {
    // This is read only when startAnimation builds its animator, so a running animation keeps its
    // old duration.
    this.progressDuration = progressDuration;
  }

  /**
   * Store the new progress and animate from the previous progress to it
   */
  public void startAnimation(float newProgress) {

    // The animation starts from the last stored target, not from the on-screen position, so a call
    // made mid-animation jumps back to the old target before moving on.
    initialX = progress;
    // progress holds the target, not what is drawn, and the next call starts from here.
    progress = newProgress;
    finalX = progress;

    // An animation still running is stopped, so that only one updates the bar.
    if (barAnimator != null) {
      barAnimator.cancel();
    }
    // get animation that goes from 0 to 1000
    barAnimator = ValueAnimator.ofInt(ANIMATOR_MIN_VALUE, ANIMATOR_MAX_VALUE);
    // The duration is 0 unless it came from XML or setProgressDuration, and then the bar jumps
    // straight to its target.
    barAnimator.setDuration(progressDuration);
    barAnimator.setInterpolator(new LinearInterpolator());
    barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // ofInt delivers boxed Integers, so the cast unboxes the value.
        int value = (int) animation.getAnimatedValue();

        // calculate the percentage of the gauge to be displayed
        progressX = MathUtils.normalizeValue(
            value,
            initialX,
            finalX,
            ANIMATOR_MIN_VALUE,
            ANIMATOR_MAX_VALUE);

        invalidate();
      }
    });
    // ValueAnimator starts only on a thread with a Looper, normally the main thread.
    barAnimator.start();
  }

  /**
   * The number of steps that fill the whole bar.
   */
  public void setStepCount(int stepCount) {
    this.stepCount = stepCount;
  }

  /**
   * Animates the bar to the given step, e.g. step 2 of 4 fills half of it.
   */
  public void startProgressWithAnimation(int step) {
    // The float cast keeps integer division from truncating: 2 / 4 would give 0, while 2f / 4
    // gives 0.5.
    startAnimation((float) step / stepCount);
  }

  public int getProgressAlpha() {
    return progressAlpha;
  }

  public void setProgressAlpha(int progressAlpha) {
    this.progressAlpha = progressAlpha;
    // Only the alpha changes; the stored tint colour stays as it was set.
    paintProgressTint.setAlpha(progressAlpha);
    invalidate();
  }

  public int getProgressBackgroundAlpha() {
    return progressBackgroundAlpha;
  }

  public void setProgressBackgroundAlpha(int progressBackgroundAlpha) {
    this.progressBackgroundAlpha = progressBackgroundAlpha;
    paintBackgroundTint.setAlpha(progressBackgroundAlpha);
    invalidate();
  }

}
