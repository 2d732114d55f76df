/*
 * Converts one message JSON object into an AtMeReplyItem by copying each key through its setter;
 * parse simply forwards to parseMessage.
 */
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
	 * All ten keys are required, so a missing key or a fromUid, toUid or linkId that is not an
	 * integer throws JSONException out of the method.
	 */
	public AtMeReplyItem parseMessage(JSONObject json) throws JSONException {
		AtMeReplyItem message = new AtMeReplyItem();
		message.setFromPlace(json.getString("fromPlace"));
		message.setActive(json.getBoolean("isActive"));
		message.setFromUid(json.getInt("fromUid"));
		
		message.setToUid(json.getInt("toUid"));
		message.setCreateTime(json.getString("createTime"));
		message.setData(json.getString("data"));
		message.setDataType(json.getString("dataType"));
		message.setLinkId(json.getInt("linkId"));
		message.setLinkValue(json.getString("linkValue"));
		message.setReplyContent(json.getString("replyContent"));
		return message;
	}

	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseMessage(json);
	}

}
