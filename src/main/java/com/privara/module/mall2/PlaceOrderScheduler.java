/*
 * Places a mall order and delivers the server's result string. The overridden parse delegates to
 * getResult, which reads the "result" field. Failures pass through onFailed, where the text after
 * "|||" is extracted and handed to onPlaceOrderError. The three request builders all target one
 * endpoint: placeOrder forwards to placeOrderWithAddress with a null address, and
 * placeOrderVerified also sends a hashed verification code and the mobile number.
 */
package com.privara.module.mall2;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.libs.utils.EncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 下单
public abstract class PlaceOrderScheduler extends NetworkSingleScheduler {

    // The user-facing text follows the "|||" separator in the error message
    private String parseErrorMessage(String message) {
        String serverMessage = null;
        if (!TextUtils.isEmpty(message)) {
            if (message.contains("|||")) {
                int i = message.indexOf("|||");
                // A separator at index 0, a missing separator, or an empty tail all fall back to
                // the fixed order-failure text below.
                if (i > 0) {
                    serverMessage = message.substring(i + 3);
                }
            }
        }
        if (TextUtils.isEmpty(serverMessage)) {
            serverMessage = "下单失败";
        }
        return serverMessage;
    }

    protected abstract void onPlaceOrderError(int errorcode, String message);

    @Override
    protected boolean isResultJson() {
        return false;
    }

    protected String getResult(JSONObject jsonobj) throws JSONException {
        // getString throws JSONException when "result" is absent; subclasses may override this
        // method to extract a different value.
        return jsonobj.getString("result");
    }

    @Override
    protected Object parse(JSONObject obj) throws JSONException {
        return getResult(obj);
    }

    @Override
    protected void onFailed(int errorcode, String message) {
        message = parseErrorMessage(message);
        onPlaceOrderError(errorcode, message);
    }

    public void placeOrder(String gfid, int uid) {
        // A null address means no address parameter is sent, because the emptiness check treats
        // null and "" alike.
        this.placeOrderWithAddress(gfid,uid,null);
    }

    public void placeOrderWithAddress(String gfid, int uid, String address) {
        HRequest request = HRequest.create("module_mall/order/placeorder_reform").setHost(AppConstants.getApiHost())
                .addParam("gfid", gfid)
                .addParam("uid", uid);
        if(!TextUtils.isEmpty(address)) {
            request.addParam("address",address);
        }
        sendRequest(request);
    }


    public void placeOrderVerified(String gfid, int uid, String address, String verifycode, String mobile) {
        // The verification code is not sent as typed: it is prefixed with a fixed string and
        // MD5-hashed through EncodeUtils.md5. The mobile number is sent as given.
        HRequest request = HRequest.create("module_mall/order/placeorder_reform").setHost(AppConstants.getApiHost()).addParam("gfid",
                gfid).addParam("uid", uid).addParam("verifycode", EncodeUtils.md5(("YOUR_SALT" + verifycode))).addParam("mobile", mobile);
        // As in placeOrderWithAddress, an empty or null address is omitted from the request.
        if(!TextUtils.isEmpty(address)){
            request.addParam("address",address);
        }
        sendRequest(request);
    }


}
