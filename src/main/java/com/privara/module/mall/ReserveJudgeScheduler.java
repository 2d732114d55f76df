/*
 * Sends a user id and game id to the mall host's reserve-check endpoint and hands back the
 * response's result field as a string rather than as a JSON object.
 */
package com.privara.module.mall;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReserveJudgeScheduler extends NetworkSingleScheduler {

    protected String parseResult(JSONObject data) throws JSONException {
        // getString throws JSONException when result is absent; subclasses may override this to
        // interpret the value.
        return data.getString("result");
    }

    public void judgeReserve(int userId, int gid) {
        HRequest request = HRequest.create("module_mall/product/judgereserve")
                .setHost(AppConstants.getMallHost())
                .addParam("uid", userId)
                .addParam("gid", gid);
        sendRequest(request);
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }

    @Override
    protected Object parse(JSONObject object) throws JSONException {
        return parseResult(object);
    }
}
