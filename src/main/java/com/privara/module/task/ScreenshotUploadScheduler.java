/*
 * Uploads screenshots for a task. The image files are compressed first and then sent with user,
 * task and device identifiers. The reply body is not read, and a successful upload maps to a fixed
 * message.
 */
package com.privara.module.task;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.libs.utils.DeviceUtils;
import com.privara.module.game3.ImageCompressor;

import java.util.List;

import org.json.JSONObject;

public abstract class ScreenshotUploadScheduler extends NetworkSingleScheduler {

    protected String buildUploadResult(JSONObject data) {
        // Returns the same success text whatever the reply contains; subclasses override this to
        // read the data.
        return "发送成功";
    }

    public void uploadScreenshots(int userId, String taskId, List<String> imagePaths) {
        // Compression runs on the calling thread before the request is built, so large images
        // delay this call.
        List<String> compressedPaths = ImageCompressor.compressToPaths(imagePaths);
        HRequest request = HRequest.create("screenshot/upload_screenshot")
                .setHost(AppConstants.getHost())
                .addParam("uid", userId)
                .addParam("taskId", taskId)
                .addParam("stepId", 0)
                .addParam("deviceId", DeviceUtils.getUniqueId())
                .setUploadFiles(compressedPaths);
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject data) {
        // The reply is handed to buildUploadResult unchanged, so the result depends only on that
        // override.
        return buildUploadResult(data);
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }
}
