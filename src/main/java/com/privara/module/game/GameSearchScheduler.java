/*
 * Searches games by keyword one page at a time and maps each hit into a Game. searchGames sends
 * the keyword with the paging values; parse reads the result array and passes the list to
 * onSuccess.
 */
package com.privara.module.game;

import com.privara.game.state.Game;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameSearchScheduler extends NetworkListScheduler<Game> {

	public void searchGames(String keyword, int pageIndex, int pageSize) {
		HRequest httpRequest = HRequest.create("searchkeyword")
				.addParam("keyword", keyword)
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize);
		sendRequest(httpRequest);
	}


	/**
	 * Every field is read with a strict getter, so a hit missing any of these keys throws
	 * JSONException and no list is delivered.
	 */
	@Override
	protected void parse(JSONObject response, boolean isCache) throws JSONException {
		JSONArray array = response.getJSONArray("result");
		int count = array.length();
		List<Game>games=new ArrayList<Game>();
		for (int i = 0; i < count; i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			Game game = new Game(jsonObject.getInt("gid"));
			game.setTitle(jsonObject.getString("title"));
			// The img value is stored twice, once as alias and once as icon URL.
			game.setAlias(jsonObject.getString("img"));
			game.setIconUrl(jsonObject.getString("img"));
			// Values go to setters by position, not by key name: size goes to developer, downcount
			// to play count and tname to description.
			game.setDeveloper(jsonObject.getString("size"));
			game.setRatingWeight(jsonObject.getDouble("score"));
			game.setCommentCount(jsonObject.getInt("commentcount"));
			game.setPlayCount(jsonObject.getInt("downcount"));
			game.setDescription(jsonObject.getString("tname"));
			games.add(game);
		}
		onSuccess(games, false,isCache);
	}

}
