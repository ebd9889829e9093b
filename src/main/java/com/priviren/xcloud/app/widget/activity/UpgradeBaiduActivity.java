/*
 * Runs a router firmware upgrade as three chained steps on worker threads. The firmware is
 * downloaded to a file under the app's files directory, uploaded to the router, and then the
 * router is told to apply it. Each step's thread calls the next step's starter method when it
 * succeeds, so download leads into upload and upload into upgrade with no user input. On failure,
 * `state` becomes a fail value and a retry screen is shown. `state` is written by those threads
 * and by the main thread, and onClick reads it to decide which step a press restarts. Worker
 * threads post their view changes through runOnUiThread, but they set `state` before posting, so
 * the new value holds at once.
 */
package com.priviren.xcloud.app.widget.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.animator.AnimationUtils;
import com.priviren.xcloud.correspondence.router.BaiduRouterUtil;
import com.priviren.xcloud.model.enumType.CommonCode;
import com.priviren.xcloud.tools.NetWorkUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_upgrade_baidu)
public class UpgradeBaiduActivity extends BaseActivity {
    /**
     * Plain int codes kept in `state`; the downloading, uploading, upgrading and finish values
     * mark a step that is still running.
     */
    public static final int DEFAULT_STATE = 0;
    public static final int DOWNLOADING_STATE = 1;
    public static final int UPLOADING_STATE = 2;
    public static final int UPGRADING_STATE = 3;
    public static final int DOWNLOAD_FAIL_STATE = 4;
    public static final int UPLOAD_FAIL_STATE = 5;
    public static final int UPGRADE_FAIL_STATE = 6;
    public static final int UPGRADE_SUCCESS_STATE = 7;
    public static final int UPGRADE_FINISH_STATE = 8;

    /**
     * Built and started in downloaingState, and cancelled when the screen moves to uploading or to
     * download failure. It stays null until the first download starts.
     */
    private AnimatorSet downloadingAnimatorSet;
    @ViewInject(R.id.notNetWorkLayout)
    private RelativeLayout notNetWorkLayout;
    @ViewInject(R.id.upgradeBaiduContent)
    private ScrollView upgradeBaiduContent;
    @ViewInject(R.id.upgradeBaiduBtn)
    private Button upgradeBaiduBtn;
    @ViewInject(R.id.upgradeBaiduHintText1)
    private TextView upgradeBaiduHintText1;
    @ViewInject(R.id.upgradeBaiduHintText2)
    private TextView upgradeBaiduHintText2;
    @ViewInject(R.id.upgradeBaiduDownloadingImg)
    private ImageView upgradeBaiduDownloadingImg;
    @ViewInject(R.id.upgradeBaiduUpgradingImg)
    private ImageView upgradeBaiduUpgradingImg;
    @ViewInject(R.id.upgradeBaiduFailImg)
    private ImageView upgradeBaiduFailImg;
    @ViewInject(R.id.upgradeBaiduSuccessImg)
    private ImageView upgradeBaiduSuccessImg;
    @ViewInject(R.id.upgradeBaiduImg)
    private ImageView upgradeBaiduImg;
    @ViewInject(R.id.upgradeBaiduImg1)
    private ImageView upgradeBaiduImg1;
    @ViewInject(R.id.dot1)
    private ImageView dot1;
    @ViewInject(R.id.dot2)
    private ImageView dot2;
    @ViewInject(R.id.dot3)
    private ImageView dot3;
    @ViewInject(R.id.dot4)
    private ImageView dot4;
    @ViewInject(R.id.dot5)
    private ImageView dot5;
    @ViewInject(R.id.dot6)
    private ImageView dot6;
    @ViewInject(R.id.dot7)
    private ImageView dot7;
    @ViewInject(R.id.upgradeBaiduImgLayout)
    private FrameLayout upgradeBaiduImgLayout;

    /**
     * Each reference is checked with isAlive before a new thread of its kind starts, so a second
     * press while one runs starts nothing. The fail methods, the success method and the next
     * step's starter set them back to null.
     */
    private DownFirmwareThread downFirmwareThread;
    private UploadFirmwareThread uploadFirmwareThread;
    private UpgradeFirmwareThread upgradeFirmwareThread;

    /**
     * The local firmware file, <files dir>/xcloud/newifi.bin. The download writes it, the upload
     * reads it, and it is deleted only after a successful upgrade.
     */
    private String path;
    private BaiduRouterUtil baiduRouterUtil;

