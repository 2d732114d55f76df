/*
 * Logs a user in with an account name and password, sending the password hashed by
 * RegisterScheduler.encryptPassword. The raw credentials are kept in fields so that onResponse can
 * store them. A verified mobile saves the account, session and uid to the account prefs and calls
 * onLoggedIn. An unverified one puts the uid and password in the registration scratch prefs and
 * calls onVerifyRequired.
 */
package com.privara.module.account;

import android.content.SharedPreferences;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.libs.network.NetworkUtils;
import com.privara.tools.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginScheduler extends NetworkJsonScheduler {

    /**
     * Set by login and read by onResponse, so they always hold the values from the most recent
     * login call.
     */
    private String username = null;
    private String password = null;

    protected abstract void onVerifyRequired();

    protected abstract void onLoggedIn(int userId);

    public void login(String account, String unmd5Password) {
        username = account;
        password = unmd5Password;
        String md5Password = RegisterScheduler.encryptPassword(unmd5Password);
        HRequest request = HRequest.create("login").addParam("username", account)
                .addParam("password", md5Password).post();
        sendRequest(request);
    }

    @Override
    public void onResponse(JSONObject json, boolean cached) throws JSONException {
        if (json.has("result") && json.getInt("errorCode") == 0) {
            JSONObject result = json.getJSONObject("result");
            String uidStr = result.getString("uid");
            // A missing session_id becomes an empty session rather than an error.
            String session = (result.has("session_id") ? result.getString("session_id") : "");
            NetworkUtils.setSession(session);
            boolean isVerified = result.getBoolean("mobile_is_verify");
            if (isVerified) {
                SharedPreferences.Editor editor = PrefsManager.getAccountPrefs().edit();
                // A non-numeric uid throws NumberFormatException here, after the network session
                // has already been set.
                editor.putString("account", username).putString("session", session).putInt("uid", Integer.parseInt(uidStr)).apply();
                // Resetting the scratch uid to -1 drops any pending verification state left by an
                // earlier unverified login.
                PrefsManager.getRegistTmpPrefs().edit().putInt("uid", -1).apply();
                onLoggedIn(Integer.parseInt(uidStr));
            } else {
                PrefsManager.getRegistTmpPrefs().edit().putInt("uid", Integer.parseInt(uidStr)).putString("password", password).apply();
                onVerifyRequired();
            }
        } else {
            parseError(json);
        }
    }
}
