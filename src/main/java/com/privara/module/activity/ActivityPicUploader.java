/*
 * Uploads images for an activity entry: uploadPic compresses the files and sends them with the
 * user id, activity id and description through the inherited scheduler. onResponse then calls the
 * subclass's onUploadSuccess, onFailed or parseError, depending on the reply.
 */
package com.privara.module.activity;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.module.game3.ImageCompressor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityPicUploader extends NetworkJsonScheduler {

    public void uploadPic(int userId, int activityId, String desc, List<String> files) {

        // The request carries the compressed paths returned here, not the caller's original files.
        files = ImageCompressor.compressToPaths(files);

        sendRequest(HRequest
                .create("module_android_activity/fileUpload/upload_pic")
                .setHost(AppConstants.getApiHost())
                .addParam("uid", userId)
                .addParam("activityId", activityId)
                .addParam("activityDesc", TextUtils.isEmpty(desc) ? "" : desc)
                .setUploadFiles(files));
    }

    protected abstract void onUploadSuccess();

    @Override
    protected void onResponse(JSONObject response, boolean isFromCache) throws JSONException {
        if (isResultOK(response)) {
            // Both the envelope check and a true "result" field are needed; false reports failure
            // code 1, and a missing field makes getBoolean throw JSONException.
            if (response.getBoolean("result")) {
                onUploadSuccess();
            } else
                onFailed(1, "发送失败");

        } else {
            parseError(response);
        }
    }
}
