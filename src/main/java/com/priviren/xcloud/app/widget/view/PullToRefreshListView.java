/*
 * Supplies a ListView to PullToRefreshBase and forwards common list setters to it, so callers can
 * configure the list without getRefreshableView(). The base constructor has already set the list's
 * scroll listener for the refresh logic; setting another one on the inner list would replace it.
 */
package com.priviren.xcloud.app.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priviren.xcloud.app.widget.view.internal.PullToRefreshBase;

/**
 * PullToRefreshBase around a ListView; the list calls are passed on to it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built without attrs, so XML attributes given to the wrapper aren't applied to the list.
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setSelector(Drawable selector) {
        getRefreshableView().setSelector(selector);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * The ListView shows this view in place of the list while the adapter has no items; the caller
     * must already have placed the view in the layout.
     */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
