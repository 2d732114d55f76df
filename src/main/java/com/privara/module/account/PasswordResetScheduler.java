/*
 * Resets the password for a mobile number with one POST, sending the new password hashed by
 * RegisterScheduler.encryptPassword rather than as typed.
 */
package com.privara.module.account;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

public abstract class PasswordResetScheduler extends NetworkSimpleScheduler {
    public void resetPassword(String mobile, String password) {
        String md5Password = RegisterScheduler.encryptPassword(password);
        HRequest request = HRequest.create("reset_pwd").addParam("mobile", mobile).addParam("password", md5Password).post();
        sendRequest(request);
    }
}
