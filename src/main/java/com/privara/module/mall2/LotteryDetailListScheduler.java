/*
 * Loads the prize slots of a wheel and turns each one into a Task whose position is its 1-based
 * index. The request passes the two flags and the page size through unchanged. parse reads only
 * the first wheel in the result array, maps its detail entries, and hands the list to onSuccess.
 */
package com.privara.module.mall2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LotteryDetailListScheduler extends NetworkListScheduler<Task> {

    public void queryLotteryDetails(boolean active, boolean onOrOff, int pageSize) {
        sendRequest(HRequest.create("module_wheel/wheel/query")
                .setHost(AppConstants.getHost())
                .addParam("active", active)
                .addParam("onOrOff", onOrOff)
                .addParam("pageSize", pageSize)
        );
    }

    @Override
    protected void parse(JSONObject result, boolean fromCache) throws JSONException {
        // Only wheel index 0 is read: an empty result array throws JSONException, and any further
        // wheels are ignored.
        JSONArray wheelArray = result.getJSONArray("result");
        JSONObject wheelObj = wheelArray.getJSONObject(0);
        JSONArray detailArray = wheelObj.getJSONArray("detailList");
        List<Task> tasks = new ArrayList<>();
        for (int i = 0; i < detailArray.length(); i++) {
            JSONObject detailObj = detailArray.getJSONObject(i);
            Task task = new Task();
            // Position follows array order starting at 1, so the third detail gets 3 whatever its
            // detailId is.
            task.setPosition(i + 1);
            if (detailObj.has("detailId")) {
                task.setProductId(detailObj.getString("detailId"));
            }
            if (detailObj.has("prizeName")) {
                task.setCode(detailObj.getString("prizeName"));
            }

            if (detailObj.has("prizeImg")) {
                task.setListPic(detailObj.getString("prizeImg"));
            }
            if (detailObj.has("linkType")) {
                // linkType is kept in the productType field, just as prizeName goes to code and
                // prizeImg to listPic.
                int linkType = detailObj.getInt("linkType");
                task.setProductType(linkType);
            }
            tasks.add(task);
        }
        // Passes false as the second argument, where the other list schedulers here pass true.
        onSuccess(tasks, false, fromCache);
    }
}
