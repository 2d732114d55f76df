/*
 * Fetches the game category list, parses it with GameCategoryParser into Articles and hands them
 * to onTypesLoaded; a response that fails the check goes to parseError instead.
 */
package com.privara.module.games.list;

import com.privara.game.state.Article;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.parser.game.GameCategoryParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏栏目 
 */
public abstract class GameTypeScheduler extends NetworkJsonScheduler {
	
	/**
	 * 获取游戏栏目
	 */
	public void loadTypes() {
		// The cache validation window is 24*60*60*1000 = 86,400,000 ms, which is one day.
		sendRequest(HRequest.create("gametype").setLoadMode(1)
				.setCacheValidation(24 * 60 * 60 * 1000L)
				);
	}
	
	public abstract void onTypesLoaded(List<Article> articleList);

	@Override
	public void onResponse(JSONObject json, boolean loadFromCache) throws JSONException {
		// has("result") is checked first, so a response without it goes to parseError before
		// errorCode is ever read.
		if(!json.has("result") || json.getInt("errorCode") != 0) {
			parseError(json);
			return;
		}
		JSONArray array = json.getJSONArray("result");
		List<Article> types = new GameCategoryParser().parse(array);
		onTypesLoaded(types);
	}
	

}
