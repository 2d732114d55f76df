/*
 * Requests one page of the logged-in user's account operations with incomeFlag set and turns the
 * reply into a PromoterOrder list. The account comes from UserCenter when the call is made, not
 * from a parameter.
 */
package com.privara.module.account2;

import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.module.user.UserCenter;
import com.privara.parser.promoter.PromoterOperationParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountOperationScheduler extends NetworkListScheduler<PromoterOrder> {

	public void queryOperations(int pageSize, int pageIndex) {
		sendRequest(HRequest.create("module_rmb/account/operation_query")
				.setHost(AppConstants.getApiHost())
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.addParam("accountId", UserCenter.getCurrentUid())
				.addParam("incomeFlag", true));
	}
	
	@Override
	protected void parse(JSONObject json, boolean isCahce) throws JSONException {
		// Only a reply that holds result with errorCode 0 reaches onSuccess; any other reply is
		// passed over here, and errorCode is read only when result exists.
		if (json.has("result") && json.getInt("errorCode") == 0) {
			JSONArray jsonArray = json.getJSONArray("result");
			onSuccess(new PromoterOperationParser().parse(jsonArray), true, isCahce);
		}
	}

}
