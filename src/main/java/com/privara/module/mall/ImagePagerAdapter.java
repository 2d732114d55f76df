/*
 * Fetches a list of recent-order titles and reports them as plain strings. When the server's
 * result array is empty, it reports ten fixed placeholder titles instead.
 */
package com.privara.module.mall;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImagePagerAdapter extends NetworkListScheduler<String> {

    private void addDefaultTitles(List<String> items) {
        items.add("玩家甲冲了5折的刀塔传奇");
        items.add("玩家乙冲了8折的三国杀传奇");
        items.add("玩家丙冲了5折的功夫熊猫");
        items.add("玩家丁冲了9折的火影");
        items.add("玩家戊冲了7折的海贼王");
        items.add("玩家己冲了6.5折的传奇");
        items.add("玩家庚冲了9折的拳皇");
        items.add("玩家辛冲了7.7折的全民飞机大战");
        items.add("玩家壬冲了9.8折的奇迹暖暖");
        items.add("玩家癸冲了8.8折的仙剑奇侠传");
    }

    public void loadLastOrderInfo() {
        // The request goes to a fixed host with load mode 2.
        HRequest request = HRequest.create("GetLastOrderInfo").setHost("http://www.orders.example/").setLoadMode(2);
        sendRequest(request);
    }

    protected void parse(JSONObject json, boolean isCacheMode) throws JSONException {
        JSONArray jsonResult = json.getJSONArray("result");
        List<String> items = new ArrayList<String>();
        if (jsonResult != null) {
            for (int i = 0; i < jsonResult.length(); ++i) {
                items.add(jsonResult.getString(i));
            }
        }
        // Server items are reported with the caller's cache flag. The placeholder list is always
        // reported with the cache flag set to true.
        if (items.size() > 0) {
            onSuccess(items, false, isCacheMode);
        } else {
            addDefaultTitles(items);
            onSuccess(items, false, true);
        }
    }
}
