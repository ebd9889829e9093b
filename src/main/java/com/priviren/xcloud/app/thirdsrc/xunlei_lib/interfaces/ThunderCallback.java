package com.priviren.xcloud.app.thirdsrc.xunlei_lib.interfaces;

/** Answer of an asynchronous call to the Xunlei cloud. */
public interface ThunderCallback<T> {
	void onSuccess(T dataModel);

	void onFailed(String errormsg, Exception e);
}
