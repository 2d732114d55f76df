package com.privara.parser.task;

import com.privara.libs.network.JsonParser;
import com.privara.model2.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的Prize解析器
 * 
 * 
 */

public class PrizeParser extends JsonParser {

	public PrizeParser() {
		super();
	}

	/**
	 * Every key here is optional except taskId, which is required when lineId is absent. A missing
	 * taskId then throws JSONException.
	 */
	public Config parsePrize(JSONObject json) throws JSONException{
		Config prize = new Config();
		if (json.has("prizeIcon")) {
			prize.d(json.getString("prizeIcon"));
		}
		if (json.has("prizeName")) {
			prize.b(json.getString("prizeName"));
		}
		if (json.has("prizeId")) {
			prize.f(json.getString("prizeId"));
		}
		// A lineId pairs 27 with that id. Otherwise 24 is paired with taskId.
		if (json.has("lineId")) {
			prize.a(27);
			prize.a(json.getString("lineId"));
		}else {
			prize.a(24);
			prize.a(json.getString("taskId")); 
		}
		if (json.has("gid")) {
			prize.d(json.getInt("gid"));
		}
		if (json.has("stock")) {
			prize.e(json.getInt("stock"));
		}
		// This is set to 1 whatever the input holds.
		prize.b(1);
		
		return prize;
	}
	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parsePrize(json);
	}

}
