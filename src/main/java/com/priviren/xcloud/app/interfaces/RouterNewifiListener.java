package com.priviren.xcloud.app.interfaces;

/**
 * Whether the gateway is the app's router.
 */
public interface RouterNewifiListener {
	void isNewifi();

	void unNewifi();
}
