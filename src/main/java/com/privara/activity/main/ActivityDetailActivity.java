/*
 * Shows the detail page of one activity item, identified by the "atid" extra that start() puts
 * into the intent along with a title. onCreate builds the title bar, finds the views and gives the
 * web view a video-capable chrome client and a page client. It then runs loadTask on a new
 * background thread, and results come back through handler, whose callback holds this activity.
 * setViewVisibility switches between the content, web view, error and loading layers. onPause and
 * onResume pair the analytics page events and call the web view's own pause and resume by
 * reflection.
 */
package com.privara.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.AppBaseActivity;
import com.privara.R;
import com.privara.common.widget.TitleBar;
import com.privara.libs.bean.ActivityInfo;
import com.privara.libs.util.ImageOptionsFactory;
import com.privara.libs.util.StatisticsUtils;
import com.privara.libs.view.VideoChromeClient;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 */
public class ActivityDetailActivity extends AppBaseActivity {
	RelativeLayout emptyLayout;
	ImageView coverImage;
	TextView titleText;
	TextView timeText;
	TextView authorText;
	VideoEnabledWebView contentWebView;

	ActivityInfo detail;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = ImageOptionsFactory.createOptions(R.drawable.placeholder_loading);

	private ImageView loadingImage;// 正在加载
	private RelativeLayout errorLayout;// 错误提示层
	private TitleBar titleBar;// 标题栏
	private final int stateOne = 1;
	private final int stateTwo = 2;
	ImageView shareButton;

	/**
	 * Built when the activity is constructed, so it binds to that thread's looper, normally the
	 * main thread; messages posted from loadTask's background thread are handled there by
	 * ActivityDetailHandlerCallback.
	 */
	Handler handler = new Handler(new ActivityDetailHandlerCallback(this));
	/** 设置View可见性 */
	final void setViewVisibility(int contextLayout, int webView, int error,
			int loading) {
		// Arguments are View visibility constants, applied in order to the empty layout, web view,
		// error layer and loading image; all four fields are only set in onCreate, so this must
		// not run before that.
		emptyLayout.setVisibility(contextLayout);
		contentWebView.setVisibility(webView);
		errorLayout.setVisibility(error);
		loadingImage.setVisibility(loading);
	}

	/**
	 * 
	 * activity
	 * atid 活动id
	 * enterAnim
	 * exitAnim
	 */
	public static void start(Activity activity, int atid, String title,
			int enterAnim, int exitAnim) {
		if (activity != null) {
			Intent intent = new Intent(activity, ActivityDetailActivity.class);
			intent.putExtra("atid", atid);
			intent.putExtra("title", title);
			activity.startActivity(intent);
			// Passing -1 for either animation skips the override and keeps the default transition.
			if (enterAnim != -1 && exitAnim != -1) {
				activity.overridePendingTransition(enterAnim, exitAnim);
			}
		}
	}

	/**
	 * Created with the activity and started exactly once, on its own thread, at the end of
	 * onCreate.
	 */
	Runnable loadTask = new ActivityDetailLoadRunnable(this);

	@Override
	public String getPageName() {
		return "活动详情";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide applies to the transition away from this
		// finishing activity.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layout = LayoutInflater.from(this).inflate(R.layout.news_detail,
				null);

		setContentView(layout);
		titleBar = new TitleBar(layout);
		titleBar.setTitle("活动详情");
		titleBar.setLeftImage(R.drawable.selector_back);
		titleBar.setRightText(2131099896);
		titleBar.setLeftClickListener(new ActivityDetailBackListener(this));
		Intent intent = getIntent();
		// A missing "atid" extra gives id 0.
		detail = new ActivityInfo(1,
				intent.getIntExtra("atid", 0));
		detail.setTitle(intent.getStringExtra("title"));

		// 统计
		StatisticsUtils.onEvent(this, "activityClickEvent", "活动+ID",
				String.valueOf(detail.getId()) + "：" + detail.getTitle());

		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
		coverImage = (ImageView) findViewById(R.id.coverImage);
		titleText = (TextView) findViewById(2131296280);
		timeText = (TextView) findViewById(R.id.timeText);
		authorText = (TextView) findViewById(R.id.authorText);
		contentWebView = (VideoEnabledWebView) findViewById(R.id.contentWebView);
		loadingImage = (ImageView) this.findViewById(R.id.loadingIV);

		FrameLayout videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
		// 出错时显示
		errorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
		shareButton = (ImageView) findViewById(R.id.shareButton);
		ImageUtils.startLoading(shareButton);
		List<View> sitesExcludedFromFullscreen = new ArrayList<View>();
		sitesExcludedFromFullscreen.add(emptyLayout);

		contentWebView.setWebChromeClient(new VideoChromeClient(
				sitesExcludedFromFullscreen, videoLayout, null, contentWebView));
		contentWebView.setWebViewClient(new ActivityDetailWebViewClient(this));
		// Started last, after every view field and both web clients are set, because the runnable
		// and the handler callback work on this activity's fields.
		Thread t = new Thread(loadTask);

		t.start();

	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("活动详情");
		MobclickAgent.onPause(this);

		try {
			// Any failure, such as the method not existing on this web view class, is caught and
			// logged so the lifecycle call still completes.
			contentWebView.getClass()
					.getMethod("onPause")
					.invoke(contentWebView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("活动详情");
		MobclickAgent.onResume(this);

		try {
			contentWebView.getClass()
					.getMethod("onResume")
					.invoke(contentWebView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
