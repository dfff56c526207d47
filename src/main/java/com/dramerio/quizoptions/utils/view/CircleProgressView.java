/*
 * Draws an arc in solidColor over a background arc. Both start at startAngle, and the view can add
 * round end caps and animate the start and sweep angles. Each setter stores its value, calls
 * compute() to rebuild the bounding oval and cap centres from the current size, then calls
 * invalidate(). onDraw only paints what compute() left. Each animated setter drives a 0–1000
 * ValueAnimator whose frames call the non-stopping setter. A notify flag silences the finish
 * listener when an animation is cancelled rather than completed.
 */
package com.dramerio.quizoptions.utils.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.utils.MathUtils;

public class CircleProgressView extends View {
    public static final float MIN_ANGLE = 0f;
    public static final float MAX_ANGLE = 360f;
    public static final long CIRCLE_PROGRESS_ANIMATION_DURATION = 1200;

    /**
     * Integer range stepped by both animators. Each step goes, with the old and target angle, to
     * MathUtils.normalizeValue to get that frame's angle.
     */
    private static final int MIN_ANIMATED_VALUE = 0;
    private static final int MAX_ANIMATED_VALUE = 1000;

    private Paint arcPaint;
    private Paint backgroundArcPaint;
    private Paint circlesPaint;

    /**
     * The default of 30 is converted by ViewUtils.dpToPx in init(), so from then on the field is
     * used as pixels.
     */
    private int strokeWidth = 30;
    private float startAngle = 0f;
    private float sweepAngle = 360f;
    /**
     * Sweep of the background track, set only from attributes and never animated.
     */
    private float backgroundSweepAngle = 360f;
    /**
     * Centres of the round caps, filled in by compute() only while rounded is true.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private int solidColor = Color.BLUE;
    private int backgroundColor = Color.TRANSPARENT;
    /**
     * Square bounds of the ring, inset by half the stroke so the stroke stays inside the view.
     */
    private RectF oval;
    private boolean rounded = true;

    private ValueAnimator startValueAnimator;
    private ValueAnimator sweepValueAnimator;

    /**
     * Cleared while cancel() runs, so the onAnimationEnd that cancel() delivers does not reach the
     * finish listener.
     */
    private boolean notifyStartAnimationFinished = true;
    private boolean notifySweepAnimationFinished = true;


    public CircleProgressView(Context context) {
        super(context);
        init(null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Parse attributes
        Context context = getContext();
        // Converted before the attributes are read, so it serves as the pixel default;
        // getDimension also returns pixels.
        strokeWidth = ViewUtils.dpToPx(context, strokeWidth);
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressView, 0, 0);
            try {
                startAngle = typedArray.getFloat(R.styleable.CircleProgressView_cpv_startAngle, startAngle);
                sweepAngle = typedArray.getFloat(R.styleable.CircleProgressView_cpv_sweepAngle, sweepAngle);
                backgroundSweepAngle = typedArray.getFloat(R.styleable.CircleProgressView_cpv_backgroundSweepAngle, backgroundSweepAngle);
                strokeWidth = (int) typedArray.getDimension(R.styleable.CircleProgressView_cpv_strokeWidth, strokeWidth);
                solidColor = typedArray.getColor(R.styleable.CircleProgressView_cpv_solidColor, solidColor);
                backgroundColor = typedArray.getColor(R.styleable.CircleProgressView_cpv_backgroundColor, backgroundColor);
                rounded = typedArray.getBoolean(R.styleable.CircleProgressView_cpv_rounded, rounded);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                typedArray.recycle();
            }
        }

