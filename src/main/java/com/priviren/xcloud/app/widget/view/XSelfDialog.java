package com.priviren.xcloud.app.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.priviren.xcloud.app.Global;

/**
 * A dialog without title showing a given view, at a given window size, closing itself after
 * the timeout (seconds) when one is set.
 */
public class XSelfDialog extends Dialog {

    private int timeout;
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public XSelfDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setWindowSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public void setView(View view) {
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        if (timeout > 0) {
            Global.getInstance().getHandler().removeCallbacks(autoDismiss);
            Global.getInstance().getHandler().postDelayed(autoDismiss, timeout * 1000L);
        }
    }
}
