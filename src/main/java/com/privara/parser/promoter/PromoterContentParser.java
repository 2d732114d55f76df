/*
 * Copies the content, time and amount of a promotion detail entry into a PromoterOrder, one field
 * per key when present. parse hands off to toPromoterContent.
 */
package com.privara.parser.promoter;

import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广员 推广明细内容
 * 
 */
public class PromoterContentParser extends JsonParser {

	/**
	 * 推广员 推广明细内容
	 */
	public PromoterOrder toPromoterContent(JSONObject object) throws JSONException {
		PromoterOrder item = new PromoterOrder();

		// Each of the three keys is optional. With none of them present, the result is an empty
		// PromoterOrder.
		if (object.has("content")) {
			item.setCode(object.getString("content")); // 推广内容
		}
		if (object.has("time")) {
			item.setTime(object.getString("time")); // 推广时间
		}
		if (object.has("amount")) {
		 item.setAmount(object.getString("amount")); // 推广收入
		}
		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toPromoterContent(object);
	}
}
