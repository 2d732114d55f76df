/*
 * Converts one JSON account record into a Counters object that holds accountId as the primary
 * value and balance as the tertiary value. parse hands off to toAccountBalance, so the generic
 * JsonParser entry point returns the same object.
 */
package com.privara.parser.account;

import com.privara.game.stats.Counters;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户资金解析
 * 
 * 
 */
public class AccountBalanceParser extends JsonParser {

	/**
	 * 账户资金解析
	 */
	public Counters toAccountBalance(JSONObject object) throws JSONException {
		Counters UserAccountInfo = new Counters();
		// getInt throws JSONException when a key is absent or not numeric, so both accountId and
		// balance must be present.
		UserAccountInfo.setPrimary(object.getInt("accountId")); // 账户id
		UserAccountInfo.setTertiary(object.getInt("balance")); // 余额
		return UserAccountInfo;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toAccountBalance(object);
	}
}
