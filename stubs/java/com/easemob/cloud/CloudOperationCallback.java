/*
 * Stand-in for the Easemob IM SDK 2.x interface com.easemob.cloud.CloudOperationCallback (not
 * served by any registry): the progress and result of an attachment download (HttpFileManager).
 */
package com.easemob.cloud;

public interface CloudOperationCallback {

    /** result: the local path the file was written to. */
    void onSuccess(String result);

    void onError(String message);

    /** progress: percent of the file received so far. */
    void onProgress(int progress);
}
