package com.priviren.xcloud.app.tools;

import android.os.Handler;
import android.os.Looper;

import com.priviren.xcloud.app.Global;

public class ThreadUtils {

    /**
     * Runs on the main thread: at once when called there, posted otherwise.
     */
    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(Global.getInstance().getHandler(), runnable);
    }

    /**
     * Runs on the handler's thread: at once when called there, posted otherwise.
     */
    public static void runOnUIThread(Handler handler, Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
