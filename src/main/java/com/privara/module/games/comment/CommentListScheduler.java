/*
 * Requests a game's comment list and turns each item of the response's "result" array into a Post,
 * then hands the whole list to onSuccess. loadComments stores the game id in gameId before
 * sending, and parseComment reads it back onto each post, so posts carry the id from the most
 * recent load. If parse runs before any load, that id is -1.
 */
package com.privara.module.games.comment;

import com.privara.game.state.Post;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.libs.utils.EncodeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论列表
 */
public abstract class CommentListScheduler extends NetworkListScheduler<Post> {

	private int gameId = -1;

	/**
	 * 加载评论列表
	 * @param uid 用户id，不大于0时不传
	 * @param gid 游戏id
	 */
	public void loadComments(int uid, int gid) {
		this.gameId = gid;
		HRequest request = HRequest.create("comment");
		request.addParam("gid", gid);
		// A uid of 0 or less is sent as an empty string rather than left out, so the "uid" key is
		// always present.
		request.addParam("uid", (uid > 0) ? Integer.valueOf(uid) : "");
		sendRequest(request);
	}

	@Override
	protected void parse(JSONObject json, boolean cached)
			throws UnsupportedEncodingException, JSONException {
		JSONArray jsonArray = json.getJSONArray("result");
		List<Post> postsList = new ArrayList<Post>();
		int count = jsonArray.length();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				postsList.add(parseComment(jsonArray.getJSONObject(i)));
			}
		}
		onSuccess(postsList, false, cached);
	}

	/**
	 * 解析评论信息
	 */
	private Post parseComment(JSONObject json) throws UnsupportedEncodingException, JSONException {
		Post feed = new Post(json.getInt("cid"));
		feed.setFloor(1);
		feed.setPlayerNumber(json.getInt("uid"));
		feed.setAuthorId(gameId);
		feed.setContent(json.getString("avatar"));
		feed.setNickname(json.getString("nick"));
		feed.setAvatarUrl(json.getString("mobile"));
		// The "content" value arrives Base64-encoded and is decoded as UTF-16 text.
		feed.setLocation(EncodeUtils.decodeWithBase64(json.getString("content"), "utf-16"));
		feed.setCreatedTime(json.getString("updatetime"));
		feed.setUpCount(json.getInt("reply"));
		feed.setViewCount(json.getInt("up"));
		feed.setShareCount(json.getInt("down"));
		feed.setHot(true);
		feed.setLocked(json.getBoolean("up_status"));
		feed.setHidden(json.getBoolean("down_status"));
		return feed;
	}

}
