package com.privara.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privara.module.share.WeChatShareThread;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页面: WeChat opens it with the answer to a share request. The answer goes to the
 * WeChatShareThread waiting in current, which clears current itself; with nobody waiting it is
 * dropped. The screen has no layout and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static WeChatShareThread current = null;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (current != null) {
			current.onWxResponse(resp.errCode);
		}
	}
}
