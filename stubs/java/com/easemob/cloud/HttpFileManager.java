/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.cloud.HttpFileManager (not served by any
 * registry): downloads a chat attachment from the chat server (a URL, or a path relative to the
 * storage URL) into a local file, reporting progress in percent. Runs on the calling thread.
 */
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {

    private final String storageUrl;

    /** context is not needed by this stand-in. */
    public HttpFileManager(Context context, String storageUrl) {
        this.storageUrl = storageUrl;
    }

    /** appKey names the app to the storage; the replacement server needs no such key. */
    public void downloadFile(String remoteUrl, String localPath, String appKey, Map<String, String> headers,
            CloudOperationCallback callback) {
        String url = remoteUrl;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String base = storageUrl.endsWith("/") ? storageUrl : storageUrl + "/";
            url = base + (url.startsWith("/") ? url.substring(1) : url);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                callback.onError("HTTP " + code + " for " + url);
                return;
            }
            long total = connection.getContentLength();
            File file = new File(localPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProgress(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            callback.onSuccess(localPath);
        } catch (IOException e) {
            callback.onError(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
