/*
 * Queries gift-bag tasks for a card code on the API host and converts each "result" entry into an
 * Order. Each Order carries the task id, task name and the isLine flag. The empty onFailed
 * override swallows failures, so subclasses only ever see successes.
 */
package com.privara.module.gift;

import com.privara.config.AppConstants;
import com.privara.game.order.Order;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GiftBagTaskScheduler extends NetworkListScheduler<Order> {

    @Override
    protected void onFailed(int code, String error) {
    }

    public void requestGiftBagTasks(String cardCode) {
        HRequest request = HRequest.create("module_task/task/query_giftbag_task")
                .setHost(AppConstants.getApiHost())
                .addParam("cardCode", cardCode);
        sendRequest(request);
    }

    @Override
    protected void parse(JSONObject obj, boolean isFromCache) throws JSONException {
        JSONArray array = obj.getJSONArray("result");
        List<Order> orders = new ArrayList<Order>();
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject ob = array.getJSONObject(i);
            Order order = new Order();
            // The Order name holds the task id, and the description holds the task name.
            order.setName(ob.getString("taskId"));    // id
            order.setDesc(ob.getString("taskName"));    // name
            order.setEnabled(ob.getBoolean("isLine"));
            orders.add(order);
        }
        // Always passes false as the second argument. An empty array still reaches onSuccess, as
        // an empty list.
        onSuccess(orders, false, isFromCache);
    }
}
