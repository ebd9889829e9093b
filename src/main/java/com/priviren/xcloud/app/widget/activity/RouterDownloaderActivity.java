/*
 * Shows the result of a router QR scan and lets the user bind or connect the downloader it names.
 * The scanned text comes in as the "qrCode" extra and is parsed for a uuid and a name. The screen
 * then shows one of three panels: found (with a bind button), retry connect, or scan again. Bind
 * and connect first show a progress dialog on the UI thread, then check the network on a
 * ThreadManager worker and call BindDownloaderPresenter, which reports back through the IBindView
 * callbacks below. Those callbacks swap panels, close dialogs or open RouterBindSuccessActivity.
 * isCheckQRCode makes onResume parse a code only once, and scanQRCode turns it back on for the
 * next scan.
 */
package com.priviren.xcloud.app.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.manager.ThreadManager;
import com.priviren.xcloud.app.presenter.downloader.BindDownloaderPresenter;
import com.priviren.xcloud.app.presenter.interfaces.IBindView;
import com.priviren.xcloud.app.thirdsrc.zxing.activity.CaptureActivity;
import com.priviren.xcloud.app.tools.ScreenUtils;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.model.xcloud.Device;
import com.priviren.xcloud.tools.NetWorkUtil;

/**
 * 扫描路由器后绑定下载器
 *
 */
