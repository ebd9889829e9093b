package com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain;

/** 新建任务结果实体类 */
public class TaskResultResponseModel {
	/** 0 成功, else the error code (112, 115, 201, 202...) */
	private int result;
	private String msg;

	public boolean getResult() {
		return result == 0;
	}

	/** The raw result code. */
	public int getReselt() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
