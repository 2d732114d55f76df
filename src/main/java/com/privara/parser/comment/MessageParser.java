package com.privara.parser.comment;

import com.privara.libs.network.JsonParser;
import com.privara.model.comment.AtMeReplyItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的Message解析器
 * 
 * 
 */

public class MessageParser extends JsonParser {

	public MessageParser() {
		super();
	}

	/**
	 * Every key is required; a missing or mistyped one throws JSONException. linkId is read as an
	 * int and linkValue as a string.
	 */
	public AtMeReplyItem parseMessage(JSONObject json) throws JSONException {
		AtMeReplyItem message = new AtMeReplyItem();
		message.d(json.getString("fromPlace"));
		message.a(json.getBoolean("isActive"));
		message.a(json.getInt("fromUid"));
		
		message.b(json.getInt("toUid"));
		message.e(json.getString("createTime"));
		message.a(json.getString("data"));
		message.b(json.getString("dataType"));
		message.c(json.getInt("linkId"));
		message.c(json.getString("linkValue"));
		message.f(json.getString("replyContent"));
		return message;
	}

	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseMessage(json);
	}

}
