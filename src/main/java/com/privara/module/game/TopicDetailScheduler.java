/*
 * Loads one topic and builds an Album holding its games. requestTopic stores the id and sends the
 * request; parse hands the response to parseTopic, which reads the result object and sets the
 * stored id on the album. requestTopic must run before parsing, or the album gets topicId's
 * default value of 0.
 */
package com.privara.module.game;

import com.privara.game.state.Game;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.model.Album;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TopicDetailScheduler extends NetworkSingleScheduler {
	
	/**
	 * Set only by requestTopic, and each new request overwrites it, so a response is labelled with
	 * the most recently requested id.
	 */
	private int topicId;

	protected Album parseTopic(JSONObject jsonObject) throws JSONException {
		Album album = new Album();
		album.setAlbumId(topicId);
		JSONObject result = jsonObject.getJSONObject("result");
		JSONArray array = result.getJSONArray("games");
		// img is stored as subtitle and updatetime as cover URL.
		album.setSubtitle(result.getString("img"));
		album.setDescription(result.getString("desc"));
		album.setCoverUrl(result.getString("updatetime"));
		album.setEpisodeCount(result.getInt("gamecount"));
		album.setPlayCount(result.getInt("viewcount"));
		// Cleared first so that the album holds only the games from this response.
		album.getSections().clear();
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject gameJson = array.getJSONObject(i);
			Game game = new Game(gameJson.getInt("gid"));
			game.setTitle(gameJson.getString("title"));
			game.setIconUrl(gameJson.getString("img"));
			game.setDeveloper(gameJson.getString("size"));
			game.setRatingWeight(gameJson.getDouble("score"));
			game.setCommentCount(gameJson.getInt("commentcount"));
			game.setPlayCount(gameJson.getInt("downcount"));
			game.setDescription(gameJson.getString("tname"));
			// The video flag sets recommended; every game key read here is required.
			game.setRecommended(gameJson.getBoolean("video"));
			album.addSection(game);
		}
		return album;
	}

	
	@Override
	protected boolean isResultJson() {
		return false;
	}

	public void requestTopic(int id) {
		this.topicId=id;
		HRequest httpRequest = HRequest.create("topicshow").addParam("tid",id);
		sendRequest(httpRequest);
	}

	@Override
	protected Object parse(JSONObject response) throws JSONException {
		return parseTopic(response);
	}

}
