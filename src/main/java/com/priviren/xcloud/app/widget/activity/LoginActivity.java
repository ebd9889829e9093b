/*
 * Runs the sign-in screen with two overlay panels in the same layout, one for creating an account
 * and one for requesting a password mail, which slide in over the login panel and back. onCreate
 * wires the login panel first, reading the intent extras and the stored users, then the register
 * and retrieve panels, each binding its views to this activity's onClick and to text, focus and
 * editor listeners. Network work runs on LoginThread, RegisterThread and RetrievePasswordThread,
 * which call LoginManager or XCloudAPI and post results back with runOnUiThread to show toasts and
 * open the next screen. Shared state includes one loadingDialog for login and register, the
 * needAddPrefix flag that decides how the login password is sent, and two java.util.Timer tasks:
 * one rechecks the register fields after typing pauses, the other counts down the retrieve button.
 */
package com.priviren.xcloud.app.widget.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.manager.LoginManager;
import com.priviren.xcloud.app.manager.UMengManager;
import com.priviren.xcloud.app.tools.ScreenUtils;
import com.priviren.xcloud.app.widget.adapter.HistoryLoginAdapter;
import com.priviren.xcloud.app.widget.view.AutoCompleteTextViewExp;
import com.priviren.xcloud.app.widget.view.XProgressDialog;
import com.priviren.xcloud.app.widget.view.XToast;
import com.priviren.xcloud.constant.UserConstant;
import com.priviren.xcloud.correspondence.XCloudAPI;
import com.priviren.xcloud.datebases.UserHelper;
import com.priviren.xcloud.interfaces.OnUserAutoLoginAndConnectEndListener;
import com.priviren.xcloud.model.enumType.CommonCode;
import com.priviren.xcloud.model.enumType.DeviceStateCode;
import com.priviren.xcloud.model.enumType.UserCode;
import com.priviren.xcloud.model.xcloud.ConnectServerResponse;
import com.priviren.xcloud.model.xcloud.Device;
import com.priviren.xcloud.model.xcloud.User;
import com.priviren.xcloud.tools.NetWorkUtil;
import com.priviren.xcloud.tools.PasswordUtils;
import com.priviren.xcloud.tools.StringUtils;
import com.priviren.xcloud.tools.SystemUtil;
import com.priviren.xcloud.tools.XLog;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the clicks of every panel's buttons itself, and listens to root layout changes so it can
 * shrink the logo while the soft keyboard covers part of the window.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener{

	//logCat的标志
	private static String LogTag = LoginActivity.class.getSimpleName();
	/**
	 * Kept so that a second login tap while a request is still running starts no new thread; it is
	 * replaced only once the previous thread has ended.
	 */
	private LoginThread loginThread;

	private HistoryLoginAdapter historyLoginAdapter;
	/**
	 * Filled from UserHelper; getHistoryLoginList replaces this reference rather than filling the
	 * list, so the adapter has to be handed the new list after each reload.
	 */
	private List<User> historyLoginUserList = new ArrayList<User>();
	/**
	 * Inflated list layout shown inside popupWindow, built once in userHistoryLayout.
	 */
	private View userView;
	private UserHelper userHelper;
	private boolean isDropOpen = false;//自动登录用户列表是否打开
	/**
	 * Created on the first opening and reused afterwards, so its width is the account field's
	 * width at that first opening.
	 */
	private PopupWindow popupWindow;

	//登录界面组件
	private Button loginBtn;//登录按钮
	private TextView btnRegLink;//注册+链接
	private ImageButton loginUserNameClearBtn;//用户名清除按钮
	private ImageButton loginPasswordClearBtn;//密码清除按钮
	private ImageButton  imgBtnHistoryUser;//是否开启自动登录用户列表
	private ImageView imgNewifi;//背景白色圆圈
	private AutoCompleteTextViewExp  loginUserNameEditText;//用户名
	private EditText loginPasswordEditText;//登录密码
	private TextView	agreementTextView;//用户协议
	private LinearLayout lLogin;//登录主布局
	private LinearLayout lLoginContent;//登录布局

	//注册组件
	private LinearLayout lReg;//注册
	private LinearLayout lRegContent;//注册布局
	private ImageView goBackR;//返回btn
	private AutoCompleteTextViewExp registerUserNameEditText;//用户名
	private EditText registerPasswordEditText;//密码
	private EditText registerPasswordEditReText;//确认密码
	private RelativeLayout rAccountError,rPwdError,rPwdReError;//错误提示布局
	private TextView txtAccountError,txtPwdError,txtPwdReError;//错误提示信息
	private ImageButton registerUserNameClearBtn;//用户名清除按钮
	private ImageButton registerPasswordClearBtn;//密码清除按钮
	private ImageButton registerPasswordClearReBtn;//确认密码清除按钮
	private Button registerBtn;//注册按钮
	private RegisterThread registerThread;//注册线程

	private AutoCompleteTextViewExp.EmailAdapter<String> registerUserNameEditTextAdapter;

	//找回密码组件
	private LinearLayout lFind;//找回密码
	private LinearLayout lFindContent;//找回密码布局
	private ImageView goBackF;//返回按钮
	private AutoCompleteTextViewExp retrieveEmailEditText;//邮箱
	private AutoCompleteTextViewExp.EmailAdapter<String> retrieveEmailEditTextAdapter;
	private ImageButton emailClearBtn;//清除按钮
	private Button findBtn;//找回按钮
	private RetrievePasswordThread retrievePasswordThread;//找回密码线程
	/**
	 * Drives the retrieve button countdown; SubmitFind makes a new Timer for each request.
	 */
	private Timer timer;
	/**
	 * Also read by the retrieve email watcher: while it is set and timeEnd is above zero, typing
	 * does not re-enable the button.
	 */
	private MyTimerTask myTimerTask;
	private long startTime;//开始监听时间 如果与结束时间超过1.5秒改变提示信息
	private long endTime;//结束监听时间 如果与开始时间超过1.5秒改变提示信息
	private Timer timerCheck;//定时检查注册慎重输入信息对不对
	/**
	 * Created together with timerCheck, and checkRegisterInfo drops both, so beginCheck can start
	 * a fresh pair on the next edit.
	 */
	private MyTimerTaskCheck myTimerTaskCheck;
	/**
	 * Seconds left on the retrieve button; MyTimerTask lowers it by one per tick and re-enables
	 * the button at zero or below.
	 */
	private int timeEnd = 30;

	/**
	 * Account and password to prefill, set in initLogin from the intent or a stored user; the
	 * password watcher compares against lastLoginPwd to tell a prefilled password from a typed
	 * one.
	 */
	private String lastLoginUserName;
	private String lastLoginPwd;
	/**
	 * Shared by login and register; a new dialog is built only when none is showing, and the
	 * worker threads dismiss whichever one is current.
	 */
	private XProgressDialog loadingDialog;
	private boolean needAddPrefix = false;//如果密码需要加前缀

	/**
	 * Filled in initReg from the login_password_invalid format with the bounds 6 and 30, and shown
	 * wherever a register password falls outside that range.
	 */
	private String pwdLengthTip = "";//密码长度信息

	private LinearLayout rootViewLayout;
	/**
	 * Full logo size in pixels, 95 dp converted in onCreate; onLayoutChange restores it when the
	 * keyboard is gone.
	 */
	private int height = 0;
	private int width = 0;
	/**
	 * The logo's own LayoutParams object, which onLayoutChange edits in place.
	 */
	private ViewGroup.LayoutParams para;
	/**
	 * The login panel is set up first, so the intent and the stored users are read before any
	 * field is filled. Layout only runs after onCreate returns, so para and the two sizes are set
	 * before onLayoutChange first reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initLogin();
		initReg();
		initFind();
		rootViewLayout =  (LinearLayout) this.findViewById(R.id.rootViewLayout);
		imgNewifi = (ImageView)this.findViewById(R.id.imgNewifi);
		//添加监听
		rootViewLayout.addOnLayoutChangeListener(this);
		//需要设置的logo布局
		para = imgNewifi.getLayoutParams();
		//将dp转为px  logo图片大小
		height = (int)ScreenUtils.dp2px(global.getApplicationContext(), 95);
		width = (int)ScreenUtils.dp2px(global.getApplicationContext(), 95);
	}

	/**
	 * Compares the root's bottom edge with the bottom of the visible window frame: while the
	 * keyboard is up the frame ends above the root, the difference is positive and the logo
	 * shrinks to 1 by 1 pixel. For example, a root bottom of 1920 with a frame bottom of 1100
	 * gives 820 and hides the logo, while a frame bottom of 1920 gives 0 and restores 95 dp. A
	 * layout where bottom or oldBottom is 0 also takes the hidden branch.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
							   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// 得到当前界面的装饰视图
		Rect visibleFrame = new Rect();
		int oldHeight = para.height;
		getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		if(bottom!=0 && oldBottom!=0 && bottom-visibleFrame.bottom<=0  ){
			//根据上下距离判断是否隐藏了输入法
			para.height = height;
			para.width = width;
		}else{
			para.height = 1;
			para.width = 1;
		}
		//设置logo的大小 (only on a change: each call asks for another layout pass)
		if (para.height != oldHeight) imgNewifi.setLayoutParams(para);
	}

	/**
	 * Picks the account and password to prefill, then builds the login views. Order matters:
	 * lastLoginUserName and lastLoginPwd must be set before initData copies them into the fields,
	 * and initViewEvent runs last so that those first setText calls reach no text watcher.
	 */
	@SuppressWarnings("deprecation")
	private void initLogin() {
		Intent intent=getIntent();
		if(intent!=null){
			//如果是true     就删除所有的Activity
			if(intent.getBooleanExtra("isClearActivity", false)){
				activityManager.exitAllActivity(this);
			}
			//如果有该字段   说明是自动登录失败    需要获取上一次的成功登录用户，而不是近期登录用户
			if (intent.hasExtra("autoLoginFail")) {
				User lastUser = LoginManager.getInstance().getLastLoginUser(this);
				if (lastUser != null) {
					lastLoginUserName = lastUser.getUserName();
					lastLoginPwd = lastUser.getPassword();
				}
			} else {
				User user = Global.getInstance().getUser();
				if (user != null) {
					lastLoginUserName = user.getUserName();
					lastLoginPwd = user.getPassword();
				}
			}
			// The explicit extras are read last, so they override whichever user was picked above.
			if (intent.hasExtra("lastUserName")) {
				lastLoginUserName = getIntent().getStringExtra("lastUserName");
			}
			if (intent.hasExtra("getLastLoginPwd")) {
				lastLoginPwd = getIntent().getStringExtra("getLastLoginPwd");
			}
		}
		//如果数据库是空   就创建一个数据库
		if(userHelper == null) {
			userHelper = new UserHelper(this);
		}

		//初始化,数据
		initViews();
		initData();

		initViewEvent();

	}

	/**
	 * Finds the register panel's views, prefills the account with a Google Play account when one
	 * is found, attaches the email suffix adapter and then binds the listeners.
	 */
	private void initReg() {
		//页面
		lReg = (LinearLayout)this.findViewById(R.id.lReg);
		lRegContent = (LinearLayout) this.findViewById(R.id.lRegContent);
		goBackR = (ImageView) findViewById(R.id.goBackR);
		registerUserNameEditText = (AutoCompleteTextViewExp)this.findViewById(R.id.edtTxtAccountReg);
		rAccountError = (RelativeLayout) this.findViewById(R.id.rAccoutError);
		txtAccountError = (TextView) this.findViewById(R.id.txtAccountError);
		registerPasswordEditText = (EditText)this.findViewById(R.id.edtTxtPwdReg);

		rPwdError = (RelativeLayout) this.findViewById(R.id.rPwdError);
		txtPwdError = (TextView) this.findViewById(R.id.txtPwdError);
		//添加注册错误处，提示输入错误
		String tip = getString(R.string.login_password_invalid);
		// pwdLengthTip gets the tip with the bounds 6 and 30 filled in; every path that shows
		// rPwdError sets its text first.
		pwdLengthTip = String.format(tip, 6, 30);
		txtPwdError.setText(tip);
		registerPasswordEditReText = (EditText)this.findViewById(R.id.edtTxtPwdRegRe);
		registerUserNameClearBtn = (ImageButton) this.findViewById(R.id.imgBtnCancelAccountReg);
		registerPasswordClearBtn = (ImageButton) this.findViewById(R.id.imgBtnCancelPwdReg);
		rPwdReError = (RelativeLayout) this.findViewById(R.id.rPwdReError);
		txtPwdReError = (TextView) this.findViewById(R.id.txtPwdReError);
		registerPasswordClearReBtn = (ImageButton) this.findViewById(R.id.imgBtnCancelPwdRegRe);
		registerBtn = (Button)this.findViewById(R.id.btnReg);

		//判断Google Play中是否有账号  有就自动填充
		String googlePlayAccount = SystemUtil.getGooglePlayAccount(this);
		if (!TextUtils.isEmpty(googlePlayAccount)) {
			// This setText fires no watcher, because initViewRegEvent attaches them afterwards.
			registerUserNameEditText.setText(googlePlayAccount);
		}
		registerUserNameEditText.setDropDownBackgroundResource(R.drawable.auto_complete_textview_drop_down_bg);
		registerUserNameEditTextAdapter = new AutoCompleteTextViewExp.EmailAdapter<String>(this,R.layout.item_auto_complete_textview_layout, UserConstant.USER_NAME_TIP_ARRAYS);
		registerUserNameEditText.setAdapter(registerUserNameEditTextAdapter);
		initViewRegEvent();
	}

	//找回密码界面
	private void initFind(){
		//页面
		lFind = (LinearLayout)this.findViewById(R.id.lFind);
		lFindContent = (LinearLayout)this.findViewById(R.id.lFindContent);
		goBackF = (ImageView)findViewById(R.id.goBackF);
		retrieveEmailEditText = (AutoCompleteTextViewExp)this.findViewById(R.id.edtTxtAccountFind);
		emailClearBtn = (ImageButton) this.findViewById(R.id.imgBtnCancelAccountFind);
		findBtn = (Button) this.findViewById(R.id.btnFind);

		retrieveEmailEditText.setDropDownBackgroundResource(R.drawable.auto_complete_textview_drop_down_bg);
		retrieveEmailEditTextAdapter = new AutoCompleteTextViewExp.EmailAdapter<String>(this,R.layout.item_auto_complete_textview_layout, UserConstant.USER_NAME_TIP_ARRAYS);
		retrieveEmailEditText.setAdapter(retrieveEmailEditTextAdapter);
		//根据找回密码Email输入框的是否有内容来判断是否显示清除按钮
		String email = retrieveEmailEditText.getText().toString();
		// Shown first and hidden when the field starts empty, so the clear button matches any text
		// already in the field.
		emailClearBtn.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(email)) {
			emailClearBtn.setVisibility(View.INVISIBLE);
		}
		initViewFindEvent();
	}

	/**
	 *
	 * 找回登录用户密码按钮事件
	 */
	private void initViewFindEvent(){
		goBackF.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		emailClearBtn.setOnClickListener(this);
		retrieveEmailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String email = retrieveEmailEditText.getText().toString();
				// An empty field disables the retrieve button whether or not the countdown is
				// running.
				if (TextUtils.isEmpty(email)) {
					emailClearBtn.setVisibility(View.INVISIBLE);
					findBtn.setEnabled(false);
				}else{
					emailClearBtn.setVisibility(View.VISIBLE);
					// Not during the 30 s countdown after a mail was asked for.
					findBtn.setEnabled(myTimerTask == null || timeEnd <= 0);
				}
			}
		});
		// 监听软键盘的“搜索”或者“go”或者回车键

		retrieveEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard action only keeps focus on the same field and consumes the event;
				// it does not submit.
				retrieveEmailEditText.setFocusable(true);
				retrieveEmailEditText.requestFocus();
				return true;
			}
		});

	}

	/**
	 * Binds the register panel. Each text watcher stamps startTime and makes sure the check timer
	 * runs, the focus listeners show or hide a field's error as it gains or loses focus, and the
	 * keyboard action on either password field submits.
	 */
	private void initViewRegEvent(){
		goBackR.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		registerUserNameClearBtn.setOnClickListener(this);
		registerPasswordClearBtn.setOnClickListener(this);
		registerPasswordClearReBtn.setOnClickListener(this);

		registerUserNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 监听慎重输入输注信息
				startTime = System.currentTimeMillis();
				// Starts the periodic check only if it is not already running; the new startTime
				// alone is enough to hold off the next check for 1.5 s.
				beginCheck();
				String name = registerUserNameEditText.getText().toString();
				if (TextUtils.isEmpty(name)) {
					// Clearing the account also clears the password field, which in turn fires
					// that field's watcher.
					registerPasswordEditText.setText("");
					registerUserNameClearBtn.setVisibility(View.INVISIBLE);
					registerBtn.setEnabled(false);
				}else{
					registerUserNameClearBtn.setVisibility(View.VISIBLE);
					registerBtn.setEnabled(true);
				}

			}
		});
		// 监听软键盘的“搜索”或者“go”或者回车键

		registerUserNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				registerPasswordEditText.setFocusable(true);
				registerPasswordEditText.requestFocus();
				return true;
			}
		});

		registerUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the email error at once for non-empty text; losing focus
				// hides both the error and the clear button.
				if(hasFocus){
					String name = registerUserNameEditText.getText().toString().trim();
					if (!TextUtils.isEmpty(name)) {
						registerUserNameClearBtn.setVisibility(View.VISIBLE);
						if(!StringUtils.EmailFormat(name)){
							txtAccountError.setText(R.string.login_account_notemail);
							rAccountError.setVisibility(View.VISIBLE);
						}
					}
				}else{
					rAccountError.setVisibility(View.INVISIBLE);
					registerUserNameClearBtn.setVisibility(View.INVISIBLE);
				}

			}
		});

		registerPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 监听慎重输入输注信息
				startTime = System.currentTimeMillis();
				beginCheck();
				registerPasswordClearBtn.setVisibility(View.VISIBLE);
				String password = registerPasswordEditText.getText().toString();
				if (TextUtils.isEmpty(password)) {
					registerPasswordClearBtn.setVisibility(View.INVISIBLE);
				}

			}

		});
		// 监听软键盘的“搜索”或者“go”或者回车键
		registerPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Every action id, GO or any other, submits through the register button, so the
				// keyboard and the button share one click path and its checks.
				switch (actionId) {

					case EditorInfo.IME_ACTION_GO:
						registerBtn.performClick();
						break;

					default:
						registerBtn.performClick();
						break;
				}
				return true;
			}
		});

		registerPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String password = registerPasswordEditText.getText().toString().trim();
					if( !TextUtils.isEmpty(password)){
						int passwordLen = password.length();
						registerPasswordClearBtn.setVisibility(View.VISIBLE);
						// Length is taken after trim, so leading or trailing spaces do not count;
						// 6 and 30 characters are both accepted.
						if (passwordLen<6 || passwordLen>30)
						{
							txtPwdError.setText(pwdLengthTip);
							rPwdError.setVisibility(View.VISIBLE);
						}
					}
				} else {
					rPwdError.setVisibility(View.INVISIBLE);
					registerPasswordClearBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		registerPasswordEditReText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 监听慎重输入输注信息
				startTime = System.currentTimeMillis();
				beginCheck();
				registerPasswordClearReBtn.setVisibility(View.VISIBLE);
				String password = registerPasswordEditReText.getText().toString();
				if (TextUtils.isEmpty(password)) {
					registerPasswordClearReBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		// 监听软键盘的“搜索”或者“go”或者回车键
		registerPasswordEditReText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				switch (actionId) {

					case EditorInfo.IME_ACTION_GO:
						registerBtn.performClick();
						break;

					default:
						registerBtn.performClick();
						break;
				}
				return true;
			}
		});

		registerPasswordEditReText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String passwordRe = registerPasswordEditReText.getText().toString().trim();
					String password = registerPasswordEditText.getText().toString().trim();
					// An empty confirmation shows no error here; a non-empty one is compared with
					// the trimmed first password.
					if( !TextUtils.isEmpty(registerPasswordEditReText.getText().toString().trim())){
						registerPasswordClearReBtn.setVisibility(View.VISIBLE);
						if (!password.equals(passwordRe))
						{
							txtPwdReError.setText(R.string.login_password_unsame);
							rPwdReError.setVisibility(View.VISIBLE);
						}
					}
				}
				else{
					registerPasswordClearReBtn.setVisibility(View.INVISIBLE);
					rPwdReError.setVisibility(View.INVISIBLE);
				}
			}
		});

	}
	/**
	 * 初始化登录所有控件
	 */
	private void initViews()
	{
		//登录按钮
		loginBtn = (Button)this.findViewById(R.id.btnLogin);
		loginUserNameEditText = (AutoCompleteTextViewExp)this.findViewById(R.id.edtTxtAccount);
		loginUserNameEditText.setDropDownBackgroundResource(R.drawable.auto_complete_textview_drop_down_bg);
		// The suggestions are the fixed entries from UserConstant, copied into a List by
		// getLoginUserNameTipList.
		AutoCompleteTextViewExp.EmailAdapter<String> loginUserNameEditTextAdapter = new AutoCompleteTextViewExp.EmailAdapter<String>(this,R.layout.item_auto_complete_textview_layout, getLoginUserNameTipList());
		loginUserNameEditText.setAdapter(loginUserNameEditTextAdapter);
		// Loads the stored users before userHistoryLayout builds the adapter over
		// historyLoginUserList; swapping the two calls would give the adapter the initial empty
		// list instead of the stored users.
		getHistoryLoginList();
		loginUserNameEditText = (AutoCompleteTextViewExp)this.findViewById(R.id.edtTxtAccount);
		loginPasswordEditText = (EditText) this.findViewById(R.id.edtTxtPwd);
		loginUserNameClearBtn = (ImageButton) this.findViewById(R.id.imgBtnCancelAccount);
		loginPasswordClearBtn = (ImageButton) this.findViewById(R.id.imgBtnCancelPwd);
		imgBtnHistoryUser = (ImageButton) this.findViewById(R.id.imgBtnHistoryUser);
		btnRegLink = (TextView)this.findViewById(R.id.btnRegLink);
		agreementTextView = (TextView) this.findViewById(R.id.tvAgree);

		//添加下划线
		agreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		lLogin = (LinearLayout)this.findViewById(R.id.lLogin);
		lLoginContent = (LinearLayout)this.findViewById(R.id.lLoginContent);

		//初始化UserCode历史登录的布局
		userHistoryLayout();

	}

	/**
	 * Runs before initViewEvent attaches the watchers, so filling the fields here neither clears
	 * the password nor recomputes needAddPrefix.
	 */
	private void initData()
	{
		loginUserNameEditText.setText(lastLoginUserName);
		// Enabled even when the prefilled fields are empty; Login still checks both and shows a
		// toast for the first gap.
		loginBtn.setEnabled(true);
		loginPasswordEditText.setText(lastLoginPwd);
		// A prefilled password comes from a stored user, so it is sent with the prefix. A password
		// typed over it is sent without the prefix.
		needAddPrefix = !TextUtils.isEmpty(lastLoginPwd);
		//将焦点移到别的界面      不让默认选中第一个输入框
		lLogin.requestFocus();
		lLogin.setFocusableInTouchMode(true);
	}

	/**
	 * 登录界面控件事件
	 */
	private void initViewEvent()
	{
		// Every button goes to onClick; the watchers below disable the login button when either
		// field is emptied and enable it again once both have text.
		loginBtn.setOnClickListener(this);
		findViewById(R.id.btnForgetpwd).setOnClickListener(this);
		loginUserNameClearBtn.setOnClickListener(this);
		loginPasswordClearBtn.setOnClickListener(this);
		imgBtnHistoryUser.setOnClickListener(this);
		btnRegLink.setOnClickListener(this);
		agreementTextView.setOnClickListener(this);

		// 给EditText设置监听器，当EditText内容改变的时候触发
		loginUserNameEditText.addTextChangedListener(new TextWatcher( ) {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String userName = loginUserNameEditText.getText().toString();
				if (TextUtils.isEmpty(userName)) {
					// Clearing the account also clears the password, whose watcher then disables
					// the login button and recomputes needAddPrefix.
					loginPasswordEditText.setText("");
					loginUserNameClearBtn.setVisibility(View.INVISIBLE);
					loginBtn.setEnabled(false);
				}else{
					loginUserNameClearBtn.setVisibility(View.VISIBLE);
					String userPWD = loginPasswordEditText.getText().toString();
					if (!TextUtils.isEmpty(userPWD)) {
						loginBtn.setEnabled(true);
					}
				}

			}
		});

		loginUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hidden first on every focus change and shown again only when the field is
				// focused and has text, so only the focused field shows its clear button.
				loginUserNameClearBtn.setVisibility(View.INVISIBLE);
				if(hasFocus){
					String name = loginUserNameEditText.getText().toString();
					if (!TextUtils.isEmpty(name)) {
						loginUserNameClearBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 给EditText设置监听器，当EditText内容改变的时候触发
		loginPasswordEditText.addTextChangedListener(new TextWatcher( ) {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {


			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				String password = loginPasswordEditText.getText().toString();
				// Any other text than the stored password the screen was filled with was typed, so
				// it goes without the prefix (a picked account sets the flag again after this).
				needAddPrefix = password.equals(lastLoginPwd);
				if (TextUtils.isEmpty(password)) {
					loginPasswordClearBtn.setVisibility(View.INVISIBLE);
					loginBtn.setEnabled(false);
				}else{
					loginPasswordClearBtn.setVisibility(View.VISIBLE);
					String userName = loginUserNameEditText.getText().toString();
					if (!TextUtils.isEmpty(userName)) {
						loginBtn.setEnabled(true);
					}
				}

			}
		});
		// 监听软键盘的“搜索”或者“go”或者回车键
		loginPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Every action id submits through the login button, the same path as a tap.
				switch (actionId) {

					case EditorInfo.IME_ACTION_GO:
						loginBtn.performClick();
						break;

					default:
						loginBtn.performClick();
						break;
				}
				return true;
			}
		});

		loginPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				loginPasswordClearBtn.setVisibility(View.INVISIBLE);
				if(hasFocus){
					String password = loginPasswordEditText.getText().toString();
					if( !TextUtils.isEmpty(password)){
						loginPasswordClearBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		// One handler for all three panels, chosen by view id.
		switch(v.getId()){
			case R.id.tvAgree://点击《用户协议与隐私政策》显示前往用户协议界面
			{
				Intent intent = new Intent(this,LoginRegisterAgreementActivity.class);
				startActivity(intent);
			}
			break;
			case R.id.btnForgetpwd://点击找回密码
				translationXAnimationOpen(lFind,lFindContent); // 向左移动动画的实现，形式为属性动画
				break;
			case R.id.btnLogin://点击登录按钮  进行登录
				Login();
				break;

			case R.id.goBackF://点击找回密码布局中左上角的goBack按钮
				//向右移动回去
				translationXAnimationBack(lFind);
				break;

			case R.id.btnFind://点击找回密码布局中找回登录密码按钮
				SubmitFind();
				break;

			case R.id.imgBtnCancelAccount://登录界面用户名中的清空图标
				loginUserNameEditText.setText("");
				loginPasswordEditText.setText("");
				loginUserNameEditText.requestFocus();
				break;

			case R.id.imgBtnCancelPwd://登录界面密码中的清空图标
				loginPasswordEditText.setText("");
				loginPasswordEditText.requestFocus();
				break;

			case R.id.imgBtnCancelAccountFind://找回密码问题那的清空图标
				retrieveEmailEditText.setText("");
				retrieveEmailEditText.requestFocus();
				break;

			case R.id.btnRegLink: //点击注册按钮

				translationXAnimationOpen(lReg,lRegContent);//布局向左移动
				break;

			case R.id.btnReg://注册按钮
				Register();
				break;

			case R.id.goBackR://注册界面中的向左返回图标
				translationXAnimationBack(lReg);
				break;

			case R.id.imgBtnCancelAccountReg://注册界面中的用户名清空图标

				registerUserNameEditText.setText("");
				registerPasswordEditText.setText("");
				registerPasswordEditReText.setText("");
				registerUserNameEditText.requestFocus();
				break;

			case R.id.imgBtnCancelPwdReg://注册界面中密码清空图标

				registerPasswordEditText.setText("");
				registerPasswordEditText.requestFocus();

				break;

			case R.id.imgBtnCancelPwdRegRe://注册界面中确认密码清空图标
				registerPasswordEditReText.setText("");
				registerPasswordEditReText.requestFocus();
				break;

			case R.id.imgBtnHistoryUser://自动登录用户列表图标
				//为TRUE  说明列表是打开的  就要关闭        没有打开就打开列表
				if (isDropOpen) {
					isDropOpen = false;
					imgBtnHistoryUser.setImageDrawable(getResources().getDrawable(R.mipmap.drop_open));
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else {
					isDropOpen = true;
					imgBtnHistoryUser.setImageDrawable(getResources().getDrawable(R.mipmap.drop_close));
					// With no stored users, isDropOpen turns true and the icon flips, but no popup
					// appears, so the next tap only flips them back.
					if (historyLoginUserList != null && historyLoginUserList.size() > 0) {
						showHistoryLoginUser();
					}
				}
				break;

		}

	}

	/**
	 * Hides the given overlay, shows the login panel and slides its content from -720 px back to 0
	 * over 500 ms after a 100 ms delay; the content stays invisible until the animation starts, so
	 * it is not drawn in its final place before sliding.
	 */
	private void translationXAnimationBack(LinearLayout linearLayout){
		linearLayout.setVisibility(View.GONE);
		lLogin.setVisibility(View.VISIBLE);
		lLoginContent.setVisibility(View.INVISIBLE);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(lLoginContent, "translationX", -720f,0f);
		objectAnimator.setDuration(500);
		objectAnimator.setRepeatCount(0);
		objectAnimator.setStartDelay(100);
		objectAnimator.start();
		objectAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				lLoginContent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	/**
	 * Hides the login panel, shows the target panel and slides its content in from +720 px over
	 * 500 ms after a 100 ms delay; the start callback makes the content visible as the slide
	 * begins.
	 */
	private void translationXAnimationOpen(LinearLayout linearLayout,final LinearLayout subLinearLayout){
		lLogin.setVisibility(View.GONE);
		linearLayout.setVisibility(View.VISIBLE);
		subLinearLayout.setVisibility(View.INVISIBLE);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(subLinearLayout, "translationX", 720f,0f);
		objectAnimator.setDuration(500);
		objectAnimator.setRepeatCount(0);
		objectAnimator.setStartDelay(100);
		objectAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				subLinearLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		objectAnimator.start();
	}

	//自动登录的用户列表中要显示的信息
	private void showHistoryLoginUser() {
		// The popup is focusable, so it takes touches and keys while open; its dismiss listener
		// resets isDropOpen and the arrow icon however it closes, which keeps the toggle in
		// onClick in step.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(userView, loginUserNameEditText.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
			popupWindow.showAsDropDown(loginUserNameEditText);
		// Set again on each opening, replacing the earlier listener of the same kind.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				imgBtnHistoryUser.setImageDrawable(getResources().getDrawable(R.mipmap.drop_open));
				isDropOpen = false;
			}
		});
	}

	/**
	 * 初始化自动登录用户界面
	 */
	private void userHistoryLayout() {
		// Inflated with the application context and no parent, then handed to the popup in
		// showHistoryLoginUser.
		userView = LayoutInflater.from(Global.getInstance().getApplicationContext()).inflate( R.layout.dialog_login_history_layout, null);
		ListView listView = (ListView) userView.findViewById(R.id.mUserLv);

		//添加数据
		historyLoginAdapter = new HistoryLoginAdapter(this, historyLoginUserList);
		listView.setAdapter(historyLoginAdapter);
		//与删除对应的事件
		historyLoginAdapter.setDeleteListener(new HistoryLoginAdapter.DeleteListener() {
			@Override
			public void deleteUser(int position) {
				delectHistoryLoginUser(position);
			}
		});

		//显示信息
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A picked user fills both fields with the stored account; the popup then closes,
				// and its dismiss listener resets the toggle.
				User userInfor = (User) historyLoginAdapter.getItem(position);
				if (userInfor != null) {
					loginUserNameEditText.setText(userInfor.getUserName());
					loginPasswordEditText.setText(userInfor.getPassword());
					needAddPrefix = true;
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	/**
	 * 删除历史登陆用户
	 *
	 * @param posion
	 */
	public void delectHistoryLoginUser(int posion)
	{
		// Deletes the row by user id, reloads the list from UserHelper and gives the new list to
		// the adapter; when no users are left the popup closes. A DbException from the delete is
		// printed, and nothing else changes.
		try
		{
			userHelper.delete(historyLoginUserList.get(posion).getUserId());
			getHistoryLoginList();
			historyLoginAdapter.setDataAndUpdateUI(historyLoginUserList);
			if (historyLoginUserList != null && historyLoginUserList.size() < 1)
			{
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 登陆界面用户名编辑框的提示信息
	 *
	 * @return
	 */
	private List<String> getLoginUserNameTipList()
	{
		// Copies UserConstant.USER_NAME_TIP_ARRAYS into a new list; on an exception the entries
		// copied so far are returned.
		List<String> loginUserNameTipList = new ArrayList<String>();
		try
		{
			for (String tipEmail : UserConstant.USER_NAME_TIP_ARRAYS)
			{
				loginUserNameTipList.add(tipEmail);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return loginUserNameTipList;
	}

	/**
	 * 获取所有的历史登录UserCode信息
	 */
	private void getHistoryLoginList()
	{
		// On an exception, historyLoginUserList keeps its previous contents.
		try
		{
			historyLoginUserList = userHelper.getAllLoginUser();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 登陆应用程序
	 */
	private void Login()
	{
		// 获取登录用户名密码
		String userName = loginUserNameEditText.getText().toString();
		String password = loginPasswordEditText.getText().toString();

		// Both values are trimmed before they are checked and sent, so surrounding spaces never
		// reach the login request.
		userName = userName.trim();
		password = password.trim();

		// Checked before any dialog is built, so an offline tap shows only the toast.
		if(NetWorkUtil.getNetStatus(this) == CommonCode.NetworkType.NONE){
			XToast.showToast(R.string.global_not_network,Toast.LENGTH_SHORT);
			return;
		}

		// 检查用户输入
		if (checkLoginInfo(userName, password) )
		{
			// Reuses a dialog that is already showing; otherwise builds one that times out after
			// 120000 ms, that is 2 minutes.
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				loadingDialog = new XProgressDialog(this);
				loadingDialog.setTimeout(120000);
				loadingDialog.setMessage(getString(R.string.login_logging_on));
				loadingDialog.setWindowSize((int)ScreenUtils.dp2px(global.getCurActivity(), 100), (int)ScreenUtils.dp2px(global.getCurActivity(), 100));
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}

			// 不用新开一个线程登录
			if (loginThread == null || !loginThread.isAlive())
			{
				// The prefix is added only after checkLoginInfo has run, so the length check
				// always sees the password without it. needAddPrefix is true when the field was
				// filled from a stored user, and it is cleared when the password is edited.
				if (needAddPrefix) {
					password = "$1$xcloud$"+password;
				}
				// If a login thread is still alive, nothing new starts, and that thread's result
				// will dismiss the dialog.
				loginThread = new LoginThread(userName, password);
				loginThread.start();
			}
			SystemUtil.hideSoftInputMethod(this);
		}
	}

	/**
	 * 检查登陆用户输入信息是否合法
	 *
	 * @param userName
	 * @param pwd
	 * @return
	 */
	private boolean checkLoginInfo(String userName, String pwd)
	{
		// Checks in order and stops at the first failure, showing its toast: empty account,
		// account not an email, empty password, length outside 6 to 30 unless PasswordUtils
		// already sees the value as encrypted, and no network. For example, a typed 5-character
		// password gets the length tip with 6 and 30 filled in.
		boolean result = false;
		if (TextUtils.isEmpty(userName))
		{
			XToast.showToast(R.string.login_account_empty, Toast.LENGTH_SHORT);
		}
		else if (!StringUtils.EmailFormat(userName)){
			XToast.showToast(R.string.login_account_notemail, Toast.LENGTH_SHORT);
		}
		else if (TextUtils.isEmpty(pwd))
		{
			XToast.showToast(R.string.login_pwd_empty, Toast.LENGTH_SHORT);
		}
		else if (!PasswordUtils.isEncryptionPassword(pwd) && (pwd.length()<6 || pwd.length()> 30)){
			String passwordInvalidTip = getString(R.string.login_password_invalid);
			XToast.showToast(String.format(passwordInvalidTip, 6, 30), Toast.LENGTH_SHORT);
		}
		else if (NetWorkUtil.getNetStatus(this) == CommonCode.NetworkType.NONE)
		{
			XToast.showToast(R.string.global_no_net, Toast.LENGTH_SHORT);
		}
		else  {
			result = true;
		}

		return result;
	}


	/**
	 * 登陆失败
	 */
	private void doFailed(String failedTip)
	{
		// A null or empty tip shows nothing.
		if (!TextUtils.isEmpty(failedTip))
		{
			XToast.showToast(failedTip, Toast.LENGTH_LONG);
		}
	}

	/**
	 * 关闭数据库
	 */
	@Override
	protected void onDestroy()
	{
		// UserHelper was opened in initLogin.
		if (userHelper != null)
		{
			userHelper.close();
		}
		// The register input check ends with the screen.
		if (timerCheck != null)
		{
			timerCheck.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back closes whichever overlay is visible, register first, and consumes the key; only on
		// the login panel does it go to the default handling.
		boolean result = true ;
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (lReg.getVisibility()==View.VISIBLE) {
				translationXAnimationBack(lReg);
			} else if (lFind.getVisibility()==View.VISIBLE) {
				translationXAnimationBack(lFind);
			}else {
				result = super.onKeyUp(keyCode, event);
			}
		} else{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * 注册
	 */
	private void Register()
	{
		// 获取注册用户名密码
		String userName = registerUserNameEditText.getText().toString().trim();
		String password = registerPasswordEditText.getText().toString().trim();
		String passwordRe = registerPasswordEditReText.getText().toString().trim();


		// 检查用户输入
		if (checkRegisterInfo(userName, password, passwordRe) )
		{
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				loadingDialog = new XProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.register_opera_registration));
				loadingDialog.setCancelable(false);
				loadingDialog .setWindowSize((int)ScreenUtils.dp2px(global.getCurActivity(), 100), (int)ScreenUtils.dp2px(global.getCurActivity(), 100));
				loadingDialog.show();
			}
			// 不用新开一个线程注册
			if (registerThread == null || !registerThread.isAlive())
			{
				// Receives the trimmed plain password; RegisterThread encrypts it.
				registerThread = new RegisterThread(userName, password);
				registerThread.start();
			}
			SystemUtil.hideSoftInputMethod(this);
		}
	}

	/**
	 * 启动定时器，定时检查注册输入信息是否合法
	 */
	private void beginCheck()
	{
		// Runs at most one check timer. It fires at once and then every 500 ms until
		// checkRegisterInfo cancels it, after which the next edit starts a new one.
		if(null == this.timerCheck){
			timerCheck = new Timer();
			if (null == myTimerTaskCheck) {
				myTimerTaskCheck = new MyTimerTaskCheck();
			}
			timerCheck.schedule(myTimerTaskCheck, 0, 500);
		}
	}

	/**
	 * 检查注册用户输入信息是否合法
	 *
	 * @param userName
	 * @param pwd
	 * @return
	 */
	private boolean checkRegisterInfo(String userName, String pwd, String pwd_re)
	{
		// Stops the background check first: its ticks hide and recolour the error rows, and would
		// otherwise undo the error shown below within 500 ms.
		boolean result = false;
		//停止输入检查定时器
		if(null != this.timerCheck){
			timerCheck.cancel();
			timerCheck = null;
		}
		if(null != myTimerTaskCheck){
			myTimerTaskCheck.cancel();
			myTimerTaskCheck = null;
		}
		// Measured on the trimmed password.
		int passwordLen = pwd.length();

		// First failure wins: account empty, account not an email, password empty, then, within
		// the 6 to 30 range, the confirmation is checked for empty, for a mismatch and finally for
		// network. A 31-character password skips the confirmation checks and shows the length tip.
		// A failing field turns red in most branches and takes focus.
		if (TextUtils.isEmpty(userName))
		{
			txtAccountError.setText(R.string.register_opera_not_be_none);
			rAccountError.setVisibility(View.VISIBLE);
			registerUserNameEditText.requestFocus();
		}
		else if(!StringUtils.EmailFormat(userName))
		{
			txtAccountError.setText(R.string.login_account_notemail);
			rAccountError.setVisibility(View.VISIBLE);
			registerUserNameEditText.setTextColor(getResources().getColor(R.color.red));
			registerUserNameEditText.requestFocus();
		}
		else if (TextUtils.isEmpty(pwd))
		{
			txtPwdError.setText(R.string.login_pwd_empty);
			rPwdError.setVisibility(View.VISIBLE);
			registerPasswordEditText.requestFocus();

		}
		else if (passwordLen>=6 && passwordLen <=30 ){
			if (TextUtils.isEmpty(pwd_re))
			{
				txtPwdReError.setText(R.string.register_opera_input_pwd_again);
				rPwdReError.setVisibility(View.VISIBLE);
				registerPasswordEditReText.requestFocus();
			}
			else if (!pwd.equals(pwd_re))
			{
				txtPwdReError.setText(R.string.login_password_unsame);
				rPwdReError.setVisibility(View.VISIBLE);
				registerPasswordEditReText.setTextColor(getResources().getColor(R.color.red));
				registerPasswordEditReText.requestFocus();
			}
			else if (NetWorkUtil.getNetStatus(this) == CommonCode.NetworkType.NONE)
			{
				XToast.showToast(R.string.global_not_network, 3000);
			}
			else
				result = true;

		}
		else
		{
			txtPwdError.setText(pwdLengthTip);
			rPwdError.setVisibility(View.VISIBLE);
			registerPasswordEditText.setTextColor(getResources().getColor(R.color.red));
			registerPasswordEditText.requestFocus();
		}

		return result;
	}


	/**
	 * Registers the account off the UI thread, then on success logs in on a further thread through
	 * XCloudAPI.connectServer and opens the router scan screen.
	 */
	private class RegisterThread extends Thread
	{
		private String userName;
		private String password;

		public RegisterThread(String userName, String password)
		{
			super();
			this.userName = userName;
			this.password = password;
		}

		@Override
		public void run()
		{
			// Encrypts only when PasswordUtils does not already see the value as encrypted, so the
			// same call works for typed input.
			if (!PasswordUtils.isEncryptionPassword(password)){
				password = PasswordUtils.encryptionPassword(password);
			}
			// The request gets PasswordUtils.getRealEncryptionPassword of that value; the
			// follow-up login below derives the same value again.
			final UserCode.RegisterUserResult registerUserResult = LoginManager.getInstance().registerUser(userName,PasswordUtils.getRealEncryptionPassword(password));
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// A null result is reported as having no network.
					if (registerUserResult == null ) {
						XToast.showToast(R.string.global_not_network,3000);
					} else {
						switch (registerUserResult)
						{
							case REGISTER_USER_SUCCESS:
								XToast.showToast(R.string.register_opera_succeed,3000);

								// A second dialog, separate from loadingDialog, which was
								// dismissed above.
								final XProgressDialog loginDialog = new XProgressDialog(LoginActivity.this);
								loginDialog.setMessage(LoginActivity.this.getString(R.string.login_logging_on));
								loginDialog.setCancelable(false);
								loginDialog.setWindowSize((int)ScreenUtils.dp2px(global.getCurActivity(), 100), (int)ScreenUtils.dp2px(global.getCurActivity(), 100));
								loginDialog.show();

								new Thread(){
									@Override
									public void run() {
										final String realPassword = PasswordUtils.getRealEncryptionPassword(password);
										// connectServer runs on this worker thread; only the UI
										// updates are posted back.
										final ConnectServerResponse connectServerResponse = XCloudAPI.connectServer(LoginActivity.this, userName, realPassword);
										final UserCode.LoginResult loginResult = connectServerResponse.getLoginResult();
										//注册后自动登录失败时的友盟统计
										if(loginResult != UserCode.LoginResult.SUCCESS_AND_CONNECTED && loginResult != UserCode.LoginResult.SUCCESS_NOT_CONNECTED && loginResult != UserCode.LoginResult.FAILED_NO_DEVICE) {
											UMengManager.setUMengSatisticsOtherEvent(
													getApplicationContext(), 80, 81);
										}
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(loginDialog != null){
													loginDialog.dismiss();
												}
												// Only these two results count as a login here; any
												// other result, SUCCESS_AND_CONNECTED included,
												// clears the global user and device and shows the
												// failure toast.
												if(loginResult == UserCode.LoginResult.SUCCESS_NOT_CONNECTED || loginResult == UserCode.LoginResult.FAILED_NO_DEVICE){
													User tempUser = connectServerResponse.getUserInfo();
													if(tempUser != null){
														// The user handed to LoginManager carries the same
														// encrypted password that was sent and the name that
														// was typed.
														tempUser.setPassword(realPassword);
														tempUser.setUserName(userName);
													}
													User user = LoginManager.getInstance().loginUser(LoginActivity.this,tempUser);
													user.authMobliePhone = connectServerResponse.authMobliePhone;
													// A nonzero realNameAuth in the response becomes
													// true.
													user.realNameAuth = connectServerResponse.realNameAuth != 0;
													global.setUser(user);
													global.setCurLoginDevice(null);
													//注册界面  注册为自动登录用户 只能设备未连接
													XToast.showToast(R.string.login_success_tip, 3000);
													Intent routerIntent = new Intent(LoginActivity.this, RouterScanActivity.class);
													startActivity(routerIntent);

												}else{
													global.setUser(null);
													global.setCurLoginDevice(null);
													XToast.showToast(R.string.login_failed, 3000);
												}

											}
										});
									}
								}.start();
								break;

							case REGISTER_USER_EMAIL_FORMAT_INVALIDATE:
								XToast.showToast(R.string.register_opera_invalid, 3000);
								break;

							case REGISTER_USER_EMAIL_EXIST:
								XToast.showToast(R.string.register_opera_exist, 3000);
								break;

							case REGISTER_USER_SO_FAST:
								XToast.showToast(R.string.register_opera_so_fast, 3000);
								break;

							// Any other result gets the network tip.
							default:
								XToast.showToast(R.string.router_connect_not_network, 3000);
								break;
						}
					}
				}
			});

		}
	}


	/**
	 * Each tick moves to the UI thread and, once 1500 ms have passed since an edit stamped
	 * startTime, re-checks all three register fields. For example, typing at t = 0 leaves the
	 * ticks at 500 and 1000 ms idle and the 1500 ms tick checks; later ticks keep re-checking
	 * until the next edit. Each field is reset to normal, turned red when its non-empty text
	 * fails, and its message row is shown only while that field has focus.
	 */
	class MyTimerTaskCheck extends TimerTask{

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					endTime = System.currentTimeMillis();
					if(endTime - startTime >= 1500){
						String userName = registerUserNameEditText.getText().toString().trim();
						String password = registerPasswordEditText.getText().toString().trim();
						String passwordRe = registerPasswordEditReText.getText().toString().trim();

						//邮箱提示有误
						rAccountError.setVisibility(View.INVISIBLE);
						// Reset first, so a field that has become valid loses its red colour and
						// message.
						registerUserNameEditText.setTextColor(getResources().getColor(R.color.major_txt_color));
						if((!TextUtils.isEmpty(userName))&&!StringUtils.EmailFormat(userName)){
							registerUserNameEditText.setTextColor(getResources().getColor(R.color.red));
							if(registerUserNameEditText.hasFocus()) {
								txtAccountError.setText(R.string.login_account_notemail);
								rAccountError.setVisibility(View.VISIBLE);
							}
						}

						//密码提示有误
						int passwordLen = password.length();
						rPwdError.setVisibility(View.INVISIBLE);
						registerPasswordEditText.setTextColor(getResources().getColor(R.color.major_txt_color));
						// The same 6 to 30 range as checkRegisterInfo, on the trimmed text.
						if((!TextUtils.isEmpty(password)) && (passwordLen<6 || passwordLen>30))
						{
							registerPasswordEditText.setTextColor(getResources().getColor(R.color.red));
							if(registerPasswordEditText.hasFocus()){
								txtPwdError.setText(pwdLengthTip);
								rPwdError.setVisibility(View.VISIBLE);
							}
						}

						//确认密码提示有误
						rPwdReError.setVisibility(View.INVISIBLE);
						registerPasswordEditReText.setTextColor(getResources().getColor(R.color.major_txt_color));
						if(!TextUtils.isEmpty(passwordRe) &&  !passwordRe.equals(password)){
							registerPasswordEditReText.setTextColor(getResources().getColor(R.color.red));
							if(registerPasswordEditReText.hasFocus()){
								txtPwdReError.setText(R.string.login_password_unsame);
								rPwdReError.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});

		}
	}

	/**
	 * Runs the account login off the UI thread and turns its result into a toast and the next
	 * screen.
	 */
	private class LoginThread extends Thread
	{
		private String userName;
		private String password;

		public LoginThread(String userName, String password)
		{
			super();
			this.userName = userName;
			this.password = password;
		}

		@Override
		public void run()
		{
			// Encrypted here unless PasswordUtils already sees the value as encrypted.
			if (!PasswordUtils.isEncryptionPassword(password)){
				password = PasswordUtils.encryptionPassword(password);
			}
			// The result is posted with runOnUiThread before any view or dialog is touched.
			LoginManager.getInstance().login(global.getApplicationContext(), userName,
					password, "", new OnUserAutoLoginAndConnectEndListener() {
						@Override
						public void onUserAutoLoginAndConnectEnd(final UserCode.LoginResult loginResult,
																 final User user, final Device device)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										// Dismissed for every result before any branch runs.
										if (loadingDialog != null && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										XLog.d(LogTag, "loginResult-----" + String.valueOf(loginResult));
										switch (loginResult)
										{
											//用户登陆成功，没有绑定设备
											case SUCCESS_NOT_CONNECTED:
												doSuccess(LoginActivity.this.getString(R.string.login_success_tip),loginResult);
												break;

											case SUCCESS_AND_CONNECTED:
												String loginSuccessTip;
												if (device.getDeviceType() == DeviceStateCode.DeviceType.DOWNLOADER
														&& !TextUtils.isEmpty(device.getMac()) ){
													// Keeps the last three hex digits of the MAC:
													// AA-BB-CC-DD-EE-FF becomes AABBCCDDEEFF, and
													// substring(9,12) gives EFF, which fills the
													// download device name.
													String mac = device.getMac().replaceAll("-","").substring(9,12);
													String downLoadName = getResources().getString(R.string.router_download_name) ;
													downLoadName =  String.format(downLoadName,mac);
													loginSuccessTip = LoginActivity.this.getString(R.string.login_success_tip) + "," + LoginActivity.this.getString(R.string.login_success_connected_device_tip, downLoadName);
												} else {
													loginSuccessTip = LoginActivity.this.getString(R.string.login_success_tip) + "," + LoginActivity.this.getString(R.string.login_success_connected_device_tip, device.getName());
												}
												doSuccess(loginSuccessTip,loginResult);
												//根据不同的链接状态设置不同的友盟日志
												int ret = XCloudAPI.connectInfoLocal(CommonCode.ConnInfoOperationCode.CONN_PROTOCAL_TYPE);
												if (ret == 0) {
													MobclickAgent.onEvent(global.getApplicationContext(), "ConnectType0");
												} else if (ret == 1) {
													MobclickAgent.onEvent(global.getApplicationContext(), "ConnectType1");
												} else if (ret == 2) {
													MobclickAgent.onEvent(global.getApplicationContext(), "ConnectType2");
												}
												break;

											//登陆失败,用户名或密码错误
											case FAILED_USERNAME_OR_PWD_ERROR:
												doFailed(LoginActivity.this.getString(R.string.login_account_pwd_error_tip));
												break;
											//登陆失败：无设备
											case FAILED_NO_DEVICE:
												//由于没有设备返回不应该被当做中失败显示出来
												doSuccess(LoginActivity.this.getString(R.string.login_success_tip),loginResult);
												break;
											//登陆失败,网络错误
											case FAILED_NET_ERROR:
												doFailed(getString(R.string.router_connect_not_network));
												break;

											//登陆失败:其它原因
											default:

												doFailed(getString(R.string.login_failed));
												break;

										}
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
						}
					});
		}


		/**
		 * Shows the tip, then picks the next screen. A connected device goes to MainActivity with
		 * isClearActivity set, and this activity finishes. Otherwise, with bind info 0 and no
		 * login results, RouterScanActivity opens; in every other case RouterConncetActivity
		 * opens, and this screen stays on the back stack.
		 */
		private void doSuccess(String successTip,UserCode.LoginResult loginResult){
			if (!TextUtils.isEmpty(successTip))
			{
				XToast.showToast(successTip, Toast.LENGTH_SHORT);
			}
			if(loginResult == UserCode.LoginResult.SUCCESS_AND_CONNECTED){
				Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
				mainIntent.putExtra("isClearActivity", true);
				LoginActivity.this.startActivity(mainIntent);
				//登录成功之后需要关闭这个Activity
				LoginActivity.this.finish();
			}else if(global.getBindInfo() == 0
					&& (global.getLoginResultList() == null || global.getLoginResultList().size() == 0)){
				Intent routerIntent = new Intent(LoginActivity.this, RouterScanActivity.class);
				startActivity(routerIntent);
			}else{
				Intent routerIntent = new Intent(LoginActivity.this, RouterConncetActivity.class);
				startActivity(routerIntent);
			}
		}
	}

	/**
	 * Validates the trimmed email in order (empty, not an email, no network), with a toast for the
	 * first failure. On success it starts the 30 s countdown and disables the button before
	 * sending, so the button stays locked whatever the result.
	 */
	private void SubmitFind() {
		String email = retrieveEmailEditText.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			XToast.showToast(R.string.find_pwd_email_empty, Toast.LENGTH_SHORT);
		} else if (!StringUtils.EmailFormat(email)) {
			XToast.showToast(R.string.find_pwd_not_email, Toast.LENGTH_SHORT);
		} else if (NetWorkUtil.getNetStatus(this) == CommonCode.NetworkType.NONE) {
			XToast.showToast(R.string.global_not_network, Toast.LENGTH_SHORT);
		} else {

			//用30s倒计时防止客户重复点击找回按钮
			timer = new Timer();
			if (timer != null) {
				if (myTimerTask != null) {
					myTimerTask.cancel();
				}
				myTimerTask = new MyTimerTask();
				// Ticks once a second, starting at once; any earlier task is cancelled first, so
				// only one counter lowers timeEnd.
				timer.schedule(myTimerTask, 0, 1000);
				timeEnd = 30;
			}
			findBtn.setText(String.format(getString(R.string.find_pwd_wait), 30));
			findBtn.setEnabled(false);
			// 不用新开一个线程找回密码
			if (retrievePasswordThread == null || !retrievePasswordThread.isAlive()) {
				// Lowercased only for the request; the field keeps the text as typed.
				email = email.toLowerCase();
				retrievePasswordThread = new RetrievePasswordThread(email);
				retrievePasswordThread.start();
			}

		}
	}

	/**
	 * 找回登录用户密码的线程
	 */
	private class RetrievePasswordThread extends Thread {

		private String email;

		public RetrievePasswordThread(String email) {
			super();
			this.email = email;
		}

		@Override
		public void run() {
			// Sends the request on this thread and maps the result to a toast on the UI thread;
			// null and unlisted results both show the generic failure tip.
			final UserCode.RetrievePasswordResult retrievePasswordResult = LoginManager.getInstance().retrievePassword(email);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (retrievePasswordResult == null) {
						XToast.showToast(getString(R.string.find_pwd_failed), Toast.LENGTH_SHORT);
					}
					else {
						switch (retrievePasswordResult) {
							case RETRIEVE_PASSWORD_SUCCESS:
								XToast.showToast(getString(R.string.find_pwd_succeed), Toast.LENGTH_SHORT);
								break;
							case RETRIEVE_PASSWORD_EMAIL_NOT_EXIST:
								XToast.showToast(getString(R.string.find_pwd_email_not_exist), Toast.LENGTH_SHORT);
								break;
							case RETRIEVE_PASSWORD_EMAIL_SEND_FAILED:
								XToast.showToast(getString(R.string.find_pwd_send_failed), Toast.LENGTH_SHORT);
								break;
							case RETRIEVE_PASSWORD_BEYOND_LIMIT_TODAY:
								XToast.showToast(getString(R.string.find_pwd_beyond_limit_today), Toast.LENGTH_SHORT);
								break;
							case RETRIEVE_PASSWORD_EMAIL_FORMAT_INVALIDATE:
								XToast.showToast(getString(R.string.find_pwd_email_invalid), Toast.LENGTH_SHORT);
								break;
							//找回密码网络错误处理
							case NET_ERROR:
								XToast.showToast(getString(R.string.router_connect_not_network),Toast.LENGTH_SHORT);
								break;
							// Both network results show the same tip.
							case NET_ERROR_RETRY:
								XToast.showToast(getString(R.string.router_connect_not_network),Toast.LENGTH_SHORT);
								break;
							default:
								XToast.showToast(getString(R.string.find_pwd_failed), Toast.LENGTH_SHORT);
								break;
						}

					}
				}
			});

		}
	}


	/**
	 * 找回按钮30s倒计时定时器
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Lowered on the timer thread, then shown on the UI thread. Starting from 30, the
			// button text counts down once a second, and at 0 the timer is cancelled, the button
			// is re-enabled and its text returns to submit.
			timeEnd--;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findBtn.setText(String.format(getString(R.string.find_pwd_wait), timeEnd));
					if (timeEnd <= 0) {
						timer.cancel();
						findBtn.setEnabled(true);
						findBtn.setText(R.string.global_submit);
					}

				}
			});


		}

	}

}
