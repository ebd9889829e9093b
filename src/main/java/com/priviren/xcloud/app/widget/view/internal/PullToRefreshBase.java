/*
 * Stacks a header LoadingLayout, the subclass's view (given the remaining height by weight 1) and
 * a footer LoadingLayout in a vertical LinearLayout. For an AbsListView, a scroll listener drives
 * refreshes: each scroll or state change updates the layout at the mode's edge. An idle scroll
 * state at that edge starts a refresh when a listener is set. From then on, refreshing blocks
 * further updates and refreshes until onRefreshComplete() clears it. Labels are set through the
 * ILoadingLayout proxy and stored in each LoadingLayout until shown.
 */
package com.priviren.xcloud.app.widget.view.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. When the view is
 * an AbsListView, scrolling to the edge of the mode shows that edge's layout (release label while
 * the finger is down, pull label otherwise) and stopping there starts a refresh, which lasts until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Fixed for the life of the wrapper; subclasses reach it through getRefreshableView().
     */
    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    /**
     * True from startRefresh until onRefreshComplete. While it is set, scrolling neither changes
     * the edge layout nor starts another refresh.
     */
    private boolean refreshing = false;
    /**
     * Last state from onScrollStateChanged; TOUCH_SCROLL (finger down) selects the release label.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        // Called from the superclass constructor, so it runs before the subclass's own field
        // initializers; the implementation must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives this view all the height the header and footer don't use.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (refreshableView instanceof AbsListView) {
            ((AbsListView) refreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    scrollState = state;
                    // A refresh starts when the list settles at the edge, e.g. a drag or fling
                    // ending on row 0 (or on the last row with PULL_FROM_END). Otherwise the edge
                    // layout is updated against the new state, e.g. switching from the release to
                    // the pull label when the finger lifts into a fling.
                    if (state == SCROLL_STATE_IDLE && isAtEdge(view) && !refreshing) {
                        startRefresh();
                    } else {
                        updateEdgeLayout(view);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                    // Keeps the edge layout's visibility and label in step with the list position
                    // on every scroll.
                    updateEdgeLayout(view);
                }
            });
        }
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        // Hides both layouts so the old edge's layout doesn't stay visible after a switch; the new
        // edge's layout appears on the next scroll event.
        this.mode = mode;
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        // Shows the pull label rather than hiding the layout; the next scroll event hides it if
        // the list is no longer at the edge.
        edgeLayout().show(LoadingLayout.PULL);
    }

    /**
     * @param includeStart the header's texts
     * @param includeEnd   the footer's texts
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The proxy keeps this list, so it always applies to the layouts chosen here; with both
        // flags false, its setters change nothing.
        final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
        if (includeStart) layouts.add(headerLayout);
        if (includeEnd) layouts.add(footerLayout);
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.labels[LoadingLayout.PULL] = label;
                // Redraws each text from its current state, so a new label for the state on show
                // appears at once; labels for other states show on the next show().
                refreshTexts(layouts);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.labels[LoadingLayout.REFRESHING] = label;
                refreshTexts(layouts);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.labels[LoadingLayout.RELEASE] = label;
                refreshTexts(layouts);
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                // Puts the icon to the left of the text at its intrinsic size; passing null
                // removes it.
                for (LoadingLayout l : layouts) l.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        };
    }

    private void refreshTexts(List<LoadingLayout> layouts) {
        for (LoadingLayout l : layouts) l.setText(l.labels[l.state]);
    }

    private LoadingLayout edgeLayout() {
        return mode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    private boolean isAtEdge(AbsListView view) {
        int count = view.getCount();
        // An empty list is never at an edge, so it neither shows the layout nor starts a refresh.
        if (count == 0) return false;
        // Example with 20 rows and PULL_FROM_END: the edge is reached when
        // getLastVisiblePosition() is 19.
        return mode == Mode.PULL_FROM_END ? view.getLastVisiblePosition() == count - 1 : view.getFirstVisiblePosition() == 0;
    }

    private void updateEdgeLayout(AbsListView view) {
        if (refreshing) return;
        if (!isAtEdge(view)) {
            // Only the current edge's layout is touched; the other keeps whatever setMode or an
            // earlier mode left.
            edgeLayout().setVisibility(GONE);
        } else {
            edgeLayout().show(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    ? LoadingLayout.RELEASE : LoadingLayout.PULL);
        }
    }

    private void startRefresh() {
        // Without a listener nothing starts and refreshing stays false, so no onRefreshComplete
        // call is needed.
        if (onRefreshListener == null) return;
        // Set before the callback, so a listener that calls onRefreshComplete at once leaves the
        // state cleared instead of overwritten.
        refreshing = true;
        edgeLayout().show(LoadingLayout.REFRESHING);
        if (mode == Mode.PULL_FROM_END) {
            onRefreshListener.onPullUpToRefresh(this);
        } else {
            onRefreshListener.onPullDownToRefresh(this);
        }
    }

    /** A text line showing the label of the current state. */
    private static class LoadingLayout extends TextView {
        /**
         * Indexes into labels and values of state. A label never set is null, and setText(null)
         * shows empty text.
         */
        static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
        final CharSequence[] labels = new CharSequence[3];
        int state = PULL;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setVisibility(GONE);
        }

        void show(int state) {
            // Records the state so refreshTexts can later redraw the matching label.
            this.state = state;
            setText(labels[state]);
            setVisibility(VISIBLE);
        }
    }
}
