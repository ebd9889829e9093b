package com.priviren.xcloud.app.presenter.interfaces;

/**
 * The screen BindDownloaderPresenter reports the downloader bind and connect to; the calls may
 * come off the UI thread.
 */
public interface IBindView {
    void showBindLoading();

    void closeBindLoading();

    /** 1: the connect failed, 2: the downloader is bound. */
    void gotoActivity(int requestCode);

    void devBinded();

    void showRetryConnDev();

    void showConnDevLoading();

    void closeConnDevLoading();

    /** 0: already bound to another account, 1: the bind failed. */
    void bindFaild(int code);

    void connDevSuccess(String devName);

    void unknowError(String msg);

    void networkError();

    void xcloudCallFaild(String msg);

    void printExceptionMessage(String msg);
}
