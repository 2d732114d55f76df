/*
 * Stand-in for the Easemob IM SDK 2.x interface com.easemob.chat.EMContactListener (not served by
 * any registry): the contact events that EMChatManager's poll of the chat server reports.
 */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

    void onContactAdded(List<String> usernames);

    void onContactDeleted(List<String> usernames);

    /** Someone asked to become a friend; reason is the text sent with the request. */
    void onContactInvited(String username, String reason);

    void onContactAgreed(String username);

    void onContactRefused(String username);
}
