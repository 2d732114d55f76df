package com.privara.module.game.article;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArticleDetailScheduler extends NetworkSingleScheduler {

	public void requestArticle(int id) {
		HRequest httpRequest = HRequest.create("articleshow").addParam("agnid",id);
		sendRequest(httpRequest);
	}

	/**
	 * Kinds 4, 1 and 3 match the feed type ids in ArticleListScheduler. Any other kind sends the
	 * request with no id parameter.
	 */
	public void requestArticleByKind(int kind, int id) {
		HRequest httpRequest = HRequest.create("articleshow");
		if (kind == 4) {
			//攻略
			httpRequest.addParam("guid",id);
		}else if (kind == 1) {
			//新闻
			httpRequest.addParam("gnid",id);
		}else if (kind == 3) {
			//评测
			httpRequest.addParam("goid",id);
		}
		sendRequest(httpRequest);
	}



	/**
	 * The article is returned as the raw body string; a missing body throws.
	 */
	protected String parseBody(JSONObject response) throws JSONException {
		return response.getString("body");
	}

	@Override
	protected Object parse(JSONObject response) throws JSONException {
		return parseBody(response);
	}

}
