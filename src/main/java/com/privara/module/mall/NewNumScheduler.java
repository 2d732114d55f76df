/*
 * Asks the server for a newNum count for a user and version stamp, and returns that integer as the
 * parsed result.
 */
package com.privara.module.mall;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewNumScheduler extends NetworkSingleScheduler {

	protected Integer parseNewNum(JSONObject json) throws JSONException {
		return json.getInt("newNum");
	}
	
	protected boolean isResultJson() {
		return false;
	}

	protected boolean isResultOK(JSONObject json) throws JSONException {
		// A response counts as successful only if it has a newNum field and its errorCode is 0.
		return json.has("newNum") && json.getInt("errorCode") == 0;
	}

	protected Object parse(JSONObject json) throws JSONException {
		return parseNewNum(json);
	}
	
	/**
	 * Posts a request for page 1 with size 1 and an empty gameId. Debug logging redirects it to a
	 * fixed host.
	 */
	public void checkNewNum(int uid, String versionStamp) {
		HRequest request = HRequest.create("rss/GetDetail")
				.addParam("userid", uid)
				.addParam("page", 1)
				.addParam("size", 1)
				.addParam("versionStamp", versionStamp)
				.addParam("gameId", "")
				.post();
		if (DebugLogger.isLogcatEnabled()) {
			request.setHost("http://203.0.113.1:8096");
		}
		sendRequest(request);
	}

}
