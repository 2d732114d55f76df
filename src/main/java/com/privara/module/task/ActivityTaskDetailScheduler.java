/*
 * Requests one activity task's detail and turns the reply into its "content" string through parse,
 * which subclasses can change by overriding parseContent.
 */
package com.privara.module.task;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityTaskDetailScheduler extends NetworkSingleScheduler {

    /**
     * getString throws JSONException when "content" is absent, so a reply without it fails instead
     * of yielding an empty result.
     */
    protected String parseContent(JSONObject data) throws JSONException {
        return data.getString("content");
    }

    public void requestTaskDetail() {
        // The aid parameter is fixed at 32, and no host is set here, unlike the other task
        // requests.
        sendRequest(HRequest.create("activity_task_detail").addParam("aid", 32));
    }

    @Override
    protected Object parse(JSONObject data) throws JSONException {
        return parseContent(data);
    }
}
