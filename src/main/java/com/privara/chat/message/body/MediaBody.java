/*
 * Base body for file-backed messages, holding a local path and a remote URL; AudioBody and
 * ImageBody extend it.
 */
package com.privara.chat.message.body;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaBody extends MessageBody2 {
	private String path = null;
	private String url = null;
	
	public static MessageBody2 fromJson(JSONObject jo) throws JSONException {
		MediaBody body = new MediaBody();
		body.setPath(jo.getString("path"));
		body.setUrl(jo.getString("url"));
		return body;
	}
	@Override
	public int getType() {
		return MEDIA;
	}
	
	
	
	public void setPath(String path) {
		this.path = path;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	@Override
	public JSONObject toJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("type", MEDIA);
			// Null path or url is passed as-is, and JSONObject.put with null removes the key, so
			// fromJson on this output needs both values set.
			jo.put("path", path);
			jo.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	
	public String getPath() {
		return path;
	}
	
	public String getUrl() {
		return url;
	}
}
