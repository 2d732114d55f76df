/*
 * Loads the cashLimit configuration value and hands it on as an Integer.
 */
package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_rmb/account/configlist 配置列表查询参数 
 * @apiGroup 人民币账户2.0
 * @apiParam {String} confKey 查询配置的key值
 * @apiSuccess {int} result
 */
public abstract class CashLimitScheduler extends NetworkSingleScheduler {
	@Override
	protected boolean isResultJson() {
		return false;
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseCashLimit(json);
	}
	
	/**
	 * Throws JSONException when result is absent or cannot be read as an int, so such a reply
	 * produces no value.
	 */
	protected Integer parseCashLimit(JSONObject json) throws JSONException {
		return json.getInt("result");
	}

	/**
	 * The key is fixed, so each call asks for the same setting.
	 */
	public void loadCashLimit() {
		sendRequest(HRequest.create("module_rmb/account/configlist")
				.setHost(AppConstants.getApiHost())
				.addParam("confKey", "cashLimit"));
	}

}
