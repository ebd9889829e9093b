/*
 * Shows a toast from any thread by posting the work through ThreadUtils.runOnUIThread. On the UI
 * thread it takes the current activity from Global, falling back to the application context when
 * none is set. It then resolves the text and maps the duration to LENGTH_LONG or LENGTH_SHORT.
 */
package com.priviren.xcloud.app.widget.view;

import android.content.Context;
import android.widget.Toast;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.XCloudApplication;
import com.priviren.xcloud.app.constant.PublicConstant;
import com.priviren.xcloud.app.tools.ThreadUtils;

/**
 * Toasts from any thread. duration is Toast.LENGTH_SHORT/LONG or milliseconds: over
 * PublicConstant.TOAST_SHOW_TIME shows long, otherwise short.
 */
public class XToast {

    public static void showToast(int resId, int duration) {
        show(resId, null, duration);
    }

    public static void showToast(String msg, int duration) {
        show(0, msg, duration);
    }

    private static void show(final int resId, final String msg, final int duration) {
        ThreadUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Context context = Global.getInstance().getCurActivity();
                if (context == null) {
                    context = XCloudApplication.getInstance();
                }
                // A non-null msg wins. showToast(int, ...) passes null, so the resource id is
                // read, and it is resolved only here on the UI thread.
                CharSequence text = msg != null ? msg : context.getText(resId);
                // The explicit LENGTH_LONG check keeps that constant long whatever TOAST_SHOW_TIME
                // is; any other value is long only when it exceeds TOAST_SHOW_TIME.
                boolean isLong = duration == Toast.LENGTH_LONG || duration > PublicConstant.TOAST_SHOW_TIME;
                Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
