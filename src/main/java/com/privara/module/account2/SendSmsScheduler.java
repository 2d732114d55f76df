/*
 * Asks the SMS host to send a verification code to a mobile number and maps the boolean result to
 * onSmsSent or onFailed.
 */
package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_rmb/account/sendmsg 发送手机验证码
 * @apiGroup 人民币账户2.0
 * @apiParam {string} mobile 手机号码
 * @apiParam {string} smsType 短信类型
 * @apiSuccess {boolean} result 发送结果 true为成功
 */
public abstract class SendSmsScheduler extends NetworkJsonScheduler {
	protected abstract void onSmsSent(boolean success);
	
	public void sendSms(final String mobile, boolean needIvr) {
		HRequest r = HRequest.create("module_rmb/account/sendmsg")
				.setHost(AppConstants.getSmsHost())
				.addParam("mobile", mobile);
		// Without needIvr no smsType is sent at all; with it, smsType is IVR.
		if(needIvr){
			r.addParam("smsType", "IVR");
		}
		sendRequest(r);
	}

	/**
	 * Same request as sendSms, plus type=cash.
	 */
	public void sendCashSms(final String mobile, boolean needIvr) {
		HRequest request = HRequest.create("module_rmb/account/sendmsg")
				.setHost(AppConstants.getSmsHost())
				.addParam("type", "cash").addParam("mobile", mobile);
		 if(needIvr){
			 request.addParam("smsType", "IVR");
		 }
		sendRequest(request);
	}

	@Override
	protected void onResponse(JSONObject json, boolean isFromCache)
			throws JSONException {
		// A reply that passes isResultOK gives onSmsSent(true) when result is true and onFailed(0,
		// ...) when it is false; any other reply goes to parseError.
		if (isResultOK(json)) {
			if (json.getBoolean("result")) {
				onSmsSent(true);
			} else {
				onFailed(0, "验证发送失败");
			}
		} else {
			parseError(json);
		}
	}
}
