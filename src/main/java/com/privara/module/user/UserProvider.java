/*
 * Supplies a User for a given integer uid, as User.getUid returns it.
 */
package com.privara.module.user;

public interface UserProvider {
    public User getUser(int uid);
}
