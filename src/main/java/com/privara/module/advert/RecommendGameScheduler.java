/*
 * Requests the recommended-game list, turns the response's "result" array into Attachment items
 * with GameSummaryParser and hands them to the subclass's onSuccess; failures are dropped because
 * onFailed is empty.
 */
package com.privara.module.advert;

import com.privara.game.state.Attachment;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.game.GameSummaryParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐游戏列表
 */
public abstract class RecommendGameScheduler extends NetworkListScheduler<Attachment> {

    public void loadRecommendGames() {
        sendRequest(HRequest.create("recommendgame")
            .setLoadMode(2)
            .addParam("type", "g"));
    }

    @Override
    protected void onFailed(int errorCode, String errorMsg) {
    }

    @Override
    protected void parse(JSONObject json, boolean loadMore) throws JSONException {
        // A response without a "result" array makes getJSONArray throw JSONException out of parse.
        JSONArray array = json.getJSONArray("result");
        onSuccess(new GameSummaryParser().parse(array), false, loadMore);
    }
}
