/*
 * Asks whether a game has a live video and reports its URL through onVideoUrl. It calls onFailed
 * with code 1 when has_video is false.
 */
package com.privara.module.game;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LiveVideoScheduler extends NetworkJsonScheduler {
	
	/**
	 * Kept across responses: a reply with has_video true but no video_url reuses the URL stored
	 * earlier, or null if none was stored.
	 */
	private String mVideoUrl;

	protected abstract void onVideoUrl(String url);

	public void requestVideo(String gid) {
		HRequest request = HRequest.create("zhibo").addParam("gid", gid);
		sendRequest(request);
	}

	@Override
	protected void onResponse(JSONObject response, boolean isCache)
			throws JSONException {
		if (isResultOK(response)) {
			JSONObject result = response.getJSONObject("result");
			boolean hasVideo = result.getBoolean("has_video");
			if (result.has("video_url")) {
				mVideoUrl= result.getString("video_url");
			}
			if (hasVideo) {
				onVideoUrl(mVideoUrl);
			} else {
				onFailed(1, "没有视频直播");
			}
		} else {
			// A response that fails isResultOK goes to parseError.
			parseError(response);
		}
	}

}
