/*
 * Shows the user-settings screen with two actions: opening the head-image change screen and
 * logging out. When global reports a login, logging out shows a progress dialog and then works on
 * a worker thread. There it stops the long-connection heartbeat, disconnects from the server,
 * saves the current user with the remember flag cleared, and resets global data. Only then does it
 * return to the UI thread to dismiss the dialog and open LoginActivity. Without a login,
 * LoginActivity opens at once; both paths pass "isClearActivity" as true and finish this activity.
 */
package com.priviren.xcloud.app.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.manager.LongConnectManager;
import com.priviren.xcloud.app.tools.ScreenUtils;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.datebases.UserHelper;
import com.priviren.xcloud.model.xcloud.User;
import com.priviren.xcloud.tools.XLog;
import com.lidroid.xutils.exception.DbException;

/**
 *    description : 设置我的信息
 */
public class SettingUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The layout, the buttons' listeners and the title are set on every creation, including when
     * the activity is restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_user_info);
        initView();
    }

    private void initView() {
        ((Button) findViewById(R.id.btnModifyHead)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnLoginOut)).setOnClickListener(this);
        setToolbarTitle(getResources().getString(R.string.setting_user_setting));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnModifyHead: {
            Intent intent = new Intent(this, SettingChangeUserHeadActivity.class);
            startActivity(intent);
            break;
        }

        case R.id.btnLoginOut:
            if (global.isLogin()) {
                final XProgressDialog dialog = new XProgressDialog(this);
                dialog.setMessage(getResources().getString(R.string.setting_exitting));
                // The dialog takes 40% of screen width and 20% of height; on a 1080x1920 screen
                // that is 432x384 pixels.
                dialog.setWindowSize((int) (ScreenUtils.getScreenWidth(this) * 0.4f),
                        (int) (ScreenUtils.getScreenHeigth(this) * 0.2f));
                dialog.show();

                // Disconnecting and the database write block, so they run off the UI thread while
                // the dialog is shown.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (global.routerUpgradeStatus != null) {//退出登录，将全部信息设为空
                            global.routerUpgradeStatus = null;
                        }
                        // The heartbeat is stopped before the disconnect call; the two log lines
                        // around the disconnect record start and end times in milliseconds, so its
                        // duration can be read from the log.
                        LongConnectManager.getInstance().stopHeart();
                        XLog.d("调用底层API接口断开连接开始：" + System.currentTimeMillis());
                        global.disConnectionServer();
                        XLog.d("调用底层API接口断开连接结束：" + System.currentTimeMillis());
                        UserHelper userHelper = new UserHelper(global.getApplicationContext());
                        // A DbException is only logged, so logout still goes on to reset data and
                        // navigate; the finally block closes the helper on both paths.
                        try {
                            User user = global.getUser();
                            user.setIsRemeber(false);
                            userHelper.saveOrUpdate(user);
                        } catch (DbException e) {
                            XLog.d("退出登录时，修改用户信息，使用户不记住密码发生异常:" + e.getMessage());
                        } finally {
                            userHelper.close();
                        }


                        // The reset comes after the save because the save reads the user from
                        // global.
                        Global.ResetData();
                        // Dismissing the dialog and starting an activity must happen on the UI
                        // thread, so they are posted back from the worker.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();
                                Intent intent = new Intent(SettingUserInfoActivity.this, LoginActivity.class);
                                intent.putExtra("isClearActivity", true);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }).start();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isClearActivity", true);
                startActivity(intent);
                finish();
            }

            break;

        default:
            break;
        }
    }
}
