package com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain;

import java.util.List;

/** 设备列表 返回模型实体类 */
public class DeviceResponseModel extends ResponeBase {
	/** 设备列表 */
	private List<DeviceModel> peerList;

	public List<DeviceModel> getPeerList() {
		return peerList;
	}

	/** 设备信息 */
	public static class DeviceModel {
		/** 设备id, its first 12 characters are the router's MAC */
		private String pid;
		/** 设备磁盘, like "C:/;D:/" */
		private String path_list;

		public String getPid() {
			return pid;
		}

		public String getPath_list() {
			return path_list;
		}
	}
}
