/*
 * Shows the video files of one series passed in through the intent under VIDEO_KEY, marks the
 * episode last played according to a local SQLite record, and starts an external player on the
 * router's media URL for the chosen episode. onCreate runs initView, initData and initEvent in
 * that order, and each onResume empties the adapter and rebuilds it from the file list. onResume
 * registers storage, network and device-connection listeners with Global, and onDestroy
 * unregisters them; those callbacks clear or rebuild the list. Tapping an item or the continue
 * button goes through shoot, which checks the file and the device before playVideo records the
 * pick and sends the view intent.
 */
package com.priviren.xcloud.app.widget.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.interfaces.CallBack;
import com.priviren.xcloud.app.interfaces.OnCompletedListener;
import com.priviren.xcloud.app.interfaces.OnDeviceConnectChangedListener;
import com.priviren.xcloud.app.interfaces.OnNetWorkChangeListener;
import com.priviren.xcloud.app.interfaces.OnStorageListChangeListener;
import com.priviren.xcloud.app.widget.adapter.VideoDetailsLVAdapter;
import com.priviren.xcloud.app.widget.view.PullToRefreshListView;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.app.widget.view.internal.ILoadingLayout;
import com.priviren.xcloud.app.widget.view.internal.PullToRefreshBase;
import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.correspondence.router.UBusAPI;
import com.priviren.xcloud.datebases.VideoDetailsSqliteHelper;
import com.priviren.xcloud.model.enumType.CommonCode;
import com.priviren.xcloud.model.enumType.FileCommonCode;
import com.priviren.xcloud.model.enumType.RouterCommonCode;
import com.priviren.xcloud.model.routerubus.TFCard;
import com.priviren.xcloud.model.xcloud.RemoteFilesDetails;
import com.priviren.xcloud.model.xcloud.RemoteFilesDetailsFields;
import com.priviren.xcloud.model.xcloud.VideoSeriesInfo;
import com.priviren.xcloud.tools.StringUtils;
import com.priviren.xcloud.tools.XLog;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放视频详细信息
 *
 */
public class VideoDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        OnStorageListChangeListener, OnNetWorkChangeListener, OnCompletedListener,OnDeviceConnectChangedListener {

