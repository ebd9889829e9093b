package com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain;

/** 刷新token 返回模型实体类: the same answer as the token exchange. */
public class RefreshAccessTokenModel extends AccessTokenResponseModel {

	public String getaccess_expires() {
		return getAccess_expires();
	}
}
