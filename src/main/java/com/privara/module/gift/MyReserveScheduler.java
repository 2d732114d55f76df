/*
 * Loads the user's gift reservations with productType 2 and maps each result entry to a Choice:
 * code from gid, label from gfid, title from gname, subtitle from ico and selected from is_has.
 * The list goes to onSuccess.
 */
package com.privara.module.gift;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.game.state.Choice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的礼包预约
 * 
 */
public abstract class MyReserveScheduler extends NetworkListScheduler<Choice> {

	public void loadMyReserves(int uid) {
		sendRequest(HRequest.create("my_reserve")
				.addParam("uid", uid)
				.addParam("productType", 2));		
	}
	
	@Override
	protected void parse(JSONObject json, boolean cached) throws JSONException {
		JSONArray array = json.getJSONArray("result");
		List<Choice> gifts = new ArrayList<Choice>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Choice c = new Choice();
			// Every key except gfid is required. A missing key, or an is_has that is not a
			// boolean, makes org.json throw and aborts the whole parse.
			c.setCode(obj.getInt("gid"));
			if (obj.has("gfid")) c.setLabel(obj.getString("gfid"));
			c.setTitle(obj.getString("gname"));
			c.setSubtitle(obj.getString("ico"));
			c.setSelected(obj.getBoolean("is_has"));
			gifts.add(c);
		}
		onSuccess(gifts, true, cached);				
	}

}
