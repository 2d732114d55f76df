package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

/**
 * @api {get} module_rmb/account/versionnotice 版本通知
 * @apiGroup 人民币账户2.0
 * @apiParam {int} accountId 用户id
 * @apiParam {string} orderId "privara" + 用户id
 */
public abstract class VersionNoticeScheduler extends NetworkSimpleScheduler {
	/**
	 * Failures are deliberately swallowed, with no callback.
	 */
	@Override
	protected void onFailed(int errorCode, String errorInfo) {

	}

	/**
	 * orderId is derived from the uid, e.g. uid 42 sends "privara42".
	 */
	public void requestVersionNotice(int uid) {
		sendRequest(HRequest
				.create("module_rmb/account/versionnotice")
				.setHost(AppConstants.getApiHost())
				.addParam("accountId",
						uid)
				.addParam("orderId", "privara" + uid));
	}
}
