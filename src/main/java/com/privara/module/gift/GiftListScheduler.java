/*
 * Builds three gift list requests: activity gifts, the user's gifts and gifts by a list of ids.
 * All three share one parser, which turns each result entry that has a gfid into a Questionnaire
 * and reports the list through onSuccess.
 */
package com.privara.module.gift;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model2.Questionnaire;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取礼包集合
 * 
 */
public abstract class GiftListScheduler extends NetworkListScheduler<Questionnaire> {

	public void loadActivityGifts(int uid, int gid) {
		sendRequest(HRequest.create("activitygift")
				.addParam("gid", gid)
				.addParam("uid", uid > 0 ? uid : ""));
	}
	
	/**
	 * 获取我的礼包
	 */
	public void loadMyGifts(int uid, int pageIndex, int pageSize) {
		sendRequest(HRequest.create("getmygift")
				.addParam("uid", uid > 0 ? uid : "")
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize));
	}
	
	/**
	 * Only this request calls setNeedCache; ids is sent unchanged as the gids parameter.
	 */
	public void loadGiftsByIds(int uid, String ids, int pageIndex, int pageSize) {
		sendRequest(HRequest.create("getgiftbygids")
				.addParam("gids", ids)
				.addParam("uid", uid > 0 ? uid : "")
				.addParam("pageIndex", pageIndex)
				.addParam("pageSize", pageSize)
				.setNeedCache());
	}

	@Override
	protected void parse(JSONObject result, boolean cached) throws JSONException {
		JSONArray jsonObjArray = result.getJSONArray("result");
		List<Questionnaire> gifts = new ArrayList<Questionnaire>();
		for (int i = 0; i < jsonObjArray.length(); i++) {
			JSONObject obj = jsonObjArray.getJSONObject(i);
			// Entries without gfid are skipped, so the list can be shorter than the array, or
			// empty.
			if (obj.has("gfid")) {
				Questionnaire g = new Questionnaire(2, obj.getInt("gfid"));
				// gfid is kept both as the numeric id and as endText; GiftDetailScheduler.loadGift
				// sends endText back as gfid.
				g.setEndText(obj.getString("gfid"));
				g.setTitle(obj.getString("url"));
				g.setDescription(g.getTitle());
				g.setPicUrl(obj.getString("gname"));
				g.setName(obj.getString("title"));
				g.setCode(obj.getString("date"));
				g.setResultText(obj.getString("number"));
				gifts.add(g);
			}
		}
		onSuccess(gifts, true, cached);
	}
	
}
