/*
 * Receives a list of groups, each as a string, in one callback.
 */
package com.privara.chat.listener;

import java.util.List;

public interface GroupListCallback {
    public void onGroupList(List<String> groups);
}
