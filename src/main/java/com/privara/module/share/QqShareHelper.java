/*
 * Shares a ShareInfo to QQ through the Tencent SDK, or copies its description to the clipboard and
 * opens QQ. A subclass supplies onShareComplete and onShareFailed. share creates the Tencent
 * instance and then posts the chosen path to a main-looper handler, so the clipboard write or SDK
 * call runs on the main thread whichever thread called share.
 */
package com.privara.module.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.privara.libs.utils.CommonUtils;
import com.privara.model.ShareInfo;
import com.privara.module.user.UserCenter;

/**
 * QQ分享工具
 */
public abstract class QqShareHelper {

	public static final String qqAppId = "YOUR_QQ_APP_ID";
	private static Object lock = new Object();
	private static Handler mainHandler;

	/**
	 * Replaced on every share call and read later by shareToQq from the posted runnable, so share
	 * must run before any send.
	 */
	private Tencent tencent;

	/**
	 * Lazily creates one main-looper handler shared by all instances; the null check is repeated
	 * inside the lock so a thread that waited there does not create a second one.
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
	 * The summary comes from the description, and req_type is sent as 1 for every share.
	 */
	private Bundle buildBundle(final ShareInfo shareInfo) {
		Bundle param = new Bundle();
		param.putInt("req_type", 1);
		// 这条分享消息被好友点击后的跳转URL。
		param.putString("targetUrl", shareInfo.getTargetUrl());
		// 分享的标题。
		param.putString("title", shareInfo.getTitle());
		// 分享的消息摘要
		param.putString("summary", shareInfo.getDescription());
		// 分享图片的URL
		param.putString("imageUrl", shareInfo.getImageUrl());
		return param;
	}


	/**
	 * Cancel and error both go to onShareFailed, so a subclass cannot tell them apart; the result
	 * object and error details are ignored.
	 */
	private void shareToQq(final Activity activity, final Bundle params) {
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
		tencent = Tencent.createInstance(qqAppId, activity);
		getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				// The clipboard path never calls shareToQq, so neither callback fires for it.
				if(useClipboard){
					ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					Item contentItem = new Item(shareInfo.getDescription());
					// The clip is typed as plain text plus a second type built from "yxd/" and the
					// current uid.
					ClipDescription contentDesc = new ClipDescription("示例分享", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN,"yxd/"+UserCenter.getCurrentUid()});
					ClipData clip = new ClipData(contentDesc, contentItem);
					clipboardManager.setPrimaryClip(clip);
					CommonUtils.gotoQQ(activity);
				}else{
					shareToQq(activity, buildBundle(shareInfo));
				}
			}
		});
	}

}
