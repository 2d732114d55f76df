/*
 * Converts one balance-change or withdrawal-flow JSON record into a PromoterOrder. Its operation
 * time is a numeric timestamp that is formatted as text before it is stored. parse hands off to
 * toPromoterOperation.
 */
package com.privara.parser.promoter;

import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.libs.network.JsonParser;
import com.privara.libs.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广员 余额明细、提现流水列表
 * 
 */
public class PromoterOperationParser extends JsonParser {
	/**
	 * 推广员 余额明细、提现流水列表
	 */
	public PromoterOrder toPromoterOperation(JSONObject object) throws JSONException {
		PromoterOrder item = new PromoterOrder();
		if (object.has("operationDesc")) {
			item.setTypeText(object.getString("operationDesc")); // 操作描述
		}
		if (object.has("operationTime")) {
			// getLong requires a numeric value. DateUtils formats it with the pattern yyyy-MM-dd
			// HH:mm:ss, so the stored time is text, not the raw number.
			item.setTime(DateUtils.getDateTimeFromTimeStamp((object.getLong("operationTime")),"yyyy-MM-dd HH:mm:ss")); // 操作时间
		}
		if (object.has("balanceShow")) {
			// balanceShow is the account balance after the operation and goes into amount.
			item.setAmount(object.getString("balanceShow")); // 操作后账户余额
		}
		if (object.has("orderId")) {
			item.setOrderId(object.getString("orderId")); // 订单号
		}
		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toPromoterOperation(object);
	}
}
