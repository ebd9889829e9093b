package com.priviren.xcloud.app.widget.view.internal;

import android.graphics.drawable.Drawable;

/**
 * Texts and icon of the header/footer of a PullToRefreshBase.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setLoadingDrawable(Drawable drawable);
}
