/*
 * Converts a game category JSON record into an Article, holding its id, title, image and game
 * count. parse hands off to toGameCategory.
 */
package com.privara.parser.game;

import com.privara.game.state.Article;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏类别解析
 * 
 */
public class GameCategoryParser extends JsonParser {

	/**
	 * 游戏类别解析
	 */
	public Article toGameCategory(JSONObject object) throws JSONException {
		Article item = new Article();
		// gtid and gamecount are read first. If either is missing or not numeric, JSONException is
		// thrown before any field is set.
		int gtid=object.getInt("gtid");
		int gamecount=object.getInt("gamecount");
		item.setType(gtid);// 游戏类别id
		item.setTitle(object.getString("title")); // 游戏类别名称
		item.setAuthor(object.getString("img"));// 游戏类别图片
		item.setLevel(gamecount);// 游戏数量
		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toGameCategory(object);
	}
}
