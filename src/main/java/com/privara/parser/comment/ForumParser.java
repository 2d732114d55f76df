/*
 * Builds a UserInfo2 from one forum JSON object by copying each forum key into a holder setter;
 * parse forwards to parseForum so the JsonParser base can call it generically.
 */
package com.privara.parser.comment;

import com.privara.libs.network.JsonParser;
import com.privara.game.state.UserInfo2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的Forum解析器
 * 
 * 
 */

public class ForumParser extends JsonParser {

	public ForumParser() {
		super();
	}

	/**
	 * All six keys are required, so a missing key or a non-integer reply or topic count throws
	 * JSONException and no object is returned.
	 */
	public UserInfo2 parseForum(JSONObject json) throws JSONException {
		UserInfo2 forum = new UserInfo2();
		forum.setNickname(json.getString("fid"));
		forum.setPhone(json.getString("name"));
		forum.setEmail(json.getString("logo"));
		forum.setFollowing(json.getInt("todayReplyNumber"));
		forum.setFollowers(json.getInt("totalReplyNumber"));
		forum.setPosts(json.getInt("totalTopicNumber"));
		return forum;
	}

	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseForum(json);
	}

}
