/*
 * Supplies a BridgeWebView as the refreshable view. A web view is not an AbsListView, so the base
 * class attaches no scroll listener to it, and scrolling never shows the header or footer or
 * starts a refresh.
 */
package com.priviren.xcloud.app.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.priviren.xcloud.app.thirdsrc.bridgewebview.jsbridge.BridgeWebView;
import com.priviren.xcloud.app.widget.view.internal.PullToRefreshBase;

/**
 * PullToRefreshBase around a BridgeWebView.
 */
public class PullToRefreshWebView extends PullToRefreshBase<BridgeWebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BridgeWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new BridgeWebView(context);
    }
}
