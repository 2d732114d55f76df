/*
 * Shares a ShareInfo to WeChat on a worker thread, or in text-only mode copies the description to
 * the clipboard and opens WeChat. share stores the info, scene and mode, registers the WeChat API
 * and starts the thread; run builds a WXMediaMessage and sends it. After a send,
 * WXEntryActivity.current points at this object so that onWxResponse can deliver the result code
 * to the subclass's onWxSuccess or onWxFailed.
 */
package com.privara.module.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.utils.BitmapUtils;
import com.privara.libs.utils.CommonUtils;
import com.privara.model.ShareInfo;
import com.privara.module.user.UserCenter;
import com.privara.wxapi.WXEntryActivity;

/**
 * 微信分享线程
 */
public abstract class WeChatShareThread extends Thread {

	// 图片缩略图尺寸
	private final int thumbSize = 150 / 2;

	/**
	 * Created in share before start; the send in run depends on it.
	 */
	private IWXAPI api;
	private ShareInfo shareInfo;
	private boolean textOnly = false;
	private int scene;

	private final int msgComplete = 7;
	private final int msgFailed = 8;
	/**
	 * Built without a looper argument, so it binds to the looper of the thread that constructs
	 * this object; failures posted from run are handled there, not on the worker thread.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case msgComplete:
				onWxSuccess();
				break;
			case msgFailed:
				onWxFailed();
				break;
			}
			return false;
		}
	});
	
	/**
	 * Clears WXEntryActivity.current before dispatching, so one share answers at most once through
	 * it. Codes other than 0, -2 and -4 call neither callback. The callbacks run on whichever
	 * thread calls this method.
	 */
	public void onWxResponse(int errCode) {
		WXEntryActivity.current = null;
		switch (errCode) {
		// 成功
		case 0:
			onWxSuccess();
			break;
		// 用户取消
		case -2:
			onWxFailed();
			break;
		// 授权被拒绝
		case -4:
			onWxFailed();
			break;
		default:
			break;
		}
	}
	
	protected abstract void onWxSuccess();
	
	protected abstract void onWxFailed();

	/**
	 * In text-only mode the context is cast to Activity, so it must be one. A Thread can be
	 * started only once, so a second media share on the same instance throws
	 * IllegalThreadStateException.
	 */
	public void share(Context context, ShareInfo shareInfo, int scene, boolean textOnly) {
		this.shareInfo = shareInfo;
		this.scene = scene;
		this.textOnly = textOnly;
		if(textOnly){
			ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			Item contentItem = new Item(shareInfo.getDescription());
			ClipDescription contentDesc = new ClipDescription("示例分享", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN,"yxd/"+UserCenter.getCurrentUid()});
			ClipData clip = new ClipData(contentDesc, contentItem);
			clipboardManager.setPrimaryClip(clip);
			CommonUtils.gotoWeixin((Activity)context);
		}else{
			api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
			api.registerApp("YOUR_WX_APP_ID");
			start();
		}
	}

	@Override
	public void run() {
		WXMediaMessage wxMsg = new WXMediaMessage();
		wxMsg.title = shareInfo.getTitle();
		wxMsg.description = shareInfo.getDescription();

		if(textOnly){
			shareText(wxMsg);
		}else{
			shareMedia(wxMsg);
		}
	}

	private void shareText(WXMediaMessage wxMsg) {
		try {
			WXTextObject content = new WXTextObject();
			content.text = shareInfo.getDescription();
			wxMsg.mediaObject = content;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = wxMsg;
			req.scene = scene;
			boolean sent = api.sendReq(req);
			// Registers this object for the response, then clears it again if the API refused the
			// request.
			WXEntryActivity.current = this;
			if(!sent){
				WXEntryActivity.current = null;
				handler.sendEmptyMessage(msgFailed);
			}
		}
	}

	/**
	 * A target URL gives a webpage message with an optional thumbnail; an image URL alone gives an
	 * image message with its thumbnail; neither gives text. An exception in either of the first
	 * two replaces the content with that same text, and finally sends whatever message was built.
	 */
	private void shareMedia(WXMediaMessage wxMsg) {
		try {
			if (!TextUtils.isEmpty(shareInfo.getTargetUrl())) {
				WXWebpageObject content = new WXWebpageObject();
				content.webpageUrl = shareInfo.getTargetUrl();
				wxMsg.mediaObject = content;
				if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
					String thumbData = shareInfo.getImageUrl();
					// A failed download gives null, and the scaling below then throws, so the share
					// falls back to text.
					Bitmap thumb = BitmapUtils.GetNetBitmap(thumbData);
					// Scaled to 75 by 75. The source is recycled only when scaling returned a
					// different bitmap, since createScaledBitmap may return the same object when
					// no resize is needed.
					Bitmap thumbScale = Bitmap.createScaledBitmap(thumb,
							thumbSize, thumbSize, true);
					if (!thumb.equals(thumbScale)) {
						thumb.recycle();
					}
					// A scaled bitmap over 85000 bytes is scaled again to 37 by 37 (75 / 2 in
					// integer division) before conversion.
					wxMsg.thumbData = Util.bmpToByteArray(thumbScale.getByteCount()>85000?
							Bitmap.createScaledBitmap(thumbScale,thumbSize/2,thumbSize/2,true):thumbScale,
							true);
					DebugLogger.logDebug("SHARE BITMAP SIZE:"
							+ wxMsg.thumbData.length);
				}
			} else if (!TextUtils.isEmpty(shareInfo.getImageUrl())) {
				String imageUrl = shareInfo.getImageUrl();
				WXImageObject content = new WXImageObject();
				content.imageUrl = imageUrl;
				wxMsg.mediaObject = content;
				Bitmap thumb = BitmapUtils.GetNetBitmap(imageUrl);
				Bitmap thumbScale = Bitmap.createScaledBitmap(thumb, thumbSize,
						thumbSize, true);
				if (!thumb.equals(thumbScale)) {
					thumb.recycle();
				}
				// This thumbnail gets no byte-count check.
				wxMsg.thumbData = Util.bmpToByteArray(thumbScale, true);
			} else {
				WXTextObject content = new WXTextObject();
				content.text = shareInfo.getWeiboText() + shareInfo.getTargetUrl();
				wxMsg.mediaObject = content;
			}
		} catch (Exception e) {
			e.printStackTrace();
			WXTextObject content = new WXTextObject();
			// Same text as the no-URL branch, so any failure still sends a text message rather
			// than nothing.
			content.text = shareInfo.getWeiboText() + shareInfo.getTargetUrl();
			wxMsg.mediaObject = content;
		} finally {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = wxMsg;
			req.scene = scene;
			boolean sent = api.sendReq(req);
			WXEntryActivity.current = this;
			if(!sent){
				WXEntryActivity.current = null;
				handler.sendEmptyMessage(msgFailed);
			}
		}
	}

}
