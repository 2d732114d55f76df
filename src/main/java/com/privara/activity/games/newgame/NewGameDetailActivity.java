/*
 * Shows a new-game preview article as HTML in a video-capable WebView, with a share button.
 * onCreate wires the web view to videoLayout through VideoEnabledWebChromeClient. It then either
 * restores saved web view state or requests the article for agnId. The loading view stays up until
 * onPageFinished calls showContentView, and onFailed swaps it for the error view. The lifecycle
 * overrides keep the web view in step with the activity: they pause and resume it, save its state
 * for the restore branch, and stop loading on onStop.
 */
package com.privara.activity.games.newgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.view.VideoEnabledWebChromeClient;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.module.game.article.ArticleDetailScheduler;
import com.privara.module.share2.ShareMenu;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**********************************
 * 总介绍：新游预告的网页详情
 * ********************************/

public class NewGameDetailActivity extends DataLoadActivity {

	/**
	 * Set in onCreate before anything else touches it; every lifecycle override below dereferences
	 * it.
	 */
	private VideoEnabledWebView webView;
	private String htmlContent;
	private int agnId;

	/**
	 * 分享功能入口
	 */
	private ShareMenu loader = null;

	public static void start(Activity srcAty, int agnId) {
		if (srcAty != null) {
			Intent intent = new Intent(srcAty, NewGameDetailActivity.class);
			intent.putExtra("agnid", agnId);
			srcAty.startActivity(intent);
		}
	}

	@Override
	public void onRightItemClick(int id) {
		// Sharing needs a positive agnId from the intent. The menu is built once and reused.
		if (agnId > 0) {
			if (loader == null) {
				// agnId goes in as a decimal string, e.g. 1234 becomes "1234".
				loader = new ShareMenu(this, 1, agnId +"");
			}
			loader.show();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_newgame_detail);
		showSearchText("新游预告");
		setRightButtonIcon(R.drawable.ic_share);

		webView = (VideoEnabledWebView) findViewById(R.id.newgame_detail_webview);
		FrameLayout videoLayout = (FrameLayout) findViewById(R.id.newgame_detail_video_layout);

		// The web view is passed both in this list and as the last argument, with videoLayout as
		// the container the chrome client receives.
		List<View> videoViews = new ArrayList<View>();
		videoViews.add(webView);

		webView.setWebChromeClient(new VideoEnabledWebChromeClient(
				videoViews, videoLayout, null, webView));
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				showContentView();
			}
		});

		// Read before the saved-state branch, so sharing still works after a restore; a missing
		// extra gives 0, which disables sharing.
		agnId = getIntent().getIntExtra("agnid", 0);
		// On recreation the saved web view state replaces the network request, so no loading view
		// is shown and htmlContent stays null.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			showLoadingView();
			new ArticleDetailScheduler() {

				protected void onArticleLoaded(String data, boolean isCache) {
					htmlContent = data;
					// isCache is ignored, so cached and fresh data load the same way; the base URL
					// is null, and finishing the load triggers onPageFinished above.
					webView.loadDataWithBaseURL(null, htmlContent, "text/html",
							"utf-8", null);
				}

				@Override
				protected void onSuccess(Object data, boolean isCache) {
					onArticleLoaded((String) data, isCache);
				}

				@Override
				protected void onFailed(int err, String errorMsg) {
					// Failure hides the loading view and shows the error view; showContentView is
					// never reached on this path.
					hideLoadingView();
					showErrorView();
				}

			}.requestArticle(agnId);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// The public onPause is looked up on the runtime class and invoked; any exception is
			// printed and the activity carries on.
			Method m = webView.getClass().getMethod("onPause");
			m.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Method m = webView.getClass().getMethod("onResume");
			m.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate so a recreated activity reuses the loaded page
		// instead of requesting it again.
		webView.saveState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		webView.stopLoading();
	}
}
