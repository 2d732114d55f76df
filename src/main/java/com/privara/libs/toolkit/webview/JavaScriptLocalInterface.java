/*
 * Bridge object given to a WebView so page scripts can call into the app. Each annotated method
 * forwards its arguments to the LocalInterface supplied at construction and returns that
 * delegate's result unchanged. Only methods carrying @JavascriptInterface are callable from script
 * on newer Android versions, so the wrapper repeats the annotation on every method.
 */
package com.privara.libs.toolkit.webview;

import android.webkit.JavascriptInterface;

public class JavaScriptLocalInterface {
	public interface LocalInterface {
		@JavascriptInterface
		public String getAppVersion();

		@JavascriptInterface
		public String getAppChannel();

		@JavascriptInterface
		public String getProductID();

		/**
		 * 跳转函数, 供 js 调用
		 */
		@JavascriptInterface
		public void jumpToApp(int linkType, String link);

		/**
		 * 设置分享内容
		 */
		@JavascriptInterface
		public void onSharaData(String title, String content, String linkUrl,
				String imageUrl);

		/**
		 * 由 WEB 来决定返回的方式
		 */
		@JavascriptInterface
		public void onPageBack();

		@JavascriptInterface
		public void transfer(String url);

		@JavascriptInterface
		public void redirectBack(String url);
	}

	private LocalInterface localInterface;

	/**
	 * Script calls arrive on a WebView thread that is not the UI thread, so the delegate's
	 * implementations must not touch views directly.
	 */
	public JavaScriptLocalInterface(LocalInterface localInterface) {
		this.localInterface = localInterface;
	}

	@JavascriptInterface
	public void onSharaData(String title, String content, String linkUrl,
			String imageUrl) {
		localInterface.onSharaData(title, content, linkUrl, imageUrl);
	}

	@JavascriptInterface
	public void onPageBack() {
		localInterface.onPageBack();
	}

	@JavascriptInterface
	public void jumpToApp(int linkType, String link) {
		localInterface.jumpToApp(linkType, link);
	}

	@JavascriptInterface
	public String getAppVersion() {
		return localInterface.getAppVersion();
	}

	/**
	 * 渠道
	 */
	@JavascriptInterface
	public String getAppChannel() {
		return localInterface.getAppChannel();
	}

	/**
	 * 商品编号
	 */
	@JavascriptInterface
	public String getProductID() {
		return localInterface.getProductID();
	}

	/**
	 * 需要登录的操作,登录后要做的东西
	 */
	@JavascriptInterface
	public void transfer(String url) {
		localInterface.transfer(url);
	}

	/**
	 * 前一成功跳转后的链接
	 */
	@JavascriptInterface
	public void redirectBack(String url) {
		localInterface.redirectBack(url);
	}
}
