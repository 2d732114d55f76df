/*
 * Requests a share record for a config and upper uid and returns either its shareId or its
 * shareUrl. Both request methods hit the same endpoint and differ only in the returnUrl flag they
 * set before sending, which parse reads to pick the field.
 */
package com.privara.module.share;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareIdRequest extends NetworkSingleScheduler {

	/**
	 * parse reads whatever the latest request call set, so a response is read with the flag of the
	 * most recent call.
	 */
	private boolean returnUrl = false;

	protected String parseShareResult(JSONObject json) throws JSONException {
		return returnUrl ? json.getString("shareUrl") : json
				.getString("shareId");
	}

	public void requestShareId(String shareConfigId, int upperUid) {
		returnUrl = false;
		sendRequest(HRequest.create("share/v4/GetShare")
				.setHost(AppConstants.getApiHost())
				.addParam("shareConfigId", shareConfigId)
				.addParam("upperUid", upperUid).post());
	}

	public void requestShareUrl(String shareConfigId, int upperUid) {
		returnUrl = true;
		sendRequest(HRequest.create("share/v4/GetShare")
				.setHost(AppConstants.getApiHost())
				.addParam("shareConfigId", shareConfigId)
				.addParam("upperUid", upperUid).post());
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseShareResult(json);
	}

}
