package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.module.account.RegisterScheduler;
import com.privara.module.user.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_rmb/account/check 用户检查旧密码
 * @apiGroup 人民币账户2.0
 * @apiParam {string} oldPassWord 加密后原密码
 * @apiParam {string} accountId 用户id
 * @apiSuccess {boolean} result 检查结果 true为相同
 */
public abstract class CheckPasswordScheduler extends NetworkJsonScheduler {
	protected abstract void onPasswordChecked(boolean success);
	
	// 账户模块的检查密码，未登录时accountId传空串
	public void checkPassword(String pwd) {
		// The encryption must match what set the password, or the check always fails.
		pwd = RegisterScheduler.encryptPassword(pwd);
		sendRequest(HRequest.create("module_rmb/account/check")
				.setHost(AppConstants.getApiHost())
				.addParam("oldPassWord", pwd)
				.addParam("accountId", UserCenter.getCurrentUid() == 0 ? "" : UserCenter.getCurrentUid()));
	}
	

	@Override
	protected void onResponse(JSONObject json, boolean isFromCache)
			throws JSONException {
		// A false result means a wrong password and becomes onFailed(0, ...). Non-OK responses go
		// to parseError.
		if (isResultOK(json)) {
			if (json.getBoolean("result")) {
				onPasswordChecked(true);
			} else {
				onFailed(0, "密码输入错误");
			}
		} else {
			parseError(json);
		}
	}
}
