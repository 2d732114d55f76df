/*
 * Fetches a fixed first page of the game list and passes the items to subclasses through
 * onSuccess. requestGamesList sends a cacheable request, and parse turns the response's result
 * array into Item objects with GameListItemParser.
 */
package com.privara.module.game;

import com.privara.model2.Item;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.game.GameListItemParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameListScheduler extends NetworkListScheduler<Item> {

	@Override
	protected void parse(JSONObject response, boolean isCache) throws JSONException {
		JSONArray mJsonArray = response.getJSONArray("result");
		GameListItemParser mGameListItemParser = new GameListItemParser();
		List<Item> mList = mGameListItemParser.parse(mJsonArray);
		onSuccess(mList, false, isCache);
	}

	public void requestGamesList() {
		// Every parameter is fixed, so this asks only for page 1 with a page size of 4;
		// setNeedCache lets the response be cached.
		HRequest httpRequest = HRequest.create("gameslist")
		.setNeedCache()
		.addParam("gtid",0)
		.addParam("order",1)
		.addParam("pageIndex",1)
		.addParam("pageSize",4)
		.addParam("pricetype",0)
		.addParam("tag","")
		.addParam("week","0");
		sendRequest(httpRequest);
	}

	/**
	 * Empty, so a failed request causes no callback from this class.
	 */
	@Override
	protected void onFailed(int errcode, String errstr) {
		
	}

}
