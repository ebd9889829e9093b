/*
 * Backup settings screen with a switch for automatic backup, a switch to stop backup on low
 * battery, the chosen album names and the backup card status. Settings load from BackAblumUtil
 * into a SettingModel. Each switch change writes the model back and starts or stops
 * UploadQueueManager tasks. Turning backup on first searches, on a worker thread, for a storage
 * card whose xSource flag is set, then asks the user to confirm. Between onResume and onDestroy a
 * polling thread refreshes the card status every 20 seconds through the handler. Leaving with
 * backup on but no album offers to go choose one.
 */
package com.priviren.xcloud.app.widget.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.domain.LocalMediaFolder;
import com.priviren.xcloud.app.manager.ScanAblumManager;
import com.priviren.xcloud.app.manager.StorageManager;
import com.priviren.xcloud.app.manager.UploadQueueManager;
import com.priviren.xcloud.app.tools.BackAblumUtil;
import com.priviren.xcloud.app.widget.view.XAlertDialog;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.model.AlbumInfo;
import com.priviren.xcloud.model.SettingModel;
import com.priviren.xcloud.model.enumType.RouterCommonCode;
import com.priviren.xcloud.model.routerubus.TFCard;

import java.util.ArrayList;
import java.util.List;

/***
 * 备份界面
 * */