    public static final int PAGE_SIZE = 45;
    /**
     * Series record from the intent; its file list builds the entries, its file path keys the
     * history lookup, and its show name fills the title.
     */
    private RemoteFilesDetails info;
    /**
     * Files of the series; when null, the loop in initVideoDetails runs zero times and the list
     * stays empty.
     */
    private List<RemoteFilesDetailsFields> filesDetailsFieldses;
    private PullToRefreshListView mVideoShowDetailsLV;
    /**存放视频更详细信息的对象集合*/
    private List<VideoSeriesInfo> details = new ArrayList<VideoSeriesInfo>();
    private VideoDetailsLVAdapter detailsLVAdapter;
    private ImageButton mVideoDetailsBackImgBtn; //返回
    private Button mContinuePlayBtn;  //继续播放
    private TextView mLastPlayVideo; //最近播放
    private TextView mVideoNameTv;    //视频名称
    /**
     * Last-played record for this series, replaced by getSeriesInfo; if that lookup throws
     * DbException, the previous value stays, and loadDeatils handles a null value.
     */
    private VideoSeriesInfo byUrlSeries =new VideoSeriesInfo();
    private int page = 1; //页
    public static final String VIDEO_KEY = "video_key";
    /**上次播放的视频名称*/
    private String lastVideoName;
    private RelativeLayout mVideoBottomPlayRl;//底部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        // initView must come first so the views exist, and initData before initEvent because
        // initEvent reads info for the title.
        initView();
        initData();
        initEvent();
    }

    /**列表为空时显示的提示*/
    private TextView mVideoDetailsIsEmptyTv;

    private void initView() {
        mContinuePlayBtn = (Button) findViewById(R.id.mContinuePlayBtn);
        mVideoShowDetailsLV = (PullToRefreshListView) findViewById(R.id.mVideoShowDetailsLV);
        mLastPlayVideo = (TextView) findViewById(R.id.mLastPlayVideo);
        mVideoNameTv = (TextView) findViewById(R.id.mVideoNameTv);
        mVideoDetailsBackImgBtn = (ImageButton) findViewById(R.id.mVideoDetailsBackImgBtn);
        mVideoDetailsIsEmptyTv = (TextView) findViewById(R.id.mVideoDetailsIsEmptyTv);
        mVideoBottomPlayRl = (RelativeLayout) findViewById(R.id.mVideoBottomPlayRl);
    }

    private void initEvent() {
        // Built here in onCreate so it exists before onResume clears and refills it.
        detailsLVAdapter = new VideoDetailsLVAdapter(details, this);
        mVideoShowDetailsLV.setAdapter(detailsLVAdapter);
        mVideoShowDetailsLV.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mVideoShowDetailsLV.setOnItemClickListener(this);
        // Starts with no bottom play bar and no bottom margin; loadDeatils shows the bar only when
        // the last-played episode is in the list.
        setLvParams(true);
        mVideoShowDetailsLV.setEmptyView(mVideoDetailsIsEmptyTv);
        //继续播放事件
        mContinuePlayBtn.setOnClickListener(this);
        mVideoDetailsBackImgBtn.setOnClickListener(this);
        mVideoNameTv.setText(StringUtils.cutString(info.getShowName(), 12));
        /*分页设置*/
        mVideoShowDetailsLV.setOnRefreshListener(onRefreshListener);//设置刷新和加载监听
        // Only the footer (pull-up) gesture is enabled; both refresh callbacks end the refresh at
        // once, so pulling loads nothing.
        mVideoShowDetailsLV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * 初始化传递的参数
     */
    private void initData() {
        // Precondition: the intent must hold a RemoteFilesDetails under VIDEO_KEY, otherwise info
        // is null and the next line throws NullPointerException.
        info = (RemoteFilesDetails) getIntent().getSerializableExtra(VIDEO_KEY);
        filesDetailsFieldses = info.getDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the rebuild keeps entries from doubling on each resume, and the rebuild
        // re-reads history, so an episode just saved by playVideo shows as last played on return.
        detailsLVAdapter.clearDataAndUpdateUI();
        initVideoDetails(info);
        //注册监听
        Global.getInstance().registerOnStorageChangedListener(this);
        Global.getInstance().registerNetworkListener(this);
        Global.getInstance().registerOnDeviceConnetionBreakListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //取消注册监听
        Global.getInstance().unRegisterStorageChangedListener(this);
        Global.getInstance().unRegisterNetworkListener(this);
        Global.getInstance().unRegisterDeviceConnetionBreakListener(this);

    	if(dialog != null) { //立即取消进度条
    		dialog.cancel();
    		dialog.onAttachedToWindow();
    	}
        super.onDestroy();
    }

    /**
     * 根据点击的item遍历获取播放列表
     */
    private void initVideoDetails(RemoteFilesDetails info) {
        // Must run before the loop, which compares each file against byUrlSeries to set the
        // selection flag.
        getSeriesInfo();
        for (int i = 0; i < (filesDetailsFieldses != null ? filesDetailsFieldses.size() : 0); i++) {
            RemoteFilesDetailsFields remoteFilesDetailsFields = filesDetailsFieldses.get(i);
            VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
            // Matches on the file name without its extension, e.g. a history name "ep02" selects
            // "ep02.mkv".
            if (null != byUrlSeries && byUrlSeries.getSeriesName().equals(subString(remoteFilesDetailsFields.getFileName()))) {
                videoSeriesInfo.setIsSelect(true);
            } else {
                videoSeriesInfo.setIsSelect(false);
            }
            videoSeriesInfo.setVideoDir(":8200/xCloudPlay" + remoteFilesDetailsFields.getFilePath());
            videoSeriesInfo.setSeriesName(subString(remoteFilesDetailsFields.getFileName()));
            videoSeriesInfo.setVideoUrl(":8200/xCloudPlay" + remoteFilesDetailsFields.getFilePath() + File.separator + remoteFilesDetailsFields.getFileName());
            videoSeriesInfo.setVideoPath(remoteFilesDetailsFields.getFilePath() + File.separator + remoteFilesDetailsFields.getFileName());
            // An entry is built for every file, but only video-type files are added.
            if (remoteFilesDetailsFields.getFileType() == FileCommonCode.RemoteFileType.TYPE_VIDEO) {
                details.add(videoSeriesInfo);
            }
        }
        detailsLVAdapter.updateUI();
        // Runs after updateUI because it looks up the last-played name among the adapter's items.
        loadDeatils();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The whole list is already local, so the footer labels are set to the finished
                // text.
                initIndicator(true);
            }
        });
    }

    private Thread loadDetail;
    private XProgressDialog dialog;
    @Override
    public void onCompletedSucceed(final List<RemoteFilesDetails> list, final int count) {
        // Builds entries from a page of results with the same rules as initVideoDetails; count is
        // the total expected.
        List<VideoSeriesInfo> seriesInfos = new ArrayList<VideoSeriesInfo>();
        for (int i = 0; i < list.size();i++) {
            RemoteFilesDetails details= list.get(i);
            VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
            if (null != byUrlSeries && byUrlSeries.getSeriesName().equals( subString(details.getFileName()))){
                videoSeriesInfo.setIsSelect(true);
            }else{
                videoSeriesInfo.setIsSelect(false);
            }
            videoSeriesInfo.setVideoDir(":8200/xCloudPlay" + details.getFilePath());
            videoSeriesInfo.setSeriesName(subString(details.getFileName()));
            videoSeriesInfo.setVideoUrl(":8200/xCloudPlay" + details.getFilePath() + File.separator + details.getFileName());
            videoSeriesInfo.setVideoPath(details.getFilePath() + File.separator + details.getFileName());
            if (details.getFileType() == FileCommonCode.RemoteFileType.TYPE_VIDEO) {
                seriesInfos.add(videoSeriesInfo);
            }
        }
        detailsLVAdapter.setDataAndUpdateUI(seriesInfos, new CallBack() {
            @Override
            public void call() {
                // After the adapter takes the page, a count equal to the total (e.g. 30 of 30)
                // dismisses the dialog and sets the finished labels; fewer (e.g. 20 of 30) keeps
                // the pull-to-load labels.
                if (detailsLVAdapter.getCount() == count) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    initIndicator(true);
                } else {
                    initIndicator(false);
                }
                loadDeatils();
            }
        });
    }

    @Override
    public void onCompletedFailed(final String message) {
        // Posted to the main thread because it touches the dialog and shows a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                XToast.showToast(message, 1000);
            }
        });
    }

    @Override
    public void onScanDisk() {

    }
    private Map<String, String> loaderMap = new HashMap<String, String>();

    /**
     * true sets all three footer labels to the finished text; false restores the normal pull,
     * release and refreshing labels. The loading drawable is removed in both cases.
     */
    private void initIndicator(boolean isNull) {
        // The flags ask for the end (footer) layout only, the one PULL_FROM_END uses.
        ILoadingLayout loadingLayoutProxy = mVideoShowDetailsLV.getLoadingLayoutProxy(false, true);
        if (isNull) {
            loadingLayoutProxy.setPullLabel(getString(R.string.pull_to_refresh_loading_over_label));
            loadingLayoutProxy.setRefreshingLabel(getString(R.string.pull_to_refresh_loading_over_label));
            loadingLayoutProxy.setReleaseLabel(getString(R.string.pull_to_refresh_loading_over_label));
        } else {
            loadingLayoutProxy.setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));
            loadingLayoutProxy.setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));
            loadingLayoutProxy.setReleaseLabel(getString(R.string.pull_to_refresh_footer_release_label));
        }
        loadingLayoutProxy.setLoadingDrawable(null);
    }

    /**
     * 是否显示播放底部背景，是否设置listview底部
     */
    private void setLvParams(boolean isScreen) {
        ViewGroup.MarginLayoutParams lvMarginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // true gives no bottom margin; false leaves a dimen-sized margin for the visible play bar.
        lvMarginLayoutParams.setMargins(0, 0, 0, isScreen ? 0 : (int) getResources().getDimension(R.dimen.video_play_detail_margin_10dp));
        // Fresh params replace any RelativeLayout rules the list had from the layout file.
        RelativeLayout.LayoutParams lvLayoutParams = new RelativeLayout.LayoutParams(lvMarginLayoutParams);
        mVideoShowDetailsLV.setLayoutParams(lvLayoutParams);
        mVideoBottomPlayRl.setVisibility(isScreen ? View.GONE : View.VISIBLE);
    }

    @Override
    public void storageListChange(List<TFCard> preList, List<TFCard> curList) {
        // Every card is checked: WORKING shows a notice; OFFLINE shows a notice and calls finish,
        // but the loop and the clear below still run.
        for (int i = 0; i < curList.size(); i++) {
            if (curList.get(i).getStorageDeviceStatus() == RouterCommonCode.StorageDeviceStatus.WORKING) {
                XToast.showToast(getString(R.string.router_usb_sd_label), 1000);
            } else if (curList.get(i).getStorageDeviceStatus() == RouterCommonCode.StorageDeviceStatus.OFFLINE) {
                XToast.showToast(getString(R.string.router_usb_no_sd_label_head), 1000);
                finish();
            }
        }
        detailsLVAdapter.clearDataAndUpdateUI();
        // Stores the adapter count taken after the clear under "localCount".
        loaderMap.put("localCount", "" + detailsLVAdapter.getCount());
    }

    @Override
    public void onNetWorkChange(final CommonCode.NetworkType curType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (curType) {
                    case WIFI:
                    // WIFI and GPRS have no break, so they end any refresh and then clear the list
                    // like NONE; other types do nothing.
                    case GPRS:
                        mVideoShowDetailsLV.onRefreshComplete();
                    case NONE:
                        detailsLVAdapter.clearDataAndUpdateUI();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void deviceConnetionBreak() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On disconnect the title is blanked, the play bar hidden and the list emptied;
                // onDeviceConnected rebuilds them.
                mVideoNameTv.setText("");
                setLvParams(true);
                detailsLVAdapter.clearDataAndUpdateUI();
            }
        });
    }

    @Override
    public void onDeviceConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds entries and the last-played marker from the stored series record, then
                // restores the title.
                initVideoDetails(info);
                mVideoNameTv.setText(StringUtils.cutString(info.getShowName(), 12));// 视频名称
                mVideoShowDetailsLV.onRefreshComplete();
            }
        });
    }

    private void getSeriesInfo() {
        // A helper is opened for each lookup and closed in finally even when the query fails.
        VideoDetailsSqliteHelper detailsSqliteHelper = new VideoDetailsSqliteHelper(this.getApplicationContext());
        try {
            String path = info.getFilePath();
            // Keyed by the series directory with the same ":8200/xCloudPlay" prefix that each
            // entry's videoDir carries, so the entry saved in playVideo can be found again here.
            byUrlSeries = detailsSqliteHelper.getByUrlSeries(":8200/xCloudPlay" + path);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            detailsSqliteHelper.close();
        }
    }

    private void loadDeatils() {
        // No history hides the bar; otherwise the last name is shown, the bar appears only if that
        // name is in the list, and lastVideoName is set so the first click can unmark it.
        if (null == byUrlSeries) {
            setLvParams(true);
        } else {
            mLastPlayVideo.setText(StringUtils.cutString(byUrlSeries.getSeriesName(), 25));
            if (null != detailsLVAdapter.getByNameItem(byUrlSeries.getSeriesName())) {
                setLvParams(false);
            }
            lastVideoName = byUrlSeries.getSeriesName();
            detailsLVAdapter.updateUI();
        }
    }

    /**
     * 下拉刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mVideoShowDetailsLV.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mVideoShowDetailsLV.onRefreshComplete();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unmarks the previous selection by name, marks the tapped row, redraws, then runs the
        // same checks as the continue button.
        VideoSeriesInfo seriesInfo = detailsLVAdapter.getByNameItem(lastVideoName);
        LogUtils.i(">>>>>>>>>>>>>>>>>>>>>>seriesInfo:" + seriesInfo);
        if (null != seriesInfo) {
            seriesInfo.setIsSelect(false);
        }
        lastVideoName = detailsLVAdapter.getItem(position).getSeriesName();
        detailsLVAdapter.getItem(position).setIsSelect(true);
        detailsLVAdapter.updateUI();
        shoot();
    }

    /**
     * 对字符串进行解析需要 . 左边的信息
     */
    private String subString(String fileName) {
        boolean contains = fileName.contains(".");
        // Cuts at the last dot, so "a.b.mkv" gives "a.b"; a name with no dot is returned
        // unchanged; a null name throws.
        return contains ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
    }

    /**
     * 事件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mVideoDetailsBackImgBtn:
                finish();
                break;
            case R.id.mContinuePlayBtn:
                shoot();
                break;
        }
    }

    /**
     * 播放前检测是否可以
     */
    private void shoot() {
        // Plays only when an item is selected, the router returns a non-empty MD5 for its path,
        // and the logged-in device is on the LAN; each failed check shows its own toast.
        VideoSeriesInfo choiceDetails = detailsLVAdapter.getChoiceDetails();
        if (choiceDetails == null) {
            XToast.showToast(getString(R.string.video_no_choice_play_label),1000);
        } else {
            String videoPath = choiceDetails.getVideoPath();
            XLog.i(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\u89c6\u9891\u5267\u96c6\u7684\u64ad\u653e\u8def\u5f84:" + videoPath);
            String fileMd5Remote = XCloudAPI.getFileMd5Remote(videoPath);
            XLog.i(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\u89c6\u9891\u5267\u96c6\u64ad\u653e\u8fd4\u56de\u7684MD5\u503c:" + fileMd5Remote);
            if (TextUtils.isEmpty(fileMd5Remote)) {
                XToast.showToast(getString(R.string.router_usb_sd_there_no),1000);
            } else {
                if (Global.getInstance().getCurLoginDevice().isLanDevice()) {
                    playVideo();
                } else {
                	XToast.showToast(getString(R.string.video_is_not_lan_label),1000);
                }
            }
        }
    }

    private void playVideo() {
        VideoDetailsSqliteHelper detailsSqliteHelper = new VideoDetailsSqliteHelper(this.getApplicationContext());
        try {
            // Reads the selection again, since the caller only passed the check and not the item.
            VideoSeriesInfo choiceDetails = detailsLVAdapter.getChoiceDetails();
            if (choiceDetails == null) {
                XToast.showToast(getString(R.string.video_no_choice_play_label),1000);
                return;
            }
            VideoSeriesInfo seriesInfo = choiceDetails.clone();
            // A clone of the entry is saved before launch so onResume, after the player returns,
            // marks it as last played.
            detailsSqliteHelper.saveDetails(seriesInfo);
            XLog.i(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\u64ad\u653e\u7684\u8be6\u7ec6\u5730\u5740:" + choiceDetails.getVideoUrl());
            // ":8200/xCloudPlay/..." is served by the router's media server at its address
            Uri uri = Uri.parse("http://" + UBusAPI.routerIp() + Uri.encode(choiceDetails.getVideoUrl(), ":/"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/*");
            startActivity(intent);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            detailsSqliteHelper.close();
        }
    }
}
