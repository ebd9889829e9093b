/*
 * Lets the user pick sub-files of a BT task and submit them as one download. On creation it reads
 * either a link (extras "path" and "url") or a local torrent (extras "localBTPath", "path" and
 * "fileName"). analyzeBT then resolves the sub-file list, infohash and name on a worker thread and
 * hands the list to the adapter. The adapter reports selection changes through a listener that
 * updates the count, size, button look and select-all toggle. Pressing download gathers the
 * selected ids and size with getSubList, then createBTask checks storage, free space and FAT32
 * limits on another thread before asking the download manager to create the task.
 */
package com.priviren.xcloud.app.widget.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.manager.DownloadProcessManager;
import com.priviren.xcloud.app.manager.XunleiDownloadManager;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.BTSubtaskInfoResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.TaskDependInfoResponseModel;
import com.priviren.xcloud.app.thirdsrc.xunlei_lib.domain.UploadBTFileResultResponseModel;
import com.priviren.xcloud.app.tools.CheckDiskFormat;
import com.priviren.xcloud.app.tools.DownloadUtil;
import com.priviren.xcloud.app.tools.ScreenUtils;
import com.priviren.xcloud.app.widget.adapter.VideoChooseBTTaskAdapter;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.app.widget.view.XSelfDialog;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.model.enumType.FileCommonCode;
import com.priviren.xcloud.model.routerubus.TFCard;

import java.util.ArrayList;
import java.util.List;

/**
 * @description BT子任务选择界面
 */
