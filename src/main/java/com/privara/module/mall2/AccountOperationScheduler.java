/*
 * Requests pages of account balance operations from the mall host and turns each returned record
 * into an ItemInfo for the list scheduler. The four load methods share one endpoint and differ
 * only in the filter they add: none, an operation type, or an income flag of true or false. Each
 * one builds the request and passes it to sendRequest. The JSON reply then arrives in parse, which
 * hands the built list to onSuccess.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model.ItemInfo;
import com.privara.module.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountOperationScheduler extends NetworkListScheduler<ItemInfo> {

	public void loadOperations(int pageIndex, int pageSize) {
		// When the current uid is not positive (for example 0), accountId is sent as an empty
		// string instead of the number.
		int uid = UserCenter.getCurrentUid();
		
		HRequest req = HRequest
				.create("module_account/account/operation_query")
				.setHost(AppConstants.getMallHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("accountId", uid > 0 ? uid : "");
		sendRequest(req);
	}
	
	/**
	 * Same query as loadOperations with an extra operationType filter; the type string is passed
	 * through unchanged.
	 */
	public void loadOperationsByType(int pageIndex, int pageSize, String type) {
		int uid = UserCenter.getCurrentUid();
		
		HRequest req = HRequest
				.create("module_account/account/operation_query")
				.setHost(AppConstants.getMallHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("operationType", type)
				.addParam("accountId", uid > 0 ? uid : "");
		sendRequest(req);
	}

	/**
	 * Sends incomeFlag true to narrow the query to income; loadExpenseOperations sends false for
	 * the opposite side.
	 */
	public void loadIncomeOperations(int pageIndex, int pageSize) {
		int uid = UserCenter.getCurrentUid();
		
		HRequest req = HRequest
				.create("module_account/account/operation_query")
				.setHost(AppConstants.getMallHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("incomeFlag", true)
				.addParam("accountId", uid > 0 ? uid : "");
		sendRequest(req);
	}
	
	public void loadExpenseOperations(int pageIndex, int pageSize) {
		int uid = UserCenter.getCurrentUid();
		
		HRequest req = HRequest
				.create("module_account/account/operation_query")
				.setHost(AppConstants.getMallHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("incomeFlag", false)
				.addParam("accountId", uid > 0 ? uid : "");
		sendRequest(req);
	}
	
	@Override
	protected void parse(JSONObject json, boolean fromCache) throws JSONException {
		// org.json's getJSONArray throws when "result" is missing or is not an array, so the check
		// below in practice only handles the empty array.
		JSONArray array			= json.getJSONArray("result");
		List<ItemInfo> items	= new ArrayList<ItemInfo>();
		JSONObject jsonItem;
		ItemInfo item;
		
		if(array != null && array.length() > 0) {
        	for(int i = 0; i < array.length(); i++) {
        		jsonItem = array.getJSONObject(i);
        		// The integer balanceChange goes into the order field. operationDesc becomes the
        		// title only when it is present, while operationTime must exist and becomes the
        		// subtitle.
        		item	 = new ItemInfo();
        		
        		// 余额变动
        		item.setOrder(jsonItem.getInt("balanceChange"));
        		
        		// 标题
        		if(jsonItem.has("operationDesc"))
        			item.setTitle(jsonItem.getString("operationDesc"));
        		
        		// 描述
        		item.setSubtitle(jsonItem.getString("operationTime"));

        		items.add(item);
        	}
        }
		
		// An empty result still reaches onSuccess with an empty list; AccountProductScheduler
		// reports failure in that case instead.
		onSuccess(items, true, fromCache);
	}
}
