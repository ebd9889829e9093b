/*
 * Takes the router admin password and logs in over HTTP, as user "root", to the gateway address
 * taken from DHCP info. The login runs on a pooled worker thread, and on success it opens
 * UpgradeBaiduActivity for a result. A progress dialog that cannot be dismissed covers the login
 * and is closed on the UI thread whatever the outcome. When the upgrade screen returns, this
 * screen finishes as well.
 */
package com.priviren.xcloud.app.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.manager.ThreadManager;
import com.priviren.xcloud.app.tools.ScreenUtils;
import com.priviren.xcloud.app.widget.view.MyEditText;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.correspondence.router.BaiduRouterUtil;
import com.priviren.xcloud.model.enumType.CommonCode;
import com.priviren.xcloud.model.xcloud.DHCPInfo;
import com.priviren.xcloud.tools.GlobalUtil;
import com.priviren.xcloud.tools.NetWorkUtil;
import com.priviren.xcloud.tools.PasswordUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Reuses the router-scan password layout; init puts the upgrade notice in tv_devnotice and blanks
 * the router name.
 */
@ContentView(R.layout.activity_router_scan_success)
public class UpgradeBaiduLoginActivity extends BaseActivity{

    @ViewInject(R.id.admin_password_set_pwd)
    private MyEditText et_adminpwd;
    @ViewInject(R.id.admin_password_set_pwd_laws)
    private CheckBox admin_password_set_pwd_laws;
    @ViewInject(R.id.tv_devnotice)
    private TextView tv_devnotice;
    @ViewInject(R.id.tv_router)
    private TextView tv_router;
    private XProgressDialog waitDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setToolbarTitle(R.string.router_scan_enter_password);
        tv_devnotice.setText(R.string.upgrade_baidu_login_hint);
        tv_router.setText("");
        waitDlg = new XProgressDialog(this);
        // Together with setCanceledOnTouchOutside(false), this keeps the dialog up until the login
        // result arrives.
        waitDlg.setCancelable(false);
        // Sized from the current activity's screen at 33% of the width by 18% of the height, cast
        // down to int; for example, 1080×1920 gives 356×345.
        waitDlg.setWindowSize((int) (ScreenUtils.getScreenWidth(global.getCurActivity()) * 0.33f),
                (int) (ScreenUtils.getScreenHeigth(global.getCurActivity()) * 0.18f));
        waitDlg.setCanceledOnTouchOutside(false);

        admin_password_set_pwd_laws.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as clear text. Changing the input type can move
                    // the cursor, so the selection is then put back at the end of the text.
                    et_adminpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_adminpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etable = et_adminpwd.getText();
                Selection.setSelection(etable, etable.length());

            }
        });
    }

    @OnClick({R.id.btn_next})
    public void onClick(View v) {
        // Surrounding spaces are trimmed, so a password of only spaces counts as empty.
        final String pwd = et_adminpwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            XToast.showToast(R.string.login_password_empty, 3000);
        } else if (NetWorkUtil.getNetStatus(this) == CommonCode.NetworkType.NONE) {
            XToast.showToast(getString(R.string.global_no_net), 3000);
        } else {
            // The login runs only when PasswordUtils.isEncryptionPassword returns false for the
            // entered text.
            if (!PasswordUtils.isEncryptionPassword(pwd)) {
                waitDlg.show();
                ThreadManager.getInstance().excuteTask(new Runnable() {
                    @Override
                    public void run() {
                        BaiduRouterUtil baiduRouterUtil=BaiduRouterUtil.getInstance();
                        DHCPInfo dhcpInfo = GlobalUtil.getDHCPInfo(getApplicationContext());
                        // Blocks this worker thread until the HTTP login answers.
                        boolean isLogin = baiduRouterUtil.LoginBaiduRouterByHttp(dhcpInfo.getGateway(),"root",pwd);
                        // Only the dismissal is posted to the UI thread; the result check below
                        // continues on the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (waitDlg != null) {
                                    waitDlg.dismiss();
                                }
                            }
                        });
                        if(isLogin) {
                            Intent intent = new Intent(UpgradeBaiduLoginActivity.this,
                                    UpgradeBaiduActivity.class);
                            // Request code 1 is not checked on return; any result closes this
                            // screen.
                            startActivityForResult(intent, 1);
                        }else{
                            XToast.showToast(R.string.upgrade_baidu_login_fail, Toast.LENGTH_SHORT);
                        }

                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for every request and result code, including when the upgrade screen is backed
        // out of.
        finish();
    }

}
