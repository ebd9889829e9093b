package com.priviren.xcloud.app.thirdsrc.xunlei_lib.api;

import com.google.gson.Gson;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.constant.API_CommonCode.SearchDeviceType;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.constant.API_CommonCode.TaskOperationType;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.AccessTokenResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.BTaskResultResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.DeviceBindResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.DeviceResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.DeviceSpaceResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.NewTaskResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.RefreshAccessTokenModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.ResponeBase;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.TaskDependInfoResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.TaskInfoRequestModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.TaskListRequestModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.TaskListResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.TaskOperationResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.UploadBTFileResultResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.interfaces.ThunderCallback;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.tools.HttpHelper;
import com.priviren.xcloud.constant.PeerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Xunlei remote-download cloud (PeerConfig.XUNLEI_URL): account login, tokens, the user's
 * download devices and their tasks. Every call answers with the cloud's JSON model.
 */
public class RemoteDownloadAPI {
	/** Where the login page sends the user back with ?code=; the login screen catches it, it is never loaded. */
	public static final String REDIRECT_URL = "http://api.yuancheng.xunlei.com/oauth/callback";
	private static final Gson gson = new Gson();

	/** The cloud's url of path with the query pairs name, value, ... */
	private static String url(String path, String... pairs) throws IOException {
		StringBuilder url = new StringBuilder(PeerConfig.XUNLEI_URL).append(path);
		for (int i = 0; i < pairs.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
		}
		return url.toString();
	}

	private static <T> T get(Class<T> type, String path, String... pairs) throws IOException {
		return gson.fromJson(HttpHelper.Get(url(path, pairs)), type);
	}

	private static <T> T post(Class<T> type, Object body, String path, String... pairs) throws IOException {
		return gson.fromJson(HttpHelper.Post(url(path, pairs), gson.toJson(body).getBytes("UTF-8"),
				"application/json; charset=utf-8"), type);
	}

	public static String Get_Xunlei_Auth_Login_Url() throws IOException {
		return url("/oauth/login", "redirect_uri", REDIRECT_URL);
	}

	/** The tokens for the code the login page gave. */
	public static AccessTokenResponseModel Get_AccessToken(String code) throws IOException {
		return get(AccessTokenResponseModel.class, "/oauth/token", "code", code);
	}

	public static RefreshAccessTokenModel GetRefreshToken(String refreshToken) throws IOException {
		return get(RefreshAccessTokenModel.class, "/oauth/refresh", "refresh_token", refreshToken);
	}

	/** Binds the device that holds activeKey (the router's Xunlei plugin) to the token's account. */
	public static DeviceBindResponseModel SetDeviceBind(String token, String deviceName, String activeKey) throws IOException {
		return get(DeviceBindResponseModel.class, "/device/bind", "token", token, "name", deviceName, "key", activeKey);
	}

	public static DeviceResponseModel GetDeviceList(SearchDeviceType type, String token) throws IOException {
		return get(DeviceResponseModel.class, "/device/list", "token", token,
				"type", type == SearchDeviceType.ALL ? "1" : "0");
	}

	/** Free space of the device's disks pathList ("C:/,D:/"). */
	public static DeviceSpaceResponseModel GetDeviceFreeSpaceInfo(String token, String pid, String pathList) throws IOException {
		return get(DeviceSpaceResponseModel.class, "/device/space", "token", token, "pid", pid, "path_list", pathList);
	}

	/** Sets, on its own thread, how many tasks the device runs at once and its default path ("" keeps it). */
	public static void AsyncSettingDevice(final int maxRunTaskNumber, final String defaultPath, final String pid,
			final String token, final ThunderCallback<ResponeBase> callback) {
		new Thread() {
			public void run() {
				try {
					ResponeBase model = get(ResponeBase.class, "/device/setting", "token", token, "pid", pid,
							"maxRunTaskNumber", String.valueOf(maxRunTaskNumber), "defaultPath", defaultPath);
					if (model.getRtn()) {
						callback.onSuccess(model);
					} else {
						callback.onFailed(model.getMsg(), null);
					}
				} catch (Exception e) {
					callback.onFailed(e.toString(), e);
				}
			}
		}.start();
	}

	/** What the cloud finds behind a link (name, size, BT subtasks and infohash). */
	public static TaskDependInfoResponseModel getGetNewTaskDependInfo(String token, String pid, String url) throws IOException {
		return get(TaskDependInfoResponseModel.class, "/task/urlinfo", "token", token, "pid", pid, "url", url);
	}

	/** Uploads the torrent file btFilePath of the phone and answers its subtasks. */
	public static UploadBTFileResultResponseModel UploadBTFile(String token, String pid, String btFilePath, String fileName) throws IOException {
		File file = new File(btFilePath);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		return gson.fromJson(HttpHelper.Post(url("/task/btupload", "token", token, "pid", pid, "name", fileName),
				data, "application/x-bittorrent"), UploadBTFileResultResponseModel.class);
	}

	/** A BT task of the subtasks subIds of the torrent infohash, downloaded to path. */
	public static BTaskResultResponseModel CreateBTask(String token, String pid, String path, String infohash,
			String name, List<Integer> subIds) throws IOException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("path", path);
		body.put("infohash", infohash);
		body.put("name", name);
		body.put("btSub", subIds);
		return post(BTaskResultResponseModel.class, body, "/task/createbt", "token", token, "pid", pid);
	}

	public static NewTaskResponseModel CreateNewTask(String token, String pid, String path, List<TaskInfoRequestModel> tasks) throws IOException {
		TaskListRequestModel body = new TaskListRequestModel();
		body.setPath(path);
		body.setTasks(tasks);
		return post(NewTaskResponseModel.class, body, "/task/create", "token", token, "pid", pid);
	}

	public static TaskListResponseModel GetTaskList(String token, String pid) throws IOException {
		return get(TaskListResponseModel.class, "/task/list", "token", token, "pid", pid);
	}

	/** tasks: "id_status" entries joined by ",". */
	public static TaskOperationResponseModel PauseOrRestartTask(String token, String pid, String tasks, TaskOperationType type) throws IOException {
		return get(TaskOperationResponseModel.class, "/task/" + type.name().toLowerCase(), "token", token, "pid", pid, "tasks", tasks);
	}

	/** recycle: the task goes to the recycle bin instead of being removed. */
	public static TaskOperationResponseModel DeleteTask(String token, String pid, String id, boolean deleteFile, boolean recycle) throws IOException {
		return get(TaskOperationResponseModel.class, "/task/delete", "token", token, "pid", pid, "tasks", id,
				"deleteFile", String.valueOf(deleteFile), "recycle", String.valueOf(recycle));
	}
}
