package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.module.account.RegisterScheduler;
import com.privara.module.user.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {post} module_rmb/account/modifypassword 用户修改密码
 * @apiGroup 人民币账户2.0
 * @apiParam {string} oldPassWord 加密后原密码
 * @apiParam {string} newPassWord 加密后新密码
 * @apiParam {string} accountId 用户id
 * @apiSuccess {boolean} result 修改结果 true为成功
 */
public abstract class ModifyPasswordScheduler extends NetworkJsonScheduler {
	protected abstract void onPasswordModified(boolean success);
	// 账户模块的修改密码
	public void modifyPassword(String oldPassword, String newPassword) {
		// Both passwords must be encrypted the same way, since the server compares oldPassWord
		// with the stored one.
		oldPassword = RegisterScheduler.encryptPassword(oldPassword);
		newPassword = RegisterScheduler.encryptPassword(newPassword);
		sendRequest(HRequest.create("module_rmb/account/modifypassword")
				.setHost(AppConstants.getApiHost())
				.addParam("oldPassWord", oldPassword)
				.addParam("accountId", UserCenter.getCurrentUid())
				.addParam("newPassWord", newPassword));
	}
	

	@Override
	protected void onResponse(JSONObject json, boolean isFromCache)
			throws JSONException {  
		// A response that fails isResultOK goes to parseError. A false result becomes
		// onFailed(0, ...).
		if (isResultOK(json)) {
			if (json.getBoolean("result")) {
				onPasswordModified(true);
			} else {
				onFailed(0, "密码修改失败");
			}
		} else {
			parseError(json);
		}
	}
}
