package com.priviren.xcloud.app.mvp.headportrait.iview;

import android.graphics.Bitmap;

/**
 * The screen that shows the user's avatar.
 */
public interface IHeadPortraitUI {
    /** The avatar and its blurred copy for the background. */
    void showHeadPortrait(Bitmap head, Bitmap gaosiHead);
}
