/*
 * Converts one game comment JSON record into an Item, holding the game id, name, icon, comment
 * text, score, link type, link, category name and size. parse hands off to toGameComment.
 */
package com.privara.parser.game;

import com.privara.model2.Item;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 * 
 */
public class GameCommentParser extends JsonParser {

	/**
	 * 评论列表
	 */
	public Item toGameComment(JSONObject object) throws JSONException {
		Item item = new Item();

		// Each of the nine keys is required: getInt or getString throws JSONException if any one
		// of them is absent.
		item.setId(object.getInt("gid"));
		item.setName(object.getString("title")); // 游戏名称
		item.setImageUrl(object.getString("img")); // 游戏图标
		item.setCode(object.getString("comment")); // 评论内容
		item.setLink(object.getString("score")); // 游戏得分
		item.setSort(object.getInt("linktype"));// 链接类型
		item.setTarget(object.getString("link"));// 链接
		item.setColor(object.getString("typename")); // 分类名
		item.setIcon(object.getString("size"));// 大小

		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toGameComment(object);
	}
}
