/*
 * Builds a DiscountGame from a game JSON record. It holds an Attachment with the name, an icon
 * address and a commodity-list address built from the game fields, plus a PointsInfo with the
 * discount rate. When no discount information is present, the rate is 1. parse hands off to
 * toGameDetail.
 */
package com.privara.parser.game;

import com.privara.game.model.DiscountGame;
import com.privara.game.state.Attachment;
import com.privara.game.state.PointsInfo;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏详情解析
 * 
 */
public class GameDetailParser extends JsonParser {

	/**
	 * 游戏详情解析
	 */
	public DiscountGame toGameDetail(JSONObject object) throws JSONException {
		DiscountGame item = new DiscountGame();
		Attachment detail = new Attachment();
		detail.setPath(object.getString("gameName")); // 游戏名称
		// The icon address is a fixed base address with the gameIcon value appended unchanged.
		detail.setLabel("http://test.shop.example:18480/GameIcon/"
				+ object.getString("gameIcon"));// 游戏图标
		// The three %s placeholders are filled in order with gameId, platformType and gameTypeId.
		// All three keys are required.
		detail.setMimeType(String
				.format("http://test.shop.example:18480/CommodityList?gameId=%s&platform=%s&type=%s",
						object.getString("gameId"),
						object.getString("platformType"),
						object.getString("gameTypeId")));
		item.setDetail(detail);

		// The local variable starts at 1.0, and the else branch below sets the same rate of 1.
		double dicount=1.0;
		PointsInfo pointsInfo = new PointsInfo();
		if (object.has("discountInfo")) {
			String discountInfo = object.getString("discountInfo");
			// discountInfo is a JSON-encoded string, and its inner key "dicount" is spelled that
			// way. It must be present, or JSONException is thrown. The double is narrowed to
			// float, so 0.85 is stored as the nearest float value.
			JSONObject discountInfoDto = new JSONObject(discountInfo);
			dicount= discountInfoDto.getDouble("dicount");
			pointsInfo.setDiscountRate((float) dicount); // 折扣
		}
		else {
			
			pointsInfo.setDiscountRate(1f); // 折扣
		}
		item.setFileInfo(pointsInfo);
		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toGameDetail(object);
	}
}
