/*
 * Logs the user out. When logged in, it shows a waiting dialog, resets login data on a background
 * thread and posts success or failure back to the IUserUnloginUI on the UI thread; when not logged
 * in, it only shows a tip.
 */
package com.priviren.xcloud.app.mvp.islogin.presenter;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.mvp.islogin.iview.IUserUnloginUI;
import com.priviren.xcloud.app.tools.ThreadUtils;
import com.priviren.xcloud.tools.XLog;

public class ExitUserLoginpresenter {
    private IUserUnloginUI userUnloginUIImpl;
    private Global global =Global.getInstance();
    /**
     * The UI reference is kept for the presenter's lifetime and is called later from runnables
     * posted by the worker thread.
     */
    public ExitUserLoginpresenter(IUserUnloginUI userUnloginUIImpl){

        this.userUnloginUIImpl=userUnloginUIImpl;

    }

    /**
     * 用户登出，调用此方法
     */
    public void userLoginOut() {
        if (global.isLogin()) {
            userUnloginUIImpl.showloginOutDialog();
            new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Logout runs off the UI thread; its result is posted back to it.
                            Global.getInstance().loginOutAndResetData(true);
                            //退出成功后的操作,显示界面
                            ThreadUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userUnloginUIImpl.loginOutSucess();
                                }
                            });
                        } catch (Exception e) {
                            // Any exception from the reset is logged by its message and reported
                            // as failure. The dialog shown earlier is not dismissed here; only the
                            // failure callback follows.
                            XLog.d("LoginOut", e.getMessage());
                            ThreadUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userUnloginUIImpl.loginOutFailed();
                                }
                            });
                        }

                    }
                }).start();

        }else{
            // Without a login no thread starts and no dialog is shown, only the tip.
            userUnloginUIImpl.unLoginTip();
        }
    }
}
