/*
 * Searches users by nickname one page at a time and delivers each match as a User carrying only
 * uid, nickname and avatar.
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

public abstract class UserSearchScheduler extends NetworkListScheduler<User>{
	
	public void searchUsers(String nickname, int page, int pageSize){

		sendRequest(HRequest.create("search_user")
			.addParam("nickname", nickname)
			.addParam("pageIndex", page)
			.addParam("pageSize", pageSize));
	}

	@Override
	protected void parse(JSONObject response, boolean fromCache)
			throws JSONException {
		JSONArray array = response.getJSONArray("result");
		List<User> list = new ArrayList<User>();
		// A missing key in any entry throws JSONException and ends the parse without delivering a
		// list.
		if(array != null && array.length() > 0) {
			for(int i=0,count=array.length(); i<count; i++) {
				JSONObject obj = array.getJSONObject(i);
				int uid = obj.getInt("uid");
				String nickname = obj.getString("nickname");
				String face = obj.getString("avatar");
				
				User place = new User(uid);
				place.setNickName(nickname);
				place.setAvatar(face);
				list.add(place);
			}
		}
		// Unlike UserInfoScheduler and AccountListScheduler, this passes true as the second
		// argument of onSuccess.
		onSuccess(list, true, fromCache);
		
	}
}
