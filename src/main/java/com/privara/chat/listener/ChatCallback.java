package com.privara.chat.listener;

/**
 * Connection events, registered through ChatManager.setConnectionCallback; errors arrive as code
 * plus message.
 */
public interface ChatCallback {
    public void onReady();
    public void onReceive(int resultCode, String result);
    public void onError(int errorCode, String errorMsg);
}