public class VideoChooseBTTasksActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * 返回按钮
	 */
	private ImageButton mBackImgBtn;
	/**
	 * 确定下载按钮
	 */
	private Button downloadButton;
	/**
	 * 选择文件总数的提示文字
	 */
	private TextView mVideoChoiceMsgTv;
	private ListView BTtasklist;
	private TextView choosetotal,video_tv_size;
	private List<BTSubtaskInfoResponseModel> totalList = new ArrayList<BTSubtaskInfoResponseModel>();
	private VideoChooseBTTaskAdapter mListAdapter;
	/**
	 * True means the toggle currently offers "select all"; false means it offers "unselect all".
	 */
	private boolean isChooseTotal = true;
	private Context context;
	private XunleiDownloadManager downloadManager;
	private boolean hasBTpath = true; //本地BT下载true/链接下载false
	private String path = "", downloadUrl = "", localBTPath = "";
	/**
	 * Ids of the selected subtasks, rebuilt by getSubList on every download press.
	 */
	private List<Integer> subtaskId = new ArrayList<Integer>();
	/**
	 * infohash and name are filled by analyzeBT and later passed to createBTask.
	 */
	private String infohash = "", name = "",fileName="";
	private XProgressDialog mTipDlg;
	/**
	 * chooseFileSize is the summed size of the selection; maxSizeFat is 0x100000000 = 4294967296
	 * bytes, the size above which a FAT32 card on the target drive stops the task.
	 */
	private long chooseFileSize = 0, maxSizeFat = 0x100000000L;
	/**
	 * Set while a task creation runs, so a second download press only shows a toast.
	 */
	private boolean downloading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_choice_bttasks);
		initView();
		analyzeBT();
	}

	public void initView() {
		// If an intent carries both "path" and "localBTPath", the second block runs last, so
		// hasBTpath ends true and path is read again.
		if(getIntent().hasExtra("path")){
			hasBTpath = false;
        	path = getIntent().getStringExtra("path");
        	downloadUrl = getIntent().getStringExtra("url");
		}
		if(getIntent().hasExtra("localBTPath")){
			hasBTpath = true;
        	path = getIntent().getStringExtra("path");
        	localBTPath = getIntent().getStringExtra("localBTPath");
        	fileName = getIntent().getStringExtra("fileName");
		}
		context = VideoChooseBTTasksActivity.this;
		mTipDlg = new XProgressDialog(context);
		downloadManager = XunleiDownloadManager.getInstance();
		video_tv_size = (TextView) this.findViewById(R.id.video_tv_size);
		mBackImgBtn = (ImageButton) findViewById(R.id.mBackImgBtn);
		mBackImgBtn.setOnClickListener(this);
		downloadButton = (Button) this.findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(this);
		downloadButton.setBackgroundResource(R.drawable.video_add_folder_download_uncheck);
		mVideoChoiceMsgTv = (TextView) this
				.findViewById(R.id.mVideoChoiceMsgTv);
		choosetotal = (TextView) this.findViewById(R.id.choosetotal);
		choosetotal.setOnClickListener(this);
		BTtasklist = (ListView) this.findViewById(R.id.bttasklist);
		mListAdapter = new VideoChooseBTTaskAdapter(totalList, context);
		BTtasklist.setAdapter(mListAdapter);
		mListAdapter
				.setChooseDelectFileChangeListener(new VideoChooseBTTaskAdapter.chooseDelectFileChangeListener() {

					@Override
					public void FileCountChange(int count, String totalsize) {
						Spanned html = Html.fromHtml(getString(
								R.string.video_home_item_choice_msg, count));
						mVideoChoiceMsgTv.setText(html);
						video_tv_size.setText(totalsize);
						downloadButton.setBackgroundResource(R.drawable.video_add_folder_download);
						// With 5 items, choosing 5 makes the toggle offer "unselect all", choosing
						// 3 makes it offer "select all", and choosing 0 also restores the
						// unchecked button background.
						if (count == 0) {
							downloadButton.setBackgroundResource(R.drawable.video_add_folder_download_uncheck);
							isChooseTotal = true;
							choosetotal.setText(R.string.global_all_choose);
						} else if (count >= totalList.size()) {
							isChooseTotal = false;
							choosetotal
									.setText(R.string.global_un_all_choose);
						} else {
							isChooseTotal = true;
							choosetotal.setText(R.string.global_all_choose);
						}
					}
				});
		// The initial state shows 0 selected and "0B" until the adapter reports a change.
		Spanned html = Html.fromHtml(getString(R.string.video_home_item_choice_msg, 0));
		mVideoChoiceMsgTv.setText(html);
		video_tv_size.setText("0B");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.mBackImgBtn:
			finish();
			break;
		case R.id.choosetotal:
			// The adapter's select-all or select-none triggers the listener, which updates the
			// count and size texts as well.
			if (isChooseTotal) {
				isChooseTotal = false;
				choosetotal.setText(R.string.global_un_all_choose);
				mListAdapter.chooseTotal();
			} else {
				isChooseTotal = true;
				choosetotal.setText(R.string.global_all_choose);
				mListAdapter.chooseNull();
			}
			break;
		case R.id.downloadButton:
			// The selection is rebuilt first; creation starts only when something is chosen and no
			// creation is running.
			getSubList();
			if (subtaskId.size() > 0 && (!downloading)) {
				downloading = true;
				createBTask();
			}else if(subtaskId.size() == 0){
				XToast.showToast(R.string.xunlei_choice_download_task_first, 3000);
			}else {
				XToast.showToast(R.string.xunlei_analying_task,3000);
			}
			break;
		}
	}

	/**
	 * 创建BT迅雷任务
	 */
	public void createBTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadProcessManager downloadProcessManager = new DownloadProcessManager(
						VideoChooseBTTasksActivity.this);
				// When the storage check fails, nothing is created and only the downloading flag
				// is reset below.
				if (downloadProcessManager.checkStorageProcess()) {
					// The task is created on the default download path, so that path is the one
					// checked. The drive is the first character of path. When no disk is known
					// (an empty path) or compareDisks fails, the result is reported as LOWDISK.
					path = downloadManager.getXunleiDefaultDownLoadPath();
					if (path.length() > 0 && downloadManager.compareDisks(path.substring(0, 1),
							chooseFileSize)) {
						// For example, files summing 5000000000 bytes exceed 4294967296, so every
						// card whose Xunlei path starts with the same drive letter
						// (case-insensitive) is checked, and a FAT32 one shows the format dialog
						// and ends the attempt.
						if (chooseFileSize > maxSizeFat) {
							List<TFCard> cardList = Global.getInstance()
									.getXunleiTfCardList();
							for (int j = 0; j < cardList.size(); j++) {
								String localpath = cardList.get(j)
										.getXunleiPath();
								if (localpath.substring(0, 1).equalsIgnoreCase(
										path.substring(0, 1))
										&& cardList
												.get(j)
												.getType()
												.equals(FileCommonCode.FileSystemType.FAT32)) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											CheckDiskFormat
													.showDialog(VideoChooseBTTasksActivity.this);
										}
									});
									downloading = false;
									return;
								}
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showTipDialog();
							}
						});
						// The short tip dialog is posted first; the creation result is then
						// reported through addSingleTaskResultTip.
						downloadProcessManager	.addSingleTaskResultTip(downloadManager.createBTask(path, infohash, name, subtaskId));
					}else {
						downloadProcessManager.addSingleTaskResultTip(XunleiDownloadManager.XunleiAddTaskState.LOWDISK);
					}
				}
				// Reached after a result or a failed storage check, so the next press can start a
				// new creation.
				downloading = false;
			}
		}).start();
	}

	/**
	 * 获取选中的任务子列表
	 */
	public void getSubList() {
		// Size and ids are reset on each call so repeated presses don't add up; each model from
		// getBackSource adds its parsed id and size, and a non-numeric id makes Integer.parseInt
		// throw NumberFormatException.
		chooseFileSize = 0;
		List<BTSubtaskInfoResponseModel> result = mListAdapter
				.getBackSource();
		subtaskId.clear();
		if (result != null && result.size() > 0) {
			for (BTSubtaskInfoResponseModel model : result) {
				subtaskId.add(Integer.parseInt(model.getId()));
				chooseFileSize += model.getSize();
			}
		}
	}

	/**
	 * 解析BT种子
	 */
	public void analyzeBT() {
		// The progress dialog is shown on the UI thread before the worker starts and is dismissed
		// after the adapter gets the list.
		mTipDlg.setMessage(getResources().getString(
				R.string.xunlei_analyzeBT_tip));
		mTipDlg.setWindowSize((int) (ScreenUtils.getScreenWidth(this) * 0.4f),
				(int) (ScreenUtils.getScreenHeigth(this) * 0.2f));
		mTipDlg.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// totalList is filled on the worker and given to the adapter on the UI thread.
				totalList.clear();
				List<BTSubtaskInfoResponseModel> result = null;
				// A local torrent is uploaded through UploadBTFile; a link is resolved through
				// getBTTaskList. infohash and name change only when the response and its task info
				// are non-null.
				if(hasBTpath){
					UploadBTFileResultResponseModel resultResponseModel=downloadManager.UploadBTFile(localBTPath, fileName);
					if(resultResponseModel!=null && resultResponseModel.getTaskInfo()!=null){
						result=resultResponseModel.getTaskInfo().getSubList();
						infohash = resultResponseModel.getInfohash();
						if(result!=null){
							totalList.addAll(result);
						}
						name=resultResponseModel.getTaskInfo().getName();
					}
				}else {
					TaskDependInfoResponseModel BTModel = downloadManager
							.getBTTaskList(downloadUrl);
						if (BTModel != null && BTModel.getTaskInfo() != null) {
							result = BTModel.getTaskInfo().getSubList();
							if (result!= null) {
								totalList.addAll(result);
							}
							infohash = BTModel.getInfohash();
							name = BTModel.getTaskInfo().getName();
						}
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListAdapter.setDataAndUpdateUI(totalList);
						mTipDlg.dismiss();
					}
				});
				// An empty list covers a null response, missing task info or an empty sub-list,
				// and all of them are reported as ANALYZEFail.
				if (totalList.size() == 0) {
					addTaskResultTip(XunleiDownloadManager.XunleiAddTaskState.ANALYZEFail);
				}
			}
		}).start();
	}

	/**
	 * 添加任务结果提示
	 */
	public void addTaskResultTip(final XunleiDownloadManager.XunleiAddTaskState taskState) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// States are compared by getValue: OUTFAT32 shows the disk-format dialog, and any
				// other state goes to showDownResultTipDig with the current path.
				if (taskState.getValue().equals(
						XunleiDownloadManager.XunleiAddTaskState.OUTFAT32.getValue())) {
					CheckDiskFormat.showDialog(VideoChooseBTTasksActivity.this);
				} else {
					DownloadUtil.showDownResultTipDig(
							VideoChooseBTTasksActivity.this, taskState, false,
							path);
				}
			}
		});
	}

	/**
	 * Builds a separate short-lived XSelfDialog, not the progress-dialog field it shadows, from a
	 * layout with its icon hidden, a timeout of 1, and a 180x48 dp window converted to pixels by
	 * dp2px.
	 */
	public void showTipDialog() {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.item_router_deletefail_loyout, null);
		ImageView dialogimg = (ImageView) view.findViewById(R.id.icon);
		dialogimg.setVisibility(View.GONE);
		final TextView message = (TextView) view.findViewById(R.id.message);
		final XSelfDialog mTipDlg = new XSelfDialog(context);
		mTipDlg.setTimeout(1);
		message.setText(R.string.xunlei_addtask_tip);
		int wht = (int) ScreenUtils.dp2px(context, 180);
		int het = (int) ScreenUtils.dp2px(context, 48);
		mTipDlg.setWindowSize(wht, het);
		mTipDlg.setView(view);
		mTipDlg.show();
	}

}
