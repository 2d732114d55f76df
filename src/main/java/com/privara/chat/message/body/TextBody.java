/*
 * Plain text body stored under the "msg" key; CommandBody extends it and reads the package-visible
 * text field directly.
 */
package com.privara.chat.message.body;

import org.json.JSONException;
import org.json.JSONObject;

public class TextBody extends MessageBody2 {
	String text = null;
	
	public static MessageBody2 fromJson(JSONObject jo) throws JSONException {
		TextBody body = new TextBody();
		body.setText(jo.getString("msg"));
		return body;
	}
	@Override
	public int getType() {
		return TEXT;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("type", TEXT);
			// With null text the msg key is left out, and fromJson on that output then throws
			// JSONException.
			jo.put("msg", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	
	public String getText() {
		return text;
	}
}
