/*
 * Hosts the main screen inside a sliding menu. onCreate initializes UserSession if needed, creates
 * two fragments and places them in fragment_content and fragment_framelayout. It registers
 * loginReceiver for login, info-change and logout broadcasts, sets itself as the menu's open and
 * closed listener, styles the menu and may open a one-time compatibility dialog. onResume and
 * onPause pair the analytics calls, UserService.chatForeground follows onStart and onStop, and
 * onDestroy unregisters the receiver.
 */
package com.privara.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.contacts.UserService;
import com.privara.contacts.UserSession;
import com.privara.slidingmenu.SlidingMenu;
import com.privara.util.SettingsUtils;

/**
 * 主界面
 */
public class MainActivity extends com.privara.slidingmenu.r implements com.privara.slidingmenu.w,
		com.privara.slidingmenu.y {
	public static long lastExitTime = 0;

	com.privara.slidingmenu.a.a_2 menuFragment = null;
	com.privara.slidingmenu.a.a_2 contentFragment = null;

	public static MainActivity instance;

	/**
	 * setContentView must come first so the fragment_content container exists; this puts
	 * menuFragment into it.
	 */
	private void setContent(int layoutResID) {
		setContentView(layoutResID);
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, this.menuFragment).commit();
	}

	/**
	 * This puts contentFragment into fragment_framelayout.
	 */
	private void setMenu(int layoutResID) {
		a(layoutResID);
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_framelayout, this.contentFragment)
				.commit();
	}

	private void configureSlidingMenu() {
		SlidingMenu sm = this.a();

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Fade degree 0.35 on the menu as it opens and closes.
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
	}

	/** 设置SlidingMenu不响应滑动的View **/
	public void addIngoreView(View v) {
		this.a().a(v);
	}

	@Override
	public void h() {
		MobclickAgent.onPageStart("侧滑菜单");
	}

	@Override
	public void i() {
		MobclickAgent.onPageEnd("侧滑菜单");
	}

	public void checkCompat() {
		SharedPreferences sp = this.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// The flag is written before the dialog starts, so it opens at most once while the
		// preference stays set; if needsCompat() is false, nothing is stored and the check repeats
		// on the next launch.
		if (!sp.getBoolean("isDoCompat", false) && SettingsUtils.needsCompat()) {
			sp.edit().putBoolean("isDoCompat", true).commit();

			boolean isV5 = SettingsUtils.isV5();
			Intent dialogIntent = new Intent(this,
					MoreSettingSetFloatDialog.class);
			dialogIntent.putExtra("isV5", isV5);

			this.startActivity(dialogIntent);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the application context, so the session does not keep this activity.
		if (!UserSession.getInstance().isInitialized()) {
			UserSession.init(this.getApplicationContext());

		}

		// Both fragments must exist before setContent and setMenu put them into their containers.
		menuFragment = new com.privara.slidingmenu.a.b_2();
		contentFragment = new com.privara.slidingmenu.a.c_2();

		setContent(R.layout.activity_main);
		setMenu(R.layout.menu_frame);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.privara.action_yxdlogined");
		filter.addAction("com.privara.action_infochange");
		filter.addAction("com.privara.action_logout");

		this.registerReceiver(loginReceiver, filter);

		// customize the SlidingMenu
		SlidingMenu sm = this.a();
		sm.setOnClosedListener(this);
		sm.setOnOpenedListener(this);

		configureSlidingMenu();

		// 检查兼容性
		checkCompat();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing with the registration in onCreate.
		this.unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each new intent delivered to this activity is forwarded to menuFragment.
		menuFragment.b(intent);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The static flag is true only between onStart and onStop, so UserService can tell whether
		// this screen is visible.
		UserService.chatForeground = true;
	}

	@Override
	protected void onPause() {
		// The analytics pause is recorded in onPause, matching the resume recorded in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		UserService.chatForeground = false;
	}

	/** 登录、资料变更、注销广播 **/
	private BroadcastReceiver loginReceiver = new MainActivityReceiver(this);

	/** 恢复该View响应SlidingMenu滑动 **/
	public void removeIgnoredView(View v) {
		this.a().b(v);
	}

}