    /**
     * Starts at DEFAULT_STATE and is reset there by defaultState each time a network check passes.
     */
    private int state = DEFAULT_STATE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields from the @ContentView layout. It must run before init,
        // which touches those views.
        ViewUtils.inject(this);
        setToolbarBackTransparent();
        init();
    }

    private void init() {
        setToolbarTitle(R.string.upgrade_baidu_title);
        path = getSDpath()+ File.separator+"newifi"+".bin";
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Kept for dotAnim, which turns its dp radii and centre into pixels.
        density = dm.density;
        baiduRouterUtil=BaiduRouterUtil.getInstance();
        checkNetWork();
    }

    @OnClick({R.id.mNoNetworkBtn,R.id.upgradeBaiduBtn})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mNoNetworkBtn:
                checkNetWork();
                break;
            case R.id.upgradeBaiduBtn:
                // Only the cases below act. While a step runs, the button is disabled.
                // UPGRADE_FINISH_STATE, held during the wait after a successful flash, falls to
                // default.
                switch (state){
                    case DEFAULT_STATE:
                        downFirmware();
                        break;
                    // An upload retry skips the download, because the file from the earlier
                    // download is still on disk.
                    case UPLOAD_FAIL_STATE:
                        uploadFirmware();
                        break;
                    case UPGRADE_FAIL_STATE:
                        // The upgrade thread updates no view, so the upgrading look is set here.
                        upgradingState();
                        upgradeFirmware();
                        break;
                    case DOWNLOAD_FAIL_STATE:
                        downFirmware();
                        break;
                    case UPGRADE_SUCCESS_STATE:
                        finish();
                        break;
                    default:
                        break;

                }
                break;
            default:
                break;
        }
    }

    /**
     * With no network, the content is hidden behind the no-network layout, whose button calls this
     * again. Once a network is found, the flow restarts from the default screen.
     */
    private void checkNetWork() {
        if (NetWorkUtil.getNetStatus(this) == CommonCode.NetworkType.NONE ) {
            notNetWork();
        } else {
            hasNetWork();
            defaultState();
        }
    }
    private float density;

    public void hasNetWork() {
        setToolbarBackTransparent();
        notNetWorkLayout.setVisibility(View.GONE);
        upgradeBaiduContent.setVisibility(View.VISIBLE);
    }

    public void notNetWork() {
        setResumeToolbarBackground();
        upgradeBaiduContent.setVisibility(View.GONE);
        notNetWorkLayout.setVisibility(View.VISIBLE);
    }

    public void defaultState() {
        state = DEFAULT_STATE;
        upgradeBaiduHintText1.setText(getString(R.string.upgrade_baidu_init_hint_text));
        upgradeBaiduHintText2.setText(getString(R.string.upgrade_baidu_init_hint_text2));
        upgradeBaiduImg.setVisibility(View.VISIBLE);
        upgradeBaiduImgLayout.setVisibility(View.GONE);
        upgradeBaiduBtn.setText(getString(R.string.upgrade_baidu_init_btn));
        upgradeBaiduBtn.setEnabled(true);
    }

    /**
     * Called from DownFirmwareThread, so the view work is posted to the UI thread. The set turns
     * upgradeBaiduImg1 a full circle and slides the downloading image from -200 to 400 pixels in
     * translationY, each every 2000 ms at a linear pace.
     */
    public void downloaingState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upgradeBaiduImg.setVisibility(View.GONE);
                upgradeBaiduFailImg.setVisibility(View.GONE);
                upgradeBaiduImgLayout.setVisibility(View.VISIBLE);
                upgradeBaiduDownloadingImg.setVisibility(View.VISIBLE);
                upgradeBaiduHintText1.setText(getString(R.string.upgrade_baidu_downloading_hint_text));
                upgradeBaiduBtn.setText(getString(R.string.upgrade_baidu_upgrading_btn));
                upgradeBaiduBtn.setEnabled(false);
                // A new set is made on each entry and replaces the field; the previous set was
                // already cancelled when the previous download ended.
                downloadingAnimatorSet = new AnimatorSet();
                ObjectAnimator ratotion = ObjectAnimator.ofFloat(upgradeBaiduImg1, "rotation", 0f, 360f);
                ratotion.setInterpolator(new LinearInterpolator());
                ratotion.setDuration(2000);
                // Both animations repeat until the set is cancelled.
                ratotion.setRepeatCount(ValueAnimator.INFINITE);
                ObjectAnimator translation = ObjectAnimator.ofFloat(upgradeBaiduDownloadingImg, "translationY", -200f, 400f);
                translation.setInterpolator(new LinearInterpolator());
                translation.setDuration(2000);
                translation.setRepeatCount(ValueAnimator.INFINITE);
                downloadingAnimatorSet.playTogether(ratotion,translation);
                downloadingAnimatorSet.start();
            }
        });


    }

    /**
     * Also shown while uploading. State is not set here; the upload thread sets UPLOADING_STATE
     * before calling, and the upgrade thread started by a retry sets UPGRADING_STATE.
     */
    public void upgradingState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the endless download animation. This needs downloadingAnimatorSet to be
                // non-null, which holds because both callers (the upload thread and an upgrade
                // retry) come after a download has started.
                downloadingAnimatorSet.cancel();
                upgradeBaiduHintText1.setText(getString(R.string.upgrade_baidu_upgrading_hint_text));
                // after a failed upload the button still reads "retry"
                upgradeBaiduBtn.setText(getString(R.string.upgrade_baidu_upgrading_btn));
                upgradeBaiduBtn.setEnabled(false);
                upgradeBaiduFailImg.setVisibility(View.GONE);
                upgradeBaiduDownloadingImg.setVisibility(View.GONE);
                upgradeBaiduUpgradingImg.setVisibility(View.VISIBLE);
                // The upgrading image's background must be an AnimationDrawable in the layout, or
                // this cast throws ClassCastException.
                AnimationDrawable anim = (AnimationDrawable) upgradeBaiduUpgradingImg.getBackground();
                anim.start();
            }
        });
    }

    public void downloadFailState() {
        // Clears the reference and sets state on the calling thread before posting. A press
        // handled right after therefore sees DOWNLOAD_FAIL_STATE and can start a fresh download
        // thread.
        downFirmwareThread = null ;
        state = DOWNLOAD_FAIL_STATE;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadingAnimatorSet.cancel();
                upgradeBaiduDownloadingImg.setVisibility(View.GONE);
                upgradeBaiduFailImg.setVisibility(View.VISIBLE);
                upgradeBaiduHintText1.setText(getString(R.string.upgrade_baidu_download_fail_hint_text));
                upgradeBaiduHintText2.setText(getString(R.string.upgrade_baidu_fail_hint_text));
                upgradeBaiduBtn.setText(getString(R.string.global_btn_retry));
                upgradeBaiduBtn.setEnabled(true);
            }
        });
    }

    /**
     * Shared by upload and upgrade failures. It does not set state, so callers set
     * UPLOAD_FAIL_STATE or UPGRADE_FAIL_STATE first; that value decides whether retry re-uploads
     * or only re-runs the upgrade.
     */
    public void upgrdeFailState() {
        uploadFirmwareThread = null;
        upgradeFirmwareThread = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upgradeBaiduUpgradingImg.setVisibility(View.GONE);
                upgradeBaiduFailImg.setVisibility(View.VISIBLE);
                upgradeBaiduHintText1.setText(getString(R.string.upgrade_baidu_upgrade_fail_hint_text));
                upgradeBaiduHintText2.setText(getString(R.string.upgrade_baidu_fail_hint_text));
                upgradeBaiduBtn.setText(getString(R.string.global_btn_retry));
                upgradeBaiduBtn.setEnabled(true);
            }
        });
    }

    public void upgradeSuccessState() {
        upgradeFirmwareThread = null;
        state=UPGRADE_SUCCESS_STATE;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                upgradeBaiduHintText1.setText(getString(R.string.upgrade_baidu_success_hint_text));
                // Clears the second hint, whatever an earlier step left in it.
                upgradeBaiduHintText2.setText("");
                upgradeBaiduBtn.setText(getString(R.string.finish));
                upgradeBaiduBtn.setEnabled(true);
                upgradeBaiduUpgradingImg.setVisibility(View.GONE);
                upgradeBaiduSuccessImg.setVisibility(View.VISIBLE);
                // The success image fades in while the dots fly out; both run inside one set
                // started together.
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator alpha = AnimationUtils.alphaAnimation(upgradeBaiduSuccessImg, 3000L);
                AnimatorSet dotsAnimSet = dotAnim();
                animatorSet.playTogether(alpha,dotsAnimSet);
                animatorSet.start();
            }
        });

    }

    /**
     * Builds one animator per dot, and all of them play together for 3000 ms. Each dot moves from
     * the centre (110 dp, 80 dp) out along its angle a to centre + radius·(cos a, sin a), fading
     * from full opacity to its own alpha. The keyframes are (start, target, target), so each dot
     * reaches its target about halfway, at 1.5 s, and holds there. At density 2 the centre is
     * (220, 160) px, and dot1 at -100° with a radius of 150 px lands near (220 − 26.0, 160 −
     * 147.7) ≈ (194, 12), above the centre because screen y grows downward.
     */
    private AnimatorSet dotAnim() {
        float[] angles = new float[]{-100, -30, 15, 85, 140, 180, 190};
        float[] radius = new float[7];
        radius[0] = 75 * density;
        radius[1] = 76 * density;
        radius[2] = 72 * density;
        radius[3] = 71 * density;
        radius[4] = 100 * density;
        radius[5] = 68 * density;
        radius[6] = 89 * density;
        final float[] alpha = new float[]{0.7f, 0.3f, 0.6f, 0.5f, 0.7f, 0.4f, 0.6f};
        ImageView[]  dots= new ImageView[] {dot1, dot2, dot3, dot4, dot5, dot6, dot7};
        // The x and y properties place a view within its parent, so this centre is in the parent's
        // coordinates.
        float cX = 220 * density / 2;
        float cY = 160 * density / 2;
        List<Animator> list = new ArrayList<Animator>();
        AnimatorSet dotsAnimSet = new AnimatorSet();
        for (int i = 0; i < 7; i++) {

            final float dX = (float) (cX + radius[i] * Math.cos(angles[i] * Math.PI / 180));
            final float dY = (float) (cY + radius[i] * Math.sin(angles[i] * Math.PI / 180));
            PropertyValuesHolder pvhA =
                    PropertyValuesHolder.ofFloat("alpha", 1, alpha[i], alpha[i]);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x",
                    cX, dX, dX);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y",
                    cY, dY, dY);
            ObjectAnimator dotAnim = ObjectAnimator.ofPropertyValuesHolder(
                    dots[i], pvhA, pvhX, pvhY).setDuration(3000);
            list.add(dotAnim);
        }
        dotsAnimSet.playTogether(list);
        return dotsAnimSet;
    }
    /**
     * Returns the xcloud folder under getFilesDir(), creating it first if it does not exist.
     */
    private String getSDpath() {
        File sdFile = new File(getFilesDir(), "xcloud");
        if (!sdFile.exists()) {
            sdFile.mkdirs();
        }
        return sdFile.toString();
    }

    /**
     * Keeps at most one download thread; a press while one is alive does nothing.
     */
    private void downFirmware() {
        if(downFirmwareThread==null||!downFirmwareThread.isAlive()){
            downFirmwareThread = new DownFirmwareThread();
            downFirmwareThread.start();
        }
    }

    private void uploadFirmware() {
        // Called from DownFirmwareThread on success, so this drops the reference to the very
        // thread that is calling it.
        downFirmwareThread=null;
        if (uploadFirmwareThread == null || !uploadFirmwareThread.isAlive()) {
            uploadFirmwareThread = new UploadFirmwareThread();
            uploadFirmwareThread.start();
        }
    }

    private void upgradeFirmware() {
        // Called from UploadFirmwareThread on success, which likewise drops the caller's own
        // reference.
        uploadFirmwareThread = null;
        if(upgradeFirmwareThread==null||!upgradeFirmwareThread.isAlive()){
            upgradeFirmwareThread = new UpgradeFirmwareThread();
            upgradeFirmwareThread.start();
        }
    }

    private class DownFirmwareThread extends  Thread{
        @Override
        public void run() {
            // Sets state before showing the downloading screen. download(path) blocks this worker
            // thread, and its boolean picks either failure or the upload step.
            state=DOWNLOADING_STATE;
            downloaingState();
            boolean downState = baiduRouterUtil.download(path);
            if (!downState) {
                downloadFailState();
            } else {
                // Starts the upload thread from this thread, which then ends.
                uploadFirmware();
            }
        }
    }

    private class UploadFirmwareThread extends  Thread{
        @Override
        public void run() {
            state=UPLOADING_STATE;
            // Uploading uses the same screen as upgrading. The upload runs only when
            // GetBaiduFWVersion returns non-null; a null version counts as an upload failure.
            upgradingState();
            String version = baiduRouterUtil.GetBaiduFWVersion();
            if (version != null){
                boolean bUploaded = baiduRouterUtil.UploadFW(path);
                if (bUploaded) {
                    upgradeFirmware();
                } else {
                    state=UPLOAD_FAIL_STATE;
                    upgrdeFailState();
                }
            } else {
                state=UPLOAD_FAIL_STATE;
                upgrdeFailState();
            }
        }
    }

    private class UpgradeFirmwareThread extends  Thread{
        @Override
        public void run() {
            // The upgrading screen is already showing, put there by the upload thread or by
            // onClick on retry.
            state=UPGRADING_STATE;
            boolean updated = baiduRouterUtil.UpdateFW();
            // UPGRADE_FINISH_STATE covers the wait below; onClick ignores presses while it holds.
            state=UPGRADE_FINISH_STATE;
            if (updated) {
                // give the router time to flash and reboot
                try {
                    // 160 × 1000 = 160000 ms, about 2 min 40 s, spent on this worker thread. An
                    // interrupt only prints the stack trace and then goes on to the success path.
                    Thread.sleep(160*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The firmware file is removed only here on success, so after a failure an upload
                // retry still finds it.
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                upgradeSuccessState();
            } else {
                state=UPGRADE_FAIL_STATE;
                upgrdeFailState();
            }
        }
    }

}
