/*
 * Uploads a user's avatar file and calls the subclass's onAvatarUploaded when the server accepts
 * it; any other response goes to parseError.
 */
package com.privara.module.account;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AvatarUploadScheduler extends NetworkJsonScheduler {

    protected abstract void onAvatarUploaded();

    public void uploadAvatar(int uid, String filename) {
        HRequest request = HRequest.create("useravatar").addUploadFile(filename).addParam("uid", uid);
        sendRequest(request);
    }

    @Override
    protected void onResponse(JSONObject json, boolean isCache) throws JSONException {
        // has("result") is checked first, so errorCode is read only when a result exists, and a
        // result without an errorCode throws JSONException.
        if (json.has("result") && json.getInt("errorCode") == 0) {
            onAvatarUploaded();
        } else {
            parseError(json);
        }
    }
}
