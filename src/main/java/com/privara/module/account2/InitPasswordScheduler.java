package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.module.account.RegisterScheduler;
import com.privara.module.user.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_rmb/account/init 用户修改初始密码
 * @apiGroup 人民币账户2.0
 * @apiParam {string} oldPassWord 加密后原密码
 * @apiParam {string} accountId 用户id
 * @apiSuccess {boolean} result
 */
public abstract class InitPasswordScheduler extends NetworkJsonScheduler {
	protected abstract void onPasswordInitialized(boolean success);
	
	public void initPassword(String pwd) {
		// The password is encrypted before sending and goes out as oldPassWord, matching the
		// endpoint's parameter name.
		pwd = RegisterScheduler.encryptPassword(pwd);
		sendRequest(HRequest.create("module_rmb/account/init")
				.setHost(AppConstants.getApiHost())
				.addParam("oldPassWord", pwd).addParam("accountId", UserCenter.getCurrentUid()));
	}
	

	@Override
	protected void onResponse(JSONObject json, boolean isFromCache)
			throws JSONException {
		// A false result becomes onFailed with code 0; a non-OK response goes to parseError.
		if (isResultOK(json)) {
			if (json.getBoolean("result")) {
				onPasswordInitialized(true);
			} else {
				onFailed(0, "密码设置失败");
			}
		} else {
			parseError(json);
		}
	}
}
