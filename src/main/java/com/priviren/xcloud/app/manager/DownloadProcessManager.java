package com.priviren.xcloud.app.manager;

import android.app.Activity;

import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.manager.XunleiDownloadManager.XunleiAddTaskState;
import com.priviren.xcloud.app.tools.CheckDiskFormat;
import com.priviren.xcloud.app.tools.DownloadUtil;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.model.enumType.RouterCommonCode.StorageDeviceStatus;
import com.priviren.xcloud.model.routerubus.TFCard;

/** The checks before a Xunlei task is added from a screen and the tip of its result. Called off the UI thread. */
public class DownloadProcessManager {
	private Activity activity;

	public DownloadProcessManager(Activity activity) {
		this.activity = activity;
	}

	/** True when the router's download card is working; else a toast. */
	public boolean checkStorageProcess() {
		TFCard card = DownloadUtil.getDownloadCard();
		if (card != null && card.getStorageDeviceStatus() == StorageDeviceStatus.WORKING) {
			return true;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XToast.showToast(R.string.scan_tfcard_no_card, 3000);
			}
		});
		return false;
	}

	/** Shows the result of one added task: the FAT32 notice, else the result tip; success closes the screen. */
	public void addSingleTaskResultTip(final XunleiAddTaskState state) {
		final String path = state == XunleiAddTaskState.SUCCESS
				? XunleiDownloadManager.getInstance().getXunleiDefaultDownLoadPath() : "";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (state == XunleiAddTaskState.OUTFAT32) {
					CheckDiskFormat.showDialog(activity);
				} else {
					DownloadUtil.showDownResultTipDig(activity, state, state == XunleiAddTaskState.SUCCESS, path);
				}
			}
		});
	}
}
