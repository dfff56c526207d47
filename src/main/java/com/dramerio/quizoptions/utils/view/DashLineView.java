/*
 * Fills the view with a slanted band, a parallelogram of the given colour and dash width, leaning
 * one of two ways by Direction. computePath() rebuilds the path from the current size and
 * direction on size changes and in setDirection(), and onDraw only fills that path.
 */
package com.dramerio.quizoptions.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dramerio.quizoptions.R;

public class DashLineView extends View {
    private Paint paint;
    private Path path;
    /**
     * 20 dp by default, converted in init() and held in pixels from then on.
     */
    private int dashWidth = 20;
    private int color = Color.RED;
    private Direction direction;
    /**
     * Kept for the dp conversion in setDashWidth().
     */
    private Context context;

    public enum Direction {
        LEFT,
        RIGHT
    }

    public DashLineView(Context context) {
        super(context);
        init(null);
    }

    public DashLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DashLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        paint = new Paint();
        path = new Path();
        context = getContext();
        dashWidth = ViewUtils.dpToPx(context, dashWidth);
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.DashLineView, 0, 0);
            try {
                dashWidth = (int) typedArray.getDimension(R.styleable.DashLineView_dlv_dashWidth, dashWidth);
                color = typedArray.getColor(R.styleable.DashLineView_dlv_color, color);
            } finally {
                typedArray.recycle();
            }
        }
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        direction = Direction.LEFT;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public int getDashWidth() {
        return dashWidth;
    }

    public void setDashWidth(int dashWidth) {
        // Takes dp and stores pixels; the path uses the new width the next time computePath()
        // runs.
        this.dashWidth = ViewUtils.dpToPx(context, dashWidth);
    }

    /**
     * Horizontal shift between the band's top and bottom edges. Example: width 100 and dashWidth
     * 20 give 80.
     */
    public int getInclinationXDifference() {
        return getWidth() - dashWidth;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        computePath();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computePath();
        invalidate();
    }

    private void computePath() {
        int width = getWidth();
        int height = getHeight();
        path.reset();
        // RIGHT runs from the top-left corner to the bottom-right. Example, a 100x50 view with
        // dashWidth 20: (0,0), (20,0), (100,50), (80,50).
        if (direction == Direction.RIGHT) {
            path.moveTo(0, 0);
            path.lineTo(dashWidth, 0);
            path.lineTo(width, height);
            path.lineTo(width - dashWidth, height);
            path.lineTo(0, 0);
        } else {
            path.moveTo(width - dashWidth, 0);
            path.lineTo(width, 0);
            path.lineTo(dashWidth, height);
            path.lineTo(0, height);
            path.lineTo(width - dashWidth, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
