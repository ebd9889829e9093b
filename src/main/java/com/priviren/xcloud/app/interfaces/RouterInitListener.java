package com.priviren.xcloud.app.interfaces;

/**
 * Whether the router is set up.
 */
public interface RouterInitListener {
	void initialized();

	void uninitialized();
}
