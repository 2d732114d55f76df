/*
 * Loads the other articles in the series of one article. requestSeries records the kind (1, 3 or
 * 4, as in ArticleListScheduler) and sends the id under the matching key. parse then reads each
 * entry's id using the key for the recorded kind and builds Feed objects.
 */
package com.privara.module.game.article;

import com.privara.game.state.Feed;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArticleSeriesScheduler extends NetworkListScheduler<Feed>{
	
	/**
	 * Stays -1 until requestSeries runs; parse and getSeriesType both depend on it.
	 */
	private int seriesType = -1;
	public void requestSeries(int type, int id) {
		seriesType = type;//文章类型
		HRequest httpRequest = HRequest.create("articleseries");
		// A type other than 4, 1 or 3 sends no id parameter.
		if (type == 4) {
			//攻略
			httpRequest.addParam("guid",id);
		}else if (type== 1) {
			httpRequest.addParam("gnid",id);
		}else if (type== 3) {
			httpRequest.addParam("goid",id);
		}
		sendRequest(httpRequest);
	}


	@Override
	protected void parse(JSONObject response, boolean isCache) throws JSONException {
		JSONArray jsonArray = response.getJSONArray("result");
		int count = jsonArray.length();
		List<Feed> feeds=new ArrayList<Feed>();
		for (int i = 0; i < count; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Feed f =null;
			// Any kind other than 4 or 1, including -1, reads the id from goid.
			if (seriesType == 4) {
				//攻略
				f=new Feed(jsonObject.getInt("guid"));
			}else if (seriesType== 1) {
				//新闻
				f=new Feed(jsonObject.getInt("gnid"));
			}else {
				//评测
				f=new Feed(jsonObject.getInt("goid"));
			}
			f.setTypeId(seriesType);
			f.setTitle(jsonObject.getString("title"));
			f.setVideo(jsonObject.getBoolean("video"));
			f.setDate(jsonObject.getString("updatetime"));
			feeds.add(f);
		}
		onSuccess(feeds, false, isCache);
	}
	
	public int getSeriesType() {
		return seriesType;
	}

}
