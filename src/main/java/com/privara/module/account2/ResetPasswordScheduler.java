package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.module.account.RegisterScheduler;
import com.privara.module.user.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_rmb/account/resetpassword 重置密码
 * @apiGroup 人民币账户2.0
 * @apiParam {string} mobile 手机号码
 * @apiParam {string} newPassWord 加密后密码
 * @apiParam {string} verifyCode 验证码
 * @apiParam {int} accountId 用户id
 * @apiSuccess {boolean} result 重置结果 true为成功
 */
public abstract class ResetPasswordScheduler extends NetworkJsonScheduler {
	protected abstract void onPasswordReset(boolean success);
	
	public void resetPassword(final String phone, String pwd, String smsCode) {
		// The server expects the encrypted form. The raw password is never sent.
		pwd = RegisterScheduler.encryptPassword(pwd);
		// This uses the SMS host, like SendSmsScheduler, and the current uid is sent alongside the
		// mobile.
		sendRequest(HRequest.create("module_rmb/account/resetpassword")
				.setHost(AppConstants.getSmsHost())
				.addParam("mobile", phone)
				.addParam("accountId", UserCenter.getCurrentUid())
				.addParam("newPassWord", pwd)
				.addParam("verifyCode", smsCode));
	}
	

	@Override
	protected void onResponse(JSONObject json, boolean isFromCache)
			throws JSONException {
		// A false result goes to onFailed with code 0; a non-OK response goes to parseError.
		if (isResultOK(json)) {
			if (json.getBoolean("result")) {
				onPasswordReset(true);
			} else {
				onFailed(0, "密码修改失败");
			}
		} else {
			parseError(json);
		}
	}
}
