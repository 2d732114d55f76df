/*
 * Sends a check_phone_soundverify request for a uid and stores the boolean result in UserCenter
 * through setNeedsRegister. parse feeds parseBoolean, and onSuccess casts the value to Boolean for
 * onVerifyResult; failures are ignored.
 */
package com.privara.module.user2;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.module.user.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifyScheduler extends NetworkSingleScheduler {

    protected Boolean parseBoolean(JSONObject jsonData) throws JSONException
    {
        // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false" in any
        // case, and throws JSONException otherwise.
        return jsonData.getBoolean("result");
    }

    public void requestSoundVerify(int userId)
    {
        sendRequest(HRequest.create("check_phone_soundverify").addParam("uid", userId));
    }

    protected void onVerifyResult(Boolean result, boolean fromCache)
    {
        UserCenter.getInstance().setNeedsRegister(result);
    }

    @Override
    protected void onFailed(int errorId, String errorInfo) {}

    @Override
    protected void onSuccess(Object result, boolean fromCache)
    {
        onVerifyResult((Boolean)result, fromCache);
    }

    @Override
    protected Object parse(JSONObject response) throws JSONException
    {
        return parseBoolean(response);
    }

    @Override
    protected boolean isResultJson()
    {
        return false;
    }

}
