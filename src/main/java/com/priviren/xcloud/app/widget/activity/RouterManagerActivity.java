/*
 * Runs the router management screen. It shows the name of the current device, switches to another
 * online device, reboots or factory-resets the router, and opens the scan screen. On each resume a
 * worker thread fetches the online devices and posts them to the handler, which marks the current
 * device and decides whether the switch button is visible. Switching and reboot/reset also do
 * their blocking work on worker threads and return to the UI through the handler or runOnUiThread.
 * The reset dialog's OK button stays locked while a countdown runs; MyTimerTask drives it through
 * the shared timeEnd and positiveButton fields.
 */
package com.priviren.xcloud.app.widget.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.domain.envent.SwitchDeviceEvent;
import com.priviren.xcloud.app.interfaces.OnDeviceConnectChangedListener;
import com.priviren.xcloud.app.interfaces.OnDialogListViewItemClickListener;
import com.priviren.xcloud.app.manager.DeviceManager;
import com.priviren.xcloud.app.manager.LongConnectManager;
import com.priviren.xcloud.app.manager.UMengManager;
import com.priviren.xcloud.app.thirdsrc.enventbus.EventBus;
import com.priviren.xcloud.app.tools.ScreenUtils;
import com.priviren.xcloud.app.widget.adapter.RouterSwitchIAdapter;
import com.priviren.xcloud.app.widget.view.ListViewDialog;
import com.priviren.xcloud.app.widget.view.XAlertDialog;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.correspondence.router.UBusAPI;
import com.priviren.xcloud.datebases.UserHelper;
import com.priviren.xcloud.model.enumType.DeviceStateCode;
import com.priviren.xcloud.model.xcloud.Device;
import com.priviren.xcloud.model.xcloud.User;
import com.priviren.xcloud.tools.XLog;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RouterManagerActivity extends BaseActivity implements View.OnClickListener,OnDeviceConnectChangedListener {
	
	private TextView routerCurDeviceName;
	private Button routerSwitchBtn;
	private View routerSeacherLayout;
	private View routerRestartLayout;
	private View routerRestoreTheFactorySettingsLayout;
	private RouterSwitchIAdapter routerSwitchAdapter;
	
	/**
	 * Set by the GET_ONLINE_DEVICE handler case and is null when the fetch returned no devices. It
	 * is cleared at the start of each getOnlineDevice, and the switch dialog reads items from it
	 * by list position.
	 */
	private List<Device> filterOnlineDevices;
	private ListViewDialog dialog;
	
	/**
	 * OK button of the reset dialog. It is kept so MyTimerTask can update its text and enable it
	 * when the countdown ends.
	 */
	private Button positiveButton;

	private XAlertDialog resetAlertDialog;
	private XAlertDialog restartAlertDialog;
	private Thread switchRouterThread;
	private Thread getOnlineDevicethread;
	/**
	 * Seconds left in the reset countdown. routerReset sets it to 5, and MyTimerTask lowers it by
	 * one on each tick.
	 */
	private int timeEnd = 5;
	private User curUser;
	private Timer timer;
	private MyTimerTask myTimerTask;
	/**
	 * Action codes passed to userLoginOut to choose between the reset and reboot router calls and
	 * their messages.
	 */
	private int RE_SET = 0;
	private int RE_BOOT = 1;
	
	private DeviceManager deviceManager = DeviceManager.getInstance();

	/**
	 * Message codes for the handler: the online device list arrives as a List<Device>, and the
	 * switch result arrives as a Boolean.
	 */
	private static final int GET_ONLINE_DEVICE = 1;
	private static final int CONNECT_DEVICE_RESULT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_router_manager);
		
		// initViews must run before initEvent, because initEvent attaches listeners to the views
		// that initViews looks up.
		initViews();
		initData();
		initEvent();
	}

	private void initData() {
		curUser = global.getUser();
		setToolbarTitle(R.string.router_manager);
	}

	private void initEvent() {
		routerSwitchBtn.setOnClickListener(this);
		routerSeacherLayout.setOnClickListener(this);
		routerRestartLayout.setOnClickListener(this);
		routerRestoreTheFactorySettingsLayout.setOnClickListener(this);
		// Receives deviceConnetionBreak/onDeviceConnected callbacks; the registration is removed
		// again in onDestroy.
		global.registerOnDeviceConnetionBreakListener(this);
	}

	private void initViews() {
		routerSwitchBtn = (Button) findViewById(R.id.routerSwitchBtn);
		//路由器切换按钮默认不显示
		routerSwitchBtn.setVisibility(View.INVISIBLE);
		routerCurDeviceName = (TextView) findViewById(R.id.routerCurDeviceName);
		routerSeacherLayout = findViewById(R.id.routerSeacherLayout);
		routerRestartLayout = findViewById(R.id.routerRestartLayout);
		routerRestoreTheFactorySettingsLayout = findViewById(R.id.routerRestoreTheFactorySettingsLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume refreshes the device name and starts a new online device fetch, so the
		// switch button reflects the latest list.
		refreshCurrentDeviceUI();
		getOnlineDevice();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		global.unRegisterDeviceConnetionBreakListener(this);
		// Stops any running reset countdown so MyTimerTask does not post button updates after the
		// screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.routerRestartLayout:
			UMengManager.setUMengSatisticsCount(this, 16, 20);
			routerRestart();
			break;
		case R.id.routerRestoreTheFactorySettingsLayout:
			UMengManager.setUMengSatisticsCount(this, 16, 21);
			routerReset();
			break;
		case R.id.routerSeacherLayout:
			UMengManager.setUMengSatisticsCount(this, 16, 18);
			Intent intent = new Intent(RouterManagerActivity.this, RouterScanActivity.class);
			startActivity(intent);
			break;
		// Repeats the empty-list check at click time, because the list may have been cleared since
		// the button was shown.
		case R.id.routerSwitchBtn:
			//在线设备列表为空时，不显示按钮
			if(filterOnlineDevices == null || filterOnlineDevices.isEmpty()){
				disShowSwitchToggle();
				return;
			}
			
			dialog = new ListViewDialog(this);
			String title = getString(R.string.router_choice_router);
			dialog.setDilogTitle(title);
			dialog.show();
			// Flags the current device again just before the adapter is built, since the login
			// device may have changed since the fetch. The adapter and the click handler below
			// then share the same list.
			filterOnlineDevices = getAllDeviceIsCurDeviceStatus(filterOnlineDevices);
			routerSwitchAdapter = new RouterSwitchIAdapter(this, filterOnlineDevices);
			dialog.setAdapter(routerSwitchAdapter);
			dialog.setOnDialogListViewItemClickListener(new OnDialogListViewItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, int position, long id) {
					
					// The position indexes the same list the adapter shows. The checks run in this
					// order: missing device, already connected, not an XROUTER, no user.
					Device device = filterOnlineDevices.get(position);
					if (device == null){
						XToast.showToast(R.string.router_cur_router_offline, Toast.LENGTH_SHORT);
						return;
					} 
					if(device.isCurDevice()){
						XToast.showToast(R.string.router_cur_router_connected, Toast.LENGTH_SHORT);
						return;
					}
					
					if(device.getDeviceType() != DeviceStateCode.DeviceType.XROUTER){
						XToast.showToast(R.string.router_choice_router_to_connect, Toast.LENGTH_SHORT);
						return;
					}
					
					if(curUser == null){
						XToast.showToast(R.string.router_no_user, Toast.LENGTH_SHORT);
						return;
					}else{
						// The dialog closes only when a switch actually starts; every rejection
						// above leaves it open for another choice.
						switchRouterConnect(device, curUser);
						dialog.dismiss();
					}
				}
			});
			break;
		}
	}
	

	/**
	 * 路由器重启
	 */
	private void routerRestart() {
		Device device = global.getCurLoginDevice();
		
		// Restarting needs a current login device. Without one the user only gets a toast.
		if(device == null){
			XToast.showToast(R.string.setting_need_connect_device_try_again, 1000);
			return;
		}
		
		// A new dialog is built only when none is showing, so repeated taps do not stack
		// confirmation dialogs.
		if(restartAlertDialog == null || !restartAlertDialog.isShowing()){
			restartAlertDialog = new XAlertDialog.Builder(RouterManagerActivity.this)
					.setTitle(R.string.router_restart_label)
					.setMessage(R.string.router_config_restart_label)
					.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(restartAlertDialog != null && restartAlertDialog.isShowing()){
								restartAlertDialog.dismiss();
							}
							// Confirming closes the dialog and hands off to userLoginOut, which
							// sends the reboot and then logs the user out.
							userLoginOut(RE_BOOT);
						}
					}).create();
			restartAlertDialog.show();
		}
	}

	/**
	 * 路由器恢复出厂设置
	 */
	private void routerReset() {
		// A new Timer is made on every call, even when the checks below return early; the one
		// before it, with its countdown, is cancelled first.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		Device device = global.getCurLoginDevice();
		if(device == null){
			XToast.showToast(R.string.setting_need_connect_device_try_again, 1000);
			return;
		}else if(!Global.getInstance().getCurLoginDevice().isLanDevice()){
			XToast.showToast(R.string.wifi_not_lan_label, 1000);
			return;
		}
		
		if(resetAlertDialog == null || !resetAlertDialog.isShowing()){
			resetAlertDialog = new XAlertDialog.Builder(RouterManagerActivity.this)
					.setTitle(R.string.router_reboot_label)
					.setMessage(R.string.router_config_reboot_label)
					.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(resetAlertDialog != null && resetAlertDialog.isShowing()){
								resetAlertDialog.dismiss();
							}
							userLoginOut(RE_SET);
						}
					}).create();
			// The task first fires 1 s after scheduling and then every 1 s. timeEnd is set to 5
			// before the first tick, so the ticks show 4, 3, 2, 1, 0, and the button unlocks about
			// 5 s after the dialog opens.
			if (timer != null) {
				if (myTimerTask != null) {
					myTimerTask.cancel();
				}
				myTimerTask = new MyTimerTask();
				timer.schedule(myTimerTask, 1000, 1000);
				timeEnd = 5;
			}

			resetAlertDialog.show();
			
			//让按钮不可用并显示倒计时
			positiveButton = resetAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// The button is read after show() and locked with a disabled background. Its text
			// starts at 5 to match timeEnd.
			positiveButton.setTextColor(getResources().getColor(R.color.white));
			positiveButton.setText(String.format(getString(R.string.global_ok_time),5));
			positiveButton.setEnabled(false);
			positiveButton.setBackgroundResource(R.drawable.dialog_disabled_btn_bg);
		}
	}
	
	private void userLoginOut(final int type){
		// Only a logged-in user can reboot or reset; otherwise a toast asks them to log in.
		if(global.isLogin()){
			final XProgressDialog dialog = new XProgressDialog(RouterManagerActivity.this);
			dialog.setCancelable(false);
			dialog.setWindowSize((int) (ScreenUtils.getScreenWidth(this) * 0.33f), (int)(ScreenUtils.getScreenHeigth(RouterManagerActivity.this) * 0.18f));
			// Not cancelable, with a timeout of 40 passed to XProgressDialog, so the user cannot
			// dismiss it while the router call runs.
			dialog.setTimeout(40);
			if(type == RE_SET){
				dialog.setMessage(R.string.router_reboot_label_ing);
			}else if(type == RE_BOOT){
				dialog.setMessage(R.string.router_restart_label_ing);
			}
			dialog.show();
			
			// The router call and the session teardown run on a new thread; screen changes are
			// posted back with runOnUiThread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					boolean isRebootSuccess = false;
					if(type == RE_SET){
						isRebootSuccess = UBusAPI.routerReSetStart();
						// When the router call fails, the dialog closes and the thread returns
						// before any teardown, so the user stays logged in and connected.
						if(!isRebootSuccess){
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							XToast.showToast(R.string.router_config_reset_failed, 1000);
							return;
						}
					}else if (type == RE_BOOT) {
						isRebootSuccess = UBusAPI.routerReboot();
						if(!isRebootSuccess){
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							XToast.showToast(R.string.router_config_restart_failed, 1000);
							return;
						}
					}else {
						return;
					}
					//一系列的数据初始化管理
					if(global.routerUpgradeStatus != null){
						// Clears the cached upgrade status and resets the TF card history so that
						// no old device data survives into the next login.
						global.routerUpgradeStatus = null;
					}
					if(global.getHistoryTfCardList() != null){
						global.setHistoryTfCardList(new ArrayList<>());
					}
					// The heartbeat is stopped before the server connection is dropped; the log
					// lines record timestamps around the disconnect call.
					LongConnectManager.getInstance().stopHeart();
					XLog.d("调用底层API接口断开连接开始："+System.currentTimeMillis());
					global.disConnectionServer();
					XLog.d("调用底层API接口断开连接结束："+System.currentTimeMillis());
					UserHelper userHelper = new UserHelper(global.getApplicationContext());
					// The user is saved with the remember flag off. A DbException is only logged,
					// and the helper is closed in either case.
					try {
						User user = global.getUser();
						user.setIsRemeber(false);
						userHelper.saveOrUpdate(user);
					} catch (DbException e) {
						XLog.d("退出登录时，修改用户信息，使用户不记住密码发生异常:"+e.getMessage());
					} finally{
						userHelper.close();
					}
					
					// On the UI thread: close the progress and confirmation dialogs, show the
					// result toast, then open LoginActivity with isClearActivity and the last user
					// name, and finish this screen.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Intent intent = new Intent(RouterManagerActivity.this, LoginActivity.class);
							intent.putExtra("isClearActivity", true);
							if(restartAlertDialog != null && restartAlertDialog.isShowing()){
								restartAlertDialog.dismiss();
								restartAlertDialog = null;
							}
							
							if(resetAlertDialog != null && resetAlertDialog.isShowing()){
								resetAlertDialog.dismiss();
								resetAlertDialog = null;
							}
							if(type == RE_SET){
								XToast.showToast(R.string.router_config_reset, 3000);
							}else if (type == RE_BOOT) {
								XToast.showToast(R.string.router_config_restart, 3000);
							}
							String lastUserName = global.getUser().getUserName();
							intent.putExtra("lastUserName", lastUserName);
							startActivity(intent);
							RouterManagerActivity.this.finish();
						}
					});
				}
			}).start();
		}else{
			XToast.showToast(R.string.setting_need_login_try_again, 1000);
			return;
		}
		
	}

	@Override
	public void deviceConnetionBreak() {
		// May arrive off the UI thread, which is why clearUIafterDisConnect posts its work through
		// runOnUiThread.
		clearUIafterDisConnect();
	}

	@Override
	public void onDeviceConnected() {
		restoreUIafterConnect();
	}
	
	public void clearUIafterDisConnect(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				routerCurDeviceName.setText(R.string.router_unknow_device);
				// The open switch dialog is closed and dropped on disconnect, because its list no
				// longer matches the connection state.
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
						dialog = null;
					}
				}
			}
		});
	}
	
	public void restoreUIafterConnect(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshCurrentDeviceUI();
			}
		});
	}
	
	public void switchRouterConnect(final Device device, final User curUser){
		// Only one switch runs at a time; while the previous switch thread is alive, further calls
		// do nothing.
		if(switchRouterThread == null || !switchRouterThread.isAlive()){
			final XProgressDialog dialog = new XProgressDialog(this);
			dialog.setMessage(getString(R.string.global_loading));
			dialog.setWindowSize((int)ScreenUtils.dp2px(global.getCurActivity(), 100), (int)ScreenUtils.dp2px(global.getCurActivity(), 100));
			dialog.setCancelable(false);
			// The progress dialog uses a timeout of 120 and cannot be cancelled, so it covers the
			// whole connect attempt.
			dialog.setTimeout(120);
			dialog.show();
			switchRouterThread = new Thread(){
				@Override
				public void run() {
					// Compares by UUID. When the chosen device is already the login device, no
					// connect is made and no result message is sent.
					if(global.getCurLoginDevice() != null && global.getCurLoginDevice().getUUID().equals(device.getUUID())){
						XToast.showToast(R.string.router_cur_router_connected, Toast.LENGTH_SHORT);
					}else {
						//要连接的设备不是当前设备，清除全局数据
						clearGlobalDataAfterSwitchDevice();
						// Connects over LAN or WAN according to the device, with the current
						// user's id and password. SwitchDeviceEvent is posted whether or not the
						// connect succeeded.
						boolean connResult = false;

						if(device.isLanDevice()){
							connResult = DeviceManager.getInstance().connectLanDevice(RouterManagerActivity.this, device, curUser.getUserId(), curUser.getPassword());
							// 切换设备后设备列表信息图立刻变化
							EventBus.getDefault().post(new SwitchDeviceEvent());
						}else {
							connResult = DeviceManager.getInstance().connectWanDevice(RouterManagerActivity.this, device, curUser.getUserId(), curUser.getPassword());
							// 切换设备后设备列表信息图立刻变化
							EventBus.getDefault().post(new SwitchDeviceEvent());
						}
						
						// On failure, reconnects to the user's last login device. The result of
						// that reconnect is ignored, so connResult stays false and the handler
						// shows a failure.
						if(!connResult)
						{
							Device reconnectDev = DeviceManager.getInstance().getLastLoginDevice(RouterManagerActivity.this, global.getUser().getUserId());
							if(reconnectDev.isLanDevice())
							{
								DeviceManager.getInstance().connectLanDevice(RouterManagerActivity.this,reconnectDev, curUser.getUserId(), curUser.getPassword());
							}else 
							{
								DeviceManager.getInstance().connectWanDevice(RouterManagerActivity.this,reconnectDev, curUser.getUserId(), curUser.getPassword());
							}
						}
						// The outcome goes to the handler, which shows a toast, resets the
						// managers on success and refreshes the device name.
						Message msg = Message.obtain();
						msg.what = CONNECT_DEVICE_RESULT;
						msg.obj = connResult;
						handler.sendMessage(msg);
					}
					// Runs on both branches, so the progress dialog closes whether or not a
					// connect was attempted.
					runOnUiThread(new Runnable() {
		        		@Override
		        		public void run() {
		        			dialog.dismiss();
		        		}
		        	});
				}
			};
			switchRouterThread.start();
		}
	}
	
	/**
	 * 设备切换后清除全局数据
	 */
	public void clearGlobalDataAfterSwitchDevice(){
		
		Global.getInstance().setHistoryTfCardList(new ArrayList<>());
	}
	
	public void getOnlineDevice(){
		// Empties the previous list and hides the switch button until the new result arrives.
		if(filterOnlineDevices != null){
			filterOnlineDevices.clear();
			disShowSwitchToggle();
		}
		
		// Only one fetch thread is started at a time; a resume while a fetch is running reuses
		// that fetch's result.
		if(getOnlineDevicethread == null || !getOnlineDevicethread.isAlive()){
			getOnlineDevicethread = new Thread(){
				@Override
				public void run() {
					User user = global.getUser();
					// Goes ahead only when Global has a user, but the id, name and password sent
					// come from curUser, which initData captured.
					if(user != null){
						List<Device> onlineDevices = deviceManager.getOnlineDeviceListByUser(RouterManagerActivity.this, curUser.getUserId(), curUser.getUserName(), curUser.getPassword(), null, true);
						Message msg = Message.obtain();
						msg.what = GET_ONLINE_DEVICE;
						msg.obj = onlineDevices;
						handler.sendMessage(msg);
					}
				}
			};
			getOnlineDevicethread.start();
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_ONLINE_DEVICE:
				List<Device> onlineDevices = (List<Device>) msg.obj;
				// Visibility rule: no devices gives null and leaves the button hidden; one device
				// that is current hides it; one other device shows it; two or more devices show
				// it.
				filterOnlineDevices = getOtherOnlineDevice(onlineDevices);
				//当前应该至少 有一个设备，如果大于等于一个或者等于一个但不属于当前设备，都应该显示切换按钮，其他情况不显示
				if(filterOnlineDevices == null || filterOnlineDevices.size() != 1){
					if(filterOnlineDevices != null){
						if(!filterOnlineDevices.isEmpty()){
	 						showSwitchToggle();
						}
					}
				}else {
					if(filterOnlineDevices.get(0).isCurDevice()){
						disShowSwitchToggle();
					}else {
						showSwitchToggle();
					}
				}
				break;
			case CONNECT_DEVICE_RESULT:
				// A successful switch resets the global managers' data. Both outcomes refresh the
				// device name.
				boolean connResult = (Boolean)msg.obj;
				if(connResult){
					XToast.showToast(R.string.router_connect_successed, Toast.LENGTH_SHORT);
					//重置全局管理器数据
					Global.ResetManagersData();
				}else{
					XToast.showToast(R.string.router_connect_failured, Toast.LENGTH_SHORT);
				}
				refreshCurrentDeviceUI();
				break;
			}
		};
	};
	
	public void refreshCurrentDeviceUI(){
		// With no connection the label first says no router, but a remaining login device still
		// replaces it with that device's name, or with the unknown-device text when the name is
		// empty.
		if(!global.isConnected()){
			routerCurDeviceName.setText(R.string.router_cur_no_router_connected);
		}
		Device device = global.getCurLoginDevice();
		if(device != null){
			if(TextUtils.isEmpty(device.getName())){
				routerCurDeviceName.setText(R.string.router_unknow_device);
			}else {
				routerCurDeviceName.setText(device.getName());
			}
		}
	}

	/**
	 * 显示路由器切换按钮
	 */
	public void showSwitchToggle(){
		routerSwitchBtn.setVisibility(View.VISIBLE);
	}
	
	public void disShowSwitchToggle(){
		routerSwitchBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns a new list holding the same Device objects, each with isCurDevice set by UUID
	 * against the login device (all false when there is none). It iterates the field
	 * filterOnlineDevices; the argument is not read.
	 */
	public List<Device> getAllDeviceIsCurDeviceStatus(List<Device> allDevices){
		List<Device> devices = new ArrayList<Device>();
		
		Device curDevice = global.getCurLoginDevice();
		
		if(curDevice == null){
			for(Device device : filterOnlineDevices){
				device.setIsCurDevice(false);
				devices.add(device);
			}
		}else{
			for(Device device : filterOnlineDevices){
				if(curDevice.getUUID().equals(device.getUUID())){
					device.setIsCurDevice(true);
				}else{
					device.setIsCurDevice(false);
				}
				devices.add(device);
			}
		}
		return devices;
	}
	
	/**
	 * Returns null for null or empty input. Otherwise it keeps every device, the current one
	 * included, and copies them into a new list.
	 */
	public List<Device> getOtherOnlineDevice(List<Device> allOnlineDevice){
		if(allOnlineDevice == null || allOnlineDevice.isEmpty())
			return null;
		List<Device> filterDevices = new ArrayList<Device>();
		Device curDevice = global.getCurLoginDevice();
		// Only the device whose UUID matches gets isCurDevice set to true; the others keep
		// whatever flag they already had.
		if(curDevice != null){
			for (Device device : allOnlineDevice) {
				if(curDevice.getUUID().equals(device.getUUID()))
				{
					device.setIsCurDevice(true);
				}
				filterDevices.add(device);
			}
		}else{
			filterDevices.addAll(allOnlineDevice);
		}
		return filterDevices;
	}
	
	/**
	 * Runs on the Timer's thread; the counter changes there, and each button update is posted to
	 * the UI thread.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Example: at timeEnd 1 this tick makes it 0, which unlocks the button.
			timeEnd--;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					positiveButton.setText(String.format(getString(R.string.global_ok_time), timeEnd));
					if (timeEnd <= 0) {
						// Cancelling the whole Timer makes it unusable, which is why routerReset
						// builds a fresh Timer on every call.
						timer.cancel();
						//倒计时结束，让按钮可用并恢复确定文字
						positiveButton.setEnabled(true);
						positiveButton.setBackgroundResource(R.drawable.dialog_right_btn_bg);
						positiveButton.setText(R.string.global_ok);
						positiveButton.setTextColor(getResources()
								.getColor(R.color.minor_txt_blue_color));
					}
				}
			});
		}
	}

}
