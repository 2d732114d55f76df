/*
 * Maps one reply JSON object onto a Reply; TopicParser creates one of these to parse a topic's
 * comments array.
 */
package com.privara.parser.comment;

import com.privara.libs.network.JsonParser;
import com.privara.model.forum.Reply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的Reply解析器
 * 
 * 
 */

public class ReplyParser extends JsonParser {

	public ReplyParser() {
		super();
	}

	/**
	 * id and replyId are read as strings while uid and toUid must be integers; any missing key
	 * throws JSONException.
	 */
	public Reply parseReply(JSONObject json) throws JSONException {
		Reply reply = new Reply();
		reply.setId(json.getString("id"));
		reply.setAdmin(json.getBoolean("isAdmin"));
		reply.setContent(json.getString("content"));
		reply.setUserId(json.getInt("uid"));
		reply.setReplyToUserId(json.getInt("toUid"));
		reply.setReplyId(json.getString("replyId"));
		return reply;
	}

	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseReply(json);
	}
}
