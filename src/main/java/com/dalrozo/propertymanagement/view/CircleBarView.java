package com.dalrozo.propertymanagement.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A 270-degree gauge bar open at the bottom. {@link #setProgressNum(int, int)} sweeps the bar from
 * empty to the value (0-100) over the given time; the number itself is shown by a text view over it.
 */
public class CircleBarView extends GaugeView {
    /**
     * Degrees clockwise from 3 o'clock: starting at 135 (lower left) and sweeping 270 ends at 45
     * (lower right), leaving the bottom quarter open.
     */
    private static final float START = 135, SWEEP = 270;
    private int shown;

    public CircleBarView(Context context) {
        this(context, null);
    }

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs, 100);
    }

    /** Animates the bar from 0 to {@code value} percent in {@code durationMs} milliseconds. */
    public void setProgressNum(int value, int durationMs) {
        animateTo(percent(value), durationMs, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        }, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ring(8 * density);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, START, SWEEP, false, paint);
        paint.setColor(gradeColor(shown));
        // A value of 50 sweeps 135 degrees; the colour follows the value shown so far, so it
        // changes while counting up.
        canvas.drawArc(oval, START, SWEEP * shown / 100f, false, paint);
    }
}
