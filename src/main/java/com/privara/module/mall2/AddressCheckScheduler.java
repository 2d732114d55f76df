/*
 * Asks the order query endpoint for an order and tells the subclass whether any returned record
 * carries an address. A response that passes isResultOK goes to onAddressChecked; any other goes
 * to the base's parseError.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AddressCheckScheduler extends NetworkJsonScheduler {

    public void queryOrder(String orderId) {
        sendRequest(HRequest.create("module_mall/order/query_order")
                .setHost(AppConstants.getHost())
                .addParam("orderId", orderId));
    }



    @Override
    protected void onResponse(JSONObject result, boolean isFromCache) throws JSONException {
        if (isResultOK(result)){
            JSONArray jsonarray = result.getJSONArray("result");
            boolean hasAddress = false;
            // hasAddress only ever turns from false to true, so one entry with an address key is
            // enough, and an empty result array reports false.
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject json = jsonarray.getJSONObject(i);
                String address = null;
                if (json.has("address"))
                    address = json.getString("address");
                if (address != null) {
                    hasAddress = true;
                }

            }
            onAddressChecked(hasAddress);
        }else {
            parseError(result);
        }
    }

    /**
     * Called only for an OK response, after the whole array has been scanned.
     */
    protected abstract void onAddressChecked(boolean hasAddress);
}