        setWillNotDraw(false);
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(solidColor);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);

        backgroundArcPaint = new Paint();
        backgroundArcPaint.setStyle(Paint.Style.STROKE);
        backgroundArcPaint.setColor(backgroundColor);
        backgroundArcPaint.setStrokeWidth(strokeWidth);
        backgroundArcPaint.setAntiAlias(true);

        // Has no stroke width because the caps are filled circles whose radius is set in onDraw.
        circlesPaint = new Paint();
        circlesPaint.setStyle(Paint.Style.FILL);
        circlesPaint.setColor(solidColor);
        circlesPaint.setAntiAlias(true);

        oval = new RectF();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Takes pixels as given, with no dp conversion.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        arcPaint.setStrokeWidth(strokeWidth);
        backgroundArcPaint.setStrokeWidth(strokeWidth);
        compute();
        invalidate();
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(final float startAngle, long duration) {
        setStartAngle(startAngle, duration, null);
    }

    public void setStartAngle(final float startAngle, long duration, final OnStartAnimationFinishedListener listener) {
        stopStartAnimation();
        // Captured once so every frame measures from the angle at call time, even though the
        // frames keep changing this.startAngle.
        final float initStartAngle = this.startAngle;
        startValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        startValueAnimator.setInterpolator(new LinearInterpolator());
        startValueAnimator.setDuration(duration);
        startValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                float newStartAngle = MathUtils.normalizeValue(value,
                        initStartAngle, startAngle, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                // Passing false keeps each frame from cancelling the animator that is delivering
                // it.
                setStartAngle(newStartAngle, false);
            }
        });
        if (listener != null) {
            notifyStartAnimationFinished = true;
            startValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // False only while stopStartAnimation() is cancelling, so a cancelled run
                    // stays silent and a completed run notifies.
                    if (!notifyStartAnimationFinished) {
                        return;
                    }
                    listener.onStartAnimationFinished();
                }
            });
        }
        startValueAnimator.start();
    }

    public void setStartAngle(float startAngle) {
        setStartAngle(startAngle, true);
    }

    /**
     * Direct setters stop a running animation by default, so the next frame does not overwrite the
     * manual value.
     */
    public void setStartAngle(float startAngle, boolean stopCurrentAnimation) {
        if (stopCurrentAnimation) {
            stopStartAnimation();
        }
        this.startAngle = startAngle;
        compute();
        invalidate();
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    /**
     * Animate the sweep angle to the new value over the given duration
     */
    public void setSweepAngle(final float sweepAngle, long duration) {
        setSweepAngle(sweepAngle, duration, null);
    }

    /**
     * Set the new sweep angle and call the listener when the animation finishes
     */
    public void setSweepAngle(final float sweepAngle, long duration, final OnSweepAnimationFinishedListener listener) {
        stopSweepAnimation();
        final float initSweepAngle = this.sweepAngle;
        sweepValueAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
        sweepValueAnimator.setInterpolator(new LinearInterpolator());
        sweepValueAnimator.setDuration(duration);
        sweepValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                float newSweepAngle = MathUtils.normalizeValue(value,
                        initSweepAngle, sweepAngle, MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                // Works like the start animation: frames pass false so the sweep animator is not
                // cancelled by its own updates.
                setSweepAngle(newSweepAngle, false);
            }
        });
        if (listener != null) {
            notifySweepAnimationFinished = true;
            sweepValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!notifySweepAnimationFinished) {
                        return;
                    }
                    listener.onSweepAnimationFinished();
                }
            });
        }
        sweepValueAnimator.start();
    }

    public void setSweepAngle(float sweepAngle) {
        setSweepAngle(sweepAngle, true);
    }

    public void setSweepAngle(float sweepAngle, boolean stopCurrentAnimation) {
        if (stopCurrentAnimation) {
            stopSweepAnimation();
        }
        this.sweepAngle = sweepAngle;
        compute();
        invalidate();
    }

    public void stopStartAnimation() {
        if (startValueAnimator != null) {
            try {
                // Disable any outstanding listener to avoid notifications to appear
                notifyStartAnimationFinished = false;
                // ValueAnimator.cancel() delivers onAnimationEnd before it returns, which is why
                // the flag is false around this call and restored afterwards.
                startValueAnimator.cancel();
                notifyStartAnimationFinished = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void stopSweepAnimation() {
        if (sweepValueAnimator != null) {
            try {
                // Disable any outstanding listener to avoid notifications to appear
                notifySweepAnimationFinished = false;
                sweepValueAnimator.cancel();
                notifySweepAnimationFinished = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getSolidColor() {
        return solidColor;
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        arcPaint.setColor(solidColor);
        circlesPaint.setColor(solidColor);
        invalidate();
    }

    public boolean isRounded() {
        return rounded;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        compute();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are 0 before layout, so geometry that earlier setters computed is
        // redone here with the real size.
        compute();
        invalidate();
    }

    private void compute() {
        int w = getWidth();
        int h = getHeight();
        int marginX = 0;
        int marginY = 0;
        int radius;
        int halfStrokeWidth = strokeWidth / 2;
        // The smaller side sets the diameter and the larger side is centred by margins. Example:
        // w=200, h=300, strokeWidth=30 gives halfStrokeWidth 15, marginY 50, radius 85 and oval
        // (15, 65, 185, 235).
        if (w <= h) {
            marginY = (h - w) / 2;
            radius = w / 2 - halfStrokeWidth;
        } else {
            marginX = (w - h) / 2;
            radius = h / 2 - halfStrokeWidth;
        }
        oval.set(marginX + halfStrokeWidth,
                marginY + halfStrokeWidth,
                w - marginX - halfStrokeWidth,
                h - marginY - halfStrokeWidth);
        if (rounded) {
            float centerX = (float) w / 2;
            float centerY = (float) h / 2;
            // Angles are degrees from the positive x axis, turning clockwise on screen because y
            // grows downwards, as drawArc measures them, so the caps land on the arc ends.
            // Example: startAngle 0 puts the start cap at (centerX + radius, centerY).
            startX = (float) Math.cos(Math.toRadians(startAngle)) * radius + centerX;
            startY = (float) Math.sin(Math.toRadians(startAngle)) * radius + centerY;
            endX = (float) Math.cos(Math.toRadians(startAngle + sweepAngle)) * radius + centerX;
            endY = (float) Math.sin(Math.toRadians(startAngle + sweepAngle)) * radius + centerY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background arc is drawn first so the solid arc lies on top; it shares startAngle but
        // uses its own sweep.
        canvas.drawArc(oval, startAngle, backgroundSweepAngle, false, backgroundArcPaint);
        canvas.drawArc(oval, startAngle, sweepAngle, false, arcPaint);
        // With a zero sweep both caps would sit on the same point, so they are skipped.
        // strokeWidth / 2 is integer division, so an odd width of 31 gives caps of radius 15.
        if (rounded && sweepAngle != 0f) {
            canvas.drawCircle(startX, startY, strokeWidth / 2, circlesPaint);
            canvas.drawCircle(endX, endY, strokeWidth / 2, circlesPaint);
        }
    }

    public interface OnStartAnimationFinishedListener {
        void onStartAnimationFinished();
    }

    public interface OnSweepAnimationFinishedListener {
        void onSweepAnimationFinished();
    }
}
