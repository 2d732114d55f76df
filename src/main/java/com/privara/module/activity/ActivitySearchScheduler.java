/*
 * Searches activities by keyword one page at a time, maps each result entry to a Questionnaire and
 * passes the list to onSuccess; rank and sequence are not set here.
 */
package com.privara.module.activity;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.Questionnaire;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivitySearchScheduler extends NetworkListScheduler<Questionnaire> {

    public void searchActivities(int pageSize, int pageIndex, String keyword) {
        HRequest request = HRequest.create("search_activity").setHost(AppConstants.getHost()).addParam("pageSize", pageSize).addParam("pageIndex", pageIndex).addParam("keyword", keyword);
        sendRequest(request);
    }

    @Override
    protected void parse(JSONObject json, boolean isCache) throws JSONException {
        JSONArray array = json.getJSONArray("result");
        List<Questionnaire> activities = new ArrayList<>();
        Questionnaire activity;
        for (int i = 0; i < array.length(); i++) {
            JSONObject each = array.getJSONObject(i);
            // Every entry must have an atid; unlike in the list scheduler, a missing one throws
            // and aborts the page.
            activity = new Questionnaire(0, each.getInt("atid"));
            activity.setTitle(each.getString("url"));
            // As in the list scheduler, the url key ends up in both title and description.
            activity.setDescription(activity.getTitle());
            activity.setPicUrl(each.getString("gname"));
            activity.setName(each.getString("title"));
            activity.setCode(each.getString("starttime"));
            activity.setUnit(each.getString("endtime"));
            if (each.has("linktype")) {
                // There is no fallback here, so a non-numeric linktype throws JSONException and
                // aborts the whole page.
                activity.setType(each.getInt("linktype"));
            }
            if (each.has("link")) {
                activity.setAnswerText(each.getString("link"));
            }
            if (each.has("redirect_type")) activity.setLevel(each.getInt("redirect_type"));
            activities.add(activity);
        }
        onSuccess(activities, true, isCache);
    }
}
