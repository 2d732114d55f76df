/*
 * Sends the mall pay-order request and reports a plain success value or a failure. The overridden
 * parse hands the response object to parseResult, which yields true unless a subclass overrides
 * it. Failures arrive in onFailed, which keeps only the user-facing part of the server message and
 * forwards it with the error code to the subclass's onPayError.
 */
package com.privara.module.mall2;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONObject;

public abstract class PayOrderBooleanScheduler extends NetworkSingleScheduler {

    // The user-facing text follows the "|||" separator in the error message
    private String parseErrorMessage(String message) {
        String serverMessage = null;
        if (!TextUtils.isEmpty(message)) {
            if (message.contains("|||")) {
                int i = message.indexOf("|||");
                // A separator at index 0 is not accepted. Example: "E12|||Card expired" gives
                // "Card expired", while "|||Card expired", text without the separator, or nothing
                // after it all fall back to the fixed failure text below.
                if (i > 0) {
                    serverMessage = message.substring(i + 3);
                }
            }
        }
        if (TextUtils.isEmpty(serverMessage)) {
            serverMessage = "购买失败";
        }

        return serverMessage;
    }


    @Override
    protected boolean isResultJson() {
        // The base flag is switched off here; parse below still receives a JSONObject and turns it
        // into a Boolean.
        return false;
    }

    protected abstract void onPayError(int errorcode, String message);

    /**
     * Ignores its argument and always yields true; subclasses can override it to read a real value
     * from the response.
     */
    protected Boolean parseResult(JSONObject jsonobj) {
        return true;
    }

    @Override
    protected Object parse(JSONObject obj) {
        return parseResult(obj);
    }

    @Override
    protected void onFailed(int errorcode, String message) {
        message = parseErrorMessage(message);
        onPayError(errorcode, message);

    }

    /**
     * Both pay methods post the order id and payer to the same endpoint. payOrderNewPlatform
     * differs only by adding isNewPlatForm=true.
     */
    public void payOrder(String orderId, int payer) {
        sendRequest(HRequest.create("module_mall/order/payorder_reform")
                .setHost(AppConstants.getApiHost())
                .addParam("orderId", orderId)
                .addParam("payer", payer));
    }

    public void payOrderNewPlatform(String orderId, int payer) {
        sendRequest(HRequest.create("module_mall/order/payorder_reform")
                .setHost(AppConstants.getApiHost())
                .addParam("isNewPlatForm",true)
                .addParam("orderId", orderId)
                .addParam("payer", payer));
    }
}
