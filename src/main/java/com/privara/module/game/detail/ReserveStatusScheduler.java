/*
 * Asks the "is_reserve" endpoint whether a user has reserved a game, and turns the reply into a
 * Boolean through the parse hook.
 */
package com.privara.module.game.detail;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查预约状态
 */
public abstract class ReserveStatusScheduler extends NetworkSingleScheduler {

    /**
     * Reads the "result" key of the object the base class passes in; a missing key throws
     * JSONException.
     */
    protected Boolean parseResult(JSONObject obj) throws JSONException {
        return obj.getBoolean("result");
    }

    public void requestReserveStatus(int uid, int gid) {
        HRequest request = HRequest.create("is_reserve");
        request.addParam("uid", uid)
                .addParam("gid", gid);
        sendRequest(request);
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }

    @Override
    protected Object parse(JSONObject obj) throws JSONException {
        return parseResult(obj);
    }
}
