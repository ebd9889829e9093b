/*
 * Supplies a plain GridView as the refreshable view of PullToRefreshBase. The base class places it
 * between its header and footer and, because GridView is an AbsListView, drives refreshes from its
 * scroll events.
 */
package com.priviren.xcloud.app.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.priviren.xcloud.app.widget.view.internal.PullToRefreshBase;

/**
 * PullToRefreshBase around a GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs is not passed on, so the wrapper's XML attributes don't reach the grid; configure
        // it through getRefreshableView().
        return new GridView(context);
    }
}
