package com.privara.chat.listener;

/**
 * Registered through ChatManager.setContactListener; every event carries only the username.
 */
public interface ContactListener {
    public void onContactInvited(String username);
    public void onContactRemoved(String username);
    public void onContactDeleted(String username);
    public void onContactAdded(String username);
    public void onContactRefused(String username);
}
