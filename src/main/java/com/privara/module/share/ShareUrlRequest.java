/*
 * Resolves a share code to a URL through the shareurl endpoint on a fixed host and passes the url,
 * the sharetype and a task id to onShareUrl.
 */
package com.privara.module.share;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享URL请求
 */
public abstract class ShareUrlRequest extends NetworkJsonScheduler {

	public abstract void onShareUrl(String url, String shareType, String taskId);

	@Override
	protected void onResponse(JSONObject json, boolean response) throws JSONException {
		// The result object must hold url, sharetype and v3share. taskId is passed when present,
		// otherwise v3share. A non-OK response goes to parseError, and onShareUrl is not called.
		if(isResultOK(json)){
			json = json.getJSONObject("result");
			String url = json.getString("url");
			String shareType = json.getString("sharetype");
			String v3share = json.getString("v3share");
			onShareUrl(url, shareType, json.has("taskId")?json.getString("taskId"):v3share);
		}else{
			parseError(json);
		}
	}

	public void requestShareUrl(String shareCode) {
		sendRequest(HRequest.create("shareurl")
				.setHost("http://dev.api.example/android/")
				.addParam("sharecode", shareCode));
	}

}
