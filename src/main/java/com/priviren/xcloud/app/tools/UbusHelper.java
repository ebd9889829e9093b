package com.priviren.xcloud.app.tools;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.constant.ConnectionConstant;
import com.priviren.xcloud.correspondence.router.UBusAPI;
import com.priviren.xcloud.model.routerubus.RouterUbusGetVersionResponse;

/**
 * Router ubus reads whose results Global keeps.
 */
public class UbusHelper {

	/** Reads the current router's version and type into Global; null with no answer. */
	public static RouterUbusGetVersionResponse getRouterVersion() {
		RouterUbusGetVersionResponse response = UBusAPI.getRouterVersion(ConnectionConstant.SESSIONID);
		if (response != null) {
			Global.getInstance().setRouterVersion(response);
			Global.getInstance().setRouterType(response.getRouterType());
		}
		return response;
	}
}
