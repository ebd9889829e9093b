package com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain;

/** BT子任务信息 返回模型实体类 */
public class BTSubtaskInfoResponseModel {
	/** 子任务id (its index in the torrent) */
	private String id;
	/** 文件名 */
	private String name;
	/** 大小(字节) */
	private long size;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
