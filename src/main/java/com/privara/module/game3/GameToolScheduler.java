/*
 * Requests one game's tool ids and delivers them to subclasses as a list of Integers read from the
 * tool_id array inside the response's result object.
 */
package com.privara.module.game3;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameToolScheduler extends NetworkListScheduler<Integer> {

    public void requestGameTools(int gameId){

        sendRequest(HRequest.create("game_tools").addParam("game_id", gameId));
    }

    @Override
    protected void parse(JSONObject response, boolean fromCache) throws JSONException {
        JSONObject object = response.getJSONObject("result");
        List<Integer> list=new ArrayList<>();
        JSONArray array=object.optJSONArray("tool_id");
        // When the tool_id array is missing, the loop does not run, so an empty list is still
        // delivered.
        for(int i=0;array!=null&&i<array.length();i++){
            // Each id arrives as a string, so a non-numeric one makes Integer.valueOf throw
            // NumberFormatException.
            Integer id= Integer.valueOf(array.getString(i));
            list.add(id.intValue());
        }
        onSuccess(list, false, fromCache);
    }
}
