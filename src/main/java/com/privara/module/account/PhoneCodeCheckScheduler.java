/*
 * Asks the server, with a GET request, whether a verify code matches a mobile number, and turns
 * the reply into a Boolean.
 */
package com.privara.module.account;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONObject;

public abstract class PhoneCodeCheckScheduler extends NetworkSingleScheduler {

    /**
     * Returns true whatever the body holds, so any response that reaches parse counts as a passed
     * check; override it to read the body.
     */
    protected Boolean buildResult(JSONObject jsonObject) {
        return true;
    }

    public void checkVerifyCode(String mobile, String code) {
        HRequest request = HRequest.create("check_phone_verifycode").addParam("mobile", mobile)
                .addParam("verifycode", code);
        sendRequest(request);
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }

    @Override
    protected Object parse(JSONObject json) {
        return buildResult(json);
    }
}
