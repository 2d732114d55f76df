/*
 * Loads a number of home-screen games, allowing a cached reply, and turns the result array into
 * Item objects with GameCommentParser before passing them to onSuccess.
 */
package com.privara.module.game;

import com.privara.model2.Item;
import com.privara.parser.game.GameCommentParser;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeGameScheduler extends NetworkListScheduler<Item> {

	public void requestHomeGames(int size) {
		// size is sent unchanged; setNeedCache lets a cached copy answer the request.
		HRequest httpRequest = HRequest.create("homegame").setNeedCache()
				.addParam("size", size);
		sendRequest(httpRequest);
	}

	@Override
	protected void parse(JSONObject response, boolean isCache) throws JSONException {
		JSONArray mJsonArray = response.getJSONArray("result");
		GameCommentParser mGameCommentParser = new GameCommentParser();
		List<Item> mList = mGameCommentParser.parse(mJsonArray);
		onSuccess(mList, false, isCache);
	}

	/**
	 * Empty, so failures produce no callback here.
	 */
	@Override
	protected void onFailed(int errcode, String errstr) {
		
	}

}
