/*
 * Builds a centered vertical stack of a ProgressBar above a message TextView and hands it to
 * XSelfDialog.setView. The title-less window and the optional auto-dismiss come from the parent
 * class. Either setMessage overload may be called before or after show, since both only change the
 * TextView.
 */
package com.priviren.xcloud.app.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message; setTimeout (seconds) closes it after that time.
 */
public class XProgressDialog extends XSelfDialog {

    private final TextView message;

    public XProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // A ProgressBar in its default style is an indeterminate spinner.
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        setView(layout);
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }

    public void setMessage(int resId) {
        message.setText(resId);
    }
}
