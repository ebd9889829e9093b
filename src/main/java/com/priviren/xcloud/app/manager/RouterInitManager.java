package com.priviren.xcloud.app.manager;

import android.content.Context;

import com.priviren.xcloud.app.interfaces.RouterNewifiListener;
import com.priviren.xcloud.app.interfaces.WifiListener;
import com.priviren.xcloud.constant.ConnectionConstant;
import com.priviren.xcloud.correspondence.router.UBusAPI;
import com.priviren.xcloud.interfaces.CheckInitListener;
import com.priviren.xcloud.model.enumType.CommonCode;
import com.priviren.xcloud.tools.NetWorkUtil;

/**
 * First-run checks of the router at the Wi-Fi gateway (blocking, call them off the UI thread):
 * Wi-Fi, whether the gateway is the app's router, whether it is set up.
 */
public class RouterInitManager {

	public static void isWifi(Context context, WifiListener listener) {
		if (NetWorkUtil.getNetStatus(context) == CommonCode.NetworkType.WIFI) {
			listener.isWifi();
		} else {
			listener.unWifi();
		}
	}

	/** The app's router answers its xCloud version; any other gateway does not. */
	public static void requestRouterVersion(Context context, RouterNewifiListener listener) {
		if (UBusAPI.getRouterVersion(ConnectionConstant.SESSIONID) != null) {
			listener.isNewifi();
		} else {
			listener.unNewifi();
		}
	}

	public static void requestRouterIsSetting(Context context, CheckInitListener listener) {
		Boolean isSetting = UBusAPI.getRouterIsSetting(ConnectionConstant.SESSIONID);
		if (isSetting == null) {
			listener.initError();
		} else if (isSetting) {
			listener.initialized();
		} else {
			listener.uninitialized();
		}
	}
}