public class RouterDownloaderActivity extends BaseActivity implements
        View.OnClickListener, IBindView {
    private TextView showFailedTxt;
    private TextView bindDownloaderName;
    private LinearLayout tryRelevanceDownloaderAgainLayout;
    private LinearLayout findDownloaderLayout;
    private LinearLayout tryScanQRCodeAgainLayout;
    private Button tryRelevanceDownloaderAgainBtn;
    private Button startBindDownloaderBtn;
    private Button tryScanQRCodeAgain;
    /**
     * Holds only the UUID from the parsed code; it stays null until getQRResult accepts a code,
     * and both buttons pass it to the presenter.
     */
    private Device qRDevice;
    /**
     * Null means no dialog of that kind exists; each dismiss sets it back to null, so the next
     * show builds a fresh dialog.
     */
    private XProgressDialog bindDialog, ConnDialog;
    private BindDownloaderPresenter bindDownloaderPresenter;
    private String QRcode;
    /**
     * When true, the next onResume parses QRcode; getQRResult clears it on success and scanQRCode
     * sets it again.
     */
    boolean isCheckQRCode = true;
    /**
     * Index 0 is the uuid and index 1 the device name, both filled by getQRInfo.
     */
    private String qRInfo[] = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_downloader);
        setToolbarTitle(R.string.router_scan_connect_device);
        Intent intent = getIntent();
        if (null != intent) {
            QRcode = intent.getStringExtra("qrCode");// 二维码信息
            // Also keeps the scanned text on the shared global object, not just in this activity.
            global.setScanQrCode(QRcode);
        }
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Parsing runs here rather than in onCreate, so a code returned by the scanner is checked
        // when this screen comes back to the front.
        initData();
    }

    private void initView() {
        tryScanQRCodeAgainLayout = (LinearLayout) findViewById(R.id.tryScanQRCodeAgainLayout);
        tryScanQRCodeAgainLayout.setVisibility(View.GONE);
        tryScanQRCodeAgain = (Button) findViewById(R.id.tryScanQRCodeAgain);
        tryScanQRCodeAgain.setOnClickListener(this);
        showFailedTxt = (TextView) findViewById(R.id.showFailedTxt);
        findDownloaderLayout = (LinearLayout) findViewById(R.id.findDownloaderLayout);
        findDownloaderLayout.setVisibility(View.GONE);
        bindDownloaderName = (TextView) findViewById(R.id.bindDownloaderName);
        startBindDownloaderBtn = (Button) findViewById(R.id.startBindDownloaderBtn);
        startBindDownloaderBtn.setOnClickListener(this);
        tryRelevanceDownloaderAgainLayout = (LinearLayout) findViewById(R.id.tryRelevanceDownloaderAgainLayout);
        tryRelevanceDownloaderAgainLayout.setVisibility(View.GONE);
        tryRelevanceDownloaderAgainBtn = (Button) findViewById(R.id.tryRelevanceDownloaderAgainBtn);
        tryRelevanceDownloaderAgainBtn.setOnClickListener(this);
    }

    private void initEvent() {
        bindDownloaderPresenter = new BindDownloaderPresenter(this);
    }

    private void initData() {
        if (isCheckQRCode) {
            getQRResult();
        }
    }

    private void getQRResult() {
        // Only tests that both words occur somewhere in the text, not where they occur, and that
        // the text after "?" has the two parts getQRInfo reads. QRcode must not be null here, so
        // the "qrCode" extra is required to open this screen.
        if (QRcode.contains("uuid") && QRcode.contains("name")
                && QRcode.substring(QRcode.indexOf("?") + 1).split("&").length > 1) {
            // Cleared before parsing so that later resumes, for example after a dialog or a toast,
            // do not parse the same code again and reset the panels.
            isCheckQRCode = false;
            qRInfo = getQRInfo(QRcode);
            qRDevice = new Device();
            // Only the UUID goes into the Device; the name is used only for display and for the
            // retry toast.
            qRDevice.setUUID(qRInfo[0]);
            global.getCurActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The name fills the placeholder of the "found downloader" string.
                    bindDownloaderName.setText(String.format(getResources()
                            .getString(R.string.router_find_downloader_name), qRInfo[1]));
                    tryRelevanceDownloaderAgainLayout.setVisibility(View.GONE);
                    tryScanQRCodeAgainLayout.setVisibility(View.GONE);
                    findDownloaderLayout.setVisibility(View.VISIBLE);
                }
            });

        } else {
            // A rejected code leaves isCheckQRCode true, so every resume re-checks the same text
            // until a new scan replaces QRcode.
            global.getCurActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFailedTxt.setText(R.string.router_scan_cant_find_this_QR_code);
                    tryRelevanceDownloaderAgainLayout.setVisibility(View.GONE);
                    findDownloaderLayout.setVisibility(View.GONE);
                    tryScanQRCodeAgainLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private String[] getQRInfo(String QRCode) {
        String[] info = new String[2];
        if (QRCode != null) {
            String qrDevice;
            String deviceQRCodes[];//以&切割
            String uuid;//设备唯一识别码
            String name;//设备名称
            // With no "?", indexOf gives -1, so the substring starts at 0 and the whole text is
            // used.
            qrDevice = QRCode.substring(QRCode.indexOf("?") + 1, QRCode.length());
            deviceQRCodes = qrDevice.split("&");
            uuid = deviceQRCodes[0];
            name = deviceQRCodes[1];
            // A part without "=" is kept whole for the same -1 + 1 = 0 reason.
            uuid = uuid.substring(uuid.indexOf("=") + 1, uuid.length());
            name = name.substring(name.indexOf("=") + 1, name.length());
            info[0] = uuid;
            info[1] = name;
        }
        return info;
    }

    /**
     * 绑定下载器
     */
    public void bindDownloader(final Device device) {
        // The dialog is created on the UI thread, while the network check and the presenter call
        // run on a worker thread queued below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This guard, repeated in showBindLoading, makes whichever runs first create the
                // dialog and stops a second one from stacking.
                if (bindDialog == null) {
                    bindDialog = new XProgressDialog(global.getCurActivity());
                    bindDialog.setCancelable(false);
                    bindDialog.setTimeout(60);
                    bindDialog.setMessage(global.getCurActivity().getResources().getString(R.string.download_bindding));
                    bindDialog.setWindowSize((int) ScreenUtils.dp2px
                                    (global.getCurActivity(), 100),
                            (int) ScreenUtils.dp2px(global.getCurActivity(), 100));
                    bindDialog.show();
                }
            }
        });
        ThreadManager.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                // When there is no internet the presenter is never called, so the dialog must be
                // closed here.
                if (NetWorkUtil.isInternet()) {
                    String pwd = Global.getInstance().getUser().getPassword();
                    String userId = Global.getInstance().getUser().getUserId();
                    String userName = Global.getInstance().getUser().getUserName();
                    // Clears the presenter's retry flag before a fresh bind; connDownloader leaves
                    // it unchanged.
                    bindDownloaderPresenter.setIsRetryConnDev(false);
                    // The application context is passed, not the activity. The login data is read
                    // from the Global user on each call.
                    bindDownloaderPresenter.bindDownloader(getApplicationContext(), userId, userName, pwd, device);
                } else {
                    // The offline branch closes the bind dialog and falls back to the scan-again
                    // panel with a no-network message.
                    global.getCurActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bindDialog != null && bindDialog.isShowing()) {
                                bindDialog.dismiss();
                                bindDialog = null;
                            }
                            showFailedTxt.setText(global.getCurActivity().getResources().getString(R.string.global_no_net));
                            tryRelevanceDownloaderAgainLayout.setVisibility(View.GONE);
                            findDownloaderLayout.setVisibility(View.GONE);
                            tryScanQRCodeAgainLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

    }

    /**
     * Follows the same dialog-then-worker pattern as bindDownloader, but calls connectionDev. When
     * offline it only shows a toast and closes the dialog, so the retry-connect panel stays on
     * screen.
     */
    private void connDownloader(final Device device) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (ConnDialog == null) {
                    ConnDialog = new XProgressDialog(global.getCurActivity());
                    ConnDialog.setCancelable(false);
                    ConnDialog.setTimeout(60);
                    ConnDialog.setWindowSize((int) ScreenUtils.dp2px
                                    (global.getCurActivity(), 100),
                            (int) ScreenUtils.dp2px(global.getCurActivity(), 100));
                    ConnDialog.setMessage(global.getCurActivity().getResources().getString(R.string.global_connecting));
                    ConnDialog.show();
                }
            }
        });
        ThreadManager.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtil.isInternet()) {
                    String pwd = Global.getInstance().getUser().getPassword();
                    String userId = Global.getInstance().getUser().getUserId();
                    String userName = Global.getInstance().getUser().getUserName();
                    bindDownloaderPresenter.connectionDev(getApplicationContext(), userId, userName, pwd, device);
                } else {
                    global.getCurActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XToast.showToast(global.getCurActivity().getResources().
                                    getString(R.string.global_no_net), Toast.LENGTH_SHORT);
                            if (ConnDialog != null && ConnDialog.isShowing()) {
                                ConnDialog.dismiss();
                                ConnDialog = null;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 110 is the request code used by scanQRCode for the capture screen.
            case 110:
                //扫描二维码返回
                if (resultCode == RESULT_OK) {
                    // Only the text is stored here. It is parsed in the onResume that follows,
                    // because scanQRCode already set isCheckQRCode. A cancelled scan keeps the old
                    // text, which is then checked again.
                    QRcode = data.getExtras().getString("code");
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The bind button is on the found panel, the connect button on the retry panel that
        // gotoActivity(1) shows, and the scan button on the scan-again panel.
        switch (v.getId()) {
            case R.id.startBindDownloaderBtn:
                bindDownloader(qRDevice);
                break;
            case R.id.tryRelevanceDownloaderAgainBtn:
                connDownloader(qRDevice);
                break;
            case R.id.tryScanQRCodeAgain:
                scanQRCode();
                break;
            default:
                break;
        }
    }

    //绑定下载器回调接口
    @Override
    public void showBindLoading() {
        // The presenter may call this from a worker thread, so the dialog work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override

            public void run() {
                if (bindDialog == null) {
                    bindDialog = new XProgressDialog(global.getCurActivity());
                    bindDialog.setCancelable(false);
                    bindDialog.setTimeout(60);
                    bindDialog.setMessage(global.getCurActivity().getResources().getString(R.string.download_bindding));
                    bindDialog.setWindowSize((int) ScreenUtils.dp2px
                                    (global.getCurActivity(), 100),
                            (int) ScreenUtils.dp2px(global.getCurActivity(), 100));
                    bindDialog.show();
                }
            }
        });
    }

    @Override
    public void closeBindLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isShowing is checked so that a dialog that has already closed is not dismissed
                // twice.
                if (bindDialog != null && bindDialog.isShowing()) {
                    bindDialog.dismiss();
                    bindDialog = null;
                }
            }
        });
    }

    @Override
    public void gotoActivity(final int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 1 means connecting failed and shows the retry-connect panel; code 2 opens
                // the success screen and closes this one; any other code does nothing.
                switch (requestCode) {
                    case 1:
                        global.getCurActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(global.getCurActivity().getResources().getString(R.string.download_conn_failed));
                                tryRelevanceDownloaderAgainLayout.setVisibility(View.VISIBLE);
                                findDownloaderLayout.setVisibility(View.GONE);
                                tryScanQRCodeAgainLayout.setVisibility(View.GONE);
                            }
                        });
                        break;
                    case 2:
                        // The "from" extra of 1 is passed the same way in devBinded and
                        // connDevSuccess.
                        Intent intent = new Intent(RouterDownloaderActivity.this, RouterBindSuccessActivity.class);
                        intent.putExtra("from", 1);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void devBinded() {
        // This does the same navigation as gotoActivity(2), but runs on the calling thread without
        // posting to the UI thread.
        Intent intent = new Intent(RouterDownloaderActivity.this, RouterBindSuccessActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void showRetryConnDev() {
        // The parsed device name goes into the message; for the name "R1" the text starts with
        // "newifi_R1".
        String msg = "newifi_" + qRInfo[1] + "连接失败，请重试";
        showToast(msg);
    }

    @Override
    public void showConnDevLoading() {
        // This dialog is shared with connDownloader; the null check makes one creation win.
        runOnUiThread(new Runnable() {
            public void run() {
                if (ConnDialog == null) {
                    ConnDialog = new XProgressDialog(global.getCurActivity());
                    ConnDialog.setCancelable(false);
                    ConnDialog.setTimeout(60);
                    ConnDialog.setWindowSize((int) ScreenUtils.dp2px
                                    (global.getCurActivity(), 100),
                            (int) ScreenUtils.dp2px(global.getCurActivity(), 100));
                    ConnDialog.setMessage(global.getCurActivity().getResources().getString(R.string.global_connecting));
                    ConnDialog.show();
                }
            }
        });
    }

    @Override
    public void closeConnDevLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConnDialog != null && ConnDialog.isShowing()) {
                    ConnDialog.dismiss();
                    ConnDialog = null;
                }
            }
        });
    }

    @Override
    public void bindFaild(int code) {
        String msg = "";
        // Views are changed directly here, not posted, so this must be called on the UI thread.
        // Code 0 shows the already-bound text, code 1 the bind-failed text; both switch to the
        // scan-again panel, and other codes change nothing.
        switch (code) {
            case 0:
                showFailedTxt.setText(global.getCurActivity().getResources().getString(R.string.download_has_binded));
                tryRelevanceDownloaderAgainLayout.setVisibility(View.GONE);
                findDownloaderLayout.setVisibility(View.GONE);
                tryScanQRCodeAgainLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                showFailedTxt.setText(global.getCurActivity().getResources().getString(R.string.download_bind_failed));
                tryRelevanceDownloaderAgainLayout.setVisibility(View.GONE);
                findDownloaderLayout.setVisibility(View.GONE);
                tryScanQRCodeAgainLayout.setVisibility(View.VISIBLE);
                break;
        }
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    @Override
    public void connDevSuccess(String devName) {
        // The toast is posted to the UI thread before this activity finishes, and the success
        // screen opens in its place.
        showToast(global.getCurActivity().getResources().getString(R.string.download_conn_successed));
        Intent intent = new Intent(RouterDownloaderActivity.this, RouterBindSuccessActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void unknowError(String msg) {

    }

    @Override
    public void networkError() {
        // Only a toast is shown; the panels and any open dialog are left as they are.
        showToast(getString(R.string.global_network_error));
    }

    @Override
    public void xcloudCallFaild(String msg) {

    }

    @Override
    public void printExceptionMessage(String msg) {

    }

    private void scanQRCode() {
        // Turned back on so that the code returned through onActivityResult is parsed in the
        // following onResume.
        isCheckQRCode = true;//允许检查二维码
        Activity parent = global.getCurActivity();
        // If there is no current activity, nothing starts and the gate simply stays on.
        if (parent != null) {
            Intent intent = new Intent(global.getCurActivity(), CaptureActivity.class);
            startActivityForResult(intent, 110);
            // The transition is applied to the current global activity, not necessarily this one.
            parent.overridePendingTransition(R.anim.activity_below_to_top_anim, R.anim.activity_top_to_below_anim);
        }
    }

    private void showToast(final String msg) {
        if (this != null) {
            // Posting lets the presenter callbacks show toasts from worker threads.
            runOnUiThread(new Runnable() {
                public void run() {
                    XToast.showToast(msg, Toast.LENGTH_SHORT);

                }
            });
        }
    }
}
