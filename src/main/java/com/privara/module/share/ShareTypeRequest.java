/*
 * Fetches share content for an item type and id, and gives display names for the types.
 * requestShare maps the type to a query key, adds the id under it and sends to getshare. parse
 * builds a ShareInfo from title, pic, weibo, weixin and url. paramKey and getTypeName use the same
 * type numbers, 0 to 19.
 */
package com.privara.module.share;

import android.text.TextUtils;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.model.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享类型请求
 */
public abstract class ShareTypeRequest extends NetworkSingleScheduler {

	/**
	 * Type 0 gives null and any number outside 0 to 19 gives the initial empty string;
	 * requestShare treats both as having no key.
	 */
	private String paramKey(int shareType) {
		String paramKey = "";
		switch (shareType) {
		case 0:
			paramKey = null;
			break;
		case 1:
			paramKey = "agnid";
			break;
		case 2:
			paramKey = "atid";
			break;
		case 3:
			paramKey = "gfid";
			break;
		case 4:
			paramKey = "gid";
			break;
		case 5:
			paramKey = "gnid";
			break;
		case 6:
			paramKey = "goid";
			break;
		case 7:
			paramKey = "guid";
			break;
		case 8:
			paramKey = "gvid";
			break;
		case 9:
			paramKey = "tid";
			break;
		case 10:
			paramKey = "vid";
			break;
		case 11:
			paramKey = "topic_id";
			break;
		case 12:
			paramKey = "goods_id";
			break;
		case 13:
			paramKey = "task_center";
			break;
		case 14:
			paramKey = "giftbag_center";
			break;
		case 15:
			paramKey = "activity_center";
			break;
		case 16:
			paramKey = "topic_list";
			break;
		case 17:
			paramKey = "promoter";
			break;
		case 18:
			paramKey = "task_detail";
			break;
		case 19:
			paramKey = "shop_home";
			break;
		}
		return paramKey;
	}

	/**
	 * All five keys are required; a missing one throws JSONException.
	 */
	protected ShareInfo parseShareInfo(JSONObject json) throws JSONException {
		return new ShareInfo(json.getString("title"), json.getString("pic"),
				json.getString("weibo"), json.getString("weixin"),
				json.getString("url"));
	}

	/**
	 * Example: 11 gives 帖子. An unknown type gives an empty name.
	 */
	public String getTypeName(int type) {
		String typeName = "";
		switch (type) {
		case 0:
			typeName = "示例应用";
			break;
		case 1:
			typeName = "新游";
			break;
		case 2:
			typeName = "活动";
			break;
		case 3:
			typeName = "礼包";
			break;
		case 4:
			typeName = "游戏";
			break;
		case 5:
			typeName = "新闻文章";
			break;
		case 6:
			typeName = "测评文章";
			break;
		case 7:
			typeName = "攻略文章";
			break;
		case 8:
			typeName = "游戏视频";
			break;
		case 9:
			typeName = "游戏专题";
			break;
		case 10:
			typeName = "视频";
			break;
		case 11:
			typeName = "帖子";
			break;
		case 12:
			typeName = "商品";
			break;
		case 13:
			typeName = "任务中心";
			break;
		case 14:
			typeName = "礼包中心";
			break;
		case 15:
			typeName = "活动中心";
			break;
		case 16:
			typeName = "帖子列表";
			break;
		case 17:
			typeName = "推广员";
			break;
		case 18:
			typeName = "任务";
			break;
		case 19:
			typeName = "商城";
			break;
		}
		return typeName;
	}

	public void requestShare(int type, String id) {
		HRequest request = HRequest.create("getshare");
		String paramKey = paramKey(type);
		// For type 0 or an unknown type the id is dropped and the request carries no parameter.
		// Example: type 12 with id "88" sends goods_id=88.
		if (!TextUtils.isEmpty(paramKey)) {
			request.addParam(paramKey, id);
		}
		sendRequest(request);
	}

	@Override
	protected Object parse(JSONObject json) throws JSONException {
		return parseShareInfo(json);
	}

}
