/*
 * Third level of a game's info: a web page for one item. initViews binds the views and listeners
 * before the extras are read, which works because it uses none of them. The load runs on a new
 * thread only when both series_id and series_type are present; otherwise the error image shows.
 * While loadCount is positive, each onPause starts a thread that sends view statistics, using the
 * video runnable when isVideo is set and the article runnable otherwise.
 */
package com.privara.tabpage.my.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.config.AppConstants;
import com.privara.libs.util.StatsTracker;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.util.ImageUtils;

/**
 * The third level of game details.
 * 
 */

public class GameInfoDetail_Lv3 extends Activity {

	/** 显示网页 */
	VideoEnabledWebView webView;

	/** 顶部标题 */
	private TextView titleView;

	/** 顶部返回按钮 */
	private ImageView backButton;

	String titleText;

	TextView actionButton;

	/** 对应的系列的id */
	int seriesId;
	/** 对应的系列的类型 */
	int seriesType;

	boolean isVideo;

	/** 传递进来的列表的位置 */
	private int position = -1;

	String seriesName;

	StatsTracker tracker;

	/**
	 * While this stays 0, onPause sends no statistics.
	 */
	int loadCount = 0;

	private static final int REQUEST_FIRST = 30;
	private static final int REQUEST_SECOND = 31;
	private static final int REQUEST_THIRD = 40;
	private static final int REQUEST_FOURTH = 41;

	RelativeLayout loadingLayout;

	ImageView emptyIcon;

	ImageView errorView;

	/**
	 * Inverse of typeToName: "news" gives 1, "opinion" 3 and "guide" 4. Any other string,
	 * including null, gives -1, and null never throws because the literal is the receiver of
	 * equals.
	 */
	public static int typeFromName(String name) {
		if ("news".equals(name)) {
			return 1;
		} else if ("opinion".equals(name)) {
			return 3;
		} else if ("guide".equals(name)) {
			return 4;
		}
		return -1;
	}

	/**
	 * For example, typeToName(4) returns "guide"; every other code, including -1, returns null.
	 */
	public static String typeToName(int type) {
		if (type == 1) {
			return "news";
		} else if (type == 3) {
			return "opinion";
		} else if (type == 4) {
			return "guide";
		}
		return null;
	}

	/**
	 * 初始化当前页面相关内容，包括控件和变量
	 * 
	 */
	private void initViews() {
		webView = (VideoEnabledWebView) findViewById(R.id.individual_detail_webview);
		errorView = (ImageView) findViewById(R.id.activity_empty_view);
		titleView = (TextView) findViewById(R.id.collection_text);
		// The title is always the fixed string resource, whatever title the caller had.
		titleView.setText(R.string.individual_watch_video);
		actionButton = (TextView) findViewById(R.id.individual_action_button);
		loadingLayout = (RelativeLayout) findViewById(R.id.activity_root_layout);
		emptyIcon = (ImageView) findViewById(R.id.activity_loading_icon);

		ImageUtils.startSpin(emptyIcon);
		// actionClickListener is assigned at construction, so it is set before onCreate calls
		// initViews even though it is declared further down.
		actionButton.setOnClickListener(actionClickListener);
		// The statistics tracker is obtained with the app's tracker key.
		tracker = StatsTracker.getInstance(this, AppConstants.TRACKER_KEY);
		backButton = (ImageView) findViewById(R.id.collection_back_button);
		backButton.setOnClickListener(new Lv3BackClickListener(this));
	}

	/** 按钮点击事件 */
	private View.OnClickListener actionClickListener = new Lv3ActionClickListener(
			this);

	Runnable retryRunnable = new Lv3RetryRunnable(this);

	private Runnable videoStatRunnable = new Lv3VideoStatRunnable(this);

	private Runnable articleStatRunnable = new Lv3ArticleStatRunnable(this);

	Handler handler = new Handler(new Lv3HandlerCallback(this));

	private Runnable loadRunnable = new Lv3LoadRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lv_3);

		initViews();

		// 获取上一级别传递过来的Intent
		Intent intent = getIntent();
		// 获取序列的Id
		seriesId = intent.getIntExtra("series_id", -1);
		// Stays -1 when the caller passes no position; only GameInfoCollection passes one.
		position = intent.getIntExtra("position", -1);
		// 获取序列的类型
		seriesType = intent.getIntExtra("series_type", -1);

		if (seriesId != -1 && seriesType != -1) {
			new Thread(loadRunnable).start();
		} else {
			loadingLayout.setVisibility(View.GONE);
			ImageUtils.stopSpin(emptyIcon);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		// Statistics are sent only after at least one load; in every case isVideo alone picks the
		// runnable, each on its own thread so onPause does not wait for it.
		if (loadCount > 0) {
			if (position == -1) {
				if (isVideo) {
					new Thread(videoStatRunnable).start();
				} else {
					new Thread(articleStatRunnable).start();
				}
			} else if (isVideo) {
				new Thread(videoStatRunnable).start();
			} else {
				new Thread(articleStatRunnable).start();
			}
		}
		// The statistics threads are started before the superclass pause runs.
		super.onPause();
	}

	/*
	 * 重写点击返回键
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {
		// Ends the screen and plays the reverse slide animation.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

}
