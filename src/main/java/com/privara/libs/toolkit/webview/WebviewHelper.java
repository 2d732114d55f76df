/*
 * Configures a WebView and routes its navigation and script callbacks to abstract hooks that the
 * app implements. The constructor sets storage, cache and file-access options, registers a script
 * bridge named yxdpage, and installs a WebViewClient. That client intercepts http, weixin and
 * yxdapp links before falling back to an optional delegate. loadUrl appends the subclass's
 * parameters to URLs whose host needs them, and nextUrl holds a login-gated page until loadNextUrl
 * runs. A redirect-back URL recorded by the page makes goBack reload that page and clear history.
 */
package com.privara.libs.toolkit.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;
import java.util.Set;

/**
 * 辅助 WebView 类
 */

@SuppressLint("SetJavaScriptEnabled")
public abstract class WebviewHelper {
	private final static String TAG = "WebviewHelper";
	private Activity activity;
	private WebView webView;
	/**
	 * When false, http links are not opened externally; they go to the delegate client, or are
	 * loaded by the WebView itself.
	 */
	private boolean isHttpJumpOut = true;// 默认有处理http链接的能力
	/**
	 * Set by goBack before it loads the redirect page; onPageFinished resets it and clears history
	 * once, so the redirect page becomes the only history entry.
	 */
	private boolean isNeedClearHistory = false;

	/**
	 * 需要登陆后再跳转的url链接
	 */
	private String nextUrl;
	private WebViewClient delegateClient;
	/**
	 * 跳转到登录后需要返回的页面
	 */
	private String redirectBackUrl;
	/**
	 * 当前页面的链接, 只有需要拼接参数的页面才能取得用户会话
	 */
	private String pageUrl;

	/**
	 * 重新加载url
	 */
	public static final int LOGIN_RELOADURL = 2001;

	public WebviewHelper(WebView webView, Activity activity) {
		this(webView, activity, true);
	}

	public WebviewHelper(WebView webView, Activity activity,
			boolean isHttpJumpOut) {
		this.activity = activity;
		this.webView = webView;
		this.isHttpJumpOut = isHttpJumpOut;

		WebSettings webSettings = this.webView.getSettings();
		// 打开JS 打开缓存功能
		webView.setSaveEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// 设置缓存尺寸
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		// Pages are always fetched from the network rather than the cache, even though app cache
		// and DOM storage are enabled.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath());

		webSettings.setDefaultTextEncodingName("UTF-8");

		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);

		webSettings.setUserAgentString("yxd_android");
		// The two file-URL access setters exist only from API 16.
		if (Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}

		this.webView.setWebChromeClient(new WebChromeClient());

