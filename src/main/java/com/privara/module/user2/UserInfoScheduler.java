/*
 * Requests profile data for one uid and turns each object in the response's result array into a
 * User with profile, level and experience fields.
 */
package com.privara.module.user2;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.module.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserInfoScheduler extends NetworkListScheduler<User>{
	
	public void requestUserInfo(String uid){

		sendRequest(HRequest.create("userinfo").addParam("uid", uid));
	}

	@Override
	protected void parse(JSONObject response, boolean fromCache)
			throws JSONException {
		JSONArray array = response.getJSONArray("result");
		List<User> list = new ArrayList<User>();
		// An empty array still delivers an empty list.
		if(array != null && array.length() > 0) {
			for(int i=0,count=array.length(); i<count; i++) {
				JSONObject obj = array.getJSONObject(i);
				// Every getString and getInt here throws JSONException on a missing key, so one
				// incomplete entry stops the whole parse and no list is delivered.
				int uid = obj.getInt("uid");
				String nickname = obj.getString("nickname");
				String face = obj.getString("avatar");
				
				// The server key, not the setter name, tells what each field holds. For example,
				// email goes in through setBirthday and birthday through setHobby.
				User place = new User(uid);
				place.setNickName(nickname);
				place.setAvatar(face);
				place.setBirthday(obj.getString("email"));
				place.setMobile(obj.getString("mobile"));
				place.setSex(obj.getInt("sex"));
				place.setLevelName(obj.getString("level_name"));
				place.setHobby(obj.getString("birthday"));
				place.setSummary(obj.getString("summary"));
				place.setExperience(obj.getInt("experience"));
				place.setLevelMax(obj.getInt("level_max"));
				list.add(place);
			}
		}
		// Passes false as the second argument of onSuccess, as GameToolScheduler and
		// AccountListScheduler do, while UserSearchScheduler passes true.
		onSuccess(list, false, fromCache);
		
	}
}
