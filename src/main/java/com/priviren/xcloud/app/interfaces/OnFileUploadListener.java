package com.priviren.xcloud.app.interfaces;

import com.priviren.xcloud.model.xcloud.UploadFile;

/**
 * Events of a photo upload.
 */
public interface OnFileUploadListener {
	void onFileUploadStarted(UploadFile uploadFile);
}
