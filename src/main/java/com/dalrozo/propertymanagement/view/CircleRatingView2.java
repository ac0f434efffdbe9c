package com.dalrozo.propertymanagement.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The health score ring. {@link #startRating(int)} counts the ring up from 0 to the score (0-100),
 * reporting each step to the listener and the end with {@code onRatFinished}; the ring's colour
 * follows the grade. The number itself is shown by a text view over it.
 */
public class CircleRatingView2 extends GaugeView {
    private int progress;
    private onProgressChangeListener listener;

    public interface onProgressChangeListener {
        void onProgressChanged(int curProgress);

        void onRatFinished(int targetProgress);
    }

    public CircleRatingView2(Context context) {
        this(context, null);
    }

    public CircleRatingView2(Context context, AttributeSet attrs) {
        super(context, attrs, 200);
    }

    /** The verdict for a health score. */
    public static String getRatedText(int rating) {
        // Same 80 and 60 boundaries as gradeColor, so the text and the ring colour agree.
        if (rating >= 90) {
            return "电梯健康状况优秀";
        } else if (rating >= 80) {
            return "电梯健康状况良好";
        } else if (rating >= 60) {
            return "电梯健康状况一般，请注意保养";
        }
        return "电梯健康状况较差，请尽快检修";
    }

    public void setOnProgressChangeListener(onProgressChangeListener listener) {
        this.listener = listener;
    }

    /** Counts up from 0 to {@code target}, 15 ms a point. */
    public void startRating(int target) {
        final int to = percent(target);
        // A score of 80 takes 1200 ms; a score of 0 ends at once.
        animateTo(to, 15L * to, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Consecutive frames can carry the same value; only a change is drawn and
                // reported.
                if (value != progress) {
                    progress = value;
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(value);
                    }
                }
            }
        }, new AnimatorListenerAdapter() {
            // A cancelled ValueAnimator still calls onAnimationEnd after onAnimationCancel, hence
            // the flag; detaching the view cancels too, so no end is reported then.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A run replaced by a newer one does not report its end.
                if (!cancelled && listener != null) {
                    listener.onRatFinished(to);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ring(10 * density);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(gradeColor(progress));
        // Starts at 12 o'clock over a full grey track.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
