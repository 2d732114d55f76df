/*
 * Settings screen offering a push toggle, cache clearing, feedback, an about page, a version check
 * and logout, plus a hidden tap sequence that opens DebugActivity. onCreate reads flags from the
 * settings, configs and records preferences, then onInputBarClick finds the rows, sets their
 * backgrounds, visibility and texts, and registers this activity as their click listener. Cache
 * clearing runs on a background thread and reports through cacheHandler, which closes the progress
 * dialog on the main thread. Title taps and right-button taps share easterEggStep and reset each
 * other's counters.
 */
package com.privara.activity.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellezo.activity.debug.DebugActivity;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.push.PushUtils;
import com.privara.module.update.UpdateChecker;
import com.privara.module.user.UserCenter;
import com.privara.service.NotificationHelper;
import com.privara.tools.Analytics;
import com.privara.tools.ChannelUtils;
import com.privara.tools.FileCache;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;

public class MoreSetting extends BaseActivity implements View.OnClickListener {

	private SharedPreferences prefs = null;
	/**
	 * Set from "bPushOn" on every onCreate. This is separate from the "setting_push" key that the
	 * toggle reads and writes.
	 */
	public static boolean pushEnabled = true;
	private ImageView pushIcon;
	private LinearLayout exitAccountView = null;

