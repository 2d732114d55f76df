/*
 * Connection outcome callbacks: ready, login failure, or a coded error.
 */
package com.privara.chat.listener;

public interface ChatCallback {
    public void onReady();
    public void onLoginFailed(int errorCode, String errorMsg);
    public void onError(int errorCode, String errorMsg);
}
