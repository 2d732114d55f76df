package com.privara.libs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView that works with VideoEnabledWebChromeClient: when such a client is set, JavaScript is
 * enabled and the page can report the end of an HTML5 video through
 * _VideoEnabledWebView.notifyVideoEnd(), which leaves the full-screen video.
 */
public class VideoEnabledWebView extends WebView {

	public class JavascriptInterfaceBridge {
		/**
		 * Called from the page's JavaScript thread; the custom view is hidden on the main thread.
		 */
		@JavascriptInterface
		public void notifyVideoEnd() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (videoEnabledWebChromeClient != null) {
						videoEnabledWebChromeClient.onHideCustomView();
					}
				}
			});
		}
	}

	private VideoEnabledWebChromeClient videoEnabledWebChromeClient;
	private boolean addedJavascriptInterface = false;
	private OnSizeChangeListener onSizeChangeListener;

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (client instanceof VideoEnabledWebChromeClient) {
			getSettings().setJavaScriptEnabled(true);
			this.videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
			addJavascriptInterface();
		}
		super.setWebChromeClient(client);
	}

	private void addJavascriptInterface() {
		if (!addedJavascriptInterface) {
			addJavascriptInterface(new JavascriptInterfaceBridge(), "_VideoEnabledWebView");
			addedJavascriptInterface = true;
		}
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		this.onSizeChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (onSizeChangeListener != null) {
			onSizeChangeListener.onSizeChanged(w, h, ow, oh);
		}
	}

	public interface OnSizeChangeListener {
		void onSizeChanged(int w, int h, int ow, int oh);
	}
}
