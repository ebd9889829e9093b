package com.priviren.xcloud.app.mvp.islogin.iview;

/**
 * The screen ExitUserLoginpresenter logs the user out from.
 */
public interface IUserUnloginUI {
    void showloginOutDialog();

    void loginOutSucess();

    void unLoginTip();
}
