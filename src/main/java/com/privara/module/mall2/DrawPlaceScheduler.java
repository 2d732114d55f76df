/*
 * Places a draw order for a product code on behalf of the current user and yields the reply's
 * "result" field as a String. The isResultJson override returning false is paired with parse,
 * which reads the result through parseResultString. Failures go to onPlaceFailed with the text
 * after "|||", or "下单失败" when none can be extracted.
 */
package com.privara.module.mall2;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.module.user.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DrawPlaceScheduler extends NetworkSingleScheduler {

	/**
	 * Same rule as in DrawPayScheduler: "code|||text" gives "text", and an absent separator or one
	 * at index 0 gives the default.
	 */
	private String extractErrorMessage(String msg) {
		String serverMessage = null;
		
		if(!TextUtils.isEmpty(msg) && msg.contains("|||")) {
			int position = msg.indexOf("|||");
			if(position > 0)
				serverMessage = msg.substring(position + 3);
		}
		
		return TextUtils.isEmpty(serverMessage) ? "下单失败" : serverMessage;
	}
	
	protected abstract void onPlaceFailed(int error, String errmsg);
	
	public void placeDraw(String productCode) {
		HRequest req = HRequest
				.create("module_mall/draw/place")
				.setHost(AppConstants.getMallHost())
				.addParam("productCode", productCode)
				.addParam("uid", UserCenter.getCurrentUid());
		sendRequest(req);
	}
	
	@Override
	protected boolean isResultJson() {
		// Returning false goes together with parse reading result as a plain string rather than as
		// a JSON object.
		return false;
	}
	
	@Override
	protected void onFailed(int error, String errmsg) {
		onPlaceFailed(error, extractErrorMessage(errmsg));
	}
	
	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseResultString(json);
	}
	
	/**
	 * Protected so subclasses can read the field differently; getString throws JSONException when
	 * "result" is missing.
	 */
	protected String parseResultString(JSONObject result) throws JSONException {
		return result.getString("result");
	}
}
