/*
 * Maps one exchange-item category JSON record onto a Config object, using only the keys that are
 * present. Numeric fields go through getInt, and the thumbnail comes from a second JSON object
 * nested inside the "img" string. parse hands off to toProductCategory.
 */
package com.privara.parser.feed;

import android.text.TextUtils;

import com.privara.model2.Config;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换品类别解析
 * 
 */
public class ProductCategoryParser extends JsonParser {

	/**
	 * 兑换品类别解析
	 */
	public Config toProductCategory(JSONObject object) throws JSONException {
		Config item = new Config();
		// -1 is kept as the page index when no "gid" key follows, so callers can tell a record
		// that lacks a game id.
		item.setPageIndex(-1);
		if (object.has("title")) {
			item.setName(object.getString("title"));
		}
		if (object.has("productCode")) {
			item.setPlaceholder(object.getString("productCode"));
			// The value is copied from the placeholder just set, so both hold productCode. When
			// productCode is absent, neither is set.
			item.setValue(item.getPlaceholder());
		}
		// The page size is fixed at 16 for every record, whatever the input contains.
		item.setPageSize(16);
		if (object.has("productGamePrice")) {
			item.setWidth(object.getInt("productGamePrice")); // 游戏价格
		}
		if (object.has("restCount")) {
			item.setMaxLength(object.getInt("restCount")); // 剩余兑换量
		}
		if (object.has("categoryId")) {
			item.setHint(object.getString("categoryId"));
		}
		if (object.has("gid")) {
			item.setPageIndex(object.getInt("gid")); // 游戏id
		}
		// As in the other feed parsers, "img" is a JSON-encoded string. An empty string is
		// ignored, and malformed JSON throws JSONException.
		if (object.has("img")) {
			String img = object.getString("img");
			if (!TextUtils.isEmpty(img)) {
				JSONObject imgDto = new JSONObject(img);
				if (imgDto.has("listPic")) {
					item.setIcon(imgDto.getString("listPic")); // 图片缩略图
				}
			}
		}
		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toProductCategory(object);
	}
}
