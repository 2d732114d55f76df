/*
 * Pays for a draw order and decrypts the card info carried in the reply. pay sends the order id
 * with the current user as payer. onResponse routes an unsuccessful result to parseError.
 * Otherwise it DES-decrypts every cardInfo with the fixed key and passes each plain value to
 * onCardDecrypted. Base-class failures and decryption errors both reach onPayFailed, with the
 * message filtered through extractErrorMessage.
 */
package com.privara.module.mall2;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.libs.utils.EncodeUtils;
import com.privara.module.user.UserCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DrawPayScheduler extends NetworkJsonScheduler {
	
	private static final String desKey = "11111111";
	
	/**
	 * Keeps only the text after the first "|||", so "code|||text" gives "text". A null or empty
	 * input, a separator at index 0, or nothing after it falls back to "购买失败".
	 */
	private String extractErrorMessage(String msg) {
		String serverMessage = null;
		
		if(!TextUtils.isEmpty(msg) && msg.contains("|||")) {
			int position = msg.indexOf("|||");
			if(position > 0)
				serverMessage = msg.substring(position + 3);
		}
		
		return TextUtils.isEmpty(serverMessage) ? "购买失败" : serverMessage;
	}
	
	protected abstract void onPayFailed(int error, String errmsg);
	
	protected abstract void onCardDecrypted(String card);

	public void pay(String orderId) {
		HRequest req = HRequest
				.create("module_mall/draw/pay")
				.setHost(AppConstants.getMallHost())
				.addParam("orderId", orderId)
				.addParam("payer", UserCenter.getCurrentUid());
		sendRequest(req);
	}
	
	@Override
	protected void onFailed(int error, String errmsg) {
		onPayFailed(error, extractErrorMessage(errmsg));
	}
	
	@Override
	protected void onResponse(JSONObject json, boolean fromCache) throws JSONException {
		if(!isResultOK(json)) {
			parseError(json);
			return;
		}
		
		JSONArray arr = json.getJSONArray("result");
		String cardSource;
		// There is one card per array entry, so onCardDecrypted can fire several times. A
		// decryption error reports onPayFailed with -1 and the loop then moves on to the next
		// entry.
		for(int i = 0; i < arr.length(); i++) {
			cardSource = ((JSONObject)arr.get(i)).getString("cardInfo");
			try {
				cardSource = EncodeUtils.DESDecrypt(cardSource, desKey);
				
				onCardDecrypted(cardSource);
			} catch (Exception e) {
				e.printStackTrace();
				// Passing null makes extractErrorMessage return the default purchase-failed text.
				onPayFailed(-1, extractErrorMessage(null));
			}
		}
	}

}
