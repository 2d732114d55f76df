/*
 * Requests recommended games of a given type and maps each entry into a GameStatus. For type "g",
 * the request uses load mode 1 and a cache validation of 3600000L / 2, which is 1800000.
 */
package com.privara.module.game;

import com.privara.game.state.GameStatus;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecommendGameScheduler extends NetworkListScheduler<GameStatus> {

	public void requestRecommendGames(String type) {
		HRequest httpRequest = HRequest.create("recommendgame")
				.addParam("type", type);
		// type must not be null, because equals is called on it.
		if (type.equals("g")) {
			httpRequest.setLoadMode(1);
			httpRequest.setCacheValidation(
					3600000L / 2);
		}
		sendRequest(httpRequest);
	}
	@Override
	protected void parse(JSONObject response, boolean isCache)
			throws JSONException {
		List<GameStatus> list = new ArrayList<GameStatus>();
		JSONArray array = response.getJSONArray("result");
		// limit equals array.length(), so each element is visited once.
		for (int i = 0, limit = array.length(); i < array.length() && i < limit; i++) {
			JSONObject object = array.getJSONObject(i);
			GameStatus status = new GameStatus();
			// gid and summary are optional. title, img and downurl are required and are stored as
			// name, description and tip.
			if (object.has("gid"))
				status.setGameId(object.getInt("gid"));
			if (object.has("summary"))
				status.setExtraData(object.getString("summary"));
			status.setGameName(object.getString("title"));
			status.setGameDesc(object.getString("img"));
			status.setTip(object.getString("downurl"));
			list.add(status);
		}
		onSuccess(list, false, isCache);
	}

}
