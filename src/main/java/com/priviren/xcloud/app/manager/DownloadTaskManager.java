package com.priviren.xcloud.app.manager;

import android.text.TextUtils;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.api.RemoteDownloadAPI;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.constant.API_CommonCode.TaskStatus;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.TaskInfoBaseResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.TaskListResponseModel;
import com.priviren.xcloud.model.ThunderInfo;
import com.priviren.xcloud.tools.XLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the Xunlei tasks of the router's device: polls its task list every 10 s and tells
 * the tasks that finished since the last poll.
 */
public class DownloadTaskManager {
	private static DownloadTaskManager instance = null;
	private Global global = Global.getInstance();
	private Thread dataThread;
	/** Ids of the tasks unfinished at the last poll. */
	private List<String> localIdList = new ArrayList<String>();
	/** When set, the next poll only takes the ids again (a new device or account). */
	private boolean isInitLocalIdList = true;

	public synchronized static DownloadTaskManager getInstance() {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		return instance;
	}

	public void setIsInitLocalIdList(boolean isInitLocalIdList) {
		this.isInitLocalIdList = isInitLocalIdList;
	}

	public synchronized void startGetDataThread() {
		if (dataThread != null) {
			return;
		}
		dataThread = new Thread() {
			public void run() {
				while (true) {
					getData();
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		dataThread.setDaemon(true);
		dataThread.start();
	}

	private void getData() {
		ThunderInfo thunderInfo = global.getThunderInfo();
		if (!global.isConnected() || thunderInfo == null || TextUtils.isEmpty(thunderInfo.getAccess_token())) {
			return;
		}
		try {
			String pid = XunleiDownloadManager.getInstance().getmPID();
			if (TextUtils.isEmpty(pid)) {
				return;
			}
			TaskListResponseModel model = RemoteDownloadAPI.GetTaskList(thunderInfo.getAccess_token(), pid);
			if (model == null || !model.getRtn() || model.getTasks() == null) {
				return;
			}
			List<String> unfinished = new ArrayList<String>();
			for (TaskInfoBaseResponseModel task : model.getTasks()) {
				if (task.getState() != TaskStatus.SUCCESS) {
					unfinished.add(task.getId());
				} else if (!isInitLocalIdList && localIdList.contains(task.getId())) {
					XLog.d("迅雷任务下载完成:" + task.getName());
				}
			}
			localIdList = unfinished;
			isInitLocalIdList = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Forgets the tasks and the cached device of the router (another router or account comes). */
	public void ResetData() {
		localIdList = new ArrayList<String>();
		isInitLocalIdList = true;
		XunleiDownloadManager.getInstance().ResetData();
	}
}
