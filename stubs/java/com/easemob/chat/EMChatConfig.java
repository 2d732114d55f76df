/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMChatConfig (not served by any
 * registry): the app key (manifest meta-data EASEMOB_APPKEY, read by EMChat.init) and the base URL
 * of the chat server, which also stores the attachments.
 */
package com.easemob.chat;

import com.privara.chat.client.ChatConstants;

public class EMChatConfig {

    private static final EMChatConfig instance = new EMChatConfig();

    public String APPKEY;

    public static EMChatConfig getInstance() {
        return instance;
    }

    /**
     * The system property privara.host when set, else the app's chat host; always ends with '/'.
     * Read on every call, so a host set after start-up is used.
     */
    public String getStorageUrl() {
        String host = System.getProperty("privara.host");
        if (host == null || host.length() == 0) {
            host = ChatConstants.chatServerUrl;
        }
        return host.endsWith("/") ? host : host + "/";
    }
}
