/*
 * Lets the user pick which local media folders are backed up. Each time the screen resumes, and
 * again when the scan manager reports a finished scan, getData takes the folder list from
 * ScanAblumManager. It checks those folders whose absolute path matches a saved backup album and
 * hands the list to the adapter. An empty or missing list shows the placeholder image instead.
 * Confirming turns the checked folders into AlbumInfo records, saves them through BackAblumUtil
 * and asks the upload queue to reload its files.
 */
package com.priviren.xcloud.app.widget.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.domain.LocalMediaFolder;
import com.priviren.xcloud.app.interfaces.OnScanFileListener;
import com.priviren.xcloud.app.manager.ScanAblumManager;
import com.priviren.xcloud.app.manager.UploadQueueManager;
import com.priviren.xcloud.app.tools.BackAblumUtil;
import com.priviren.xcloud.app.widget.adapter.SettingLocalAlbumFolderAdapter;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingChoosePhotoAlbumActivity extends BaseActivity implements
		OnScanFileListener,View.OnClickListener {
	
	private ImageView goBackBtn,imgNull;		// 返回按钮
	private TextView txtConfirm;  //确定按钮
	private ListView listView;
	private SettingLocalAlbumFolderAdapter localAlbumFolderAdapter;
	/**
	 * Replaced by getData with the scanned list; saveAblum later reads the checked flag of each
	 * entry to decide what gets saved.
	 */
	private List<LocalMediaFolder> localFileList = new ArrayList<LocalMediaFolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_choose_photo_album);
		setToolbarTitle(R.string.setting_photo_album_title);
		initViews();
		initViewEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		txtConfirm =(TextView) findViewById(R.id.txtConfirm);
		goBackBtn = (ImageView) findViewById(R.id.goBackBtn);
		imgNull = (ImageView)findViewById(R.id.imgNull);
		listView = (ListView) findViewById(R.id.albumListView);
		localAlbumFolderAdapter = new SettingLocalAlbumFolderAdapter(this, listView);
		listView.setAdapter(localAlbumFolderAdapter);
	}

	/**
	 * 初始化事件
	 */
	private void initViewEvent() {
		goBackBtn.setOnClickListener(this);
		txtConfirm.setOnClickListener(this);
		// Registered here and removed in onDestroy, so scan results reach this screen for its
		// whole lifetime, including while it is paused.
		ScanAblumManager.getInstance().registerOnScanFileListener(this);
	}

	@Override
	protected void onDestroy() {
		ScanAblumManager.getInstance().unregisterOnScanFileListener(this);
		super.onDestroy();
	}

	/**
	 * 获取数据并展现
	 */
	private void getData() {
		localFileList = ScanAblumManager.getInstance().getAlbumsFolderList();
		// runOnUiThread runs the block at once when called on the UI thread, as from onResume, and
		// posts it there otherwise, so the view updates land on the UI thread whatever thread
		// onScanFileFinished is called on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (localFileList != null && !localFileList.isEmpty()) {
					// Every flag is cleared first so selections from an earlier visit don't
					// survive; only folders matching a saved album are checked again below.
					for (int j = 0; j < localFileList.size(); j++) {
						localFileList.get(j).setChecked(false);
					}
					imgNull.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					//得到已开启备份的名称集合
					List<AlbumInfo> blist = BackAblumUtil.getBackAlbum(SettingChoosePhotoAlbumActivity.this);
					if(blist != null && blist.size()>0){
						for(int i=0;i<localFileList.size();i++){
							for(int j=0;j<blist.size();j++){
								// A folder is checked only when its absolute path equals a saved
								// album path exactly; e.g. a saved /sdcard/DCIM/Camera checks just
								// the folder with that path, and break stops at the first match.
								if(localFileList.get(i).getFile().getAbsolutePath().equals(blist.get(j).getFilePath())){
									localFileList.get(i).setChecked(true);
									break;
								}
							}
						}
					}
					localAlbumFolderAdapter.setDataAndUpdateUI(localFileList);
				} else {
					imgNull.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

		});
	}

	@Override
	public void onScanFileFinished() {
		// A finished scan reloads the list, which also resets the checks to the saved set and
		// drops any unsaved selection.
		getData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.goBackBtn:	//返回
			finish();
			break;
		case R.id.txtConfirm:	//确定
			saveAblum();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存文件夹的地址
	 * */
	private void saveAblum(){
		List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
		
		// No folder list (getData showed the empty view) means nothing is checked.
		for(int i=0;localFileList != null && i<localFileList.size();i++){
			if(localFileList.get(i).isChecked()){
				AlbumInfo info = new AlbumInfo();
				info.setUserId(global.getUser().getUserId());
				info.setFilePath(localFileList.get(i).getFile().getAbsolutePath());
				albumInfos.add(info);
			}
		}
		// With nothing checked, a toast asks for a choice and nothing is saved or closed.
		if(albumInfos.size()<=0){
			XToast.showToast(R.string.setting_choose_album,3000);
		}else{
			boolean success = BackAblumUtil.saveBackAblum(SettingChoosePhotoAlbumActivity.this, albumInfos);
			if(!success){
				XToast.showToast(R.string.setting_back_album_fail,3000);
			}else{
				// Only on success does the upload queue reload its files for the new album set and
				// the screen close; on failure the screen stays open so the user can retry.
				XToast.showToast(R.string.setting_back_album_success,3000);
				//设置变化,重新获取备份文件
				UploadQueueManager.getInstance().getUploadSncFile(getApplicationContext());
				finish();
			}
		}
	}

}
