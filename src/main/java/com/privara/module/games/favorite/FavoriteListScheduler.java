/*
 * Loads a user's favorites for a game and maps each "result" item to a Feed carrying its article
 * type, numeric code, id and title.
 */
package com.privara.module.games.favorite;

import com.privara.game.state.Feed;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.module.game.article.ArticleListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FavoriteListScheduler extends NetworkListScheduler<Feed> {
	
	public void loadFavorites(int uid, int gid) {
		HRequest request = HRequest.create("my_favorite")
				.addParam("uid", uid)
				.addParam("gid", gid);
		sendRequest(request);
	}

	@Override
	protected void parse(JSONObject json, boolean cached) throws JSONException {
		JSONArray resultArray = json.getJSONArray("result");
		int resultCount = resultArray.length();
		JSONObject dataItem;
		String articleType;
		int articleId, articleCode;
		List<Feed> feedList = new ArrayList<Feed>();
		// With zero items the loop is skipped and an empty list is still delivered.
		for (int i = 0; i < resultCount; i++) {
			dataItem = resultArray.getJSONObject(i);
			articleType = dataItem.getString("article_type");
			// typeToId turns the type string into a code, and that code also sets the seventh Feed
			// argument, which is true only when the code equals 5.
			articleCode = ArticleListScheduler.typeToId(articleType);
			articleId = dataItem.getInt("article_id");
			feedList.add(new Feed(articleCode, articleType, articleId, dataItem.getString("title"), null, false, articleCode == 5, false));
		}
		onSuccess(feedList, false, cached);
	}

}
