/*
 * Loads the tag names for a game category and delivers them as strings, with a fixed "all tags"
 * entry first.
 */
package com.privara.module.games.list;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载游戏标签
 */
public abstract class TagListScheduler extends NetworkListScheduler<String> {

	/**
	 * 加载游戏标签
	 */
	public void loadTags(int gid){
		HRequest request = HRequest.create("tagtype");
		request.addParam("gtid", gid);
		sendRequest(request);
	}

	@Override
	protected void parse(JSONObject json, boolean cached) throws JSONException {
		List<String> tagList = new ArrayList<String>();
		JSONArray dataArray = json.getJSONArray("result");
		int count = dataArray.length();
		// The placeholder sits at index 0, so server tags start at index 1; three returned tags
		// give a four-entry list.
		tagList.add("全部标签");
		for (int i = 0; i < count; i++) {
			tagList.add(dataArray.getJSONObject(i).getString("tag"));
		}
		onSuccess(tagList, false, cached);
	}

	/**
	 * The empty body replaces the inherited failure handling, and super is not called.
	 */
	@Override
	protected void onFailed(int errorCode, String errorMessage) {
		
	}

}
