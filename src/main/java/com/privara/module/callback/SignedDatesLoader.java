package com.privara.module.callback;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the dates (yyyy-MM-dd) on which uid signed in between from and to, both included, from
 * checkins_history, and hands them to onSuccess.
 */
public abstract class SignedDatesLoader extends NetworkListScheduler<String> {

    public void loadDates(int uid, String from, String to) {
        sendRequest(HRequest.create("checkins_history").addParam("uid", uid)
                .addParam("start_time", from).addParam("end_time", to));
    }

    @Override
    protected void parse(JSONObject response, boolean isCache) throws JSONException {
        JSONArray array = response.getJSONArray("result");
        List<String> dates = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            dates.add(array.getString(i));
        }
        onSuccess(dates, false, isCache);
    }
}
