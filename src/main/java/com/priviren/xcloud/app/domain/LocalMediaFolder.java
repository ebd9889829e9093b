package com.priviren.xcloud.app.domain;

import java.io.File;

/**
 * An album folder of the phone, and whether the user ticked it for backup.
 */
public class LocalMediaFolder {
	private File file;
	private boolean isChecked;

	public LocalMediaFolder(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}
}
