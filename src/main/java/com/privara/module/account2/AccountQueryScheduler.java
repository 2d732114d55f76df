/*
 * Fetches the RMB account for a given uid and maps the first entry of the result array into a
 * PromoterAccount, turning cent amounts into yuan.
 */
package com.privara.module.account2;

import com.privara.activity.promoter.model.PromoterAccount;
import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_rmb/account/query  人民币账户查询
 * @apiGroup 人民币账户2.0
 * @apiParam {int} accountId 用户id
 * @apiSuccess {Array} result
 */
public abstract class AccountQueryScheduler extends NetworkSingleScheduler {
	@Override
	protected boolean isResultJson() {
		return false;
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseAccountInfo(json);
	}

	protected PromoterAccount parseAccountInfo(JSONObject json)throws JSONException {
		// Throws JSONException when result is missing or empty, since only index 0 is read.
		JSONObject accountData = json.getJSONArray("result").getJSONObject(0);
		PromoterAccount account = new PromoterAccount();
		
		account.setAccountName(accountData.getString("accountId"));
		int balance = accountData.getInt("balance");
		int cashTotal = accountData.getInt("cashTotal");
		// 金额以分为单位
		account.setBalance(balance * 1f / 100);
		// As with the balance above, multiplying by 1f forces float division: with balance 1234
		// and cashTotal 500 this gives (1234 + 500) / 100 = 17.34, where int division would drop
		// the .34.
		account.setMinWithdraw((balance + cashTotal) * 1f / 100);
		// The remaining fields are optional and are copied only when their key exists, so absent
		// keys leave the account untouched.
		if (accountData.has("payPassWord")) {
			account.setAlipayAccount(accountData.getString("payPassWord"));
		}
        if (accountData.has("alipayAccount")) {
			account.setBankName(accountData.getString("alipayAccount"));
		}
		if (accountData.has("accountName"))
			account.setRealName(accountData.getString("accountName"));
		return account;
	}

	public void queryAccount(int uid) {
		sendRequest(HRequest.create("module_rmb/account/query")
				.setHost(AppConstants.getApiHost())
				.addParam("accountId", uid));
	}
}
