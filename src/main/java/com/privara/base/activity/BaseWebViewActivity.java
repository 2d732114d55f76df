/*
 * Shows a web page whose address comes from the "url" intent extra, framed by logo, home, back and
 * forward buttons and a container used for full-screen video. onCreate looks up the views, hands
 * the web view and the video container to a chrome client, and attaches the click listeners. It
 * then either downloads an ".apk" address and closes, or loads the address in the page.
 * updateNavigationButtons matches the back and forward buttons to the web view's history and needs
 * the views to be looked up first.
 */
package com.privara.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privara.R;
import com.privara.e.ConfigUtils;
import com.privara.e.DeviceState;
import com.privara.libs.view.VideoChromeClient;
import com.privara.libs.view.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.List;

public class BaseWebViewActivity extends Activity
{
	private final String appStoreUrl = "https://itunes.apple.com/cn/app/example-app/id000000000?mt=8";

	private RelativeLayout containerLayout;

	private ImageView logoView;

	private ImageButton homeButton;

	private ImageButton backButton;

	private ImageButton forwardButton;

	VideoEnabledWebView webView;
	
	WebViewClient webViewClient = new ActivityWebViewClient(this);

	private FrameLayout videoContainer;

	/**
	 * Each arrow gets its "up" image and a fresh listener when history allows that step, otherwise
	 * its "down" image with clicks off. Setting a listener makes a view clickable again, so the
	 * true branch undoes an earlier setClickable(false).
	 */
	final void updateNavigationButtons()
	{
		if (webView.canGoBack())
		{
			backButton.setImageResource(R.drawable.tab_unserbar_back_up);
			backButton.setOnClickListener(new BackClickListener(this));
			backButton.setBackgroundResource(R.drawable.transbackground);
		}
		else
		{
			backButton.setImageResource(R.drawable.tab_unserbar_back_down);
			backButton.setClickable(false);
		}

		if (webView.canGoForward())
		{
			forwardButton.setImageResource(R.drawable.tab_unserbar_next_up);
			forwardButton.setOnClickListener(new ForwardClickListener(this));
			forwardButton.setBackgroundResource(R.drawable.transbackground);
		}
		else
		{
			forwardButton.setImageResource(R.drawable.tab_unserbar_next_down);
			forwardButton.setClickable(false);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// This is called after super so it sets the closing animation of the finishing activity.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);

		containerLayout = (RelativeLayout) findViewById(R.id.container_layout);
		logoView = (ImageView) findViewById(R.id.logo);
		homeButton = (ImageButton) findViewById(R.id.home);
		backButton = (ImageButton) findViewById(R.id.back);
		forwardButton = (ImageButton) findViewById(R.id.forward);
		webView = (VideoEnabledWebView) findViewById(R.id.activity_webview);
		videoContainer = (FrameLayout) findViewById(R.id.videoContainer);

		// These views go to the chrome client together with the video container.
		List<View> interactiveViews = new ArrayList<View>();
		interactiveViews.add(containerLayout);
		interactiveViews.add(webView);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new VideoChromeClient(interactiveViews, videoContainer, null, 
				webView));

		logoView.setOnClickListener(new LogoClickListener(this));
		homeButton.setOnClickListener(new HomeClickListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
		forwardButton.setOnClickListener(new ForwardClickListener(this));

		// This runs before any page loads, while the new web view has no history, so both arrows
		// start disabled.
		updateNavigationButtons();

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// An ".apk" address is downloaded instead of shown, under a file name made from the
		// current time in milliseconds plus ".apk".
		if (url != null && url.endsWith(".apk"))
		{
			DeviceState.download(this, url, ConfigUtils.getDownloadPath(), "安装包开始下载", String.valueOf(System.currentTimeMillis()) + ".apk",
					String.valueOf(System.currentTimeMillis()) + ".apk");
			// Closing right after the download starts leaves no blank page on screen.
			finish();
		}
		else
		{
			// A missing extra reaches this branch as null and is passed on unchanged.
			webView.loadUrl(intent.getStringExtra("url"));
		}
	}
}
