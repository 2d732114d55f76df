/*
 * Converts one member transaction JSON record into a PromoterOrder. It copies the promoter and
 * user identity fields that are present and reads the remark, income and trade count from the
 * statistics list. Only list entries whose currencyType is 2 are used. parse hands off to
 * toPromoterMember.
 */
package com.privara.parser.promoter;

import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.libs.network.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员交易记录列表
 * 
 */
public class PromoterMemberParser extends JsonParser {

	/**
	 * 成员交易记录列表
	 */
	public PromoterOrder toPromoterMember(JSONObject object) throws JSONException {
		PromoterOrder item = new PromoterOrder();
		// The promoter user id goes into extra, and the promoter's own mobile number goes into
		// summary, further down.
		if (object.has("promoterUserId")) {
			item.setExtra(object.getString("promoterUserId")); // 推广员ID
		}
		if (object.has("promoterUserYxdId")) {
			item.setSerial(object.getString("promoterUserYxdId")); // 推广员游戏多ID
		}
		if (object.has("userMobile")) {
			item.setUserMobile(object.getString("userMobile")); // 用户手机号
		}
		if (object.has("promoterUserImg")) {
			item.setAvatarUrl(object.getString("promoterUserImg")); // 用户头像
		}
		if (object.has("promoterUserName")) {
			item.setTitle(object.getString("promoterUserName")); // 用户名
		}
		if (object.has("promoteTime")) {
			item.setRecruitTime(object.getString("promoteTime")); // 推广时间
		}
		if (object.has("actionName")) {
			item.setActionName(object.getString("actionName")); // 活动名称
		}
		if (object.has("promoterMobile")) {
			item.setSummary(object.getString("promoterMobile")); // 推广员手机号
		}
		if (object.has("sticBeanList")) {
			JSONArray jsonArray = object.getJSONArray("sticBeanList");
			// Every entry is visited. When more than one has currencyType 2, the values from the
			// last matching entry replace the earlier ones.
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jo = jsonArray.getJSONObject(j);
				// currencyType is read with getInt and no has check, so an entry without it throws
				// JSONException and stops the whole parse.
				if (jo.getInt("currencyType") == 2) {
					if (jo.has("tradeAmountShow")) {
						item.setRemark(jo.getString("tradeAmountShow")); // 订单金额
					}
					if (jo.has("tradeFeeAmountShow")) {
						item.setIncome(jo.getString("tradeFeeAmountShow")); // 可获返利
					}
					if (jo.has("tradeNum")) {
						item.setTradeCount(jo.getString("tradeNum")); // 交易次数
					}
				}
			}
		}

		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toPromoterMember(object);
	}
}