	private ProgressDialog progressDialog;
	private NotificationHelper pushService;
	/**
	 * Created on the main thread without a Looper argument, so it handles messages there. It
	 * dismisses the dialog for any message but shows the toast only for what == 1.
	 */
	private final Handler cacheHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewUtils.dismissProgressDialog(progressDialog);
			switch (msg.what) {
			case 1:
				ToastUtils.showShort("缓存清理成功");
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 2 is the default when the key is absent. With 2, the about row is shown only when
	 * ChannelUtils.isYxdChannel returns true; any other value always shows it.
	 */
	private int configOpen = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		prefs = PrefsManager.getSettingsPrefs();
		SharedPreferences configsPrefs = PrefsManager.getConfigsPrefs();
		configOpen = configsPrefs.getInt("config_isopen", 2);
		pushEnabled = prefs.getBoolean("bPushOn", true);
		SharedPreferences recordsPrefs = PrefsManager.getRecordsPrefs();
		// Read before the views are bound, because onInputBarClick picks the version text from it.
		hasUpdate = recordsPrefs.getBoolean("hasUpdate", false);
		setContentView(View.inflate(this, R.layout.at_setting_more, null));
		onInputBarClick();

		// Called from onCreate on the main thread, so the runnable runs immediately, and commit
		// clears the hint flag synchronously.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PrefsManager.getRecordsPrefs().edit()
						.putBoolean("hasUpdateHint", false).commit();
			}
		});
		Analytics.trackModuleClick("我的设置");
	}

	private void onInputBarClick() {
		setTitle(R.string.more_settings);
		setRightButtonResource(-1);

		RelativeLayout setting_push_notification = (RelativeLayout) findViewById(R.id.setting_push_notification);
		RelativeLayout setting_cache_clear = (RelativeLayout) findViewById(R.id.setting_cache_clear);
		RelativeLayout setting_about_us = (RelativeLayout) findViewById(R.id.setting_about_us);
		pushIcon = (ImageView) findViewById(R.id.setting_pushnotif_img);
		exitAccountView = (LinearLayout) findViewById(R.id.setting_exit_account);
		RelativeLayout setting_check_version = (RelativeLayout) findViewById(R.id.setting_check_version);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		RelativeLayout setting_feedback = (RelativeLayout) findViewById(R.id.setting_feedback);

		// API 21 and above use rp_normal_btn for all five rows; older versions use the selector
		// drawable.
		if (Build.VERSION.SDK_INT > 20) {
			setting_push_notification.setBackgroundResource(R.drawable.rp_normal_btn);
			setting_cache_clear.setBackgroundResource(R.drawable.rp_normal_btn);
			setting_about_us.setBackgroundResource(R.drawable.rp_normal_btn);
			setting_check_version.setBackgroundResource(R.drawable.rp_normal_btn);
			setting_feedback.setBackgroundResource(R.drawable.rp_normal_btn);
		} else {
			setting_push_notification.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
			setting_cache_clear.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
			setting_about_us.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
			setting_check_version.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
			setting_feedback.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
		}
		String version = "3.1.2";
		if (hasUpdate) {
			tv_version.setText("【目前有新的版本】");
		} else {
			tv_version.setText(String.format("【当前版本%s】", version));
		}

		if (configOpen == 2) {
			if (ChannelUtils.isYxdChannel()) {
				setting_about_us.setVisibility(View.VISIBLE);
			} else {
				setting_about_us.setVisibility(View.GONE);
			}
		} else {
			setting_about_us.setVisibility(View.VISIBLE);
		}

		setting_about_us.setOnClickListener(this);
		setting_cache_clear.setOnClickListener(this);
		exitAccountView.setOnClickListener(this);
		setting_push_notification.setOnClickListener(this);
		setting_check_version.setOnClickListener(this);
		setting_feedback.setOnClickListener(this);

		pushService = NotificationHelper.getInstance();
		// Push state comes from "setting_push", defaulting to true, and the icon mirrors it.
		pushService.setPushEnabled(prefs.getBoolean("setting_push", true));
		if (pushService.getPushEnabled()) {
			pushIcon.setImageResource(R.drawable.ic_float_chaton);
		} else {
			pushIcon.setImageResource(R.drawable.ic_float_chatoff);
		}
	}

	private final int tapBase = 1;
	private int easterEggStep = 0;
	private int versionTapCount = 0;
	private int titleTapCount = 0;
	private boolean hasUpdate;

	/**
	 * Steps 1 to 4 each show a toast, and step 5 opens DebugActivity. Any higher step matches no
	 * case and does nothing.
	 */
	private void advanceEasterEgg() {
		easterEggStep += tapBase;
		switch (easterEggStep) {
		case 1:
			ToastUtils.showShort("ash");
			break;
		case 2:
			ToastUtils.showShort("elm");
			break;
		case 3:
			ToastUtils.showShort("oak");
			break;
		case 4:
			ToastUtils.showShort("yew");
			break;
		case 5:
			this.startActivity(new Intent(this, DebugActivity.class));
			break;
		}
	}

	@Override
	public void onRightItemClick(int paramInt) {
		// More than 10 consecutive right taps advance from step 0 to 1, or from step 2 to 3. Each
		// tap resets the title count, so the two kinds of tap must alternate in runs: 11 right, 6
		// title, 11 right, 6 title, then 6 more title taps reach step 5.
		titleTapCount = 0;
		versionTapCount++;
		if (versionTapCount > 10) {
			if (0 == easterEggStep) {
				advanceEasterEgg();
			} else if (2 == easterEggStep) {
				advanceEasterEgg();
			} else if (5 == easterEggStep) {
				advanceEasterEgg();
			}
		}
	}

	@Override
	protected void onStart() {
		// Checked on every start, so the logout row appears when returning to this screen after
		// logging in.
		if (UserCenter.getInstance().isLoggedIn()) {
			exitAccountView.setVisibility(View.VISIBLE);
		} else {
			exitAccountView.setVisibility(View.GONE);
		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_check_version:
			new UpdateChecker(this).checkUpdate();
			break;
		case R.id.setting_push_notification:
			SharedPreferences.Editor editor = prefs.edit();

			// Flips the helper state, the stored "setting_push" flag, the icon and the push
			// registration together, so they stay consistent.
			if (pushService.getPushEnabled()) {
				pushService.setPushEnabled(false);
				editor.putBoolean("setting_push", false);
				ToastUtils.showShort("关闭推送通知");
				pushIcon.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_float_chatoff));
				PushUtils.turnOffPush(this);
			} else {
				pushService.setPushEnabled(true);
				editor.putBoolean("setting_push", true);
				ToastUtils.showShort("开启推送通知");
				pushIcon.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_float_chaton));
				PushUtils.turnOnPush(this);
			}
			editor.apply();
			break;
		case R.id.setting_feedback:
			// Falls back to FeedbackActivity when gotoQQServer returns false.
			if (!CommonUtils.gotoQQServer(this, "800000000")) {
				FeedbackActivity.start(this);
			}
			break;
		case R.id.setting_cache_clear:
			// The dialog is shown before the thread starts, and cacheHandler dismisses it once the
			// task posts its message.
			progressDialog = ProgressDialog.show(this, "正在清理", "正在清理缓存，请稍候...");
			new Thread(clearCacheTask).start();
			break;
		case R.id.setting_about_us:
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_exit_account:
			// RESULT_OK tells the calling screen that a logout happened.
			UserCenter.getInstance().logout();
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs off the main thread. It clears the image loader's disk cache and the "Gamebox"
	 * FileCache, then posts message 1 to cacheHandler.
	 */
	private final Runnable clearCacheTask = new Runnable() {
		@Override
		public void run() {
			ImageLoader.getInstance().clearDiskCache();
			FileCache cacher = new FileCache(MoreSetting.this, "Gamebox");
			cacher.clear();
			cacheHandler.sendEmptyMessage(1);
		}
	};

	@Override
	public void onTitleClick() {
		// More than 5 consecutive title taps advance from step 1 to 2, 3 to 4, or 4 to 5. After
		// the move to step 4 the count is reset, so another 6 taps are needed to reach the debug
		// screen.
		titleTapCount++;
		versionTapCount = 0;
		if (titleTapCount > 5) {
			if (1 == easterEggStep) {
				advanceEasterEgg();
			} else if (3 == easterEggStep) {
				advanceEasterEgg();
				titleTapCount = 0;
			} else if (4 == easterEggStep) {
				advanceEasterEgg();
			}
		}
		super.onTitleClick();
	}
}
