package com.priviren.xcloud.app.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal (determinate) progress bar of a storage row, unless the layout gives another style.
 */
public class StorageProgressBar extends ProgressBar {

    public StorageProgressBar(Context context) {
        this(context, null);
    }

    public StorageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
