/*
 * Shows a three-page swipeable intro on first launch, then decides where the app goes next. A
 * shared-preference flag records that the intro was seen, and when it is set onCreate skips the
 * pages and opens login at once. Otherwise the last page's button sets the flag and runs a chain
 * of checks through ThreadManager: Wi-Fi, then router version, then router setup state, each
 * reporting to the next listener field. Each callback in that chain either starts the next check
 * or jumps on the UI thread to login or to the router setup guide, finishing this activity.
 */
package com.priviren.xcloud.app.widget.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priviren.xcloud.app.Global;
import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.constant.PublicConstant;
import com.priviren.xcloud.app.interfaces.RouterInitListener;
import com.priviren.xcloud.app.interfaces.RouterNewifiListener;
import com.priviren.xcloud.app.interfaces.WifiListener;
import com.priviren.xcloud.app.manager.RouterInitManager;
import com.priviren.xcloud.app.manager.ThreadManager;
import com.priviren.xcloud.app.widget.adapter.GuideAdapter;
import com.priviren.xcloud.interfaces.CheckInitListener;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {
	private ViewPager mViewPager = null;
	private GuideAdapter mGuideAdapter = null;
	private RadioGroup mRadGroup = null;
	private RadioButton mRadGuide1 = null;
	private RadioButton mRadGuide2 = null;
	private RadioButton mRadGuide3 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guide was seen before: go straight on, as its button does.
		if (Global.getInstance().getSharePreferceBooleanValue(PublicConstant.SHOW_GUIDE_KEY, false)) {
			saveStatsByStartActivity();
			return;
		}
		// The layout must be set before initView, because its findViewById calls search this
		// layout.
		setContentView(R.layout.activity_guide_page);
		hideBottomNavBar();
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewp_guide);
		final List<View> guideViews = new ArrayList<View>();

		LayoutInflater viewLoader = getLayoutInflater();
		// Passing the pager with attachToRoot false gives each page layout params without
		// attaching it here.
		View guide1 = viewLoader.inflate(R.layout.guide_page1, mViewPager,
				false);
		View guide2 = viewLoader.inflate(R.layout.guide_page2, mViewPager,
				false);
		View guide3 = viewLoader.inflate(R.layout.guide_page3, mViewPager,
				false);
		guideViews.add(guide1);
		guideViews.add(guide2);
		guideViews.add(guide3);

		mGuideAdapter = new GuideAdapter(guideViews);
		mViewPager.setAdapter(mGuideAdapter);

		mRadGroup = (RadioGroup) findViewById(R.id.guide_radGroup);
		mRadGuide1 = (RadioButton) findViewById(R.id.radBtn_guide1);
		mRadGuide2 = (RadioButton) findViewById(R.id.radBtn_guide2);
		mRadGuide3 = (RadioButton) findViewById(R.id.radBtn_guide3);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The radio buttons follow the page index, so position 1 checks the second button.
				// On position 2 the whole group is hidden because the last page holds the entry
				// button, and swiping back to 0 or 1 shows it again.
				switch (position) {
				case 0:
					mRadGroup.setVisibility(View.VISIBLE);
					mRadGuide1.setChecked(true);
					break;
				case 1:
					mRadGroup.setVisibility(View.VISIBLE);
					mRadGuide2.setChecked(true);
					break;
				case 2:
					mRadGroup.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		guide3.findViewById(R.id.btn_guide_experience).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_experience: {
			startTask();
			break;
		}
		}
	}

	/**
	 * 保存变量，并跳转activity
	 */
	private void saveStatsByStartActivity() {
		// runOnUiThread lets the listener callbacks call this from a worker thread, because
		// starting an activity and finishing must happen on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Global.getInstance().setSharePreferBoolen(PublicConstant.SHOW_GUIDE_KEY, true);

				Intent intent = new Intent(GuideActivity.this,
						LoginRegisterActivity.class);
				GuideActivity.this.startActivity(intent);
				// After finish this screen is gone, so this must be the last step of any path.
				GuideActivity.this.finish();
			}
		});

	}

	private void startTask() {
		// The flag is saved before the checks, so even a trip to the router guide means the next
		// launch goes straight to login.
		Global.getInstance().setSharePreferBoolen(PublicConstant.SHOW_GUIDE_KEY, true);
		ThreadManager.getInstance().excuteTask(new Runnable() {
			@Override
			public void run() {
				RouterInitManager.isWifi(GuideActivity.this.getApplicationContext(), wifiListener);
			}
		});
	}

	/**
	 * Step one: on Wi-Fi, ask the router for its version. Without Wi-Fi, go to login.
	 */
	private WifiListener wifiListener = new WifiListener() {
		public void isWifi() {
			RouterInitManager.requestRouterVersion(GuideActivity.this.getApplicationContext(), listener);
		}

		@Override
		public void unWifi() {
			saveStatsByStartActivity();
		}
	};

	/**
	 * Step two: a matching router leads to the setup-state query. Any other answer goes to login.
	 */
	private RouterNewifiListener listener = new RouterNewifiListener() {

		@Override
		public void isNewifi() {
			RouterInitManager.requestRouterIsSetting(GuideActivity.this.getApplicationContext(), checkInitListener);
		}

		@Override
		public void unNewifi() {
			saveStatsByStartActivity();
		}
	};

	/**
	 * Step three: only an uninitialized router opens the setup guide. Both initialized and error
	 * go to login.
	 */
	private CheckInitListener checkInitListener = new CheckInitListener() {

		@Override
		public void initialized() {
			saveStatsByStartActivity();
		}

		@Override
		public void uninitialized() {
			startRouterGuide();
		}

		public void initError() {
			saveStatsByStartActivity();
		}
	};

	/**
	 * 路由器没有设置，进入设置向导页面
	 */
	private void startRouterGuide() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(GuideActivity.this, RouterGuideActivity.class);
				GuideActivity.this.startActivity(intent);
				GuideActivity.this.finish();
			}
		});
	}

	private RouterInitListener initListener = new RouterInitListener() {

		@Override
		public void initialized() {
			saveStatsByStartActivity();
		}

		@Override
		public void uninitialized() {
			startRouterGuide();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The flags are reapplied on each resume so the full-screen look returns when the activity
		// comes back to the front.
		hideBottomNavBar();
	}

	@SuppressLint("NewApi")
	private void hideBottomNavBar() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;

			// On KitKat and later, sticky immersive mode lets the bars show briefly on a swipe and
			// then hide again. Before that, low profile only dims them.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			} else {
				flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}

			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}

}
