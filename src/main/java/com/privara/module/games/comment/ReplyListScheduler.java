/*
 * Loads the replies under one comment, identified by cid. Each entry of the response's "result"
 * array becomes a Post, and the posts reach onSuccess together as one list.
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
 * 获取回复列表
 */
public abstract class ReplyListScheduler extends NetworkListScheduler<Post> {

	public void loadReplies(int cid) {
		HRequest request = HRequest.create("commentreplys");
		request.addParam("cid", cid);
		sendRequest(request);
	}

	@Override
	protected void parse(JSONObject json, boolean cached)
			throws UnsupportedEncodingException, JSONException {
		// A missing "result" array throws JSONException here, so onSuccess is not reached; an
		// empty array yields an empty list.
		JSONArray jsonArray = json.getJSONArray("result");
		List<Post> replyList = new ArrayList<Post>();
		int replyCount = jsonArray.length();
		Post reply;
		JSONObject replyDetail;
		if (replyCount > 0) {
			for (int i = 0; i < replyCount; i++) {
				replyDetail = jsonArray.getJSONObject(i);
				reply = new Post(replyDetail.getInt("cid"));
				reply.setPlayerNumber(replyDetail.getInt("uid"));
				reply.setContent(replyDetail.getString("avatar"));
				reply.setNickname(replyDetail.getString("nick"));
				reply.setAvatarUrl(replyDetail.getString("mobile"));
				// Reply text arrives Base64-encoded and is decoded as UTF-16, the same way the
				// comment list parser does it.
				reply.setLocation(EncodeUtils.decodeWithBase64(replyDetail.getString("content"), "utf-16"));
				reply.setCreatedTime(replyDetail.getString("updatetime"));
				replyList.add(reply);
			}
		}
		onSuccess(replyList, false, cached);
	}

}
