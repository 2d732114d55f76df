/*
 * Loads the ruleImg configuration from module_promoter/config/list and yields its result as a
 * string.
 */
package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 规则图片
 */
public abstract class RuleImageScheduler extends NetworkSingleScheduler {

	@Override
	protected boolean isResultJson() {
		return false;
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseRuleImage(json);
	}

	/**
	 * Calls onSuccess(ruleImage, false) itself before returning; a reply without result, or with a
	 * non-zero errorCode, returns null without that call.
	 */
	protected String parseRuleImage(JSONObject json) throws JSONException {
		String ruleImage = null;
		if (json.has("result") && json.getInt("errorCode") == 0) {
			ruleImage = json.getString("result");
			onSuccess(ruleImage, false);
		}
		return ruleImage;
	}

	public void loadRuleImage() {
		sendRequest(HRequest.create("module_promoter/config/list")
				.setHost(AppConstants.getApiHost()).addParam("confKey", "ruleImg"));
	}

}
