package com.priviren.xcloud.services;

import android.content.Context;

import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.model.xcloud.Device;
import com.priviren.xcloud.model.xcloud.HuntLanDeviceReponse;
import com.priviren.xcloud.model.xcloud.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The xCloud devices of the LAN.
 */
public class DeviceService {

	/** Searches the LAN (blocking); an empty list when nothing answers. */
	public static List<Device> getLocalDevice(Context context, User user) {
		HuntLanDeviceReponse reponse = XCloudAPI.findLanDeviceByBrodcastRemote(context,
				user == null ? null : user.getUserId(), user == null ? null : user.getPassword(), true);
		return reponse == null ? new ArrayList<Device>() : reponse.getList();
	}
}
