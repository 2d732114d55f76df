/*
 * Plays one video in a VideoEnabledWebView, with its name, description and info text. onCreate
 * inflates the layout, runs initViews, then reads "video_id", "gid" and "position" from the
 * intent. If either id is missing it shows an error state; otherwise it runs loadRunnable on a new
 * thread. Load, play, pause and stop each live in their own Runnable that holds this activity.
 * onStop uses isPlaying to choose between starting a pause thread and a stop thread.
 */
package com.privara.tabpage.my.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.util.ImageUtils;
import com.privara.libs.model.ArticleItem;
import com.privara.libs.view.BlocksClickRelativeLayout;
import com.privara.libs.view.VideoChromeClient;
import com.privara.libs.view.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.List;

public class GameInfoVideo_Lv2 extends Activity {
	private static final int TYPE_DETAIL_A = 40, TYPE_DETAIL_B = 41;

	/**
	 * videoId starts at -1; gameId stays 0 until onCreate reads it, with -1 as the default.
	 */
	int gameId, videoId = -1;
	/**
	 * position comes from the intent and is -1 when the extra is absent.
	 */
	private int position = -1;
	private final int modeA = 1, modeB = 2;
	ArticleItem videoItem;
	/** 视频容器 */
	private RelativeLayout containerLayout;
	/** 视频所在容器 */
	private RelativeLayout headerLayout;
	TextView nameView, descView;
	private BlocksClickRelativeLayout clickLayout;
	private RelativeLayout bottomLayout;
	VideoEnabledWebView videoWebView;
	/** 视频信息 */
	private TextView infoView;
	TextView actionView;
	/** 返回按钮 */
	private ImageView backImage, editImage;
	/** 标题栏文本 */
	private TextView titleView;

	ImageView coverImage;
	/** 视频全屏展示 */
	private FrameLayout fullscreenLayout;
	/**
	 * onStop reads isPlaying to decide between the pause and stop runnables.
	 */
	boolean isPlaying;

	/***************** 回调初始化 **************************/

	Handler uiHandler = new Handler(new DetailUiCallback(this));

	private View.OnClickListener clickListener = new DetailClickListener(this);

	Runnable playRunnable = new PlayRunnable(this);
	private Runnable pauseRunnable = new PauseRunnable(this);
	private Runnable stopRunnable = new StopRunnable(this);

	private Runnable loadRunnable = new LoadRunnable(this);

	private void initViews() {
		containerLayout = (RelativeLayout) findViewById(R.id.video_layout);
		nameView = (TextView) findViewById(R.id.txt_user_name);
		descView = (TextView) findViewById(R.id.txt_video_desc);
		clickLayout = (BlocksClickRelativeLayout) findViewById(R.id.video_click_box);
		videoWebView = (VideoEnabledWebView) findViewById(R.id.video_view);
		infoView = (TextView) findViewById(R.id.subpage_video_title_txt_info);
		backImage = (ImageView) findViewById(R.id.subpage_video_title_backbtn);
		actionView = (TextView) findViewById(R.id.subpage_title_txt_second);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_common_root);
		coverImage = (ImageView) findViewById(R.id.common_img_cover);

		ImageUtils.setupImage(coverImage);

		actionView.setOnClickListener(clickListener);

		titleView = (TextView) findViewById(R.id.subpage_title_txt_main);
		titleView.setText(R.string.subpage_title_txt_main);
		editImage = (ImageView) findViewById(R.id.subpage_title_img_second);
		editImage.setOnClickListener(new EditImageListener(this));
		/** ***第三方视频框架属性*** */
		List visivilityControls = new ArrayList();
		visivilityControls.add(headerLayout);
		visivilityControls.add(videoWebView);
		visivilityControls.add(nameView);
		visivilityControls.add(descView);
		visivilityControls.add(infoView);

		videoWebView.setWebChromeClient(new VideoChromeClient(
				visivilityControls, fullscreenLayout, null, videoWebView));
		/** *第三方视频框架属性** */

		clickLayout.setOnClickListener(new BlocksClickListener(this));
	}

	/**
	 * Takes View visibility constants in this order: the video container, the bottom layout, the
	 * back button.
	 */
	final void setViewsVisibility(int v1, int v2, int v3) {
		containerLayout.setVisibility(v1);
		bottomLayout.setVisibility(v2);
		backImage.setVisibility(v3);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.keep_in, R.anim.trans_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_info_video2);

		// initViews runs before the intent is read because the error branch below uses
		// bottomLayout, coverImage and backImage, which it assigns.
		initViews();

		Intent intent = getIntent();
		videoId = intent.getIntExtra("video_id", -1);
		gameId = intent.getIntExtra("gid", -1);
		position = intent.getIntExtra("position", -1);
		// If either id is missing, the bottom layout is hidden, the cover is refreshed and the
		// back button is shown so the user can leave; no load thread starts.
		if (videoId == -1 || gameId == -1) {
			bottomLayout.setVisibility(View.GONE);
			ImageUtils.refreshImage(coverImage);
			backImage.setVisibility(View.VISIBLE);
		} else {
			Thread thread = new Thread(loadRunnable);
			thread.start();
		}
	}

	@Override
	protected void onStop() {
		// The result does not depend on position: both branches pause when isPlaying is true and
		// stop otherwise.
		if (position == -1)
			if (isPlaying) {
				// Pause and stop run on new threads, so onStop returns without waiting for them.
				Thread pauseThread = new Thread(pauseRunnable);
				pauseThread.start();
			} else {
				Thread stopThread = new Thread(stopRunnable);
				stopThread.start();
			}
		else if (isPlaying) {
			Thread pauseThread = new Thread(pauseRunnable);
			pauseThread.start();
		} else {
			Thread stopThread = new Thread(stopRunnable);
			stopThread.start();
		}
		// super.onStop runs only after the pause or stop thread has been started.
		super.onStop();
	}
}
