/*
 * Asks whether a forum is a hot forum, and passes the boolean answer together with the fid that
 * was checked.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查是否为热门贴吧
 */
public abstract class HotForumCheckScheduler extends NetworkJsonScheduler {
    /**
     * Holds the fid from the latest checkHotForum call so that the callback can report it; a
     * second call made before the first answer arrives replaces it.
     */
    private String fid;

    public void checkHotForum(String fid) {
        this.fid = fid;
        sendRequest(HRequest.create("module_forum/check_hot_forum")
                .setHost(AppConstants.getForumHost())
                .addParam("fid", fid == null ? "" : fid));
    }

    protected abstract void onHotForumChecked(boolean hot, String fid);

    @Override
    protected void onResponse(JSONObject response, boolean isCache) throws JSONException {
        if (isResultOK(response)) {
            boolean result = response.getBoolean("result");
            onHotForumChecked(result, fid);
        } else {
            parseError(response);
        }
    }

}
