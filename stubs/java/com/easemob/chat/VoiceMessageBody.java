/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.VoiceMessageBody (not served by any
 * registry): a recorded voice file, its length in seconds and, once uploaded or received, the
 * chat server's URL of it.
 */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {

    private final String localUrl;
    private final int length;
    /** Set by EMChatManager from the chat server's answer to a send, or from a received message. */
    String remoteUrl;

    public VoiceMessageBody(File voiceFile, int length) {
        this.localUrl = voiceFile.getAbsolutePath();
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
