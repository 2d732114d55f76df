/*
 * Sends a ShareInfo through the Tencent SDK with cflag set, reporting the outcome to subclass
 * callbacks. share creates the Tencent instance, then posts the send to a handler on the main
 * looper. The SDK listener maps completion to onShareComplete, and cancel or error to
 * onShareFailed.
 */
package com.privara.module.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.privara.model.ShareInfo;

/**
 * QQ空间分享工具
 */
public abstract class QzoneShareHelper {

	public static final String qqAppId = "YOUR_QQ_APP_ID";
	private static Handler mainHandler;

	private Tencent tencent;

	/**
	 * One main-looper handler shared by every instance, created on first use; the second null
	 * check stops a waiting thread from creating another.
	 */
	private static Handler getMainHandler() {
		if (mainHandler == null) {
			synchronized (qqAppId) {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return mainHandler;
	}

	protected abstract void onShareComplete();

	protected abstract void onShareFailed();

	/**
	 * Uses the same keys as the QQ bundle, with summary taken from the description; cflag is the
	 * only extra entry.
	 */
	private Bundle buildBundle(final ShareInfo shareInfo) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("targetUrl", shareInfo.getTargetUrl());
		params.putString("title", shareInfo.getTitle());
		params.putString("summary", shareInfo.getDescription());
		params.putString("imageUrl", shareInfo.getImageUrl());
		// 分享时自动打开QQ空间
		params.putInt("cflag", 1);
		return params;
	}

	private void shareToQzone(Activity activity, final Bundle params) {
		tencent.shareToQQ(activity, params, new IUiListener() {

			@Override
			public void onCancel() {
				onShareFailed();
			}

			@Override
			public void onComplete(Object result) {
				onShareComplete();
			}

			@Override
			public void onError(UiError error) {
				onShareFailed();
			}

		});
	}

	public void share(final Activity activity, final ShareInfo shareInfo, final boolean useClipboard) {
		// The instance is created before posting so the runnable finds tencent set.
		tencent = Tencent.createInstance(qqAppId, activity);
		getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				shareToQzone(activity, buildBundle(shareInfo));
			}
		});
	}

}
