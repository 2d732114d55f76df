/*
 * Queries the games related to a mall item, either by product code or by gfid, and yields the
 * integer "result" field of the reply. Both loaders send genre 2. isResultJson returns false,
 * matching parse, which reads the result as a plain number.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameRelevanceScheduler extends NetworkSingleScheduler {
	
	public void loadGamesByProductCode(String productCode) {
		HRequest req = HRequest
				.create("module_relevance/get_game_list_by_mall")
				.setHost(AppConstants.getMallHost())
				.addParam("productCode", productCode)
				.addParam("genre", 2);
		sendRequest(req);
	}
	
	/**
	 * Unlike the product-code lookup, this query also sends isActive true.
	 */
	public void loadGamesByGfid(String gfid) {
		HRequest req = HRequest
				.create("module_relevance/get_game_list_by_mall")
				.setHost(AppConstants.getMallHost())
				.addParam("gfid", gfid)
				.addParam("genre", 2)
				.addParam("isActive", true);
		sendRequest(req);
	}

	@Override
	protected boolean isResultJson() {
		return false;
	}
	
	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseResultInt(json);
	}
	
	protected Integer parseResultInt(JSONObject result) throws JSONException {
		// getInt throws JSONException when result is missing or not numeric; the int is autoboxed
		// to Integer.
		return result.getInt("result");
	}
}
