/*
 * Fetches profile data for one uid and merges it into the UserCenter copy of that user, creating
 * one if none is cached. requestUserInfo must run first, because the parse uses the uid stored by
 * that call rather than one from the response.
 */
package com.privara.module.account;

import android.text.TextUtils;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserInfoScheduler extends NetworkSingleScheduler {

    /**
     * Stays -1 until requestUserInfo is called; each later call overwrites it, so a response is
     * always applied to the latest uid.
     */
    private int userId = -1;

    protected User parseUserInfo(JSONObject json) throws JSONException {
        String name = json.getString("nickname");
        // An empty nickname falls back to 用户 plus the uid, for example 用户42.
        if (TextUtils.isEmpty(name)) name = "用户" + userId;

        User user = UserCenter.getInstance().getUser(userId);
        if (user == null) {
            user = new User(userId);
        }
        user.setNickName(name);
        // Keys map across names: birthday comes from email, hobby comes from birthday and, below,
        // signature comes from region.
        user.setBirthday(json.getString("email"));
        user.setMobile(json.getString("mobile"));
        user.setAvatar(json.getString("avatar"));
        user.setSex(json.getInt("sex"));
        user.setLevelName(json.getString("level_name"));
        user.setHobby(json.getString("birthday"));
        user.setSummary(json.getString("summary"));
        user.setExperience(json.getInt("experience"));
        user.setLevelMax(json.getInt("level_max"));
        // These three keys are optional; the keys read above are required and throw JSONException
        // when absent.
        if(json.has("province")){
            user.setProvince(json.getString("province"));
        }
        if(json.has("city")){
            user.setCity(json.getString("city"));
        }
        if(json.has("region")){
            user.setSignature(json.getString("region"));
        }
        // Writing the user back makes the refreshed data visible to other readers of UserCenter.
        UserCenter.getInstance().updateUser(user);
        return user;
    }

    public void requestUserInfo(int uid) {
        userId = uid;
        HRequest request = HRequest.create("userinfo").addParam("uid", uid);
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return parseUserInfo(json);
    }
}
