/*
 * Fetches recommended activities for one game id and hands the result array to ActivityParser to
 * build the list.
 */
package com.privara.module.activity;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.Questionnaire;
import com.privara.parser.ActivityParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecommendedActivityScheduler extends NetworkListScheduler<Questionnaire> {

    public void requestRecommended(int uid, int gid) {
        // Page index and size are fixed at 1 and 20, so only the first page is ever requested, and
        // a uid of zero or below is sent as an empty string.
        sendRequest(HRequest.create("getactivitybygids").setFieldName("acts").addParam("isRecommand", 1)
                .addParam("pageIndex", 1).addParam("pageSize", 20).addParam("uid", uid > 0 ? uid : "").addParam("gids", gid));
    }

    @Override
    protected void parse(JSONObject json, boolean cached) throws JSONException {
        JSONArray array = json.getJSONArray("result");
        List<Questionnaire> lotteries = new ActivityParser().parse(array);
        onSuccess(lotteries, false, cached);
    }
}
