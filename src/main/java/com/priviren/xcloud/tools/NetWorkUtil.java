package com.priviren.xcloud.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priviren.xcloud.constant.PeerConfig;
import com.priviren.xcloud.model.enumType.CommonCode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Phone network state.
 */
public class NetWorkUtil {

    /**
     * The type of the active network: NONE when there is none or it is not connected.
     */
    public static CommonCode.NetworkType getNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CommonCode.NetworkType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? CommonCode.NetworkType.WIFI : CommonCode.NetworkType.GPRS;
    }

    /**
     * Whether the cloud server answers; blocking, call it off the UI thread.
     */
    public static boolean isInternet() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(PeerConfig.CLOUD_URL).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.getResponseCode();
            conn.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
