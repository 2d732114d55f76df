package com.privara.chat.listener;

/**
 * Passed to ChatManager.startRecording; progress is a plain int with no range fixed here.
 */
public interface ProgressListener {
    public void onProgress(int progress);
    public void onComplete();
}
