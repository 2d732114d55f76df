/*
 * Queries the mall host for the current user's account products and turns the reply's result array
 * into a Questionnaire list. A subclass calls loadAccountProducts, and parse hands the list to
 * onSuccess along with the cached flag it was given.
 */
package com.privara.module.gift;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.Questionnaire;
import com.privara.module.user.UserCenter;
import com.privara.parser.feed.ProductListParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城道具列表
 * 
 */
public abstract class AccountProductScheduler extends NetworkListScheduler<Questionnaire> {
	
	public void loadAccountProducts(int pageIndex, int pageSize) {
		// The uid is read when the request is built, so it reflects whoever is logged in at that
		// moment.
		sendRequest(HRequest.create("module_account/accountproduct/query")
				.setHost(AppConstants.getMallHost())
				.addParam("productType", 2)
				.addParam("tradeStatus", 1)
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("accountId", UserCenter.getCurrentUid()));
	}
	
	@Override
	protected void parse(JSONObject json, boolean cached)
			throws JSONException {
		JSONArray array = json.getJSONArray("result");
		List<Questionnaire> gifts = new ProductListParser().parse(array);
		onSuccess(gifts, true, cached);
	}

}
