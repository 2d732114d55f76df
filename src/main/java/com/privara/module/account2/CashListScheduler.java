/*
 * Requests one page of a user's cash withdrawal requests, sorted by RequireTime, and parses them
 * into a PromoterOrder list.
 */
package com.privara.module.account2;

import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.promoter.PromoterCashRequestParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_rmb/account/cashlist  提现申请记录列表
 * @apiGroup 人民币账户2.0
 * @apiParam {int} pageIndex
 * @apiParam {int} pageSize
 * @apiParam {int} accountId
 * @apiParam {string} sortField
 * @apiSuccess {object} PromoterOrder
 */
public abstract class CashListScheduler extends NetworkListScheduler<PromoterOrder> {

	/**
	 * Mind the argument order: pageSize comes before pageIndex, while the request lists pageIndex
	 * first.
	 */
	public void loadCashList(int pageSize, int pageIndex, int uid) { 
		sendRequest(HRequest.create("module_rmb/account/cashlist")
				.setHost(AppConstants.getApiHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("accountId", uid)
				.addParam("sortField", "RequireTime"));
	}
	
	@Override
	protected void parse(JSONObject json, boolean isCahce) throws JSONException {
		if (json.has("result") && json.getInt("errorCode") == 0) {
			// Here result is an object that wraps the array under list; a reply with result but no
			// list throws JSONException instead of reaching onSuccess.
			JSONArray jsonArray = json.getJSONObject("result").getJSONArray("list");
			onSuccess(new PromoterCashRequestParser().parse(jsonArray), true, isCahce);
		}
	}

}
