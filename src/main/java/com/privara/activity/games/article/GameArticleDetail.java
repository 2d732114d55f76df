/*
 * Shows one article as HTML in a web view. start passes the article id and kind as extras and
 * opens the screen for a result with request code 0. onCreate builds the loader through initViews
 * before reading the extras, and requests the article only when both extras are present. On
 * success the result is cast to String and loaded as page content.
 */
package com.privara.activity.games.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.module.game.article.ArticleDetailScheduler;

/**
 * Article detail display activity.(HTML format)
 * 
 */
public class GameArticleDetail extends DataLoadActivity{
	
	private ArticleDetailScheduler detailLoader;
	
	private VideoEnabledWebView webView;
	
	/**
	 * Start the activity with specified article series id.
	 */
	public static void start(Activity activity, int seriesId, int seriesType) {
		Intent intent = new Intent(activity, GameArticleDetail.class);
		intent.putExtra("series_id", seriesId);
		intent.putExtra("series_type", seriesType);
		activity.startActivityForResult(intent, 0);
	}
	
	/**
	 * build the initial state.
	 */
	private void initViews() {
		setTitle(R.string.game_detail_info);
		webView=(VideoEnabledWebView)findViewById(R.id.float_article_series_detail_content);
		initDetailLoader();        
	}
	
    /**
     * Create the article detail loader.
     */
    private void initDetailLoader() {
    	detailLoader = new ArticleDetailScheduler() {
			protected void showHtml(String html, boolean refresh) {
				webView.setVisibility(View.VISIBLE);
				// With a null base URL the HTML is loaded as standalone data, so relative links
				// and images in it have no base to resolve against.
				webView.loadDataWithBaseURL(null, html, "text/html","utf-8", null);
				hideLoading();
				showContent();
			}

			@Override
			protected void onFailed(int responseCode, String responseHint) {
				hideLoading();
				showNetworkError();
			}
			@Override
			protected void onSuccess(Object returnObject, boolean flag) {
				showHtml((String) returnObject, flag);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fg_common_video_webview);
        
        initViews();
		
		Intent intent = getIntent();
		int seriesId = intent.getIntExtra("series_id", -1);
		int seriesType = intent.getIntExtra("series_type", -1);
		
		// When either extra is missing or equals -1, no request is sent and no loading view is
		// shown.
		if (seriesId != -1 && seriesType != -1) {
			detailLoader.requestArticleByKind(seriesType, seriesId);
			showLoading();
			
		}
	}
	
}
