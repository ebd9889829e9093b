/*
 * Lays out the content child at the row's full size and the menu child just beyond its right edge.
 * It reveals the menu by scrolling the whole group horizontally between 0 and the menu's width.
 * onInterceptTouchEvent takes over the gesture once the finger passes the touch slop and stops the
 * parent from intercepting; onTouchEvent then follows the finger and, on release, animates to open
 * or closed. smoothClose and quickClose both cancel any running animation, so only one thing
 * drives the scroll.
 */
package com.priviren.xcloud.app.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row whose first child is the content and second child the menu (e.g. a delete button) laid out
 * to its right. A horizontal drag, when swiping is enabled, scrolls the menu in; on release it
 * opens fully past half its width and closes otherwise.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Distance in pixels a move must cover before it counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private boolean swipeEnable = true;
    /**
     * Set once the slop is passed in a gesture, and reset on each down and on release;
     * onInterceptTouchEvent returns it.
     */
    private boolean dragging = false;
    /**
     * downX is where the gesture began (for the slop test); lastX is the previous move position
     * (for the per-event scroll delta).
     */
    private float downX, lastX;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void smoothClose() {
        smoothScrollTo(0);
    }

    public void quickClose() {
        if (animator != null) animator.cancel();
        scrollTo(0, 0);
    }

    private int menuWidth() {
        // Zero without a second child, so the scroll range collapses to 0 and the row can't open.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content child is required; the row takes the content's measured size as its own.
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(content.getMeasuredHeight(), heightMeasureSpec));
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu keeps its own width (wrap_content or fixed) and takes the row's height.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Content fills the row, and the menu sits at x = width, out of sight until scrollX grows.
        // Example: a 1080 px row with a 200 px menu places the menu at 1080 to 1280, fully shown
        // at scrollX 200.
        getChildAt(0).layout(0, 0, width, height);
        if (getChildCount() > 1) {
            getChildAt(1).layout(width, 0, width + menuWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, the group never intercepts, so the children get every touch.
        if (!swipeEnable) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Keeps a scrolling parent, such as a list, from taking the rest of the
                    // gesture once the horizontal movement passes the slop.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) return super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Claims the gesture when no child consumed the down, so the following moves reach
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes lastX - x positive, which raises scrollX and pulls
                // the menu in. The clamp keeps scrollX between closed (0) and fully open
                // (menuWidth). Example: scrollX 50, lastX 300 and x 260 give 90.
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Opens only past the halfway point: with a 200 px menu, scrollX 101 animates to
                // 200, while 100 goes back to 0.
                smoothScrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void smoothScrollTo(int x) {
        // Cancelling first keeps two animators from fighting over scrollX.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(getScrollX(), x);
        // Lasts 200 ms for every target, whatever the distance.
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }
}
