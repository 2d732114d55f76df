/*
 * Reads a game's summary text, name, download address and icon from a JSON record into an
 * Attachment. parse hands off to toGameSummary.
 */
package com.privara.parser.game;

import com.privara.game.state.Attachment;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏摘要解析
 * 
 */
public class GameSummaryParser extends JsonParser {

	/**
	 * 游戏摘要解析
	 */
	public Attachment toGameSummary(JSONObject object) throws JSONException {
		// Every key is read without a has check, so a missing summary, title, downurl or img
		// throws JSONException.
		Attachment item = new Attachment();

		// 游戏相关简介信息
		item.setThumbnail(object.getString("summary")); // 游戏简介
		item.setPath(object.getString("title")); // 游戏名称
		item.setMimeType(object.getString("downurl")); // 下载地址
		item.setLabel(object.getString("img")); // 游戏图标

		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toGameSummary(object);
	}
}
