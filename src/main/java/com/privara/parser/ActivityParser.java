/*
 * Turns one activity JSON object into a Questionnaire, or returns null when the object has no
 * atid; parse passes straight to parseActivity, so callers get either a filled Questionnaire or
 * null.
 */
package com.privara.parser;

import com.privara.libs.network.JsonParser;
import com.privara.model2.Questionnaire;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动分析器
 *
 */
public class ActivityParser extends JsonParser {

	@Override
	public Object parse(JSONObject json) throws JSONException{	
		return parseActivity(json);
	}


	public Questionnaire parseActivity(JSONObject json)throws JSONException{
		Questionnaire activity = null;
		if (json.has("atid")) {
			// The id comes from atid; url, gname, title, starttime and endtime are then required,
			// and any missing one throws JSONException.
			activity = new Questionnaire(0,json.getInt("atid"));
			activity.setImageUrl(json.getString("url"));
			// The detail image is the same URL as the list image.
			activity.setDetailImageUrl(activity.getImageUrl());
			activity.setGameName(json.getString("gname"));
			activity.setName(json.getString("title"));
			activity.setCode(json.getString("starttime"));
			activity.setEndTime(json.getString("endtime"));
			
			// 将服务端状态值映射为本地状态值
			if (json.has("status")) {
				// Server status 0, 1 and 2 become local 1, 3 and 2; any other value leaves the
				// status as the Questionnaire constructor set it.
				switch (json.getInt("status")) {	
					case 0:
						activity.setStatus(1);
						break;
					case 1:
						activity.setStatus(3);
						break;
					case 2:
						activity.setStatus(2);
						break;
				}	
			}

			if (json.has("istop")) {
				activity.setTop(json.getBoolean("istop"));
			}
			
			if (json.has("ishot")) {
				activity.setHot(json.getBoolean("ishot"));
			}
			
			if (json.has("linktype")) {
				activity.setLinkType(json.getInt("linktype"));
			}
			
			if (json.has("link")) {
				activity.setLink(json.getString("link"));
			}
			
			if (json.has("redirect_type")) {
				activity.setRedirectType(json.getInt("redirect_type"));
			}

			activity.setItemType(0);
		}
		return activity;
	}

}
