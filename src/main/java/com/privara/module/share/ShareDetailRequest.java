/*
 * Fetches a share configuration and maps it onto a Playlist, reusing playlist and track fields to
 * carry share data. Both request methods post to the same endpoint, one keyed by shareId and one
 * by shareConfigId plus uid. The scheduler's response path calls parse, which hands the JSON to
 * parseShareConfig, where any missing required key raises JSONException.
 */
package com.privara.module.share;

import com.privara.config.AppConstants;
import com.privara.model.Playlist;
import com.privara.model.Playlist.Track;
import com.privara.model.ShareInfo;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareDetailRequest extends NetworkSingleScheduler {

	/**
	 * loading is true only when enableStatus equals "F", and title holds shareConfigId.
	 * wechatShareDescription is passed as both the third and fourth ShareInfo arguments.
	 */
	protected Playlist parseShareConfig(JSONObject json) throws JSONException {
		Playlist playlist = new Playlist();
		playlist.setRepeat(true);
		playlist.setLoading("F".equals(json.getString("enableStatus")));
		playlist.setTitle(json.getString("shareConfigId"));
		playlist.setShareInfo(new ShareInfo(json.getString("wechatShareTitle"),
				json.getString("wechatShareLogoUrl"),
				json.getString("wechatShareDescription"),
				json.getString("wechatShareDescription"),
				json.getString("shareUrl")));
		
		String choicedRewardId = "";
		// shuffle records whether the response names a chosen reward.
		if (json.has("rewardId")) {
			choicedRewardId = json.getString("rewardId");
			playlist.setShuffle(true);
		} else {
			playlist.setShuffle(false);
		}
		
		JSONArray jsonArray = json.getJSONArray("rewards");
		List<Track> tracks = new ArrayList<Playlist.Track>();
		// Each reward becomes a Track: album holds rewardId, artist the name, url the type, name
		// the icon URL, duration totalCount and size offerCount. An empty rewards array gives an
		// empty track list.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Track reward = new Track();
			reward.album = jsonObject.getString("rewardId");
			reward.artist = jsonObject.getString("rewardName");
			reward.url = jsonObject.getString("rewardType");
			reward.name = jsonObject.getString("iconUrl");
			reward.duration = jsonObject.getInt("totalCount");
			reward.size = jsonObject.getInt("offerCount");
			// Example: rewardId "r2" with rewards r1 and r2 marks only the second track as
			// favorite.
			reward.favorite = reward.album.equals(choicedRewardId);
			tracks.add(reward);
		}
		playlist.setTracks(tracks);
		return playlist;
	}

	public void requestDetail(String shareId) {
		sendRequest(HRequest.create("share/v4/GetShareDetail")
				.setHost(AppConstants.getApiHost()).addParam("shareId", shareId)
				.post());
	}

	public void requestDetailForUser(String shareConfigId, int userId) {
		sendRequest(HRequest.create("share/v4/GetShareDetail")
				.setHost(AppConstants.getApiHost())
				.addParam("shareConfigId", shareConfigId).addParam("uid", userId)
				.post());
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseShareConfig(json);
	}

}
