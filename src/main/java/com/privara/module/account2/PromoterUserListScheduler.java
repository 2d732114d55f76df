/*
 * Requests pages of promoted users under a parent mobile number, always with userActive=true, and
 * parses the result array into PromoterOrder objects through PromoterMemberParser.
 */
package com.privara.module.account2;

import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.promoter.PromoterMemberParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_promoter/promoteruser/list 推广红人排行
 * @apiGroup 人民币账户2.0
 * @apiParam {string} pMobile 父代手机号码
 * @apiParam {int} pageIndex 页序号
 * @apiParam {int} pageSize 每页数量
 * @apiSuccess {Object} result
 */
public abstract class PromoterUserListScheduler extends
		NetworkListScheduler<PromoterOrder> {

	/**
	 * Fixed ordering by ps.TradeFeeAmount with currencyType 2; the sorted variant below takes its
	 * sortField from the caller and sends no currencyType.
	 */
	public void loadPromoterUsers(int pageSize, int pageIndex, String mobile) { // with-fee
		sendRequest(HRequest.create("module_promoter/promoteruser/list")
				.setHost(AppConstants.getApiHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("pMobile", mobile)
				.addParam("sortField", "ps.TradeFeeAmount")
				.addParam("userActive", true)
				.addParam("currencyType", 2));
	}

	/**
	 * sortField goes out exactly as given; passing ps.TradeFeeAmount gives the same query as
	 * loadPromoterUsers except for the missing currencyType.
	 */
	public void loadPromoterUsersSorted(int pageSize, int pageIndex,
			String mobile, String sortField) {
		sendRequest(HRequest.create("module_promoter/promoteruser/list")
				.setHost(AppConstants.getApiHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("pMobile", mobile)
				.addParam("sortField", sortField).addParam("userActive", true));
	}

	@Override
	protected void parse(JSONObject json, boolean isCahce) throws JSONException {
		if (json.has("result") && json.getInt("errorCode") == 0) {
			// Unlike the stance and cash lists, result here is the array itself, not an object
			// holding list.
			JSONArray jsonArray = json.getJSONArray("result");
			onSuccess(new PromoterMemberParser().parse(jsonArray), true,
					isCahce);
		}
	}

}
