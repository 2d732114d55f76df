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
	 * Set by requestTopic and copied into the parsed album. If requests overlap, a response gets
	 * the id of the latest request.
	 */
	private int topicId;

	protected Album parseTopic(JSONObject jsonObject) throws JSONException {
		Album album = new Album();
		album.setAlbumId(topicId);
		// Fields go to unrelated setters: img goes to subtitle, and updatetime to cover URL.
		// Sections are cleared first, so only this response's games remain.
		JSONObject result = jsonObject.getJSONObject("result");
		JSONArray array = result.getJSONArray("games");
		album.setSubtitle(result.getString("img"));
		album.setDescription(result.getString("desc"));
		album.setCoverUrl(result.getString("updatetime"));
		album.setEpisodeCount(result.getInt("gamecount"));
		album.setPlayCount(result.getInt("viewcount"));
		album.getSections().clear();
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject jsonObject1 = array.getJSONObject(i);
			Game game = new Game(jsonObject1.getInt("gid"));
			game.setTitle(jsonObject1.getString("title"));
			game.setIconUrl(jsonObject1.getString("img"));
			game.setDeveloper(jsonObject1.getString("size"));
			game.setRatingWeight(jsonObject1.getDouble("score"));
			game.setCommentCount(jsonObject1.getInt("commentcount"));
			game.setPlayCount(jsonObject1.getInt("downcount"));
			game.setDescription(jsonObject1.getString("tname"));
			// The per-game video flag is stored as the recommended flag.
			game.setRecommended(jsonObject1.getBoolean("video"));
			album.addSection(game);
		}
		return album;
	}

	
	/**
	 * Overridden to false; the parser reads "result" from the full response itself.
	 */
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
