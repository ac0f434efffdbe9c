package com.dalrozo.propertymanagement.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * What the round score and progress views share: a square default size, a ring fitted into the
 * view, centred text, and one value animation that stops when the view is detached.
 */
abstract class GaugeView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF oval = new RectF();
    protected final float density;
    private final int defaultSize;
    private ValueAnimator animator;

    GaugeView(Context context, AttributeSet attrs, int defaultSizeDp) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        defaultSize = (int) (defaultSizeDp * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Clamps, so 120 draws a full gauge and -5 an empty one.
     */
    static int percent(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /** Green from 80, orange from 60, red below. */
    static int gradeColor(int score) {
        return Color.parseColor(score >= 80 ? "#43A047" : score >= 60 ? "#FB8C00" : "#E53935");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // defaultSize applies only where the layout leaves a side open; the sides can differ, so
        // ring() uses the shorter one.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    /** Fits {@link #oval} into the view for a ring of the given stroke width; returns its radius. */
    protected float ring(float stroke) {
        // The stroke straddles the oval, so r leaves half a stroke spare for the round caps: a 200
        // px view with stroke 10 gives r = 90, reaching 95.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        return r;
    }

    protected void drawCenteredText(Canvas canvas, String text, int color, float size) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(size);
        // Ascent is negative, so this moves the baseline down by half the text height: ascent -30
        // and descent 8 put it 11 px below the centre.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }

    /** Runs {@code listener} over 0..{@code to} for {@code durationMs}; a new run replaces the old. */
    protected void animateTo(int to, long durationMs, ValueAnimator.AnimatorUpdateListener listener,
                             Animator.AnimatorListener end) {
        if (animator != null) {
            // Stops the old run so two animators never write the same field.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(listener);
        if (end != null) {
            animator.addListener(end);
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Keeps a removed view from redrawing and calling its listeners.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
