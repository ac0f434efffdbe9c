/*
 * Draws five stars in equal cells, filling the first `rating` of them with one color and the rest
 * with another. setStar clamps the score and redraws. A touch on a clickable, enabled bar turns
 * its x position into a score from 1 to 5, and the listener is told only when the score changes.
 * The preferred size is 20dp per star with 6dp gaps between stars.
 */
package com.dalrozo.propertymanagement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a score; when clickable and enabled, touching a star sets the score
 * to that star and reports it.
 */
public class RatingBar extends View {
    private static final int COUNT = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float density;
    /**
     * The number of filled stars, from 0 to 5; touches only ever set 1 to 5, so 0 comes only from
     * setStar.
     */
    private int rating;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the given number of full stars, kept within 0..5. */
    public void setStar(int count) {
        // For example, setStar(7) gives 5 and setStar(-1) gives 0.
        rating = Math.max(0, Math.min(COUNT, count));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2, size is 40, so the width is 40*5 + 12*4 = 248 and the height is 40;
        // resolveSize lets the parent's spec override either value.
        int size = (int) (20 * density);
        setMeasuredDimension(resolveSize(size * COUNT + (int) (6 * density) * (COUNT - 1), widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / COUNT;
        // The radius is 95% of half the smaller of the cell width and the height. For a 248x40
        // view, cell = 49.6 and r = 40/2*0.95 = 19.
        float r = Math.min(cell, getHeight()) / 2f * 0.95f;
        for (int i = 0; i < COUNT; i++) {
            float cx = cell * i + cell / 2f, cy = getHeight() / 2f;
            star.reset();
            for (int k = 0; k < 10; k++) {
                // There are ten vertices, 36 degrees apart. Even ones sit on radius r and odd ones
                // on 0.4r. Starting at -90 degrees puts the first point straight above the centre,
                // because screen y grows downward.
                double a = Math.PI / 5 * k - Math.PI / 2;
                float rr = k % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (rr * Math.cos(a)), y = cy + (float) (rr * Math.sin(a));
                if (k == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < rating ? Color.parseColor("#FFBD13") : Color.parseColor("#E0E0E0"));
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves ACTION_DOWN unconsumed, so the rest of the gesture never reaches
        // this view; a bar must be set clickable to take touches.
        if (!isEnabled() || !isClickable()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // At least one star: touching the left edge gives 1.
            int count = (int) (event.getX() / getWidth() * COUNT) + 1;
            // The x position can fall outside the view during MOVE or UP. For example, x = width
            // gives 6, which is clamped to 5. x = -1.2 cells gives -1+1 = 0, which is clamped to
            // 1.
            count = Math.max(1, Math.min(COUNT, count));
            // Dragging within one star does not repeat the callback. The int count is widened to
            // float for the listener.
            if (count != rating) {
                setStar(count);
                if (listener != null) {
                    listener.onRatingChange(count);
                }
            }
        }
        // ACTION_DOWN has to be consumed for MOVE and UP to keep arriving here.
        return true;
    }
}
