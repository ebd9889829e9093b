// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: logging.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    private LogUtils() {
    }

    public static void i(String content) {
        Log.i("xUtils", content);
    }
}
