/*
 * Shows either a web page from a URL or an HTML string from the Intent in a video-capable WebView,
 * with a title bar, a loading indicator and an error layout. The static start helpers put "title",
 * "url" and optionally "noTitle" into the Intent. onCreate reads these extras, wires an
 * AppWebviewHelper (with the inner WebViewClient as its delegate) and a
 * VideoEnabledWebChromeClient, then loads the content. A URL ending in ".apk" is handed to a
 * download service and the screen closes instead. Back presses step through the helper's history
 * before closing the screen.
 */
package com.privara.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.R;
import com.privara.base.activity.DataLoadTransActivity;
import com.privara.libs.toolkit.webview.WebviewHelper;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.view.VideoEnabledWebChromeClient;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.tools.AppWebviewHelper;

import java.util.ArrayList;
import java.util.List;

public class HtmlActivity2 extends DataLoadTransActivity {

	private VideoEnabledWebView webView;
	/**
	 * This is the URL that onCreate loaded. onConfigurationChanged reloads it. It stays null when
	 * the content came from the "html" extra.
	 */
	private String currentUrl = null;
	private WebviewHelper webHelper;

	/**
	 * A null or empty url starts nothing. The title is a fixed default string.
	 */
	public static void start(Activity mActivity, String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(mActivity, HtmlActivity2.class);
			intent.putExtra("title", "\u7F51\u9875");
			intent.putExtra("url", url);
			mActivity.startActivity(intent);
		}
	}

	public static void startWithTitle(Activity mActivity, String url,
			String title) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(mActivity, HtmlActivity2.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * When noTitle is true, onCreate removes the content padding and calls showTitleBar.
	 */
	public static void startWithTitleFlag(Activity mActivity, String url,
			boolean noTitle) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(mActivity, HtmlActivity2.class);
			intent.putExtra("title", "\u7F51\u9875");
			intent.putExtra("url", url);
			intent.putExtra("noTitle", noTitle);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * The base URL and history URL are both null, so relative links inside the string have no base
	 * to resolve against.
	 */
	private void loadHtmlData(String html) {
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/**
	 * Clears the process-wide CookieManager, so cookies set by any WebView in the app are removed,
	 * not only this one's.
	 */
	public static void clearCookies() {
		CookieManager.getInstance().removeAllCookie();
	}

	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This flag is set before super.onCreate and setContentView, so the window already carries
		// it when the views attach.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.at_html);

		Intent intent = getIntent();
		if (intent.getBooleanExtra("noTitle", false)) {
			View ll_content = findViewById(R.id.ll_content);
			ll_content.setPadding(0, 0, 0, 0);
			showTitleBar();
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		webView = (VideoEnabledWebView) findViewById(R.id.webview);
		// The helper does the loading and history work. The delegate client is a field initialised
		// at construction, so it is non-null here and receives the helper's page events.
		webHelper = new AppWebviewHelper(webView, this, false);
		webHelper.setDelegateClient(webViewClient);

		FrameLayout nonVideoLayout = (FrameLayout) findViewById(R.id.activity_web_videoframe);

		// The web view is the only entry in the list passed to the chrome client as the non-video
		// views.
		List<View> nonVideoLayouts = new ArrayList<View>();
		nonVideoLayouts.add(webView);
		clearCookies();

		VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(
				nonVideoLayouts, nonVideoLayout, null, webView);

		webView.setWebChromeClient(webChromeClient);

		String title = intent.getStringExtra("title");
		showSearchText(TextUtils.isEmpty(title) ? "\u7F51\u9875" : title);

		// None of the start helpers set "hasNoUrl" or "html", so callers must build that Intent
		// themselves. If "html" is missing or empty, the screen finishes immediately.
		boolean hasNoUrl = intent.getBooleanExtra("hasNoUrl", false);
		if (hasNoUrl) {
			String html = intent.getStringExtra("html");
			if (!TextUtils.isEmpty(html))
				loadHtmlData(html);
			else
				this.finish();
		} else {
			currentUrl = intent.getStringExtra("url");
			if (!TextUtils.isEmpty(currentUrl)) {
				// Links to APK files are downloaded into the cache path under a timestamp file
				// name instead of being rendered. For example, a time of 1000 gives "1000.apk".
				// The screen then closes.
				if (currentUrl.endsWith(".apk")) {
					CommonUtils.startDownloadService(
							App.getInstance(),
							currentUrl,
							DeviceUtils.getCacheFilePath(),
							"\u5b89\u88c5\u5305\u5f00\u59cb\u4e0b\u8f7d",
							System.currentTimeMillis() + ".apk",
							System.currentTimeMillis() + ".apk");
					finish();
				} else {
					webHelper.loadUrl(currentUrl);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Resumes and pauses the WebView together with the activity, so page activity such as
		// media is paused while the screen is hidden.
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1022: returning from the login screen, continue with the pending url
		if (requestCode == 1022
				&& resultCode == Activity.RESULT_OK) {
			webHelper.loadNextUrl();
		}
	}

	@Override
	protected void lockPortrait() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onBackPressed() {
		onLeftItemClick(0);
	}

	@Override
	public void onLeftItemClick(int paramInt) {
		// goBack returns false when the WebView has no history left. Only then does the default
		// left-item action run. onBackPressed routes here, so the hardware back key and the
		// title-bar back button behave the same way.
		if (!this.webHelper.goBack()) {
			super.onLeftItemClick(paramInt);
		}
	}

	/**
	 * Drives the activity's views from page events: start shows loading and hides the error view,
	 * finish hides both, and an error hides loading and shows the error view.
	 */
	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			hideLoading();
			hideErrorLayout();
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns the default, so the WebView handles every navigation itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoading();
			hideErrorLayout();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			hideLoading();
			showErrorLayout();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugLogger.logDebugTagged("HtmlActivity onConfigurationChanged",
				"orientation:" + newConfig.orientation);
		// Reloads only the URL opened in onCreate, not whatever page the user has navigated to
		// since.
		webHelper.loadUrl(currentUrl);
	}

}
