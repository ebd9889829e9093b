package com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain;

/** 基础返回模型: rtn 0 is success, any other value is the error code told in msg. */
public class ResponeBase {
	private int rtn;
	private String msg;

	public boolean getRtn() {
		return rtn == 0;
	}

	public String getMsg() {
		return msg;
	}
}
