/*
 * Changes a user's mobile number in one POST that carries the new number, the verify code, the uid
 * and the password hashed by RegisterScheduler.encryptPassword.
 */
package com.privara.module.account;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

public abstract class MobileModifyScheduler extends NetworkSimpleScheduler {
    public void modifyMobile(int uid, String code, String password, String newMobile) {
        String md5Password = RegisterScheduler.encryptPassword(password);
        HRequest request = HRequest.create("modify_mobile").addParam("mobile", newMobile).addParam("password", md5Password)
                .addParam("uid", uid).addParam("verifycode", code).post();
        sendRequest(request);
    }
}
