package com.priviren.xcloud.app.interfaces;

import com.priviren.xcloud.model.xcloud.RemoteFilesDetails;

import java.util.List;

/**
 * Progress and end of a video scan of the router's cards.
 */
public interface OnCompletedListener {
	/** The router is still scanning its disks. */
	void onScanDisk();

	void onCompletedSucceed(List<RemoteFilesDetails> list, int count);

	void onCompletedFailed(String message);
}
