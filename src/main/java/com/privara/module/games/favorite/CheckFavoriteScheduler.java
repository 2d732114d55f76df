/*
 * Asks the server whether the current user has favorited an article and yields a Boolean. The user
 * id comes from UserCenter, not from the caller. parse delegates to the protected parseResult,
 * which reads "result" as a boolean.
 */
package com.privara.module.games.favorite;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.module.user.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckFavoriteScheduler extends NetworkSingleScheduler {

	public void checkFavorite(String type, int aid) {
		HRequest request = HRequest.create("is_exists_favorite")
				.addParam("uid", UserCenter.getCurrentUid())
				.addParam("article_id", aid)
				.addParam("article_type", type)
				.post();
		sendRequest(request);
	}
	
	@Override
	protected boolean isResultJson() {
		return false;
	}
	
	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseResult(json);
	}
	
	protected Boolean parseResult(JSONObject json) throws JSONException {
		return json.getBoolean("result");
	}
	
}
