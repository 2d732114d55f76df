/*
 * Fetches a user's tag list from the push host and hands it to UserCenter.setContactList as one
 * comma-joined string. parse feeds parseTags, and onSuccess casts the value to String for
 * handleTags; failures are ignored.
 */
package com.privara.module.user2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.module.user.UserCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTagScheduler extends NetworkSingleScheduler {

    /**
     * Each tag is followed by a comma, so ["a","b"] becomes "a,b,"; an empty array returns null
     * rather than an empty string.
     */
    protected String parseTags(JSONObject jsonData) throws JSONException {
        JSONArray datas = jsonData.getJSONArray("result");
        String ones = null;
        if (datas != null && datas.length() > 0) {
            int len = datas.length();
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < len; i++) {
                String one = datas.getString(i);
                joined.append(one).append(",");
            }
            ones = joined.toString();
        }
        return ones;
    }

    public void requestTags(int userId) {
        sendRequest(HRequest.create("service_push/backend/user_tag_list")
                .setHost(AppConstants.getPushHost())
                .addParam("uid", userId)
                .addParam("deviceType", 3));
    }

    /**
     * Subclasses can override handleTags to use the tags another way; when the list was empty,
     * null reaches setContactList.
     */
    protected void handleTags(String tags, boolean fromCache) {
        UserCenter.getInstance().setContactList(tags);
    }

    @Override
    protected void onFailed(int errorId, String errorInfo) {
    }

    @Override
    protected void onSuccess(Object result, boolean fromCache) {
        handleTags((String) result, fromCache);
    }

    @Override
    protected Object parse(JSONObject response) throws JSONException {
        return parseTags(response);
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }

}
