/*
 * Image message body that adds pixel width, height, a thumbnail path and a thumbnail URL to the
 * media path and URL. toJson writes all six values and stores nulls as empty strings. fromJson
 * requires every one of those keys, so a body written by toJson reads back with empty strings in
 * place of nulls.
 */
package com.privara.chat.message.body;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBody extends MediaBody {
	/**
	 * Width and height stay 0 until set; both parsers copy them from the source sizes.
	 */
	private int width = 0;
	private int height = 0;
	private String thumbnailPath = null;
	private String thumbnailUrl = null;
	
	
	public static MessageBody2 fromJson(JSONObject jo) throws JSONException {
		ImageBody body = new ImageBody();
		body.setPath(jo.getString("path"));
		body.setUrl(jo.getString("url"));
		// getInt throws if width or height is missing or not numeric, and fromJson passes the
		// JSONException on to its caller.
		body.setWidth(jo.getInt("width"));
		body.setHeight(jo.getInt("height"));
		body.setThumbnailPath(jo.getString("thumbnailPath"));
		body.setThumbnailUrl(jo.getString("thumbnailUrl"));
		return body;
	}
	@Override
	public int getType() {
		return IMAGE;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth() {
		return this.width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	

	
	@Override
	public JSONObject toJson() {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			// type is written but fromJson does not read it.
			jo.put("type", IMAGE);
			jo.put("path", getPath() == null ? "" : getPath());
			jo.put("url", getUrl() == null ? "" :getUrl());
			jo.put("width", width);
			jo.put("height", height);
			// Null values are stored as "" so every key that fromJson reads is present.
			jo.put("thumbnailPath", thumbnailPath == null ? "" : thumbnailPath);
			jo.put("thumbnailUrl", thumbnailUrl == null ? "" : thumbnailUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public int getHeight() {
		return height;
	}
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
