/*
 * Pays a mall order and hands decoded product details to the subclass for each element of the JSON
 * result array. Items of productType 1 report an empty string. Types 0 and 2 have their
 * productInfo DES-decrypted with the class key before onProductInfo is called, and any other type
 * is reported as a failure. A non-OK response goes to the base parseError, and failures reaching
 * onFailed are trimmed to the text after "|||" before onPayError is called.
 */
package com.privara.module.mall2;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.libs.utils.EncodeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayOrderProductScheduler extends NetworkJsonScheduler {

    /**
     * The key passed to EncodeUtils.DESDecrypt for every productInfo value.
     */
    private static final String desKey = "YOUR_DES_KEY";

    // The user-facing text follows the "|||" separator in the error message
    private String parseErrorMessage(String message) {
        String s = null;
        if (!TextUtils.isEmpty(message)) {
            if (message.contains("|||")) {
                int i = message.indexOf("|||");
                // Example: "E3|||Out of stock" becomes "Out of stock". A leading separator (index
                // 0), no separator, or an empty tail yields the fixed purchase-failure text.
                if (i > 0) {
                    s = message.substring(i + 3);
                }
            }
        }
        if (TextUtils.isEmpty(s)) {
            s = "购买失败";
        }

        return s;
    }

    protected abstract void onPayError(int errorcode, String message);

    protected abstract void onProductInfo(String info);

    @Override
    protected void onFailed(int errorcode, String message) {
        message = parseErrorMessage(message);
        onPayError(errorcode, message);
    }

    @Override
    protected void onResponse(JSONObject obj, boolean fromCache) throws JSONException {
        // Callbacks fire once per array element, so a single response with several items can call
        // onProductInfo and onFailed more than once, and an empty array calls neither.
        if (isResultOK(obj)) {
            JSONArray result = obj.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject o = (JSONObject) result.get(i);
                // A missing productType counts as 0, so such an item is sent down the decrypt
                // branch.
                int productType = o.has("productType") ? o.getInt("productType") : 0;
                if (1 == productType) {
                    onProductInfo("");
                } else if (productType == 0 || productType == 2) {
                    // productInfo arrives DES-encrypted
                    if (o.has("productInfo")) {
                        // An item of type 0 or 2 without a productInfo key produces no callback at
                        // all.
                        String cardInfo = o.getString("productInfo");
                        try {
                            String pn = EncodeUtils.DESDecrypt(cardInfo,desKey);
                            onProductInfo(pn);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The fixed text has no "|||", so parseErrorMessage replaces it with
                            // the purchase-failure fallback. onPayError therefore receives code 0
                            // and that fallback, not this text.
                            onFailed(0, "数据获取失败");
                        }
                    }
                }else{
                    // An unknown type, for example 3, takes the same route: code 0 and the
                    // fallback failure text reach onPayError.
                    onFailed(0, "数据获取失败");
                }
            }
        } else {
            parseError(obj);
        }
    }


    public void payOrder(String orderId, int payer) {
        sendRequest(HRequest.create("module_mall/order/payorder_reform")
                .setHost(AppConstants.getApiHost())
                .addParam("orderId", orderId)
                .addParam("payer", payer));
    }

    /**
     * Same endpoint and parameters as payOrder, plus isNewPlatForm=true.
     */
    public void payOrderNewPlatform(String orderId, int payer) {
        sendRequest(HRequest.create("module_mall/order/payorder_reform")
                .setHost(AppConstants.getApiHost())
                .addParam("isNewPlatForm",true)
                .addParam("orderId", orderId)
                .addParam("payer", payer));
    }

}
