/*
 * Builds a Config describing one prize from a JSON object. Optional keys are copied only when
 * present, and the value and page size depend on whether lineId is present.
 */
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

	public Config parsePrize(JSONObject json) throws JSONException{
		Config prize = new Config();
		if (json.has("prizeIcon")) {
			prize.setIcon(json.getString("prizeIcon"));
		}
		if (json.has("prizeName")) {
			prize.setName(json.getString("prizeName"));
		}
		if (json.has("prizeId")) {
			prize.setCode(json.getString("prizeId"));
		}
		// With lineId, the page size is 27 and the value is lineId. Otherwise the page size is 24
		// and taskId is read, which then becomes required and throws JSONException when absent.
		if (json.has("lineId")) {
			prize.setPageSize(27);
			prize.setValue(json.getString("lineId"));
		}else {
			prize.setPageSize(24);
			prize.setValue(json.getString("taskId")); 
		}
		if (json.has("gid")) {
			prize.setPageIndex(json.getInt("gid"));
		}
		if (json.has("stock")) {
			prize.setStock(json.getInt("stock"));
		}
		prize.setCount(1);
		
		return prize;
	}
	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parsePrize(json);
	}

}
