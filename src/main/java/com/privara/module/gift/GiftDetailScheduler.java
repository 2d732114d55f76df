/*
 * Fetches one gift's details from giftshow and writes them into the Questionnaire passed to
 * loadGift. loadGift keeps that object in the gift field and sends the request; parse then fills
 * the same object in place and returns it, so the caller's object is changed rather than copied.
 * loadGift must therefore run before a reply is parsed, and a second loadGift replaces the target.
 */
package com.privara.module.gift;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;
import com.privara.model2.Questionnaire;
import com.privara.module.user.UserCenter;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包详情
 * 
 */
public abstract class GiftDetailScheduler extends
		NetworkSingleScheduler {

	private Questionnaire gift = null;
	
	protected Questionnaire parseGift(JSONObject json) throws ParseException, JSONException {
		gift.setCount(json.getInt("gid"));
		gift.setHidden(json.get("ishas").toString().equals("1"));
		if (json.has("url")) {
			gift.setDescription(json.getString("url"));
			gift.setTitle(json.getString("url"));
		}
		gift.setPicUrl(json.getString("gname"));
		gift.setResultText(json.getString("number"));
		gift.setParentId(json.getInt("gfid"));
		gift.setName(json.getString("title"));
		gift.setVotedCount(json.getInt("lastcount"));
		gift.setTotalCount(json.getInt("cardcount"));
		gift.setCode(json.getString("starttime"));
		gift.setUnit(json.getString("endtime"));

		// rank comes from comparing the start time, stored with setCode, against the end time,
		// stored with setUnit.
		int rank = Questionnaire.compareDates(gift.getCode(), gift.getUnit());
		gift.setRank(rank);
		gift.setUrl(json.getString("body"));
		
		return gift;
	}
	
	public void loadGift(Questionnaire g) {
		gift = g;

		final int uid = UserCenter.getCurrentUid();
		sendRequest(HRequest.create("giftshow")
				.addParam("fromold", true)
				.addParam("gfid", g.getEndText())
				.addParam("uid", uid > 0 ? uid : ""));
	}
	
	@Override
	protected Object parse(JSONObject json) throws ParseException, JSONException {
		return parseGift(json);
	}
	
}
