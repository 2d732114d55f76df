/*
 * Fetches a user's task list and maps each entry onto a User object that serves as a plain record.
 */
package com.privara.module.account;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.module.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskListScheduler extends NetworkListScheduler<User> {
    public void requestTaskList(int uid) {
        sendRequest(HRequest.create("perfect_task_list").addParam("uid", uid));
    }

    @Override
    protected void parse(JSONObject json, boolean isCache) throws JSONException {
        JSONArray array = json.getJSONArray("result");
        List<User> tasks = new ArrayList<>();
        User task;
        for (int i = 0; i < array.length(); i++) {
            JSONObject each = array.getJSONObject(i);
            // Fields are reused: remark holds the action text, level holds the money value and
            // blocked holds the finish status.
            task = new User();
            task.setRemark(each.getString("action"));
            task.setLevel(each.getInt("money"));
            task.setBlocked(each.getBoolean("finish_status"));
            tasks.add(task);
        }
        // The whole list is delivered at once; an entry missing any of the three keys throws and
        // aborts the parse.
        onSuccess(tasks, false, isCache);
    }
}
