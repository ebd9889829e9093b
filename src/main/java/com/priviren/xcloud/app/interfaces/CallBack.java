package com.priviren.xcloud.app.interfaces;

/**
 * Called once a job is done.
 */
public interface CallBack {
	void call();
}
