/*
 * Builds a Questionnaire for one product list entry; nearly every key is optional and copied only
 * when present, the card value is DES-decrypted through EncodeUtils into the card number, and a
 * status is derived from the getTime value and the end time when both are known.
 */
package com.privara.parser.feed;

import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.network.JsonParser;
import com.privara.libs.utils.EncodeUtils;
import com.privara.model2.Questionnaire;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表解析器
 *
 */
public class ProductListParser extends JsonParser {
	
	@Override
	public Object parse(JSONObject json) throws ParseException, JSONException {
		return parseProductList(json);
	}
	
	public Questionnaire parseProductList(JSONObject json)throws ParseException, JSONException{
			// isTop is read once up front and later drives both setTop and setTopFlag, 1 when true
			// and 0 otherwise; a missing istop counts as false.
			boolean isTop = json.has("istop") && json.getBoolean("istop");
			Questionnaire product =  new Questionnaire();
			product.setTag(false);
			if (json.has("productImgpath")) {
				String img = json.getString("productImgpath");
				if (!TextUtils.isEmpty(img)) {
					
				
					// productImgpath holds a JSON object encoded as a string; malformed text
					// throws JSONException out of this method.
					JSONObject jsonObject = new JSONObject(img);
					if (jsonObject.has("listPic")) {
						String listPic = jsonObject.getString("listPic");	// 列表图
						product.setImageUrl(listPic);
					}
				
					if (jsonObject.has("detailPic")) {
						String detailPic = jsonObject.getString("detailPic");	// 详情图
						product.setDetailImageUrl(detailPic);
					}
				}			
			}
			
			if (json.has("productGamePrice"))//优币支付
				product.setPrice(json.getInt("productGamePrice"));
			
			if (json.has("gfid"))//活动id
				product.setGiftId( json.getString("gfid"));
						
			if (json.has("number"))//流水号
				product.setCardNumber(json.getString("number"));
			
			// url is applied after productImgpath, so when both exist url replaces the listPic
			// image.
			if (json.has("url"))//图片
				product.setImageUrl(json.getString("url"));
			
			if (json.has("gname"))//游戏名称
				product.setGameName(json.getString("gname"));
			
			if (json.has("gid"))//游戏id
				product.setGameId(json.getInt("gid"));
			
			if (json.has("productName"))// 名称
				product.setName(json.getString("productName"));
			
			if (json.has("productInstruction"))//详情
				product.setInstruction(json.getString("productInstruction"));
			
			if (json.has("date"))// 日期
				product.setDate(json.getString("date"));
			
			if (json.has("createTime"))//时间
				product.setCreateTime(json.getString("createTime"));
			
			if (json.has("ishot"))//是否热门
				product.setHot(json.getBoolean("ishot"));
			
			product.setTop(isTop);
			
			product.setTopFlag(isTop ? 1 : 0);
			
			if (json.has("cardcount"))
				product.setTotalCount(json.getInt("cardcount"));
			
			if (json.has("lastcount"))	// 剩余数量
				product.setLeftCount(json.getInt("lastcount"));
			
			if (json.has("ishas")) { // 是否有剩余
				product.setHasLeft(json.getBoolean("ishas"));
			}
			if (json.has("card")) {
				try {				
					// A decrypted card replaces any card number taken from number; if decryption
					// throws, only the message is logged and the earlier value stays.
					String decode = EncodeUtils.DESDecrypt(json.getString("card"), "11111111");					
					product.setCardNumber(decode);					
				} catch (Exception e) {
					DebugLogger.logDebug(e.getMessage());
				}				
			}
			
			if (json.has("getTime"))	// 领取日期
				product.setStartTime(json.getString("getTime"));
			
			// Status is computed only when both times are non-empty; otherwise it keeps whatever
			// value the Questionnaire already held.
			if (!TextUtils.isEmpty(product.getStartTime()) && !TextUtils.isEmpty(product.getEndTime())) {
				int nStatus = Questionnaire.compareDates(product.getStartTime(), product.getEndTime());
				product.setStatus(nStatus);
			}
			
			if (json.has("productCode"))
				product.setGiftCode( json.getString("productCode"));
			return product;					
	
	}
}
