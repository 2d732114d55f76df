/*
 * Requests one wheel spin for a user and returns the detailId of the won prize as the parsed
 * value. Failures are rerouted to the abstract onLotteryResult, and error code 999 gets a fixed
 * message in place of the server's.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LotteryRunScheduler extends NetworkSingleScheduler {

    public void runLottery(int uid, String userName) {
        // platform and number are constant, so each call asks for exactly one spin.
        sendRequest(HRequest.create("module_wheel/wheel/run")
                .setHost(AppConstants.getHost())
                .addParam("uid", uid)
                .addParam("userName", userName)
                .addParam("platform","android")
                .addParam("number", 1)
        );
    }

    @Override
    protected void onFailed(int errcode, String message) {
        // Code 999 gets the fixed insufficient-balance text; every other code keeps the server's
        // message.
        if (errcode == 999) {
            onLotteryResult(errcode, "余额不足");
        } else
            onLotteryResult(errcode, message);
    }

    @Override
    protected Object parse(JSONObject result) throws JSONException {
        return parsePrizeDetailId(result);
    }

    /**
     * The path read is result[0].prize.detailId. Any missing step throws JSONException, so no
     * value is returned.
     */
    protected String parsePrizeDetailId(JSONObject result) throws JSONException {
        JSONArray array = result.getJSONArray("result");
        JSONObject object = array.getJSONObject(0);
        JSONObject prize = object.getJSONObject("prize");
        return prize.getString("detailId");
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }

    protected abstract void onLotteryResult(int code, String message);
}
