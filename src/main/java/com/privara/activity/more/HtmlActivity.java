/*
 * Shows either a web page or a raw HTML string in a WebView that can play video. The static
 * starters put a title and either "url" or "html" together with "hasNoUrl" into the intent.
 * onCreate sets up the web view and loads the content, and finishes at once when html mode has no
 * html or the url ends with ".apk", which is sent to the download service instead. pageClient
 * switches the base activity's loading and error states and passes links that are not http, or
 * that end with ".apk", to CommonUtils.gotoViewAction. After each page load it calls JsBridge
 * through the name "yxdapp" to log the page body, and page script can also open phone
 * registration.
 */
package com.privara.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.R;
import com.privara.activity.accout.RegisterPhone;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.view.VideoEnabledWebChromeClient;
import com.privara.libs.view.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.List;

public class HtmlActivity extends DataLoadActivity {

	private VideoEnabledWebView webView;

	/**
	 * Stays null in html mode; kept so onConfigurationChanged can load the same address again.
	 */
	private String url = null;

	/**
	 * Methods exposed to page script as window.yxdapp, as registered in onCreate; only methods
	 * annotated with JavascriptInterface are reachable.
	 */
	private class JsBridge {

		@JavascriptInterface
		public void showSource(String htmlBody) {
			DebugLogger.logDebugTagged("html:\n", htmlBody);
		}

		@JavascriptInterface
		public void onNewUserRegist(String phone) {
			RegisterPhone.startRegister(HtmlActivity.this, phone);
		}
	}

	private final WebViewClient pageClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading();
			showContent();

			// The first script adds a click listener on the element with id "video" that logs the
			// page body. If that element is missing, the script fails, but the next separate
			// loadUrl still runs and logs the body at once.
			webView.loadUrl("javascript:(function(){var video = document.getElementById('video');"
					+ "video.addEventListener('click',function(){" + "window.yxdapp.showSource(document.body.innerHTML);},false);})()");
			webView.loadUrl("javascript:window.yxdapp.showSource(document.body.innerHTML);");

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoading();
			showContent();

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			hideLoading();
			showError();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Also catches schemes such as tel: or mailto:; "https" passes because it starts with
			// "http". Returning true keeps the web view from loading the link itself.
			if (url.endsWith(".apk") || !url.startsWith("http")) {
				CommonUtils.gotoViewAction(HtmlActivity.this, url);
				return true;
			}

			return false;
		}

	};

	public static void start(Activity act, String url) {
		Intent intent = new Intent(act, HtmlActivity.class);
		intent.putExtra("title", "网页");
		intent.putExtra("url", url);
		act.startActivity(intent);
	}

	public static void startWithHtml(Activity act, String html, String title) {
		Intent intent = new Intent(act, HtmlActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("html", html);
		// Selects the html branch in onCreate, which ignores any url.
		intent.putExtra("hasNoUrl", true);
		act.startActivity(intent);
	}

	/**
	 * Same as start, through startWithTitle with the default title.
	 */
	public static void startWithUrl(Activity act, String url) {
		String title = "网页";
		HtmlActivity.startWithTitle(act, url, title);
	}

	public static void startWithTitle(Activity context, String url, String title) {
		Intent intent = new Intent(context, HtmlActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}

	private void loadHtml(String html) {
		// With a null base URL, relative links in the string have no page to resolve against.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	protected void lockPortrait() {
		// Overrides the base portrait lock so this screen can rotate.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same path as the left title button.
		onLeftItemClick(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugLogger.logDebugTagged("HtmlActivity onConfigurationChanged", "orientation:" + newConfig.orientation);
		// Loads the stored url again after rotation.
		loadUrl(url);
	}

	@Override
	public void onLeftItemClick(int length) {
		super.onLeftItemClick(length);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_html);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		webView = (VideoEnabledWebView) this.findViewById(R.id.webview);

		FrameLayout videoFrame = (FrameLayout) findViewById(R.id.activity_web_videoframe);
		List<View> views = new ArrayList<View>();
		views.add(webView);

		webView.setSaveEnabled(false);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes of app cache.
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCacheDir);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setAllowFileAccess(true);

		// These two setters exist only from API 16 on.
		if (Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		// The name must match window.yxdapp in the scripts injected by pageClient.
		webView.addJavascriptInterface(new JsBridge(), "yxdapp");
		webView.setWebViewClient(pageClient);

		VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(views, videoFrame, null, webView);
		webView.setWebChromeClient(webChromeClient);

		Intent intent = this.getIntent();
		String title = intent.getStringExtra("title");

		// A missing or empty title falls back to the default.
		showSearchText(TextUtils.isEmpty(title) ? "网页" : title);

		boolean hasNoUrl = intent.getBooleanExtra("hasNoUrl", false);
		if (hasNoUrl) {
			String html = intent.getStringExtra("html");
			// An html launch without html has nothing to show, so the activity finishes.
			if (!TextUtils.isEmpty(html))
				loadHtml(html);
			else
				finish();
		} else {
			url = intent.getStringExtra("url");

			if (!TextUtils.isEmpty(url)) {
				DebugLogger.logDebug("HTML: " + url);
				if (url.endsWith(".apk")) {
					CommonUtils.startDownloadService(App.getInstance(), url, DeviceUtils.getCacheFilePath(), "安装包开始下载",
							System.currentTimeMillis() + ".apk", System.currentTimeMillis() + ".apk");
					// Nothing is shown for an .apk address; the download runs in the service and
					// the activity closes.
					finish();
				} else {
					loadUrl(url);
				}
			}
		}

		// setupWindow is called only when the activity is created in landscape.
		if (Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation) {
			setupWindow();
		}
	}

	@Override
	protected void onPause() {
		// Pauses the web view together with the activity and resumes it below in onResume.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
	}

}
