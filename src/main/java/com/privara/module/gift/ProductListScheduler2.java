/*
 * Searches the mall host for on-shelf, active products of type 2, sending keyword as both
 * productName and gname. GiftDetailParser parses the result array; a non-empty list goes to
 * onSuccess and an empty one to onFailed with code 0.
 */
package com.privara.module.gift;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.Questionnaire;
import com.privara.parser.feed.GiftDetailParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城道具列表
 * 
 */
public abstract class ProductListScheduler2 extends NetworkListScheduler<Questionnaire> {
	
	public void searchProducts(int limit, int offset, String keyword) {
		// limit is sent as pageSize and offset as pageIndex.
		sendRequest(HRequest.create("module_mall/product/query_product")
				.setHost(AppConstants.getMallHost())
				.addParam("pageSize", limit)
				.addParam("pageIndex", offset)
				.addParam("productType", 2)
				.addParam("productName", keyword)
				.addParam("gname", keyword)
				.addParam("isOnshelf", true)
				.addParam("active", true));
	}
	
	@Override
	protected void parse(JSONObject json, boolean cached) throws JSONException {
		JSONArray array = json.getJSONArray("result");
		List<Questionnaire> gifts = new GiftDetailParser().parse(array);
		if (gifts.size() > 0) {
			onSuccess(gifts, true, cached);
		} else {
			onFailed(0, "数据获取失败");
		}
	}

}
