package com.privara.parser.comment;

import com.privara.libs.network.JsonParser;
import com.privara.model.comment.Reply;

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
	 * Every key is required, and the ids are strings while uid and toUid are ints. A missing key
	 * throws JSONException.
	 */
	public Reply parseReply(JSONObject json) throws JSONException {
		Reply reply = new Reply();
		reply.b(json.getString("id"));
		reply.a(json.getBoolean("isAdmin"));
		reply.c(json.getString("content"));
		reply.a(json.getInt("uid"));
		reply.b(json.getInt("toUid"));
		reply.a(json.getString("replyId"));
		return reply;
	}

	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseReply(json);
	}
}
