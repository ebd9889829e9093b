package com.priviren.xcloud.app.interfaces;

/**
 * The connection to the current router broke or was made.
 */
public interface OnDeviceConnectChangedListener {
	void deviceConnetionBreak();

	void onDeviceConnected();
}
