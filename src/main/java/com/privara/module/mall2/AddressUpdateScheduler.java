/*
 * Sends an order's new address to the update endpoint and returns the response's boolean result
 * field as the parsed value.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AddressUpdateScheduler extends NetworkSingleScheduler {

    public void updateAddress(String orderId, String address) {
        sendRequest(HRequest.create("module_mall/product/updateaddress")
                .setHost(AppConstants.getHost())
                .addParam("orderId", orderId)
                .addParam("address", address)
        );
    }

    @Override
    protected Object parse(JSONObject result) throws JSONException {
        return parseUpdateResult(result);
    }

    /**
     * getBoolean throws JSONException when result is absent or cannot be read as a boolean, so no
     * value reaches the success path in that case.
     */
    protected Boolean parseUpdateResult(JSONObject result) throws JSONException {
        return result.getBoolean("result");
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }
}
