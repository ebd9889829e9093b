package com.priviren.xcloud.app.mvp.islogin.iview;

/**
 * The screen ExitUserLoginpresenter logs the user out from.
 */
public interface IUserUnloginUI {
    void showloginOutDialog();

    void loginOutSucess();

    /** The logout work threw; called on the UI thread, so the screen can close its dialog. */
    void loginOutFailed();

    void unLoginTip();
}
