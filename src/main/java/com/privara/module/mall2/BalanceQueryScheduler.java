/*
 * Requests one account's record and returns its integer balance as the parsed value for the
 * single-result scheduler base; BalanceManager subclasses it to receive the balance.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BalanceQueryScheduler extends NetworkSingleScheduler {

    public void queryBalance(int accountId) {
        sendRequest(HRequest.create("module_account/account/query")
                .setHost(AppConstants.getHost())
                .addParam("accountId", accountId));
    }

    @Override
    protected Object parse(JSONObject result) throws JSONException {
        return parseBalance(result);
    }

    /**
     * Reads only the first element of result. An empty array or a missing balance key throws
     * JSONException instead of returning a value.
     */
    protected Integer parseBalance(JSONObject result) throws JSONException {
        JSONArray array = result.getJSONArray("result");
        JSONObject object = array.getJSONObject(0);
        return object.getInt("balance");
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }
}
