package com.privara.chat.listener;

/**
 * Passed to ChatManager.playVoice; onDone takes no arguments, so no result is reported.
 */
public interface DoneCallback {
    public void onDone();
}
