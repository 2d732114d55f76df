/*
 * Text body whose text is also parsed as a JSON object payload, with an integer sub-type read from
 * the payload's "type" key. It serializes like text, but under the COMMAND type.
 */
package com.privara.chat.message.body;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandBody extends TextBody {
	private JSONObject payload = null;
	public static MessageBody2 fromJson(JSONObject jo) throws JSONException {
		CommandBody body = new CommandBody();
		body.setText(jo.getString("msg"));
		return body;
	}

	@Override
	public int getType() {
		return COMMAND;
	}
	
	@Override
	public void setText(String text) {
		super.setText(text);
		try {
			// If the text is not a JSON object, the error is printed and payload keeps its
			// previous value, which is null for a new body.
			this.payload = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getPayload() {
		return payload;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("type", COMMAND);
			jo.put("msg", super.text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	
	/**
	 * Returns 0 when the payload has no type key or the value is not an int; a null payload throws
	 * inside the try and also returns 0.
	 */
	public int getSubType() {
		try {
			if (payload.has("type"))
			return payload.getInt("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
		
	}
}
