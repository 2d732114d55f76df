/*
 * Fetches recommended games and removes some entries before delivering them.
 * requestFilteredRecommend asks for type "ah" with load mode 2; parse turns the result array into
 * Attachment objects with GameBriefParser and then filters them.
 */
package com.privara.module.game;

import com.privara.game.state.Attachment;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.game.GameBriefParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecommendFilterScheduler extends NetworkListScheduler<Attachment> {

	@Override
	protected void parse(JSONObject response, boolean isCache) throws JSONException {
		JSONArray mJsonArray = response.getJSONArray("result");
		GameBriefParser mGameBriefParser = new GameBriefParser();
		List<Attachment> mAttachments = mGameBriefParser.parse(mJsonArray);
		// An empty list skips the filter and is delivered as it is.
		if (mAttachments.size() > 0) {
			List<Attachment> newattachs = new ArrayList<Attachment>();
			for (Attachment a : mAttachments) {
				String path = a.getPath();
				int type = a.getType();
				// An entry is kept only if its path does not contain 示例站点 and its type is not
				// 3396; getPath must not return null, since contains is called on it.
				if (!path.contains("示例站点") && type != 3396) {
					newattachs.add(a);
				}
			}
			onSuccess(newattachs, false, isCache);
			return;
		}
		onSuccess(mAttachments, false, isCache);
	}

	public void requestFilteredRecommend() {
		HRequest httpRequest = HRequest.create("recommendgame").setLoadMode(2).addParam("type", "ah");
		sendRequest(httpRequest);
	}

	@Override
	protected void onFailed(int errcode, String errstr) {
		
	}

}
