/*
 * Pages through the game list for one category id and parses each "result" item into a Game. Both
 * load methods call the same gameslist endpoint and differ only in which query values are fixed,
 * so one parse handles either response.
 */
package com.privara.module.games.list;

import com.privara.game.state.Game;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载游戏列表
 */
public abstract class GameListScheduler extends NetworkListScheduler<Game> {
	
	/**
	 * 加载游戏列表
	 */
	public void loadPage(int gtid, int pageIndex) {
		 // Default query: order 1, ten items per page, pricetype 0, an empty tag and week "0".
		 HRequest request = HRequest.create("gameslist");
		 request.addParam("gtid", gtid);
		 request.addParam("order", 1);
		 request.addParam("pageIndex", pageIndex);
		 request.addParam("pageSize", 10);
		 request.addParam("pricetype", 0);
		 request.addParam("tag", "");
		 request.addParam("week", "0");
		 sendRequest(request);
	}
	
	/**
	 * 筛选加载游戏列表
	 */
	public void loadFilteredPage(int gtid, int pageSize, int pageIndex, int order, int pricetype, String tag) {
		 HRequest request = HRequest.create("gameslist");
		 request.addParam("gtid", gtid);
		 request.addParam("order", order);
		 request.addParam("pageIndex", pageIndex);
		 request.addParam("pageSize", pageSize);
		 request.addParam("pricetype", pricetype);
		 request.addParam("tag", tag);
		 // week follows order: order 2 sends week "1" and every other order sends "0", so callers
		 // cannot set week on its own.
		 if(2 == order){
			 request.addParam("week", "1");
		 }else{
			 request.addParam("week", "0");
		 }
		 sendRequest(request);
	}

	@Override
	protected void parse(JSONObject json, boolean cached) throws JSONException {
		JSONArray gameArray = json.getJSONArray("result");
		JSONObject gameItem;
		List<Game> gameList = new ArrayList<Game>();
		Game game;
		// A missing or mistyped field in any item throws JSONException and drops the whole page.
		for (int i = 0, count = gameArray.length(); i < count; i++) {
			gameItem = gameArray.getJSONObject(i);
			game = new Game(gameItem.getInt("gid"));
			game.setTitle(gameItem.getString("title"));
			game.setIconUrl(gameItem.getString("img"));
			game.setDeveloper(gameItem.getString("size"));
			game.setRatingWeight(gameItem.getDouble("score"));
			game.setCommentCount(gameItem.getInt("commentcount"));
			game.setPlayCount(gameItem.getInt("downcount"));
			game.setPinned(false);
			game.setDescription(gameItem.getString("tname"));
			//是否有视频
			game.setRecommended(gameItem.getBoolean("video"));
			gameList.add(game);
		}
		// Unlike the comment, reply, favorite and tag parsers, this one passes true as onSuccess's
		// second argument.
		onSuccess(gameList, true, cached);
	}
	
}
