/*
 * Searches articles by keyword, optionally within one game, and maps each hit into a Feed. The
 * feed's type id comes from ArticleListScheduler.typeToId.
 */
package com.privara.module.game.article;

import com.privara.game.state.Feed;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArticleSearchScheduler extends NetworkListScheduler<Feed> {

	public void searchArticles(int gameid, String keyword, int pageIndex, int pageSize) {
		// A gameid of 0 or less sends gid as an empty string, so the search is not limited to one
		// game.
		HRequest httpRequest = HRequest.create("search_article").addParam("gid", gameid > 0 ? Integer.valueOf(gameid) : "").addParam("keyword", keyword).addParam("pageSize", pageSize).addParam("pageIndex", pageIndex);
		sendRequest(httpRequest);
	}

	

	@Override
	protected void parse(JSONObject response, boolean isCache) throws JSONException {
		List<Feed> feeds = new ArrayList<Feed>();
		JSONArray jsonArray = response.getJSONArray("result");
		int count = jsonArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Feed feed = new Feed(jsonObject.getInt("id"));
			feed.setTitle(jsonObject.getString("title"));
			// typeToId gives -1 for an unknown type.
			feed.setTypeName(jsonObject.getString("type"));
			// For example, type "opinion" gives 3 and "video" gives 5.
			feed.setTypeId(ArticleListScheduler.typeToId(feed.getTypeName()));
			feeds.add(feed);
		}
		// Passes true as the second onSuccess argument.
		onSuccess(feeds, true, isCache);
	}
}
