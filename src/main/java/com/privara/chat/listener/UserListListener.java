/*
 * Receives a list of users, each as a string, in one callback.
 */
package com.privara.chat.listener;

import java.util.List;

public interface UserListListener {
    public void onUserList(List<String> users);
}
