/*
 * Drives the screen that looks for devices on the local Wi‑Fi network and leads the user to bind
 * one. A tap on the main button sets the scanning state and calls check. That either reports no
 * Wi‑Fi after one second or starts a background thread that asks DeviceService for local devices.
 * A single router goes straight to the account query in isLoginXcloud. Downloaders and multiple
 * devices are shown in a list whose item clicks rerun that query or open the QR scanner. Worker
 * threads hand each result back through runOnUiThread before any view changes, and showUI or
 * refreshUI draws it from the shared state field.
 */
package com.priviren.xcloud.app.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.thirdsrc.zxing.activity.CaptureActivity;
import com.priviren.xcloud.app.tools.ActivityManager;
import com.priviren.xcloud.app.widget.adapter.RouterScanDeviceAdapter;
import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.model.enumType.CommonCode;
import com.priviren.xcloud.model.enumType.DeviceStateCode;
import com.priviren.xcloud.model.enumType.RouterCommonCode;
import com.priviren.xcloud.model.xcloud.Device;
import com.priviren.xcloud.model.xcloud.User;
import com.priviren.xcloud.services.DeviceService;
import com.priviren.xcloud.tools.NetWorkUtil;
import com.priviren.xcloud.tools.XLog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ViewUtils.inject in onCreate sets the layout from the ContentView annotation and binds the
 * ViewInject fields and the OnClick handler. The int constants below are the values of state,
 * which showUI and refreshUI switch on.
 */
@ContentView(R.layout.activity_router_scan)
public class RouterScanActivity extends BaseActivity
{
    //初始化状态
    public static final int DEFAULT_STATE = 0;
    //扫描中状态
    public static final int SCANNING_STATE = 1;
    //扫描失败状态
    public static final int FAIL_STATE = 2;
    //未发现设备状态
    public static final int NOT_FIND_DEVICE_STATE = 3;
    //设备已绑定状态
    public static final int DEVICE_BOUND_STATE = 4;
    //发现设备状态:设备未绑定用户
    public static final int HAS_DEVICE_STATE = 5;
    //无wifi状态
    public static final int NO_WIFI = 6;

    private static String LogTag = RouterScanActivity.class.getSimpleName();

    @ViewInject(R.id.routerScanBack)
    private ImageView routerScanBack;//返回
    @ViewInject(R.id.routerScanTitleTxt)
    private TextView routerScanTitleTxt;
    @ViewInject(R.id.routerScanHintTxt)
    private TextView routerScanHintTxt;
    @ViewInject(R.id.routerScanningImg1)
    private ImageView routerScanningImg1;
    @ViewInject(R.id.routerScanningImg2)
    private ImageView routerScanningImg2;
    @ViewInject(R.id.routerScanningImg3)
    private ImageView routerScanningImg3;
    @ViewInject(R.id.routerScanLayout)
    private RelativeLayout routerScanLayout;
    @ViewInject(R.id.routerScanFailLayout)
    private LinearLayout routerBindFailLayout;
    @ViewInject(R.id.routerScanFailTxt)
    private TextView routerBindFailTxt;
    @ViewInject(R.id.routerScanHelp)
    private TextView routerScanHelp;
    @ViewInject(R.id.routerScanBtn)
    private Button routerScanBtn;
    @ViewInject(R.id.routerScanRv)
    private RecyclerView routerScanRv;
    /**
     * Current screen state, one of the constants above; it is only written on the UI thread,
     * either directly in onClick or inside runOnUiThread. It starts at DEFAULT_STATE, for which
     * showUI draws only the base look.
     */
    private int state = DEFAULT_STATE;
    /**
     * Frame animation taken from the third scanning image's background in initData; showUI stops
     * it on every call and restarts it only in the scanning state.
     */
    private AnimationDrawable anim;
    /**
     * Created with the activity, so it posts to the main thread; refreshUI uses it for delayed
     * redraws.
     */
    private Handler handler = new Handler();
    private User user;
    /**
     * The device being checked. The search thread sets it for a single result and a list click
     * sets it for a chosen row. isLoginXcloud reads it and the success screen receives it, and a
     * failed query clears it.
     */
    private Device device;
    /**
     * Keeps searches from overlapping; it is set to null when no device is found or the query
     * fails.
     */
    private Thread searchLocalRouterThread;
    /**
     * curDate marks when the current search began; refreshUI measures the elapsed time against it.
     */
    private Date curDate, endDate;
    /**
     * The code string returned by the QR scanner, forwarded to the downloader screen.
     */
    private String deviceQRCode;
    //wifi中是否有多个和单个路由器设备
    private boolean isMultipleDevice = false;
    /**
     * Shared activity stack, read by both back paths to find the screen below this one.
     */
    protected ActivityManager activityManager = ActivityManager.getInstance();


