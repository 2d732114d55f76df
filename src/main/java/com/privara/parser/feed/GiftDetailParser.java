/*
 * Maps one gift-pack JSON record onto a Questionnaire, keeping the numeric, text and flag fields
 * it uses. Each key is optional and is applied only when present, so absent keys leave the
 * Questionnaire defaults in place. The later steps depend on the earlier ones: "number" can
 * replace the decrypted "productInfo" text, and the display tag is computed last from the flag
 * that "isHot" set. parse hands off to toGiftDetail.
 */
package com.privara.parser.feed;

import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.model2.Questionnaire;
import com.privara.libs.network.JsonParser;
import com.privara.libs.utils.EncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包明细解析
 * 
 */
public class GiftDetailParser extends JsonParser {

	/**
	 * Returns one of two fixed labels. It is called at the end of toGiftDetail with the flag that
	 * "isHot" set.
	 */
	private String tagName(boolean isActive) {
		return (isActive) ? "热门礼包" : "最新礼包";
	}

	/**
	 * 礼包明细解析
	 */
	public Questionnaire toGiftDetail(JSONObject object) throws JSONException {
		// Every gift record is built with the same constructor argument, 1.
		Questionnaire item = new Questionnaire(1);

		// isTop counts as false when the key is absent. It is stored through setEnabled further
		// down, so a record without it still gets an explicit false.
		boolean isTop = object.has("isTop") && object.getBoolean("isTop"); // 是否推荐礼包

		item.setTag(false);

		// "img" holds a JSON object encoded as a string and has to be parsed a second time. An
		// empty string is skipped, but a non-empty string that is not valid JSON throws
		// JSONException out of this method.
		if (object.has("img")) {
			String img = object.getString("img");
			if (!TextUtils.isEmpty(img)) {
				JSONObject imgDto = new JSONObject(img);
				if (imgDto.has("listPic")) {
					item.setTitle(imgDto.getString("listPic")); // 图片缩略图
				}
				if (imgDto.has("detailPic")) {
					item.setDescription(imgDto.getString("detailPic")); // 图片大图
				}
			}
		}
		if (object.has("drawStatus")) {
			// A drawStatus of 0 gives false and any other value, for example 1 or 2, gives true.
			if (object.getInt("drawStatus") == 0) {
				item.setMultiChoice(false); // 礼包领取状态
			} else {
				item.setMultiChoice(true);
			}
		}
		if (object.has("giftStatus")) {
			int status= object.getInt("giftStatus");
			item.setRank(status); // 礼包状态
		}
		// 限领数量
		if (object.has("singleLimit")) {
			item.setPosition(object.getInt("singleLimit"));
		}
		if (object.has("gfid")) {
			item.setEndText(object.getString("gfid")); // 礼包id
		}
		if (object.has("productGamePrice")) {
			item.setSortOrder(object.getInt("productGamePrice")); // 积分
		}
		if (object.has("productName")) {
			item.setName(object.getString("productName")); // 礼包名称
		}
		if (object.has("gname")) {
			item.setPicUrl(object.getString("gname")); // 游戏名称
		}
		if (object.has("gid")) {
			item.setCount(object.getInt("gid")); // 游戏id
		}
		if (object.has("productInstruction")) {
			item.setUrl(object.getString("productInstruction"));
		}
		if (object.has("date")) {
			item.setCoverUrl(object.getString("date"));
		}
		if (object.has("productInfo")) {
			try {
				// A decryption failure is only logged. The result text then stays unset and the
				// rest of the record is still parsed.
				String temp = EncodeUtils.DESDecrypt(object.getString("productInfo"), "DES_KEY_PLACEHOLDER");
				item.setResultText(temp);// 礼包码
			} catch (Exception e) {
				DebugLogger.logDebug(e.getMessage());
			}
		}
		if (object.has("drawConf")) {
			JSONObject drawConf = object.getJSONObject("drawConf");
			if (drawConf.has("cost")) {
				item.setMaxChoices(drawConf.getInt("cost")); // 领取消耗积分
			}
		}
		if (object.has("addTime")) {
			item.setStartTime(object.getString("addTime"));
		}

		if (object.has("isHot")) {
			item.setActive(object.getBoolean("isHot")); // 是否热门
		}
		item.setEnabled(isTop);
		if (object.has("restCount")) {
			item.setVotedCount(object.getInt("restCount")); // 剩余兑换量
		}
		if (object.has("totalCount")) {
			item.setTotalCount(object.getInt("totalCount")); // 总兑换量
		}
		if (object.has("ishas")) {
			//是否领取过礼包
			item.setHidden(object.getBoolean("ishas")); 
		}
		// This runs after the productInfo step, so when both keys are present, "number" replaces
		// the decrypted text.
		if (object.has("number")) {
			item.setResultText(object.getString("number"));
		}

		if (object.has("startTimeStr")) {
			item.setCode(object.getString("startTimeStr")); //礼包开始领取时间
		}
		if (object.has("endTimeStr")) {
			item.setUnit(object.getString("endTimeStr")); //礼包结束领取时间
		}
		// isActive reflects "isHot" when that key was present and the model default otherwise. The
		// tag is therefore correct only because it is set after the isHot step.
		item.setTagStr(tagName(item.isActive()));

		return item;
	}

	@Override
	public Object parse(JSONObject object) throws JSONException {
		return toGiftDetail(object);
	}
}
