/*
 * Sends every editable profile field for a uid in one POST, turning the gender label into a
 * numeric code.
 */
package com.privara.module.account;

import android.text.TextUtils;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

public abstract class UserProfileUpdateScheduler extends NetworkSimpleScheduler {
    public void updateProfile(int uid, String nick, String slogan, String birthday, String gender, String email, String province, String city, String region) {
        String sex = "";
        // Only the exact value 男 maps to 1; any other non-empty value maps to 2, and null or empty
        // leaves sex as an empty string.
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("男")) {
                sex = "1";
            } else {
                sex = "2";
            }
        }
        HRequest request = HRequest.create("modify_user").addParam("uid", uid).addParam("nickname", nick)
                .addParam("summary", slogan).addParam("birthday", birthday).addParam("sex", sex)
                .addParam("email", email).addParam("province", province).addParam("city", city).addParam("region", region)
                .post();
        sendRequest(request);
    }
}