    /**
     * Reacts to a tap in the device list: a router is checked for a bound account, a downloader is
     * bound by scanning its QR code, and other types are ignored.
     */
    private RouterScanDeviceAdapter.OnItemClickListener onItemClickListener = new RouterScanDeviceAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Device d) {
            // The tapped device replaces whatever the search chose, since isLoginXcloud and the
            // success screen both read this field.
            device = d;
            if(device.getDeviceType() == DeviceStateCode.DeviceType.XROUTER) {
                // The account query blocks, so it runs off the UI thread, as after a search.
                new Thread() {
                    @Override
                    public void run() {
                        isLoginXcloud();
                    }
                }.start();
            } else if(device.getDeviceType() == DeviceStateCode.DeviceType.DOWNLOADER) {
                // Downloaders take the QR path; the scanner's answer comes back in
                // onActivityResult under request code 110.
                scanQRCode();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initData, which reads the injected RecyclerView and image views; those
        // fields are null until inject has run.
        ViewUtils.inject(this);
        XLog.d(LogTag, "------" + LogTag);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // Fills the inherited global field, which onActivityResult later uses to find the current
        // activity.
        global = Global.getInstance();
        // The user whose name is sent with every account query.
        user = global.getUser();
        routerScanRv.setLayoutManager(new LinearLayoutManager(RouterScanActivity.this));
        // The cast expects the image's background in the layout to be an animation-list drawable;
        // any other drawable throws ClassCastException here.
        anim = (AnimationDrawable) routerScanningImg3.getBackground();
    }

    /**
     * 显示界面
     */
    private void showUI()
    {
        //默认状态
        anim.stop();
        // Every call first resets all views to the idle look, so each case only changes what
        // differs; hiding the list here means showUI always leaves the device list view.
        routerScanRv.setVisibility(View.GONE);
        routerScanningImg3.setVisibility(View.GONE);
        routerScanLayout.setVisibility(View.VISIBLE);
        routerScanningImg1.setImageResource(R.mipmap.router_scanning_white_img);
        routerScanningImg2.setImageResource(R.mipmap.router_scanning_white_img);
        routerScanBack.setImageResource(R.mipmap.bottom_cancel_default);
        routerScanTitleTxt.setText(getString(R.string.router_scan_title));
        routerScanHintTxt.setText(getString(R.string.router_scan_hint));
        // DEFAULT_STATE and HAS_DEVICE_STATE fall to default and keep the idle look.
        switch (state)
        {
            //扫描中...
            case SCANNING_STATE:
                routerScanHelp.setVisibility(View.GONE);
                routerBindFailLayout.setVisibility(View.GONE);
                routerScanHintTxt.setVisibility(View.VISIBLE);
                routerScanningImg3.setVisibility(View.VISIBLE);
                routerScanningImg1.setImageResource(R.mipmap.router_scanning_green_img);
                routerScanningImg2.setImageResource(R.mipmap.router_scanning_green_img);
                anim.start();
                routerScanBtn.setText(getString(R.string.router_scanning));
                break;
            //扫描失败
            case FAIL_STATE:
                // showFailHint is shared by the four failure cases: it swaps the hint for the
                // failure box and turns the button into a retry. Each case then sets its own
                // message and decides whether the help link shows.
                showFailHint();
                routerScanHelp.setVisibility(View.GONE);
                routerBindFailTxt.setText(getString(R.string.router_scan_connect_fail));
                break;
            //未发现设备
            case NOT_FIND_DEVICE_STATE:
                showFailHint();
                // The help link's click is routed by state in onClick, so its text here must match
                // the page opened there.
                routerScanHelp.setVisibility(View.VISIBLE);
                routerBindFailTxt.setText(getString(R.string.router_scan_no_device));
                routerScanHelp.setText(getString(R.string.router_scan_suggest_how_to_play));
                break;
            //设备已被绑定
            case DEVICE_BOUND_STATE:
                showFailHint();
                routerScanHelp.setVisibility(View.VISIBLE);
                routerBindFailTxt.setText(getString(R.string.router_scan_device_bound));
                routerScanHelp.setText(getString(R.string.router_scan_suggest_how_to));
                break;
            //无WIFI
            case NO_WIFI:
                showFailHint();
                routerScanHelp.setVisibility(View.GONE);
                routerBindFailTxt.setText(getString(R.string.router_scan_no_wifi));
                break;
            default:
                break;
        }
    }

    /**
     * 显示失败状态
     */
    private void showFailHint()
    {
        routerScanHintTxt.setVisibility(View.GONE);
        routerBindFailLayout.setVisibility(View.VISIBLE);
        routerScanBtn.setText(getString(R.string.global_btn_retry));
    }

    /**
     * 刷新界面
     */
    private void refreshUI()
    {
        // Keeps the scanning look for at least three seconds from curDate before showing a result.
        // Example: a search that ends 1200 ms after it began posts showUI with a 3000 - 1200 =
        // 1800 ms delay; one that took 4000 ms draws at once.
        endDate = new Date(System.currentTimeMillis());
        int diff = (int) (endDate.getTime() - curDate.getTime());
        switch (state)
        {
            // Only the no-device and bound cases are delayed; HAS_DEVICE_STATE leaves at once, and
            // a failed query never comes here because isLoginXcloud calls showUI directly for it.
            case NOT_FIND_DEVICE_STATE:
                if (diff < 3000)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showUI();
                        }
                    }, 3000 - diff);
                }
                else
                {
                    showUI();
                }
                break;
            case DEVICE_BOUND_STATE:
                if (diff < 3000)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showUI();
                        }
                    }, 3000 - diff);
                }
                else
                {
                    showUI();
                }
                break;
            case HAS_DEVICE_STATE:
                // Hands the found device to the success screen as a Serializable extra under the
                // key device.
                Intent intent = new Intent(RouterScanActivity.this, RouterScanSuccessActivity.class);
                Bundle bundle =new Bundle();
                bundle.putSerializable("device",device);
                intent.putExtras(bundle);
                startActivity(intent);
                // Reports RESULT_OK to whichever screen started this one for a result.
                setResult(Activity.RESULT_OK);
                // With a list shown, this screen stays open behind the success screen so the user
                // can come back to the list; a single router closes it.
                if(!isMultipleDevice) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * ViewUtils wires these four view ids to this method at inject time; routerScanCode has no
     * injected field and is only matched here by id.
     */
    @OnClick(value = {R.id.routerScanBack, R.id.routerScanBtn, R.id.routerScanHelp,R.id.routerScanCode})
    private void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.routerScanBack:
                // When the entry below this one in the ActivityManager list is the login-register
                // screen, LoginActivity is opened with the failed-auto-login and clear-stack
                // extras. In every case this screen then finishes. Index size - 2 is that previous
                // entry when this activity is the last one listed.
                List<Activity> activities = activityManager.getActivity();
                if(activities != null) {
                    int size = activities.size();
                    if(size >= 2) {
                        Activity previousActivity = activities.get(size - 2);
                        if (previousActivity.getClass().getName().contains("LoginRegisterActivity")) {
                            //返回登录页
                            Intent intent = new Intent(RouterScanActivity.this, LoginActivity.class);
                            intent.putExtra("autoLoginFail", true);
                            intent.putExtra("isClearActivity",true);
                            startActivity(intent);
                        }
                    }
                }
                finish();
                break;
            case R.id.routerScanBtn:
                // A tap while scanning is ignored, so one tap starts at most one check; after a
                // failure the same button acts as retry.
                if (state == SCANNING_STATE)
                {
                    return;
                }

                state = SCANNING_STATE;
                showUI();
                check();
                break;
            // The help link opens a bundled HTML page chosen by state; in any other state the tap
            // does nothing.
            case R.id.routerScanHelp:
                if (state == NOT_FIND_DEVICE_STATE)
                {//设备如何接电看看
                    Intent intentBinding = new Intent(RouterScanActivity.this, LocalWebViewActivity.class);
                    // The title is passed as a string resource id, an int, not as text.
                    intentBinding.putExtra("title", R.string.router_scan_suggest_how_to_play);
                    intentBinding.putExtra("url", "file:///android_asset/binding/binding.html");
                    startActivity(intentBinding);
                }
                else if (state == DEVICE_BOUND_STATE)
                {//重置路由器后再扫描
                    Intent intent = new Intent(RouterScanActivity.this, LocalWebViewActivity.class);
                    intent.putExtra("title", R.string.router_scan_suggest_how_title);
                    intent.putExtra("url", "file:///android_asset/reset/reset.html");
                    startActivity(intent);
                }
                break;
            case R.id.routerScanCode:
                scanQRCode();
                break;
            default:
                break;
        }
    }

    /**
     * 检查网络状态并开始搜索路由器
     */
    private void check()
    {
        // Anything other than Wi‑Fi, mobile data included, counts as no Wi‑Fi. The Timer leaves
        // the scanning look on screen for one second before the message. It fires on its own
        // thread, hence runOnUiThread.
        if (NetWorkUtil.getNetStatus(RouterScanActivity.this) != CommonCode.NetworkType.WIFI)
        {
            Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // One run only: the timer's thread ends with it.
                    timer.cancel();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            state = NO_WIFI;
                            showUI();
                        }
                    });
                }
            }, 1000);
        }
        else
        {
            searchLocalrouter();
        }
    }

    /**
     * 查找局域网的路由器
     */
    private void searchLocalrouter()
    {
        // The start time is reset on every call, even when a search thread is still alive, and
        // refreshUI measures its three-second minimum from here.
        curDate = new Date(System.currentTimeMillis());

        // A new thread starts only when none exists or the last one has ended; a finished thread
        // is replaced even if the field was never cleared.
        if (searchLocalRouterThread == null || !searchLocalRouterThread.isAlive())
        {
            searchLocalRouterThread = new Thread()
            {
                @Override
                public void run()
                {
                    // Blocking lookup, run on this worker thread; a null or empty result means
                    // nothing was found.
                    List<Device> devices = DeviceService.getLocalDevice(RouterScanActivity.this, user);
                    if (devices != null && devices.size() != 0)
                    {
                        // A single router goes straight to the account query with isMultipleDevice
                        // false. A single downloader is still shown as a one-row list, because it
                        // must go through the QR path.
                        if (devices.size() == 1) {
                            device = devices.get(0);
                            if(device.getDeviceType() == DeviceStateCode.DeviceType.DOWNLOADER) {
                               showManyDeviceList(devices);
                            } else {
                                isMultipleDevice = false;
                                isLoginXcloud();
                            }

                        } else {
                            // With several devices, every downloader is listed, while each router
                            // is queried one by one on this thread and kept only when it reports
                            // NOT_LOGIN. Example: two routers and one downloader, with one router
                            // NOT_LOGIN, gives a two-row list. If nothing is kept, the list view
                            // still shows, with no rows.
                            List<Device> showDevices = new ArrayList<>();
                            int count = devices.size();
                            for(int i = 0 ; i < count ; i ++) {
                                Device curDevice = devices.get(i);
                                if(curDevice.getDeviceType() == DeviceStateCode.DeviceType.DOWNLOADER) {
                                    showDevices.add(curDevice);
                                } else {
                                    RouterCommonCode.QueryLoginAccountInRouterResult loginAccountInRouterResult = XCloudAPI.queryAcountByBrodcastRemote(getApplicationContext(), user.getUserName(), curDevice.getIp());
                                    if(loginAccountInRouterResult.equals(RouterCommonCode.QueryLoginAccountInRouterResult.NOT_LOGIN)) {
                                        showDevices.add(curDevice);
                                    }
                                }
                            }
                            showManyDeviceList(showDevices);
                        }

                    }
                    else
                    {
                        //还是未发现设备
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Goes through refreshUI so the three-second minimum applies, and
                                // drops the finished thread reference.
                                state = NOT_FIND_DEVICE_STATE;
                                refreshUI();
                                searchLocalRouterThread = null;
                            }
                        });
                    }
                }
            };
            searchLocalRouterThread.start();
        }
    }

    /**
     * 该路由器是否已连接xcloud
     */
    private void isLoginXcloud()
    {
        // Must run on a worker thread, either the search thread or the list-click thread, because
        // the account query blocks; only the switch on its result runs on the UI thread. It reads
        // the device field, so device must be set first.
        final RouterCommonCode.QueryLoginAccountInRouterResult queryLoginAccountInRouterResult = XCloudAPI.queryAcountByBrodcastRemote(getApplicationContext(), user.getUserName(), device.getIp());
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // NOT_LOGIN means the router can be bound. A router logged in with this or another
                // account counts as bound. Any other result is a failure, which clears device and
                // the thread and draws at once, skipping the three-second wait.
                switch (queryLoginAccountInRouterResult)
                {
                    case NOT_LOGIN:
                        //未绑定
                        state = HAS_DEVICE_STATE;
                        refreshUI();
                        break;
                    case LOGIN_WITH_THIS:
                    case LOGIN_WITH_OTHER:
                        //已绑定
                        state = DEVICE_BOUND_STATE;
                        refreshUI();
                        break;
                    default:
                        //扫描失败
                        state = FAIL_STATE;
                        device = null;
                        searchLocalRouterThread = null;
                        showUI();
                        break;
                }
            }
        });
    }

    /**
     * Called from the search thread; switches to the list look on the UI thread and sets
     * isMultipleDevice, so refreshUI keeps this screen open after a success. state stays
     * SCANNING_STATE, so taps on the scan button are ignored until a result changes it.
     */
    private void showManyDeviceList(List<Device> devices) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                //多个路由
                isMultipleDevice = true;
                routerScanLayout.setVisibility(View.GONE);
                routerBindFailLayout.setVisibility(View.GONE);
                routerScanRv.setVisibility(View.VISIBLE);
                routerScanBack.setImageResource(R.drawable.goback);
                routerScanTitleTxt.setText(getString(R.string.router_scan_bind_title));
                routerScanHintTxt.setText(getString(R.string.router_scan_bind_hint));
                // Each call builds a new adapter that replaces any earlier list.
                RouterScanDeviceAdapter adapter = new RouterScanDeviceAdapter(devices);
                adapter.setOnItemClickListener(onItemClickListener);
                routerScanRv.setAdapter(adapter);
            }
        });
    }

    private void scanQRCode()
    {
        Intent intent = new Intent(RouterScanActivity.this, CaptureActivity.class);
        // Request code 110 is matched in onActivityResult; the animation pair sets the transition
        // into the scanner.
        startActivityForResult(intent, 110);
        overridePendingTransition(R.anim.activity_below_to_top_anim, R.anim.activity_top_to_below_anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)  {
            case 110:  {
                if(resultCode == RESULT_OK) {
                    // Extras are read only on RESULT_OK, and nothing opens when the code string is
                    // null; the downloader screen is started from Global's current activity rather
                    // than from this instance.
                    Bundle bd = data.getExtras();
                    deviceQRCode = bd.getString("code");
                    if(deviceQRCode != null) {
                        Intent intent = new Intent(global.getCurActivity(), RouterDownloaderActivity.class);
                        intent.putExtra("qrCode", deviceQRCode);
                        startActivity(intent);
                    }
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The back key repeats the back icon's login redirect, but closing this screen is left to the
     * superclass's onKeyUp, whose result is returned.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //按返回键
        if(keyCode==KeyEvent.KEYCODE_BACK){
            List<Activity> activities = activityManager.getActivity();
            if(activities != null) {
                int size = activities.size();
                if(size >= 2) {
                    Activity previousActivity = activities.get(size - 2);
                    if (previousActivity.getClass().getName().contains("LoginRegisterActivity")) {
                        //自动登录失败，未登录返回前一个界面，则返回登录页
                        Intent intent = new Intent(RouterScanActivity.this, LoginActivity.class);
                        intent.putExtra("autoLoginFail", true);
                        intent.putExtra("isClearActivity",true);
                        startActivity(intent);
                    }
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }
}
