/*
 * Fetches a page of activities, for one game id or for a list of game ids, and maps each result
 * entry to a Questionnaire. Entries without an atid are skipped. Each kept item gets a sequence
 * score from its hot, top and rank values, and the finished list goes to onSuccess.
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

public abstract class ActivityListScheduler extends NetworkListScheduler<Questionnaire> {

    public void requestActivities(int gid, int pageIndex, int pageSize) {
        // A gid of zero or below is left out of the request.
        HRequest request = HRequest.create("getactivity").setHost(AppConstants.getHost()).addParam("pageIndex", pageIndex).addParam("pageSize", pageSize);
        if (gid > 0) {
            request.addParam("gid", gid);
        }
        // Only the first page is marked for caching.
        if (1 == pageIndex) request.setNeedCache();
        sendRequest(request);
    }

    public void requestActivitiesByGids(String game, int pageIndex, int pageSize) {
        // This variant sets load mode 2, keeps the default host and never asks for caching; gids
        // is passed through as given.
        HRequest request = HRequest.create("getactivitybygids").setLoadMode(2).addParam("pageIndex", pageIndex).addParam("pageSize", pageSize).addParam("gids", game);
        sendRequest(request);
    }

    @Override
    protected void parse(JSONObject json, boolean isCache) throws JSONException {
        JSONArray array = json.getJSONArray("result");
        List<Questionnaire> activities = new ArrayList<>();
        Questionnaire activity;
        for (int i = 0; i < array.length(); i++) {
            JSONObject each = array.getJSONObject(i);
            if (each.has("atid")) {
                activity = new Questionnaire(0, each.getInt("atid"));
                // The url key fills both title and description.
                activity.setTitle(each.getString("url"));
                activity.setDescription(activity.getTitle());
                activity.setPicUrl(each.getString("gname"));
                activity.setName(each.getString("title"));
                // The starttimenew and endtimenew keys are read here, while the search scheduler
                // reads starttime and endtime.
                activity.setCode(each.getString("starttimenew"));
                activity.setUnit(each.getString("endtimenew"));
                if (each.has("status"))
                    switch (each.getInt("status")) {
                        case 0:
                            activity.setRank(1);
                            break;
                        case 1:
                            activity.setRank(3);
                            break;
                        case 2:
                            activity.setRank(2);
                            break;
                    }
                if (each.has("istop")) activity.setEnabled(each.getBoolean("istop"));
                if (each.has("ishot")) activity.setActive(each.getBoolean("ishot"));
                if (each.has("linktype")) {
                    try {
                        activity.setType(each.getInt("linktype"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.setType(0);
                    }
                }
                if (each.has("link")) {
                    activity.setAnswerText(each.getString("link"));
                }
                if(each.has("redirect_type")) activity.setLevel(each.getInt("redirect_type"));
                // The score is 1 if hot, plus 2 if top, minus 4 if rank is 2. A hot, top item with
                // status 0 scores 3, and a top item with status 2 scores 2 - 4 = -2.
                activity.setSequence(0);
                if (activity.isActive()) activity.setSequence(activity.getSequence() + 1);
                if (activity.isEnabled()) activity.setSequence(activity.getSequence() + 2);
                if (2 == activity.getRank()) activity.setSequence(activity.getSequence() - 4);
                activities.add(activity);
            }
        }
        onSuccess(activities, true, isCache);
    }
}
