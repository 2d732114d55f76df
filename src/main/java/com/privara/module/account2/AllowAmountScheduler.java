package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_rmb/account/allowamount 可提取金额
 * @apiGroup 人民币账户2.0
 * @apiParam {int} accountId 用户id
 * @apiParam {string} cashType 认定为task_reward
 * @apiSuccess {string} result 可提取金额
 */
//第一次提现中的 可提取金额
public abstract class AllowAmountScheduler extends NetworkSingleScheduler {

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseAmount(json);
	}

	/**
	 * Failures are dropped, so a caller gets no callback when the request fails.
	 */
	@Override
	protected void onFailed(int errorCode, String errorInfo) {
		// ignore
	}

	/**
	 * result arrives as a string, e.g. "12.50" becomes 12.5f. A non-numeric value throws
	 * NumberFormatException rather than JSONException.
	 */
	protected Float parseAmount(JSONObject json) throws JSONException {
		return Float.parseFloat(json.getString("result"));
	}

	public void queryAllowAmount(int uid) {
		// cashType matches the one CashRequestScheduler.validateCash sends.
		sendRequest(HRequest.create("module_rmb/account/allowamount")
				.setHost(AppConstants.getApiHost())
				.addParam("accountId", uid)
				.addParam("cashType", "task_reward"));
	}

	@Override
	protected boolean isResultJson() {
		return false;
	}
}
