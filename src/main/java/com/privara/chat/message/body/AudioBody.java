/*
 * Audio message body that adds a length to the media path and URL, with JSON round-tripping.
 * fromJson requires path, url and length, the keys that toJson always writes.
 */
package com.privara.chat.message.body;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioBody extends MediaBody {
	private int length = 0;
	
	public static MessageBody2 fromJson(JSONObject jo) throws JSONException {
		AudioBody body = new AudioBody();
		body.setPath(jo.getString("path"));
		body.setUrl(jo.getString("url"));
		int length = jo.getInt("length");
		body.setLength(length);
		return body;
	}
	@Override
	public int getType() {
		return AUDIO;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	public int getLength() {
		return this.length;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			// fromJson does not read type, so the caller must already know the body is audio.
			jo.put("type", AUDIO);
			// Null path or URL is written as "" so the key is always present for fromJson.
			jo.put("path", getPath() == null ? "" : getPath());
			jo.put("url", getUrl() == null ? "" : getUrl());
			jo.put("length", length);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
