/*
 * Builds a Config summary for an exchange item from either a wrapped record ({"product": {...}})
 * or a flat one. Most product fields come from the inner object, while isTop and imgUrl are always
 * read from the outer one. The icon comes from imgUrl first and falls back to the thumbnail inside
 * "img". parse hands off to toProductSummary.
 */
package com.privara.parser.feed;

import android.text.TextUtils;

import com.privara.model2.Config;
import com.privara.libs.network.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换品摘要解析
 * 
 */
public class ProductSummaryParser extends JsonParser {

	/**
	 * 兑换品摘要解析
	 */
	public Config toProductSummary(JSONObject object) throws JSONException {
		Config item = new Config();
		JSONObject productDto = null;
		// With a "product" key, the fields are read from that nested object. Without it, the same
		// object serves as the outer and the inner record.
		if (object.has("product")) {
			productDto = object.getJSONObject("product");
		} else {
			productDto = object;
		}
		// isTop is read from the outer object even when the record is wrapped.
		if (object.has("isTop")) {
			item.setEditable(object.getBoolean("isTop"));
		}
		if (object.has("imgUrl")) {
			item.setIcon(object.getString("imgUrl")); // 图片
		}

		// The img fallback runs only when imgUrl was absent or empty. A non-empty imgUrl always
		// wins over listPic.
		if (TextUtils.isEmpty(item.getIcon())) {
			if (productDto.has("img")) {
				String img = productDto.getString("img");
				if (!TextUtils.isEmpty(img)) {
					JSONObject imgDto = new JSONObject(img);
					if (imgDto.has("listPic")) {
						item.setIcon(imgDto.getString("listPic")); // 图片缩略图
					}
				}
			}
		}

		if (productDto.has("title")) {
			item.setName(productDto.getString("title"));
		}
		if (productDto.has("productCode")) {
			item.setPlaceholder(productDto.getString("productCode")); // 编号
			item.setValue(item.getPlaceholder());
		}
		if (productDto.has("restCount")) {
			item.setMaxLength(productDto.getInt("restCount")); // 剩余兑换量
		}
		if (productDto.has("productGamePrice")) {
			item.setWidth(productDto.getInt("productGamePrice")); // 游戏价格
		}
		if (productDto.has("singleLimit")) {
			item.setLines(productDto.getInt("singleLimit"));// 限领个数
		}
		// The page size is fixed at 16, as in ProductCategoryParser.
		item.setPageSize(16);
		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toProductSummary(object);
	}
}
