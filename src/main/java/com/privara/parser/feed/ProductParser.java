/*
 * Builds a Questionnaire for one product detail response, copying each present key into a matching
 * field and leaving absent ones untouched. productInfo is DES-decrypted with DES_KEY into the card
 * number, img is a nested JSON string with list and detail pictures, and the gift type is always
 * set to 3 at the end.
 */
package com.privara.parser.feed;

import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.network.JsonParser;
import com.privara.libs.utils.EncodeUtils;
import com.privara.model2.Questionnaire;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情解析器
 *
 */
public class ProductParser extends JsonParser {
	private final static String DES_KEY = "11111111";	//DES密钥不可变
	
	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseProduct(json);
	}
	
	public Questionnaire parseProduct(JSONObject json)throws JSONException{
		
		Questionnaire product =  new Questionnaire();
		
			if (json.has("productName"))	// 名称
				product.setName(json.getString("productName"));
			
			if (json.has("startTimeStr"))//开始时间
				product.setCode(json.getString("startTimeStr"));
			
			if (json.has("endTimeStr"))//结束时间
				product.setEndTime(json.getString("endTimeStr"));
			
			if (json.has("drawStatus")) {//领取状态0未领取，其余为已领取
				// The claim state is stored through setMultiChoice, so drawStatus 0 gives false
				// and 1 or 2 give true.
				int isdrawStatus = json.getInt("drawStatus");
				if (isdrawStatus == 0) {					
						product.setMultiChoice(false);					
				} else {
					product.setMultiChoice(true);					
				}				
			}
			
			if (json.has("productCode"))	// 编号
				product.setProductCode(json.getString("productCode"));
			
			
			if (json.has("isTop"))//是否置顶
				product.setTop(json.getBoolean("isTop"));
			
			if (json.has("isHot"))//是否热门
				product.setHot(json.getBoolean("isHot"));
			
			if (json.has("cardCode"))//卡号
				product.setCardCode(json.getString("cardCode"));
			
			if (json.has("productGamePrice"))//优币支付
				product.setPrice(json.getInt("productGamePrice"));
			
			if (json.has("restCount"))//剩余数量
				product.setLeftCount(json.getInt("restCount"));
			
			if (json.has("totalCount"))//总数
				product.setTotalCount(json.getInt("totalCount"));
			
			// giftStatus is copied unchanged, unlike the mapped status in ActivityParser.
			if (json.has("giftStatus"))//状态
				product.setStatus(json.getInt("giftStatus"));
			
			if (json.has("singleLimit"))//限制个数
				product.setSingleLimit(json.getInt("singleLimit"));
						
			if (json.has("productInfo")){
				try {				
					// On a decryption failure the exception message is logged and the card number
					// stays unset, and the product is still returned.
					String decode = EncodeUtils.DESDecrypt(json.getString("productInfo"), DES_KEY);					
					product.setCardNumber(decode);					
				} catch (Exception e) {
					DebugLogger.logDebug(e.getMessage());
				}				
			}
			
			if (json.has("gfid"))//活动id
				product.setGiftId( json.getString("gfid"));
					    
			if (json.has("gid"))//游戏id
				product.setGameId( json.getInt("gid"));
			
			if (json.has("gname"))//游戏名称
				product.setGameName( json.getString("gname"));
			
			if (json.has("productInstruction"))//说明
				product.setInstruction(json.getString("productInstruction"));
			
			if (json.has("img")) {
				String img = json.getString("img");
				if (!TextUtils.isEmpty(img)) {									
					// A non-empty img string that is not valid JSON throws JSONException out of
					// parseProduct; an empty one is skipped.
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
			
		product.setGiftType(3);	
		return product;
	}

}