		setJsObj(this.webView);
		setWebViewClient(this.webView);
	}

	/**
	 * wrap params
	 */
	private Map<String, String> wrapParams;

	/**
	 * @return 需要拼接到链接上的参数
	 */
	protected abstract Map<String, String> getWrapParams();

	/**
	 * 渠道号
	 * 
	 * @return channel
	 */
	public abstract String getChannel();

	/**
	 * 用户会话
	 */
	public abstract String getUserSession();

	/**
	 * 当前安装应用版本号
	 * 
	 * @return versionName
	 */
	public abstract String getVersion();

	/**
	 * 判断登陆操作
	 * 
	 * @param nextUrl
	 *            goto login before 登陆后将要执行的动作
	 */
	public abstract boolean gotoLogin(String nextUrl);

	/**
	 * 页面返回
	 */
	public abstract void pageBack();

	/**
	 * 当点击分享 的时候处理
	 */
	public abstract void onAppSharaData(String title, String content,
			String linkUrl, String imgLink);

	/**
	 * 当前域名是否需要拼接参数
	 * 
	 * @param host
	 *            当前链接的 host
	 */
	protected abstract boolean isHostNeedWrap(String host);

	/**
	 * 当前是否是测试环境
	 */
	protected abstract boolean isTest();

	/**
	 * 处理跳转
	 */
	protected abstract void onJump(Activity activity, int linkType,
			String link);

	private void handleSpecialUri(Uri uri) {
		String linkType = uri.getQueryParameter("linkType");
		// handleSpecialUri runs only after handYxdAppUrl has already parsed this same linkType, so
		// the parse here sees a number.
		int typeInt = Integer.parseInt(linkType);
		switch (typeInt) {
		case LOGIN_RELOADURL:
			nextUrl = uri.getQueryParameter("linkid");
			// 添加其它的参数到nextUrl,请确保添加参数时nextUrl已经获得正确的值
			Set<String> paramNames = uri.getQueryParameterNames();
			if (paramNames.size() > 0) {
				StringBuilder otherParams = new StringBuilder();
				for (String paramName : paramNames) {
					if (!"linkType".equals(paramName)
							&& !"linkid".equals(paramName)) {
						String paramValue = uri.getQueryParameter(paramName);
						otherParams.append(paramName).append("=")
								.append(paramValue).append("&");
					}
				}
				if (otherParams.length() > 0) {
					// Drops the trailing & left by the loop.
					otherParams.deleteCharAt(otherParams.length() - 1);
				}
				if (otherParams.length() > 0 && nextUrl != null) {
					if (nextUrl.contains("?")) {
						if (nextUrl.endsWith("?")) {
							nextUrl += otherParams.toString();
						} else {
							nextUrl += "&" + otherParams.toString();
						}
					} else {
						nextUrl += "?" + otherParams.toString();
					}
				}
			}
			break;
		default:
			// Any other link type discards a pending nextUrl.
			nextUrl = null;
			break;
		}
	}

	private void setJsObj(WebView webView) {
		JavaScriptLocalInterface.LocalInterface localInterface = new JavaScriptLocalInterface.LocalInterface() {
			/**
			 * 得到软件版本号
			 */
			@Override
			public String getAppVersion() {
				return WebviewHelper.this.getVersion();
			}

			/**
			 * 渠道
			 */
			@Override
			public String getAppChannel() {

				return WebviewHelper.this.getChannel();
			}

			/**
			 * 商品编号: 即用户会话, 只给需要拼接参数的页面
			 */
			@Override
			public String getProductID() {
				// Returns the user session only for the page currently loading, and only when its
				// host needs wrapping or test mode is on. Otherwise it returns an empty string,
				// which is also the result before the first onPageStarted sets pageUrl.
				return pageUrl != null && isNeedWrapSession(Uri.parse(pageUrl)) ? WebviewHelper.this.getUserSession() : "";
			}

			/**
			 * 跳转
			 */
			@Override
			public void jumpToApp(int linkType, String link) {
				WebviewHelper.this.onJump(activity, linkType, link);
			}

			/**
			 * 在此处理返回事件
			 */
			@Override
			@JavascriptInterface
			public void onPageBack() {
				WebviewHelper.this.pageBack();
			}

			/**
			 * 当点击分享 的时候处理
			 */
			@Override
			@JavascriptInterface
			public void onSharaData(String title, String content,
					String linkUrl, String imgLink) {
				WebviewHelper.this.onAppSharaData(title, content, linkUrl,
						imgLink);
			}

			/**
			 * 需要登录的操作,登录后要做的东西
			 */
			@Override
			public void transfer(String url) {
				// The URL is kept only when gotoLogin returns true; loadNextUrl later loads it
				// with parameters and clears it.
				if (WebviewHelper.this.gotoLogin(url)) {
					nextUrl = url;
				}
			}

			/**
			 * 保存前一成功跳转的链接
			 */
			@Override
			public void redirectBack(String url) {
				saveLog("redirectBack", url);
				Log.d("redirectBack", url);
				// The next goBack loads this URL instead of stepping back; a later http link
				// clears it again.
				redirectBackUrl = url;

			}
		};
		JavaScriptLocalInterface javaScriptLocalInterface = new JavaScriptLocalInterface(
				localInterface);
		webView.addJavascriptInterface(javaScriptLocalInterface, "yxdpage");
	}

	private void setWebViewClient(WebView webView) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (delegateClient != null) {
					delegateClient.onPageFinished(view, url);
				}

				if (isNeedClearHistory) {
					isNeedClearHistory = false;
					webView.clearHistory();
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded before the delegate runs, so getProductID judges the session against
				// the page now loading.
				pageUrl = url;
				if (delegateClient != null) {
					delegateClient.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isDone = false;
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme().toLowerCase();
				Log.d("OverrideUrl", url);

				// Matching is on the lowercased scheme. https and any other scheme reach the
				// default branch and are left to the delegate.
				switch (scheme.toLowerCase()) {

				case "http": {
					redirectBackUrl = null;
					if (isHttpJumpOut) {
						isDone = handHttpUrl(url, activity);
					}
					break;
				}

				case "weixin": {
					isDone = handHttpUrl(url, activity);
					break;
				}

				case "yxdapp": {
					saveLog("YXDURL", url);
					isDone = handYxdAppUrl(uri, activity);
					// onJump has already run at this point, so nextUrl is set only after a
					// successful jump.
					if (isDone) {
						// 处理特殊的请求
						handleSpecialUri(uri);
					}
					break;
				}
				default: {
					break;
				}
				}

				// Returning true stops the WebView from loading the URL. When nothing here handled
				// it, the delegate decides; without a delegate, false lets the WebView load it
				// normally.
				if (!isDone && delegateClient != null) {
					return delegateClient.shouldOverrideUrlLoading(view, url);

				} else {
					return isDone;
				}
			}
		});
	}

	protected Activity getActivity() {
		return activity;
	}

	public boolean goBack() {
		boolean isConsumed = true;
		// A recorded redirect-back URL takes priority over WebView history and is loaded with the
		// usual parameters.
		if (redirectBackUrl != null) {
			isNeedClearHistory = true;
			loadUrl(redirectBackUrl);
			redirectBackUrl = null;
		} else {
			redirectBackUrl = null;
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// False reports that the back action was not used, leaving it to the caller.
				isConsumed = false;
			}
		}

		return isConsumed;
	}

	/**
	 * 当前链接是否需要拼接参数
	 */
	public boolean isNeedWrapSession(Uri uri) {

		// Test mode wraps every URL. Otherwise a URL with no host is never wrapped, and the
		// subclass judges the lowercased host.
		boolean isNeedWrap = isTest();
		if (!isNeedWrap) {
			String host = uri.getHost();
			isNeedWrap = host == null ? false : isHostNeedWrap(uri.getHost()
					.toLowerCase());
		}

		return isNeedWrap;
	}

	/**
	 * 当 startPage 是 http url的时候处理的结果。return isDone
	 */
	public boolean handHttpUrl(String url, Activity activity) {
		boolean isDone = false;
		if (!TextUtils.isEmpty(url)) {
			Uri uriUrl = Uri.parse(url);
			// 此处采用跳出打开第三方应用
			Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
			try {
				// When no app can open the URL, the exception is logged and false is returned, so
				// the link falls through to the delegate.
				activity.startActivity(intent);
				isDone = true;
			} catch (ActivityNotFoundException e) {
				saveLog("WebviewErr:", e.getMessage());
			}
		}
		return isDone;
	}

	/**
	 * 当 startPage 是 yxdapp 类型的时候处理的结果
	 * 
	 * @return isDone
	 */
	public boolean handYxdAppUrl(Uri uri, Activity activity) {
		boolean isDone = false;
		String host = uri.getHost();
		// 处理跳转请求
		if ("pagejump".equals(host)) {
			// 跳转请求
			String linkType = uri.getQueryParameter("linkType");
			String linkId = uri.getQueryParameter("linkid");
			try {
				onJump(activity, Integer.parseInt(linkType), linkId);
				isDone = true;
			} catch (NumberFormatException e) {
				saveLog("WebviewErr:", e.getMessage());
			}
		}
		return isDone;
	}

	/**
	 * Does nothing here; subclasses may override it to record messages.
	 */
	protected void saveLog(String tag, String message) {
	}

	public void loadUrl(String url) {
		loadUrl(url, true);
	}

	public void loadUrl(String url, boolean isNeedMyParams) {
		String wrapUrl = url;
		if (isNeedMyParams) {
			// Asked for again on every wrapped load and kept in the field, so the latest values
			// from getWrapParams are always used.
			wrapParams = getWrapParams();
			// 加入拼接参数
			if (wrapParams != null && wrapParams.size() > 0) {
				Uri uri = Uri.parse(wrapUrl);
				try {
					if (isNeedWrapSession(uri)) { // 当前链接需要拼上参数
						Set<String> keys = wrapParams.keySet();
						StringBuilder parmas = new StringBuilder();
						for (String key : keys) {
							String value = wrapParams.get(key);
							if (TextUtils.isEmpty(uri.getQueryParameter(key))) {
								parmas.append(key).append("=").append(value)
										.append("&");
							}
						}
						if (parmas.length() > 0) {
							parmas.deleteCharAt(parmas.length() - 1);
						}

						if (uri.getQueryParameterNames().size() > 0) {
							wrapUrl = String.format("%s&%s", uri.toString(),
									parmas.toString());
						} else {
							// A URL ending in a bare ? has no parameter names, so the pairs are
							// appended right after it.
							if (uri.toString().endsWith("?")) {
								wrapUrl = uri.toString() + parmas.toString();
							} else {
								wrapUrl = String.format("%s?%s", uri.toString(),
										parmas.toString());
							}
						}
					}
				} catch (Exception e) {
					saveLog("WebviewErr:", e.getMessage());

				}
			}
		}

		saveLog("LOADURL", wrapUrl);
		Log.e(TAG, "loadUrl:===========url= " + wrapUrl);
		webView.loadUrl(wrapUrl);
	}

	/**
	 * load the content instead of url
	 * 
	 * @param content
	 *            the html
	 */
	public void loadContent(String content) {
		// With a null base URL, the HTML has no page origin, so relative links inside it have
		// nothing to resolve against.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	public void setDelegateClient(WebViewClient delegateClient) {
		this.delegateClient = delegateClient;
	}
	public void loadNextUrl() {
		// nextUrl is cleared whether or not it was set, so each pending URL is loaded at most
		// once.
		if (nextUrl != null) {
			loadUrl(nextUrl);
		}
		nextUrl = null;
	}
	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}
}
