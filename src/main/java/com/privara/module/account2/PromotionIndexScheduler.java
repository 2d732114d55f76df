/*
 * Fetches share content for a phone number and builds a ShareInfo from the first entry of the
 * result array.
 */
package com.privara.module.account2;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.model.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @api {get} module_promoter/promotion/index  请求分享内容
 * @apiGroup 人民币账户2.0
 * @apiParam {String} phone 手机号码
 * @apiSuccess {Array} result
 */
public abstract class PromotionIndexScheduler extends NetworkSingleScheduler {
	
	@Override
	protected boolean isResultJson() {
		return false;
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parsePromotionInfo(json);
	}
	
	protected ShareInfo parsePromotionInfo(JSONObject json) throws JSONException {
		// An empty or missing result array, or the absence of any of the four fields below, throws
		// JSONException.
		JSONObject promotionData = json.getJSONArray("result").getJSONObject(0);
		//       分享标题 分享内容
		String title = promotionData.getString("promotionSummary");
		String content = promotionData.getString("promotionDesc");
		String url = promotionData.getString("linkUrl");
		String coverImageUrl = promotionData.getString("promotionImg");

		// content is passed twice, filling both the third and fourth ShareInfo arguments; the
		// title comes from promotionSummary and the image from promotionImg.
		return new ShareInfo(title, coverImageUrl, content, content, url);
	}
	
	

	public void loadPromotion(String mobile) {
		sendRequest(HRequest.create("module_promoter/promotion/index")
				.setHost(AppConstants.getApiHost())
				.addParam("phone", mobile)
				);
	}

}
