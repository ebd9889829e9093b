package com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain;

/** 创建BT任务 返回模型实体类 */
public class BTaskResultResponseModel extends ResponeBase {
	/** 错误码: 112 空间不足, 115 FAT32, 201 地址无效, 202 任务已存在 */
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}
}
