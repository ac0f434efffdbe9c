package com.dalrozo.propertymanagement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

/**
 * One-column wheel picker: the items are drawn in a column, the one in the middle (between two
 * lines) is selected. Dragging scrolls the column, a fling keeps it going, and it always comes to
 * rest on an item.
 */
public class PickerView extends View {
    private String[] items = new String[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final float density;
    private final int itemHeight;
    /** Distance scrolled from item 0, in px; item i is in the middle at i * itemHeight. */
    private int scrollPos;
    private float lastY;
    private VelocityTracker velocityTracker;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        scroller = new OverScroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the items with {@code selected} in the middle, or the first item if it is not among them. */
    public void setArray(String[] array, String selected) {
        items = array == null ? new String[0] : array;
        int index = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].equals(selected)) {
                index = i;
                break;
            }
        }
        // Stops a running fling or snap, which would otherwise overwrite the new position in
        // computeScroll.
        scroller.forceFinished(true);
        scrollPos = index * itemHeight;
        invalidate();
    }

    public int getPickerIndex() {
        if (items.length == 0) {
            return 0;
        }
        // While a fling or snap is still running, the item it will stop on.
        int pos = scroller.isFinished() ? scrollPos : scroller.getFinalY();
        return Math.max(0, Math.min(items.length - 1, Math.round((float) pos / itemHeight)));
    }

    public String getPickerText() {
        return items.length == 0 ? "" : items[getPickerIndex()];
    }

    private int maxScroll() {
        // 0 when there are no items, so the wheel cannot scroll then.
        return Math.max(0, items.length - 1) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five items tall when the layout leaves the height open.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * 5, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
        for (int i = 0; i < items.length; i++) {
            float y = center + i * itemHeight - scrollPos;
            // Measured in item heights; items more than 3 away are off the wheel and skipped.
            float distance = Math.abs(y - center) / itemHeight;
            if (distance > 3 || items[i] == null) {
                continue;
            }
            // The middle item is large and dark; the others get smaller and paler.
            paint.setTextSize((18 - 2.5f * Math.min(distance, 2)) * density);
            paint.setColor(distance < 0.5f ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            // setColor resets alpha, so the fade must follow it: 255 in the middle, down to about
            // 36 at 3 items away.
            paint.setAlpha((int) (255 * (1 - distance / 3.5f)));
            canvas.drawText(items[i], getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down lowers scrollPos and brings earlier items to the middle; the clamp
                // keeps the first and last items from passing the middle.
                scrollPos = Math.max(0, Math.min(maxScroll(), scrollPos - (int) (event.getY() - lastY)));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second; releases faster than 300 dp/s fling, slower ones just snap.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > 300 * density) {
                    // Negated because finger motion and scrollPos run opposite ways; the fling
                    // stays within 0..maxScroll.
                    scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, maxScroll());
                    invalidate();
                } else {
                    snap();
                }
                break;
            default:
                break;
        }
        // Every event resets the reference, so a move is measured from the down or the previous
        // move.
        lastY = event.getY();
        return true;
    }

    /** Scrolls the nearest item into the middle. */
    private void snap() {
        // Rounds to the nearest item: scrollPos 130 with 80 px items snaps to 160.
        int target = Math.round((float) scrollPos / itemHeight) * itemHeight;
        if (target != scrollPos) {
            scroller.startScroll(0, scrollPos, 0, target - scrollPos, 150);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                // The snap started here ends exactly on an item, so the next snap() finds nothing
                // to do and the loop stops.
                snap();
            }
        }
    }
}