public class SettingPhotoBackupActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout ralAblum;			//相册
	private TextView txtBackStatus,txtAblumName,txtChooseAblumTip,txtBackTime;
	private CheckBox ckbBattery,ckbAutoWifi;
	private ImageView goBackBtn;
	private RelativeLayout ralBattery,view_line_Layout,backStatusLayout;
	/**
	 * Same view as ralAblum, since both are found by R.id.ralAblum; ralAblum is used for
	 * visibility and this field for the click listener.
	 */
	private RelativeLayout btnPhotoAlbum;
	
	/**
	 * Holds the most recent dialog built by openBackup or backActivity.
	 */
	private XAlertDialog mDlg = null;
	private List<AlbumInfo> saveAblumlist = new ArrayList<AlbumInfo>();
	
	/**
	 * Names of the saved backup folders that exist locally, joined by "|"; empty means none, which
	 * backActivity checks before leaving.
	 */
	private String backAblumName = "";
	/**
	 * Loaded in initData; saveData creates it when nothing was stored and keeps its other fields,
	 * such as the last backup time, when writing it back.
	 */
	private SettingModel model;
	private static final int GET_BACK_DEVICE = 1;
	/**
	 * Loop condition of the polling thread: set true just before the thread starts and cleared in
	 * stopGetXcloudStorageInfo.
	 */
	private boolean isGetXcloudStorageInfo = false;
	private Thread getXcloudCardThread;
	private XProgressDialog loadingDialog ;
	/**
	 * Static, so all instances of this screen share it; the polling thread writes each new status
	 * here before sending it to the handler.
	 */
	private static String backStatus = "";
	/**
	 * Created during construction on the UI thread, so it handles messages there; the polling
	 * thread hands status text here instead of touching txtBackStatus itself.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_BACK_DEVICE:	//得到备份设备
				String status = (String) msg.obj;
				txtBackStatus.setText(status);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_photo_backup);
		initViews();
		// initData restores the checkbox states before initViewEvent attaches their listeners, so
		// restoring them neither opens the backup dialog nor rewrites the settings.
		initData();
		initViewEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both run on every resume: album names may have changed in the chooser screen, and the
		// polling thread is only started again if it is not alive.
		getBackAblumName();
		getXcloudStorageInfo();
	}
	
	@Override
	protected void onDestroy() {
		stopGetXcloudStorageInfo();
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 得到设置数据
		model = BackAblumUtil.getSettingInfor(this);
		// Rows and checkboxes follow the stored setting; a missing model counts as backup off.
		if (model != null && model.isWifi_autosync()) { // 开启wifi后才显示相册
			this.setControlVisible(true);
			ckbAutoWifi.setChecked(true);
			ckbBattery.setChecked(model.isCharge_open_sync());
			// A stored time fills the setting_photo_back_time format string and shows the row; an
			// empty one hides it.
			if (!TextUtils.isEmpty(model.getAuto_photo_time())) { // 最后一次备份时间
				String sTime = getString(R.string.setting_photo_back_time,model.getAuto_photo_time());
				txtBackTime.setText(sTime);
				txtBackTime.setVisibility(View.VISIBLE);
			}else{
				txtBackTime.setVisibility(View.GONE);
			}
		} else {
			this.setControlVisible(false);
			ckbAutoWifi.setChecked(false);
		}
	}

	/**
	 * 得到备份相册的名称
	 */
	private void getBackAblumName() {
		backAblumName = "";
		saveAblumlist = BackAblumUtil.getBackAlbum(getApplication());
		// 得到本地的相册列表
		List<LocalMediaFolder> localFileList = ScanAblumManager.getInstance().getAlbumsFolderList();
		// 得到备份相册的名字
		if(saveAblumlist != null){
			for (int i = 0; i < saveAblumlist.size(); i++) {
				// Every saved path is compared with every scanned folder path; e.g. saved Camera
				// and Screenshots folders both present locally give "Camera|Screenshots", while
				// saved folders no longer scanned add nothing.
				for (int j = 0; j < localFileList.size(); j++) {
					if (saveAblumlist.get(i).getFilePath().equals(localFileList.get(j).getFile().getAbsolutePath())) {
						String name = localFileList.get(j).getFile().getName();
						if(TextUtils.isEmpty(backAblumName)){
							backAblumName = name;
						}else{
							backAblumName = backAblumName+"|"+name;
						}
					}
				}
			}
		}
		
		// With no names the choose-album tip is shown; with names they are visible only while
		// automatic backup is on, and when it is off the tip is left as it was.
		if(TextUtils.isEmpty(backAblumName)){
			txtAblumName.setVisibility(View.GONE);
			txtChooseAblumTip.setVisibility(View.VISIBLE);
		}else{
			txtAblumName.setText(backAblumName);
			if(ckbAutoWifi.isChecked()){
				txtAblumName.setVisibility(View.VISIBLE);
				txtChooseAblumTip.setVisibility(View.INVISIBLE);
			}else{
				txtAblumName.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化事件
	 */
	private void initViewEvent() {
		btnPhotoAlbum.setOnClickListener(this);
		goBackBtn.setOnClickListener(this);
		// 设置checkbox监听事件
		ckbAutoWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Unchecking saves the off state with the current battery choice and stops the
				// upload task at once; checking goes through openBackup, which may uncheck the box
				// again.
				if (isChecked) { // 开启Wifi自动备份
					openBackup();
				} else {
					setControlVisible(false);
					saveData(false, ckbBattery.isChecked()); // 保存到配置文件
					//暂停备份任务
					UploadQueueManager.getInstance().stopUploadTask();
				}
			}
		});
		ckbBattery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 设置电量低时停止备份
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						saveData(ckbAutoWifi.isChecked(), isChecked); // 保存到配置文件
						global.setBatterylevelLowStopAsync(isChecked);
						// The battery choice only acts on uploads while the level is under
						// Global.lowBatteryLevel, where checked stops them and unchecked starts
						// them; above that level it is only stored.
						if(global.getBatteryLevel()<Global.lowBatteryLevel){
							if (isChecked) {
								UploadQueueManager.getInstance().stopUploadTask();
							}else{	//开启备份
								UploadQueueManager.getInstance().startUploadTask(getApplicationContext());
							}
						}
						
					};
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBackBtn:
			backActivity();
			break;
		// Matches btnPhotoAlbum, which carries this id, so a tap on the album row opens the
		// chooser.
		case R.id.ralAblum:	//选择备份相册
			Intent intent = new Intent(this, SettingChoosePhotoAlbumActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开启备份方法
	 * */
	private void openBackup(){
		// Without a connection the box is unchecked again; its listener does not run again for
		// that (it is still reporting this change), so the stored state stays as it was.
		if(!global.isConnected()){
			XToast.showToast(R.string.setting_back_album_conn, 3000);
			ckbAutoWifi.setChecked(false);
		}else{
			this.ShowLoading();
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Runs off the UI thread; the loading dialog stays up until this card search
					// returns.
					List<TFCard> list = StorageManager.getInstance().getUseableTfcardList(false, false, false);
					boolean has = false;
					for(int i=0;i<list.size();i++){
						// Only a card whose xSource flag is set counts, the same test the polling
						// thread uses to pick the card whose status it shows.
						if(list.get(i).getxSource()){
							has = true;
							break;
						}
					}
					closeLoading();
					final boolean findCard = has;
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							XAlertDialog.Builder mBuilder = new XAlertDialog.Builder(SettingPhotoBackupActivity.this);
							if(findCard){	//有SD卡
								mBuilder.setTitle(R.string.global_tip);
								mBuilder.setMessage(R.string.setting_photo_wifi_tip);
								mBuilder.setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										setControlVisible(true);
										saveData(true, ckbBattery.isChecked()); // 保存到配置文件
										// setControlVisible(true) just showed the last-backup
										// time, so hide it again when none was recorded, else
										// give it its text.
										if (model == null || TextUtils.isEmpty(model.getAuto_photo_time())) {
											txtBackTime.setVisibility(View.GONE);
										} else {
											txtBackTime.setText(getString(R.string.setting_photo_back_time, model.getAuto_photo_time()));
										}
										getBackAblumName();
										// 开启备份后启动上传任务
										UploadQueueManager.getInstance().startUploadTask(getApplicationContext());
									}
								});
							}else{
								// Unchecking here runs the switch listener's off branch, which
								// already saves the off state and stops uploads; the saveData that
								// follows writes the same values again.
								mBuilder.setMessage(R.string.setting_back_album_card_nocard_tip);
								mBuilder.setPositiveButton(R.string.global_known, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										ckbAutoWifi.setChecked(false); // 开启失败,则按钮为off
										saveData(false, ckbBattery.isChecked()); // 保存到配置文件
									}
								});
							}
							mDlg = mBuilder.create();
							mDlg.setCanceledOnTouchOutside(false);
							mDlg.show();
						}
					});
					
				}
			}).start();
		}
	}
	
	/**
	 * 显示加载的框
	 */
	private void ShowLoading(){
		// Keeps to one loading dialog: a new one is made only when none is showing.
		if(loadingDialog == null || !loadingDialog.isShowing()){
			loadingDialog = new XProgressDialog(this);
			loadingDialog.setTimeout(1200);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}
	
	/**
	 * 关闭加载的框
	 */
	private void closeLoading(){
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	/**
	 * 保存数据
	 */
	private void saveData(boolean wifiAuto, boolean lowOpen) {
		// 保存到配置文件
		if (model == null) {
			model = new SettingModel();
		}
		// The current user id is written on every save along with both switch values.
		model.setUser_id(global.getUser().getUserId());
		model.setWifi_autosync(wifiAuto);
		model.setCharge_open_sync(lowOpen);
		BackAblumUtil.saveSettingInfor(this, model);
	}

	/**
	 * Shows or hides the status, battery, divider, album and last-time rows together; callers that
	 * show them adjust the last-time row afterwards.
	 */
	private  void setControlVisible(boolean visible){
		float density = getResources().getDisplayMetrics().density;
		if(visible){
			txtBackStatus.setVisibility(View.VISIBLE);
			ralBattery.setVisibility(View.VISIBLE);
			view_line_Layout.setVisibility(View.VISIBLE);
			ralAblum.setVisibility(View.VISIBLE);
			txtBackTime.setVisibility(View.VISIBLE);
			backStatusLayout.requestLayout();
		}else{
			txtBackStatus.setVisibility(View.GONE);
			ralBattery.setVisibility(View.GONE);
			view_line_Layout.setVisibility(View.GONE);
			ralAblum.setVisibility(View.GONE);
			txtBackTime.setVisibility(View.GONE);
			backStatusLayout.requestLayout();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		btnPhotoAlbum = (RelativeLayout)findViewById(R.id.ralAblum);
		txtBackTime = (TextView) findViewById(R.id.txtBackTime);
		txtBackStatus = (TextView) findViewById(R.id.txtBackStatus);
		ckbBattery = (CheckBox) findViewById(R.id.ckbBattery);
		ralBattery = (RelativeLayout) findViewById(R.id.ralBattery);
		view_line_Layout = (RelativeLayout) findViewById(R.id.view_line_Layout);
		ralAblum = (RelativeLayout) findViewById(R.id.ralAblum);
		txtAblumName = (TextView)findViewById(R.id.txtAblumName);
		txtChooseAblumTip = (TextView)findViewById(R.id.txtChooseAblumTip);
		ckbAutoWifi = (CheckBox) findViewById(R.id.ckbAutoWifi);
		backStatusLayout = (RelativeLayout) findViewById(R.id.backStatusLayout);
		goBackBtn = (ImageView) findViewById(R.id.goBackBtn);
	}
	
	/**
	 * 结束获取存储盘的信息
	 */
	public void stopGetXcloudStorageInfo() {
		// Clearing the flag before interrupting matters: the interrupt only cuts the 20-second
		// sleep short, and the loop then sees the false flag and ends.
		if (getXcloudCardThread != null && getXcloudCardThread.isAlive()) {
			isGetXcloudStorageInfo = false;
			getXcloudCardThread.interrupt();
		}
	}

	/**
	 * 查询获取xcloud的存储盘的信息
	 * */
	public void getXcloudStorageInfo() {
		// A new poller starts only when none is alive, so repeated onResume calls don't stack
		// threads.
		if (getXcloudCardThread == null || !getXcloudCardThread.isAlive()) {
			isGetXcloudStorageInfo = true;
			getXcloudCardThread = new Thread() {
				@Override
				public void run() {
					while (isGetXcloudStorageInfo) {
						//得到所有的tf卡信息
						List<TFCard> list = StorageManager.getInstance().getUseableTfcardList(false, false, false);
						// Defaults to OFFLINE, so when no card has the xSource flag the no-card
						// text is shown.
						RouterCommonCode.StorageDeviceStatus status = RouterCommonCode.StorageDeviceStatus.OFFLINE;
						String cardname="";
						for(int i=0;i<list.size();i++){
							if(list.get(i).getxSource()){
								status = list.get(i).getStorageDeviceStatus();
								cardname = list.get(i).getName();
								break;
							}
						}
						
						// E.g. a WORKING card named sda1 shows "sda1:/xcloud/pic"; read-only and
						// full states show their own messages, and any other state the no-card
						// text.
						if(status == RouterCommonCode.StorageDeviceStatus.REDONLY || status == RouterCommonCode.StorageDeviceStatus.FULL_AND_REDONLY){
							backStatus = getResources().getString(R.string.setting_back_album_card_readonly);
						}else if(status == RouterCommonCode.StorageDeviceStatus.FULL){
							backStatus = getResources().getString(R.string.setting_back_album_card_full);
						}else if(status == RouterCommonCode.StorageDeviceStatus.WORKING){
							backStatus = cardname + ":/xcloud/pic";
						}else{
							backStatus = getResources().getString(R.string.setting_back_album_nocard);
						}
						Message message = Message.obtain();
						message.what = GET_BACK_DEVICE;
						message.obj = backStatus;
						handler.sendMessage(message);
						
						try {
							// Waits 20 seconds between polls; an interrupt ends the wait early,
							// and the empty catch lets the loop re-check its flag.
							sleep(1000 * 20);
						} catch (InterruptedException e) {
						}
					}
				}
			};
			getXcloudCardThread.start();
		}
	}
	
	@Override
	public void onBackPressed() {
		backActivity();
	}
	
	/**
	 * 返回事件的方法
	 * */
	private void backActivity(){
		// Leaving with backup on but no album asks whether to leave anyway or open the chooser; on
		// return from the chooser onResume refreshes the names.
		if(ckbAutoWifi.isChecked()){
			//判断是否要备份
			if(TextUtils.isEmpty(backAblumName)){	//没有开启备份的文件夹
				XAlertDialog.Builder mBuilder = new XAlertDialog.Builder(this);
				mBuilder.setMessage(R.string.setting_back_album_go);
				mBuilder.setNegativeButton(R.string.global_go,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				mBuilder.setPositiveButton(R.string.setting_back_album_go_choose,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(SettingPhotoBackupActivity.this,SettingChoosePhotoAlbumActivity.class);
						startActivity(intent);
					}
				});
				mDlg = mBuilder.create();
				mDlg.setCanceledOnTouchOutside(false);
				mDlg.show();
			}else{
				finish();
			}
		}else{
			finish();
		}
	}

}
