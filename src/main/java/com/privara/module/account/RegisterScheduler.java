/*
 * Registers a user by mobile number and hashed password, and provides the password hash used by
 * the other account schedulers. On success parseUserId sets the network session. It then saves the
 * new uid and session to the registration scratch prefs, with a flag that a nickname is still
 * needed.
 */
package com.privara.module.account;

import android.text.TextUtils;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.libs.network.NetworkUtils;
import com.privara.libs.utils.EncodeUtils;
import com.privara.tools.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterScheduler extends NetworkSingleScheduler {
    /**
     * Hashes as md5(password + md5(last character)), so for abc123 it is the md5 of abc123
     * followed by the md5 of 3. Null or empty input gives an empty string.
     */
    public static String encryptPassword(String password) {
        String encrypted = (TextUtils.isEmpty(password) ? "" : EncodeUtils.md5(password + EncodeUtils.md5(password.substring(password.length() - 1, password.length()))));
        return encrypted;
    }

    protected Integer parseUserId(JSONObject json) throws JSONException {
        String uidStr = json.getString("uid");
        String session = (json.has("session_id") ? json.getString("session_id") : "");
        NetworkUtils.setSession(session);
        // A non-numeric uid throws NumberFormatException here, after the session has already been
        // set.
        int uid = Integer.parseInt(uidStr);
        PrefsManager.getRegistTmpPrefs().edit().putInt("uid", uid).putString("session", session).putBoolean("is_need_nick", true).apply();
        return uid;
    }

    public void register(String mobile, String password) {
        String md5Password = encryptPassword(password);
        HRequest request = HRequest.create("create_phone_user").addParam("mobile", mobile).addParam("password", md5Password).post();
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return parseUserId(json);
    }
}
