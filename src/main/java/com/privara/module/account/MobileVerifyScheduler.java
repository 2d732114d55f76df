/*
 * Sends a mobile verification request, with a uid when one is given, and yields a Boolean result
 * without reading the response body.
 */
package com.privara.module.account;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONObject;

public abstract class MobileVerifyScheduler extends NetworkSingleScheduler {

    /**
     * Holds the includeAdminEmployee flag from the latest requestVerify call; it is true until the
     * first call.
     */
    private boolean verified = true;


    /**
     * Ignores json and returns the stored flag; subclasses can override it to read the response
     * instead.
     */
    protected Boolean getVerified(JSONObject json) {
        return verified;
    }


    public void requestVerify(String mobile, int uid, boolean includeAdminEmployee) {
        verified = includeAdminEmployee;
        HRequest hRequest = HRequest.create("verify_mobile").addParam("mobile", mobile);
        // A uid of zero or below is left out of the request.
        if (uid > 0) {
            hRequest.addParam("uid", uid);
        }
        sendRequest(hRequest);
    }


    @Override
    protected boolean isResultJson() {
        return false;
    }


    @Override
    protected Object parse(JSONObject json) {
        return getVerified(json);
    }
}
