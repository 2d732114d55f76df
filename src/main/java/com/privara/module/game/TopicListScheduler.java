/*
 * Loads a page of topics and builds an Album for each one, with a short Game list inside.
 * requestTopics sends the page index and size; parse walks the result array and the games array
 * nested in each topic, then delivers the albums through onSuccess.
 */
package com.privara.module.game;

import com.privara.game.state.Game;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TopicListScheduler extends NetworkListScheduler<Album> {
	
	public void requestTopics(int  pageIndex, int pageSize) {
		HRequest httpRequest = HRequest.create("topic").addParam("pageIndex",pageIndex).addParam("pageSize", pageSize);
		sendRequest(httpRequest);
	}
	@Override
	protected void parse(JSONObject response, boolean isCache) throws JSONException {
		List<Album> albums = new ArrayList<Album>();
		JSONArray jsonArray = response.getJSONArray("result");
		int count = jsonArray.length();
		for (int i = 0; i < count; ++i) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// Each topic must have a games array, even an empty one, or JSONException stops the
			// whole page.
			JSONArray array = jsonObject.getJSONArray("games");
			int gameCount = array.length();
			List<Game> games = new ArrayList<Game>();
			for (int j = 0; j < gameCount; j++) {
				JSONObject gameJson = array.getJSONObject(j);
				// Only the id and icon are filled in for these games.
				Game game = new Game(gameJson.getInt("gid"));
				game.setIconUrl(gameJson.getString("img"));
				games.add(game);
			}
			Album album = new Album(jsonObject.getInt("tid"),
					jsonObject.getString("title"),
					jsonObject.getString("img"), games,
					jsonObject.getInt("gamecount"),
					jsonObject.getString("updatetime"),
					jsonObject.getInt("viewcount"),
					null);
			albums.add(album);
		}
		// Passes true as the second onSuccess argument, where GameSearchScheduler passes false.
		onSuccess(albums, true, isCache);
	}

}
