package com.dalrozo.propertymanagement.view.swipetoload;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dalrozo.propertymanagement.R;

/**
 * Pull-to-refresh and pull-up-to-load-more container.
 * <p>
 * Children are found by id: {@code swipe_target} (the scrolling content, required), and the optional
 * {@code swipe_refresh_header} and {@code swipe_load_more_footer}. A header/footer that implements
 * {@link SwipeTrigger}, {@link SwipeRefreshTrigger} or {@link SwipeLoadMoreTrigger} gets those hooks.
 * Without a header/footer the layout draws a short status text in the uncovered strip itself.
 * <p>
 * Pulling down while the target is at its top and releasing past the trigger distance calls
 * {@link OnRefreshListener#onRefresh()}; pulling up at its end calls
 * {@link OnLoadMoreListener#onLoadMore()}. {@link #setRefreshing(boolean)} and
 * {@link #setLoadingMore(boolean)} only show or end that state: the listeners are called for a
 * user's pull, callers that start a load themselves call their own onRefresh().
 */
public class SwipeToLoadLayout extends ViewGroup {
    /**
     * PULL_REFRESH and PULL_LOAD hold while a finger drags. REFRESHING and LOADING hold until
     * setRefreshing(false) or setLoadingMore(false).
     */
    private static final int IDLE = 0, PULL_REFRESH = 1, REFRESHING = 2, PULL_LOAD = 3, LOADING = 4;

