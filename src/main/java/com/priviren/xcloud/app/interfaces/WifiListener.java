package com.priviren.xcloud.app.interfaces;

/**
 * Whether the phone is on Wi-Fi.
 */
public interface WifiListener {
	void isWifi();

	void unWifi();
}
