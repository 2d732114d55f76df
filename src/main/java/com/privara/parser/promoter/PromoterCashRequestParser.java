/*
 * Converts one withdrawal request JSON record into a PromoterOrder. It copies each field that is
 * present, including the request id, amount, times, result code and text, payment details, account
 * id, creator and modifier. Absent keys are skipped and leave the PromoterOrder defaults. parse
 * hands off to toPromoterCashRequest.
 */
package com.privara.parser.promoter;

import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现申请列表
 * 
 */
public class PromoterCashRequestParser extends JsonParser {

	/**
	 * 提现申请列表
	 */
	public PromoterOrder toPromoterCashRequest(JSONObject object) throws JSONException {
		PromoterOrder item = new PromoterOrder();
		// Every key is optional and checked with has. An empty object therefore gives a
		// PromoterOrder with no fields set.
		if (object.has("requireId")) {
			item.setRequestId(object.getString("requireId")); // 申请ID
		}
		if (object.has("cashAmount")) {
			item.setWithdrawAmount(object.getString("cashAmount")); // 提现金额
		}
		if (object.has("requireTime")) {
			item.setCreateTime(object.getString("requireTime")); // 申请时间
		}
		if (object.has("result")) {
			// result is the only key here read with getInt. A present but non-numeric value throws
			// JSONException.
			item.setStatus(object.getInt("result")); // 处理结果代码
		}
		if (object.has("resultDesc")) {
			item.setTag(object.getString("resultDesc")); // 处理结果描述
		}
		// payStance is stored as the label unchanged.
		if (object.has("payStance")) {
			item.setLabel(object.getString("payStance"));
		}
		if (object.has("dealTime")) {
			item.setDealTime(object.getString("dealTime")); // 处理时间
		}
		if (object.has("payType")) {
			// The payment type is stored as the flag, and the payment mobile number as the
			// subject.
			item.setFlag(object.getString("payType")); // 打款方式
		}
		if (object.has("payMobile")) {
			item.setSubject(object.getString("payMobile")); // 付款手机号
		}
		if (object.has("alipayAccount")) {
			item.setPayAccount(object.getString("alipayAccount")); // 用户支付宝账户
		}
		if (object.has("accountId")) {
			item.setAccountId(object.getString("accountId")); // 用户账户ID
		}
		if (object.has("creator")) {
			item.setCreator(object.getString("creator")); // 创建者
		}
		if (object.has("modifier")) {
			item.setModifier(object.getString("modifier")); // 修改者
		}
		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toPromoterCashRequest(object);
	}
}
