/*
 * Converts one promotion trade record JSON object into a PromoterOrder. It copies the buyer, game,
 * activity, amounts, currency type and promoter fields, each one only when its key is present.
 * currencyType is the only field read as a number. parse hands off to toPromoterTradeRecord.
 */
package com.privara.parser.promoter;

import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广员获取 推广流水明细列表接口
 * 
 */
public class PromoterTradeRecordParser extends JsonParser {

	/**
	 * Every key is optional. An object without any of the listed keys gives a PromoterOrder with
	 * no fields set.
	 */
	public PromoterOrder toPromoterTradeRecord(JSONObject object) throws JSONException {
		PromoterOrder item = new PromoterOrder();
		if (object.has("userName")) {
			item.setTitle(object.getString("userName")); // 推广用户昵称
		}
		if (object.has("userImg")) {
			item.setAvatarUrl(object.getString("userImg")); // 推广用户头像
		}
		if (object.has("tradeTime")) {
			item.setOrderTime(object.getString("tradeTime")); // 交易时间
		}
		if (object.has("gameName")) {
			item.setGameName(object.getString("gameName")); // 游戏名称
		}
		if (object.has("gameId")) {
			item.setGameId(object.getString("gameId")); // 游戏ID
		}
		if (object.has("userYxdId")) {
			item.setSerial(object.getString("userYxdId")); // 用户游戏多ID
		}
		if (object.has("actionName")) {
			item.setResource(object.getString("actionName")); // 活动名称
		}
		if (object.has("feeAmountShow")) {
			// feeAmountShow goes into income and tradeAmountShow into remark, the same pairing
			// PromoterMemberParser uses for its statistics entries.
			item.setIncome(object.getString("feeAmountShow")); // 消耗金额
		}
		if (object.has("currencyType")) {
			// This is the only getInt in the method, so a non-numeric currencyType throws
			// JSONException.
			item.setTypeCode(object.getInt("currencyType")); // 消耗方式
		}
		if (object.has("affName")) {
			// affName is stored as the type string, separate from the numeric type code set from
			// currencyType.
			item.setType(object.getString("affName"));
		}
		if (object.has("userMobile")) {
			item.setSubject(object.getString("userMobile")); // 用户手机号
		}
		if (object.has("tradeAmountShow")) {
			item.setRemark(object.getString("tradeAmountShow")); // 订单金额
		}
		if (object.has("actionId")) {
			item.setActionId(object.getString("actionId")); // 活动ID
		}
		if (object.has("promoterYxdId")) {
			// promoterYxdId goes into shortName, while the user's own id goes into serial.
			item.setShortName(object.getString("promoterYxdId")); // 推广员ID
		}
		if (object.has("promoterMobile")) {
			item.setSummary(object.getString("promoterMobile")); // 推广员手机号
		}
		if (object.has("promoterImg")) {
			item.setCaption(object.getString("promoterImg")); // 推广员头像地址
		}
		if (object.has("stanceId")) {
			// stanceId is stored as the category unchanged.
			item.setCategory(object.getString("stanceId"));
		}
		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toPromoterTradeRecord(object);
	}
}