    private View header, target, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true, loadMoreEnabled = true;
    private int status = IDLE;
    /** How far the target is moved down (positive, header side) or up (negative, footer side). */
    private int offset;
    /**
     * defaultDistance is 56dp, e.g. 168 px at density 3. It is used for a side with no header or
     * footer, or with one measured at zero height.
     */
    private final int touchSlop, defaultDistance;
    private float downX, downY, lastY;
    private boolean dragging;
    private ValueAnimator animator;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        defaultDistance = (int) (56 * density);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Direct children only: the target's own content may reuse any id.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.swipe_refresh_header) {
                header = child;
            } else if (child.getId() == R.id.swipe_target) {
                target = child;
            } else if (child.getId() == R.id.swipe_load_more_footer) {
                footer = child;
            }
        }
        if (target == null) {
            throw new IllegalStateException("SwipeToLoadLayout needs a child with id swipe_target");
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Enables or disables pulling down; a refresh that is showing stays until setRefreshing(false). */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Enables or disables pulling up, e.g. when the list has no further page. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Shows (true) or ends (false) the refreshing state; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        setState(refreshing, true, false);
    }

    /** Shows (true) or ends (false) the loading-more state; does not call the listener. */
    public void setLoadingMore(boolean loadingMore) {
        setState(loadingMore, false, false);
    }

    /**
     * The pull needed to trigger a side: its view's measured height, or defaultDistance when there
     * is none.
     */
    private int distance(View trigger) {
        return trigger != null && trigger.getMeasuredHeight() > 0 ? trigger.getMeasuredHeight() : defaultDistance;
    }

    /**
     * Starts (on) or ends the refreshing (top) or loading-more state. A user's pull (byUser) also
     * calls the listener; the header/footer's own trigger is told either way.
     */
    private void setState(boolean on, boolean top, boolean byUser) {
        View trigger = top ? header : footer;
        if (!on) {
            // Ending a side that is not active does nothing, so setRefreshing(false) during a
            // load-more leaves it showing. Ending also ends a pull of that side still in progress.
            if (status == (top ? REFRESHING : LOADING) || status == (top ? PULL_REFRESH : PULL_LOAD)) {
                finish(trigger);
            }
            return;
        }
        // A second start while either load shows is ignored, so refresh and load-more never run
        // together.
        if (status == REFRESHING || status == LOADING) {
            return;
        }
        status = top ? REFRESHING : LOADING;
        // Stops a drag in progress, so later ACTION_MOVE events no longer move the offset.
        dragging = false;
        // automatic is true only for setRefreshing/setLoadingMore, telling the trigger that the
        // finger did not cause the move.
        animateTo(top ? distance(header) : -distance(footer), trigger, !byUser);
        if (top) {
            if (header instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) header).onRefresh();
            }
            if (byUser && refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            if (footer instanceof SwipeLoadMoreTrigger) {
                ((SwipeLoadMoreTrigger) footer).onLoadMore();
            }
            if (byUser && loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    private void finish(View trigger) {
        // Set before animating back, so setOffset sees IDLE at offset 0 and calls onReset().
        status = IDLE;
        if (trigger instanceof SwipeTrigger) {
            ((SwipeTrigger) trigger).onComplete();
        }
        animateTo(0, trigger, true);
    }

    private void animateTo(int to, final View trigger, final boolean automatic) {
        // Only one animation may drive offset; a leftover one would fight the new one.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue(), trigger, automatic);
            }
        });
        animator.start();
    }

    private void setOffset(int value, View trigger, boolean automatic) {
        offset = value;
        if (trigger instanceof SwipeTrigger) {
            SwipeTrigger t = (SwipeTrigger) trigger;
            // The second argument is true once a release here would start the refresh or load.
            t.onMove(value, Math.abs(value) >= distance(trigger), automatic);
            if (value == 0 && status == IDLE) {
                t.onReset();
            }
        }
        // onLayout places every child from offset, so each step needs a new layout pass.
        requestLayout();
        invalidate();
    }

    private boolean canPullDown() {
        // Only from IDLE, and only when the target cannot scroll further up, i.e. it shows its
        // top.
        return refreshEnabled && status == IDLE && !target.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return loadMoreEnabled && status == IDLE && !target.canScrollVertically(1);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // The target asks this while it scrolls; pulls are only taken where it cannot scroll, so
        // the request is passed up without stopping this layout from watching the gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // downY stays fixed for the slop test; lastY follows the finger for the drag.
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The move must pass the touch slop and be more vertical than horizontal, so
                // sideways swipes stay with the child. The sign of dy picks the side.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                        && (dy > 0 ? canPullDown() : canPullUp())) {
                    beginDrag(dy > 0, ev.getY());
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the target, which then gets
        // ACTION_CANCEL.
        return dragging;
    }

    private void beginDrag(boolean down, float y) {
        dragging = true;
        // The drag starts where the slop was crossed, so the offset does not jump by the slop
        // distance.
        lastY = y;
        if (animator != null) {
            animator.cancel();
        }
        status = down ? PULL_REFRESH : PULL_LOAD;
        View trigger = down ? header : footer;
        if (trigger instanceof SwipeTrigger) {
            ((SwipeTrigger) trigger).onPrepare();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taken so the rest of a gesture that starts on an empty spot comes here too.
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // A gesture that began on an empty spot never went through interception, so
                    // the drag is detected here.
                    return onInterceptTouchEvent(ev);
                }
                // Half of the finger's travel, so the pull feels resisted; kept on the side the
                // pull started on.
                int value = offset + (int) ((ev.getY() - lastY) / 2);
                lastY = ev.getY();
                if (status == PULL_REFRESH) {
                    // With a 168 px header, a 100 px finger move adds 50 px. The offset is capped
                    // at 504 px and never goes below 0.
                    setOffset(Math.max(0, Math.min(value, distance(header) * 3)), header, false);
                } else {
                    setOffset(Math.min(0, Math.max(value, -distance(footer) * 3)), footer, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return dragging;
        }
    }

    private void release() {
        // status still holds PULL_REFRESH or PULL_LOAD here, so it decides the side.
        View trigger = status == PULL_REFRESH ? header : footer;
        if (trigger instanceof SwipeTrigger) {
            ((SwipeTrigger) trigger).onRelease();
        }
        // With a 168 px trigger, a release at 170 starts the load; at 160 the target springs back.
        if (Math.abs(offset) >= distance(trigger)) {
            boolean top = status == PULL_REFRESH;
            // top is read before status is overwritten.
            status = IDLE;
            setState(true, top, true);
        } else {
            status = IDLE;
            animateTo(0, trigger, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Only the target's size decides the layout's size. Header and footer are measured so
            // distance() can use their height.
            if (child == target) {
                w = child.getMeasuredWidth();
                h = child.getMeasuredHeight();
            }
        }
        w = resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        h = resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        // The target always fills the layout inside its padding.
        target.measure(MeasureSpec.makeMeasureSpec(w - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // The header sits just above the target and the footer just below it. At offset 0 both lie
        // outside the layout, and they slide in as offset grows.
        int top = getPaddingTop() + offset;
        target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (footer != null) {
            int ft = top + target.getMeasuredHeight();
            footer.layout(left, ft, left + footer.getMeasuredWidth(), ft + footer.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The status text for a side that has no header or footer view of its own.
        String text = null;
        float y = 0;
        if (offset > 0 && header == null) {
            text = status == REFRESHING ? "正在刷新..." : offset >= distance(header) ? "释放立即刷新" : "下拉刷新";
            // offset / 2 is the middle of the uncovered strip under the top padding.
            y = getPaddingTop() + offset / 2f;
        } else if (offset < 0 && footer == null) {
            text = status == LOADING ? "正在加载..." : -offset >= distance(footer) ? "释放加载更多" : "上拉加载更多";
            // The same middle for the strip above the bottom padding; offset is negative here.
            y = getHeight() - getPaddingBottom() + offset / 2f;
        }
        if (text != null) {
            // drawText takes a baseline; subtracting half of ascent plus descent centres the
            // glyphs on y.
            canvas.drawText(text, getWidth() / 2f, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
