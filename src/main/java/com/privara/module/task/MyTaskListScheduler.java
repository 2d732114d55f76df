/*
 * Pages through a user's tasks: queryMyTasks builds the request, and parse turns each reply page
 * into a list of Order objects that it hands to onSuccess together with the hasMore flag.
 */
package com.privara.module.task;

import com.privara.config.AppConstants;
import com.privara.game.order.Order;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.task.TaskParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyTaskListScheduler extends NetworkListScheduler<Order> {

    public void queryMyTasks(int uid, int pageIndex, int pageSize) {
        HRequest request = HRequest.create("task/query_my_task")
                .setHost(AppConstants.getHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize);

        // Only the first page is marked for caching; later pages are requested without it.
        if (1 == pageIndex) {
            request.setNeedCache();
        }

        // A uid of 0 or below leaves the parameter off entirely rather than sending it.
        if (uid > 0) {
            request.addParam("uid", uid);
        }

        sendRequest(request);
    }

    @Override
    protected void parse(JSONObject data, boolean fromCache) throws JSONException {
        // Both "hasMore" and "result" are required; a missing key throws JSONException before
        // onSuccess is reached.
        boolean hasMore = data.getBoolean("hasMore");
        JSONArray tasks = data.getJSONArray("result");
        List<Order> taskList = new TaskParser().parse(tasks);
        onSuccess(taskList, hasMore, fromCache);
    }
}
