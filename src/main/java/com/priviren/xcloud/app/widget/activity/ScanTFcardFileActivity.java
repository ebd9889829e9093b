/*
 * Scans the storage card's special folders for videos and sends the user to a cleanup list, or
 * shows a no-network, fail or no-video panel. onCreate builds the scan paths from the mounted
 * card, registers for network changes and finds the views. Each onResume and each retry tap then
 * calls checkNetwork, which starts the spinning animation and hands the paths to
 * RequestRemoteFilesPresenter. Results arrive through the OnCompletedListener callbacks, which
 * post either a jump to CleanVideoActivity or the no-video panel to the UI thread. A network loss
 * stops the animation and shows the no-network panel.
 */
package com.priviren.xcloud.app.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.animator.CircleAnimation;
import com.priviren.xcloud.app.interfaces.OnCompletedListener;
import com.priviren.xcloud.app.interfaces.OnNetWorkChangeListener;
import com.priviren.xcloud.app.presenter.watch_video.RequestRemoteFilesPresenter;
import com.priviren.xcloud.app.tools.CheckDiskFormat;
import com.priviren.xcloud.app.tools.DownloadUtil;
import com.priviren.xcloud.app.tools.ScreenUtils;
import com.priviren.xcloud.constant.ConnectionConstant;
import com.priviren.xcloud.model.enumType.CommonCode;
import com.priviren.xcloud.model.routerubus.TFCard;
import com.priviren.xcloud.model.xcloud.RemoteFilesDetails;
import com.priviren.xcloud.tools.NetWorkUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScanTFcardFileActivity extends BaseActivity implements View.OnClickListener, OnNetWorkChangeListener, OnCompletedListener {
    private Global global;
    /**
     * One JSON string per special folder, of the form {"MountPoint":"<dir>"}; it stays empty when
     * no card is found, which checkNetwork turns into the fail panel.
     */
    private List<String> scanPaths;

    private LinearLayout mSearchLayout;
    private ImageView mSearchImg;
    private LinearLayout mNoNetworkLayout;
    private LinearLayout mFailLayout;
    private LinearLayout mNoVideoLayout;

    /**
     * Callbacks read the activity through this reference and skip all UI work once it has been
     * collected.
     */
    private WeakReference<ScanTFcardFileActivity> activityWeakReference = null;

    RequestRemoteFilesPresenter requestRemoteFilesPresenter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityWeakReference = new WeakReference<ScanTFcardFileActivity>(ScanTFcardFileActivity.this);
        requestRemoteFilesPresenter = new RequestRemoteFilesPresenter(ScanTFcardFileActivity.this, null);
        setContentView(R.layout.activity_scan_tfcard_file);
        global = Global.getInstance();
        // Undone in onDestroy; onNetWorkChange posts to the UI thread before touching views.
        global.registerNetworkListener(this);
        getIntentData();
        // scanPaths is filled here, before onResume runs checkNetwork, which reads its size.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        global.unRegisterNetworkListener(this);
        super.onDestroy();
    }

    /**
     * Reads no Intent extras: the card comes from CheckDiskFormat, falling back to DownloadUtil's
     * download card.
     */
    private void getIntentData() {
        scanPaths = new ArrayList<>();
        TFCard tfCard = CheckDiskFormat.getXcloudTFCard();
        if (null == tfCard) {
            tfCard = DownloadUtil.getDownloadCard();
        }
        // 没有可用的存储卡时不生成扫描路径
        if (null == tfCard) {
            return;
        }
        String mountDir = tfCard.getMountDir();
        for (String path :ConnectionConstant.SPECIALLIST) {
            String resultPath ;
            // A separator is added only when missing, so a mount dir of /mnt/sd or /mnt/sd/ with
            // path DCIM both give /mnt/sd/DCIM.
            if (mountDir.endsWith(File.separator)) {
                resultPath = mountDir + path;
            } else {
                resultPath = mountDir + File.separator + path;
            }
            scanPaths.add("{\"MountPoint\":\"" + resultPath + "\"}");
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        setToolbarTitle(R.string.scan_tfcard_title);
        mSearchLayout = (LinearLayout) findViewById(R.id.mSearchLayout);
        mSearchImg = (ImageView) findViewById(R.id.mSearchImg);
        mNoNetworkLayout = (LinearLayout) findViewById(R.id.mNoNetworkLayout);
        mFailLayout = (LinearLayout) findViewById(R.id.mFailLayout);
        mNoVideoLayout = (LinearLayout) findViewById(R.id.mNoVideoLayout);

        View mNoNetworkBtn = findViewById(R.id.mNoNetworkBtn);
        mNoNetworkBtn.setOnClickListener(this);
        View mNoVideoBtn = findViewById(R.id.mNoVideoBtn);
        mNoVideoBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen with a network starts a fresh scan.
        checkNetwork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mNoNetworkBtn:
                checkNetwork();
                break;
            case R.id.mNoVideoBtn:
                ScanTFcardFileActivity.this.finish();
                break;
        }
    }

    private void checkNetwork() {
        // Only NONE counts as offline, so Wi‑Fi and mobile data both scan. hideLayout runs first
        // so that exactly one panel ends up visible.
        if (NetWorkUtil.getNetStatus(ScanTFcardFileActivity.this) == CommonCode.NetworkType.NONE) {
            hideLayout();
            mNoNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            hideLayout();
            if (scanPaths.size() != 0) {
                mSearchLayout.setVisibility(View.VISIBLE);
                startAnimation();
                scanDisk();
            } else {
                mFailLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 开启动画
     */
    private void startAnimation() {
        // The animation takes 15 dp converted to pixels and turns once per second, repeating until
        // stopAnimation clears it.
        CircleAnimation circleAnimation = new CircleAnimation(
                (int) ScreenUtils.dp2px(Global.getInstance().getApplicationContext(), 15));
        circleAnimation.setDuration(1000);
        circleAnimation.setInterpolator(new LinearInterpolator());
        circleAnimation.setRepeatCount(Animation.INFINITE);
        mSearchImg.startAnimation(circleAnimation);
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        mSearchImg.clearAnimation();
    }

    /**
     * 布局隐藏
     */
    private void hideLayout() {
        mSearchLayout.setVisibility(View.GONE);
        mNoNetworkLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.GONE);
        mNoVideoLayout.setVisibility(View.GONE);
    }

    /**
     * 扫描硬盘
     */
    private void scanDisk() {
        if (requestRemoteFilesPresenter != null) {
            requestRemoteFilesPresenter.getRemoteVideo(scanPaths);
        }
    }

    @Override
    public void onNetWorkChange(final CommonCode.NetworkType curType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a loss of network changes the screen; when the network returns nothing
                // happens until the retry button or the next onResume.
                if (curType == CommonCode.NetworkType.NONE) {
                    stopAnimation();
                    hideLayout();
                    mNoNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }



    @Override
    public void onScanDisk() {

    }

    @Override
    public void onCompletedSucceed(final List<RemoteFilesDetails> videoInfos, int count) {
        // The lookup goes through the weak reference; when the activity is gone, neither branch
        // does anything.
        Activity activity = activityWeakReference.get();
        // A non-empty list is passed whole to CleanVideoActivity as a Serializable extra under
        // videosInfo, and this screen closes.
        if (videoInfos.size() > 0) {  // 如果遍历到视频,跳转至视频列表
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {  // 如果不UI线程,会抛异常
                    @Override
                    public void run() {
                        Intent intent = new Intent(ScanTFcardFileActivity.this, CleanVideoActivity.class);
                        intent.putExtra("videosInfo", (Serializable) videoInfos);
                        ScanTFcardFileActivity.this.startActivity(intent);
                        ScanTFcardFileActivity.this.finish();
                    }
                });

            }
        } else {   // 如果没有,提示没有视频
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result shows the same no-video panel as a failure.
                        stopAnimation();
                        hideLayout();
                        mNoVideoLayout.setVisibility(View.VISIBLE);
                    }
                });

            }
        }
    }

    @Override
    public void onCompletedFailed(String message) {
        // The failure message is not shown; a failed scan looks the same on screen as finding no
        // videos.
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() { // 如果不是UI线程更换UI,会抛异常
                @Override
                public void run() {
                    stopAnimation();
                    hideLayout();
                    mNoVideoLayout.setVisibility(View.VISIBLE);
                }
            });

        }
    }
}
