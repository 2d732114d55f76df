/*
 * Asks the server to send a verify code to a mobile number, by voice (sms=0) or by SMS (sms=1),
 * optionally with encrypt=1. It reports the channel used through onCodeSent.
 */
package com.privara.module.account;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SendVerifyCodeScheduler extends NetworkJsonScheduler {

    /**
     * Channel of the most recent send call; if calls overlap, onCodeSent reports the last channel
     * requested, not the one belonging to the response.
     */
    private boolean smsMode= false;

    protected abstract void onCodeSent(boolean viaSMS);

    public void sendVoiceCode(String mobile) {
        smsMode = false;
        HRequest request = HRequest.create("send_phone_verifycode").addParam("mobile", mobile).addParam("sms", "0").post();
        sendRequest(request);
    }

    public void sendSmsCode(String mobile) {
        smsMode = true;
        HRequest request = HRequest.create("send_phone_verifycode").addParam("mobile", mobile).addParam("sms", "1").post();
        sendRequest(request);
    }

    public void sendVoiceCodeEncrypted(String mobile) {
        smsMode = false;
        HRequest request = HRequest.create("send_phone_verifycode").addParam("mobile", mobile).addParam("sms", "0").addParam("encrypt", "1").post();
        sendRequest(request);
    }

    public void sendSmsCodeEncrypted(String mobile) {
        smsMode = true;
        HRequest request = HRequest.create("send_phone_verifycode").addParam("mobile", mobile).addParam("sms", "1").addParam("encrypt", "1").post();
        sendRequest(request);
    }

    @Override
    protected void onResponse(JSONObject json, boolean cached) throws JSONException {
        // An OK response whose result is false still counts as failure and reaches onFailed with
        // code 0 and a fixed message.
        if (isResultOK(json)) {
            if (json.getBoolean("result")) {
                onCodeSent(smsMode);
            } else {
                onFailed(0, "验证发送失败");
            }
        } else {
            parseError(json);
        }
    }
}
