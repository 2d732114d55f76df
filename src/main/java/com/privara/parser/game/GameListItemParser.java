/*
 * Converts one game list JSON record into an Item, holding the id, name, icon, size, score and
 * category name. parse hands off to toGameListItem.
 */
package com.privara.parser.game;

import com.privara.model2.Item;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏列表解析
 * 
 */
public class GameListItemParser extends JsonParser {

	/**
	 * 游戏列表解析
	 */
	public Item toGameListItem(JSONObject object) throws JSONException {
		Item item = new Item();
		// All six keys are required. A missing one throws JSONException instead of leaving the
		// field empty.
		item.setId(object.getInt("gid")); // "gid":"游戏id"
		item.setName(object.getString("title")); // "title":"游戏名称"
		item.setImageUrl(object.getString("img")); // "img":"游戏图标"
		item.setIcon(object.getString("size"));
		item.setLink(object.getString("score"));
		item.setColor(object.getString("tname")); // 游戏分类名
		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toGameListItem(object);
	}
}
