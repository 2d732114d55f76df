package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.module.account.RegisterScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_rmb/account/cashrequest 提交提现请求
 * @apiGroup 人民币账户2.0
 * @apiParam {string} accountId 用户Id
 * @apiParam {string} password 加密后交易密码
 * @apiParam {int} cashAmount 提现金额
 * @apiSuccess {boolean} result
 * 

* @api {get} module_rmb/account/validate 提交第一次提现请求
 * @apiGroup 人民币账户2.0
 * @apiParam {string} accountId 用户Id
 * @apiParam {string} mobile手机号
 * @apiParam {string} verifyCode 验证码
 * @apiParam {string} cashType 认定为task_reward
 * @apiParam {int} cashAmount 提现金额
 * @apiSuccess {boolean} result
 */
public abstract class CashRequestScheduler extends NetworkSingleScheduler {
	@Override
	protected boolean isResultJson() {
		return false;
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseCashResult(json);
	}
	
	protected Boolean parseCashResult(JSONObject json) throws JSONException {
		// A missing or non-boolean result throws JSONException.
		return json.getBoolean("result");
	}

	public void requestCash(int uid, int amount, String password) {
		// Only the encrypted password is sent.
		password = RegisterScheduler.encryptPassword(password);		
		sendRequest(HRequest.create("module_rmb/account/cashrequest")
				.setHost(AppConstants.getApiHost())
				.addParam("accountId", uid)
				.addParam("password", password)
				.addParam("cashAmount", amount));
	}

	/**
	 * The first withdrawal is confirmed by an SMS code instead of a password. cashType matches
	 * AllowAmountScheduler.
	 */
	public void validateCash(int uid, String mobile, int amount, String verifyCode) {
		sendRequest(HRequest.create("module_rmb/account/validate")
				.setHost(AppConstants.getApiHost())
				.addParam("accountId", uid)
				.addParam("mobile", mobile)
				.addParam("verifyCode", verifyCode)
				.addParam("cashAmount", amount)
				.addParam("cashType", "task_reward"));
	}

}
