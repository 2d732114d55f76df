/*
 * Looks up the account ids linked to a product code and delivers them as a list of Integers. Only
 * the first page of up to 20 records is requested. An empty result goes to onFailed with code 0,
 * and onSuccess is not called.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountProductScheduler extends NetworkListScheduler<Integer> {

	public void loadAccountIds(String productCode) {
		// The page is fixed at 1 with size 20, so linked accounts beyond the twentieth are never
		// fetched.
		HRequest req = HRequest
				.create("module_account/accountproduct/query")
				.setHost(AppConstants.getMallHost())
				.addParam("productCode", productCode)
				.addParam("pageIndex", 1)
				.addParam("pageSize", 20);
		sendRequest(req);
	}
	
	@Override
	protected void parse(JSONObject json, boolean fromCache) throws JSONException {
		JSONArray array			= json.getJSONArray("result");
		List<Integer> uids		= null;
		JSONObject jsonItem;
		
		if(array != null && array.length() > 0) {
			uids = new ArrayList<Integer>();
        	for(int i = 0; i < array.length(); i++) {
        		jsonItem = array.getJSONObject(i);
        		// Each record must hold a nested accountBean object with an integer accountId,
        		// otherwise JSONException ends parsing.
        		uids.add(jsonItem.getJSONObject("accountBean").getInt("accountId"));
        	}
        } else {
        	// Code 0 with the text "无数据" (no data); the return keeps the null list away from
        	// onSuccess.
        	onFailed(0, "无数据");
        	return;
        }
		
		onSuccess(uids, false, fromCache);
	}

}
