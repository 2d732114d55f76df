/*
 * Pages through wheel win records, either for all users or filtered by uid. Each record becomes a
 * Task holding the prize name, record time and user name, and the list goes to onSuccess.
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

public abstract class WinRecordScheduler extends NetworkListScheduler<Task> {

    public void queryWinRecords(int pageIndex, int pageSize) {
        sendRequest(HRequest.create("module_wheel/wheel/querywin")
                .setHost(AppConstants.getHost())
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize));
    }

    /**
     * The same request as queryWinRecords plus a uid filter.
     */
    public void queryUserWinRecords(int uid, int pageIndex, int pageSize) {
        sendRequest(HRequest.create("module_wheel/wheel/querywin")
                .setHost(AppConstants.getHost())
                .addParam("uid", uid)
                .addParam("pageIndex", pageIndex)
                .addParam("pageSize", pageSize));
    }

    @Override
    protected void parse(JSONObject result, boolean fromCache) throws JSONException {
        // All three fields are required here, unlike in the product parsers. getString throws
        // JSONException on a missing key, which ends parse for the whole page before onSuccess is
        // called.
        JSONArray array = result.getJSONArray("result");
        List<Task> tasks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Task task = new Task();
            task.setCode(object.getString("prizeName"));
            task.setRecordTime(object.getString("recordTime"));
            // The user name is carried in the categoryId field, so code reading these Tasks must
            // take it from there.
            task.setCategoryId(object.getString("userName"));
            tasks.add(task);
        }
        onSuccess(tasks, true, fromCache);
    }
}
