/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMContactManager (not served by any
 * registry): friend requests and removals go to the chat server (EMChatManager, route
 * chat-contact); the listener hears the contact events of EMChatManager's poll.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

    private static final EMContactManager instance = new EMContactManager();

    volatile EMContactListener listener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /** Sends a friend request with reason as its text. */
    public void addContact(String username, String reason) throws EaseMobException {
        EMChatManager.getInstance().contactAction("add", username, reason);
    }

    public void deleteContact(String username) throws EaseMobException {
        EMChatManager.getInstance().contactAction("delete", username, null);
    }
}
