/*
 * Stand-in for the Easemob IM SDK 2.x interface com.easemob.EMCallBack (not served by any
 * registry): the result of a login or a message send, as EasemobImProvider receives it.
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    /** code: the chat server's errorCode, or -1 when the server could not be reached. */
    void onError(int code, String message);

    void onProgress(int progress, String status);
}
