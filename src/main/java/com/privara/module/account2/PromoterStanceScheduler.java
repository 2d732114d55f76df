/*
 * Loads pages of promotion trade records from module_promoter/stance/list, filtered either by
 * promoter mobile or by user mobile, and parses the list inside result into PromoterOrder objects.
 */
package com.privara.module.account2;

import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.promoter.PromoterTradeRecordParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广用户交易记录
 */
public abstract class PromoterStanceScheduler extends NetworkListScheduler<PromoterOrder> {

	/**
	 * Filters by promoterMobile and also sends hasFee=true, which loadByUserMobile leaves out.
	 */
	public void loadByPromoterMobile(int pageSize, int pageIndex, String userMobile) {
		sendRequest(HRequest.create("module_promoter/stance/list")
				.setHost(AppConstants.getApiHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("promoterMobile", userMobile)
				.addParam("isPromotion", true)
				.addParam("hasFee", true)
				);
	}
	
	/**
	 * Both methods take a parameter called userMobile; here it goes out as userMobile, in the
	 * other method as promoterMobile.
	 */
	public void loadByUserMobile(int pageSize, int pageIndex, String userMobile) {
		sendRequest(HRequest.create("module_promoter/stance/list")
				.setHost(AppConstants.getApiHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("userMobile", userMobile)
				.addParam("isPromotion", true)
				);
	}

	@Override
	protected void parse(JSONObject json, boolean isCahce) throws JSONException {
		// Only a reply with result and errorCode 0 is parsed, and result must be an object holding
		// list.
		if (json.has("result") && json.getInt("errorCode") == 0) {
			JSONArray jsonArray = json.getJSONObject("result").getJSONArray("list");
			onSuccess(new PromoterTradeRecordParser().parse(jsonArray), true, isCahce);
		}
	}

}
