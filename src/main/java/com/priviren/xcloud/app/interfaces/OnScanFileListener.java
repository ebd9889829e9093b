package com.priviren.xcloud.app.interfaces;

/**
 * The scan of the phone's album folders ended; may be called off the UI thread.
 */
public interface OnScanFileListener {
	void onScanFileFinished();
}
