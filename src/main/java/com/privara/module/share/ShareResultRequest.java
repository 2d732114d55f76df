/*
 * Sends uid, v3share and sharetype to the getshare endpoint and returns the response's result
 * string. No host is set on the request, and isResultJson answers false.
 */
package com.privara.module.share;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享结果请求
 */
public abstract class ShareResultRequest extends NetworkSingleScheduler {

	protected String parseResult(JSONObject json) throws JSONException {
		return json.getString("result");
	}

	public void requestShare(int uid, String v3share, String shareType) {
		sendRequest(HRequest.create("getshare").addParam("v3share", v3share)
				.addParam("sharetype", shareType).addParam("uid", uid));
	}
	
	@Override
	protected boolean isResultJson() {
		return false;
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseResult(json);
	}

}
