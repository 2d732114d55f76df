/*
 * Looks up an activity by id on a fixed host and returns the keyword of the first entry in its
 * result array.
 */
package com.privara.module.activity;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityKeywordScheduler extends NetworkSingleScheduler {

    protected String parseKeyword(JSONObject object) throws JSONException {
        // An empty or missing result array throws JSONException, and entries after the first are
        // ignored.
        return object.getJSONArray("result").getJSONObject(0).getString("keyword");
    }

    public void requestActivityById(int aid) {
        HRequest request = HRequest.create("activity-list").setHost("http://chat.appsite.example/").addParam("aid", aid);
        sendRequest(request);
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return parseKeyword(json);
    }
}
