package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

/**
 * @api {get} module_rmb/account/setalipay 设置用户支付宝账户及账户名
 * @apiGroup 人民币账户2.0
 * @apiParam {string} accountId 用户id
 * @apiParam {string} alipayAccount 支付宝账号
 * @apiParam {string} accountName 账户名
 */
public abstract class SetAlipayScheduler extends NetworkSimpleScheduler {

//	通过id和名字设置 支付宝账号相关信息
	public void setAlipay(int uid, String aliPayAccount, String name) {
		// The uid is passed in rather than read from UserCenter, so the caller chooses the
		// account. The name is sent as accountName.
		sendRequest(HRequest.create("module_rmb/account/setalipay")
				.setHost(AppConstants.getApiHost())
				.addParam("accountId", uid)
				.addParam("alipayAccount", aliPayAccount)
				.addParam("accountName", name));
	}
}
