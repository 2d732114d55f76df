/*
 * Loads pages of games by type and maps each entry into a Game, setting its flags from numeric
 * fields.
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

public abstract class GameFirstScheduler extends NetworkListScheduler<Game>{

	/**
	 * The arguments come in the order type, pageSize, pageIndex.
	 */
	public void requestGameFirst(int type,int pageSize,int pageIndex) {
		HRequest httpRequest = HRequest.create("gamefirst").addParam("pageIndex",pageIndex).addParam("pageSize", pageSize).addParam("type", type);
		sendRequest(httpRequest);
	}
	@Override
	protected void parse(JSONObject response, boolean isCache)
			throws JSONException {
		JSONArray jsonArray = response.getJSONArray("result");
		List<Game> games = new ArrayList<Game>();
		for(int i=0;i<jsonArray.length();i++){
			 JSONObject jsonObject = jsonArray.getJSONObject(i);
			 // A game is hot only when istop exists and equals 1; a missing istop means not hot
			 // rather than an error.
			 boolean isHot=jsonObject.has("istop")&&jsonObject.getInt("istop")==1?true:false;
			 String url =jsonObject.getString("adddate");
			 Game game = new Game(jsonObject.getInt("gid"));
			 game.setShortDesc(jsonObject.getString("state"));
			 game.setTitle(jsonObject.getString("title"));
			 game.setHot(isHot);
			 // Gift count follows the hot flag: 1 when hot, otherwise 0.
			 game.setGiftCount(isHot?1:0);
			 // isfirst is required, and only the value 1 marks the game as featured.
			 game.setFeatured(jsonObject.getInt("isfirst")==1?true:false);
			 game.setIconUrl(jsonObject.getString("pic"));
			 game.setLanguage(jsonObject.getString("gametype"));
			 // gametype goes to language and tag goes to platform.
			 game.setPlatform(jsonObject.getString("tag"));
			 game.setDownloadUrl(url);
			 games.add(game);
		}
		onSuccess(games, true, isCache);
	}

}
