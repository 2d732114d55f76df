/*
 * Abstract network request for a codeword lottery. requestCodeword builds the query and sends it
 * through the scheduler, and parse returns the response's "result" string as the parsed value.
 */
package com.privara.module.chat.logic;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CodewordLotteryRequest extends NetworkSingleScheduler {
	
	@Override
	protected boolean isResultJson() {
		return false;
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseResult(json);
	}
	
	/**
	 * Throws JSONException when "result" is absent; subclasses can override this to read a
	 * different field.
	 */
	protected String parseResult(JSONObject json)throws JSONException {
		return json.getString("result");
	}

	
	public void requestCodeword(int uid, int actId, String keyword){
		if(uid > 0){
			// "activityId" is sent empty when actId is not positive, and a null keyword is sent as
			// an empty string.
			HRequest request = HRequest.create("codeword_lottery")
										.setHost("http://chat.service.example/")
										.addParam("uid", uid)
										.addParam("activityId", actId > 0 ? actId : "")
										.addParam("keyword", keyword == null ? "" : keyword);
			sendRequest(request);
		}else{
			// A non-positive uid fails at once with code 1 and a login prompt, and no request is
			// built.
			onFailed(1, "请先登录账户啊亲！");
		}
	}
}
