/*
 * Loads pages of trailers and maps each one into a Game. onSuccess receives the list with true as
 * its second argument.
 */
package com.privara.module.game.article;

import com.privara.game.state.Game;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArticleTrailerScheduler extends NetworkListScheduler<Game>{
	public void requestTrailers(int pageIndex, int pageSize) {
		HRequest httpRequest = HRequest.create("articletrailer").addParam("pageIndex", pageIndex).addParam("pageSize",pageSize);
		sendRequest(httpRequest);
	}
	
	@Override
	protected void parse(JSONObject response, boolean isCache)
			throws JSONException {
		JSONArray jsonArray = response.getJSONArray("result");
		List<Game> games = new ArrayList<Game>();
		for(int i=0;i<jsonArray.length();i++){
			 JSONObject jsonObject = jsonArray.getJSONObject(i);
			 Game game = new Game();
			 // agnid, the same key that ArticleDetailScheduler.requestArticle sends, becomes the
			 // game id.
			 game.setGameId(jsonObject.getInt("agnid"));
			 game.setLanguage(jsonObject.getString("type"));
			 game.setTitle(jsonObject.getString("title"));
			 // adddate is stored both as download URL and as tag string; type goes to language and
			 // pic to icon.
			 String url =jsonObject.getString("adddate");
			 game.setDownloadUrl(url);
			 game.setTagStr(url);
			 // Tagged is always false for these entries.
			 game.setTagged(false);
			 game.setIconUrl(jsonObject.getString("pic"));
			 games.add(game);
		}
		onSuccess(games, true, isCache);
	}
}
