/*
 * Loads either a game's articles or its videos and sorts them into Feed lists by kind.
 * requestVideos and requestArticleList set isVideoMode before sending, and onResponse reads that
 * flag to choose how to parse, so the flag reflects the last request sent. Articles are split into
 * news (type 1), opinions (3) and guides (4); videos get type 5. idToType and typeToId convert
 * between these ids and their names.
 */
package com.privara.module.game.article;

import com.privara.game.state.Feed;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArticleListScheduler extends NetworkJsonScheduler {
	/**
	 * Shared by the request methods and onResponse; if two requests overlap, a response is parsed
	 * according to the mode of the later request.
	 */
	private boolean isVideoMode = false;

	protected abstract void onArticles(List<Feed> articles);

	protected abstract void onVideos(List<Feed> videos);
	protected abstract void onNews(List<Feed> news);
	protected abstract void onOpinions(List<Feed> opinions);
	protected abstract void onGuides(List<Feed> guides);

	@Override
	protected void onResponse(JSONObject response, boolean isCache) throws JSONException {
		if (isResultOK(response)) {
			// In video mode, result is an array; otherwise it is an object holding news, opinions
			// and guides arrays.
			if (isVideoMode) {
				// series = false, video = true
				JSONArray jsonArray = response.getJSONArray("result");
				int count = jsonArray.length();
				List<Feed> videos = new ArrayList<Feed>();
				for (int i = 0; i < count; ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Video feeds are built with series set to false and video set to true.
					videos.add(new Feed(5, "视频",
							jsonObject.getInt("gvid"),
							jsonObject.getString("title"),
							jsonObject.getString("updatetime"), false, true,
							false));
				}
				onVideos(videos);
			} else {
				parseArticles(response.getJSONObject("result"));
			}
		} else {
			parseError(response);
		}

	}

	/**
	 * Fills the lists in the order news, opinions, guides, and calls each kind's callback as soon
	 * as its list is ready. It then calls onArticles with all three combined in that order. For
	 * example, 2 news, 1 opinion and 0 guides give onGuides an empty list and onArticles 3 feeds.
	 */
	private void parseArticles(JSONObject jsonObject) throws JSONException {
		List<Feed> articles = new ArrayList<Feed>();//文章总
		List<Feed> news = new ArrayList<Feed>();//新闻
		List<Feed> opinions = new ArrayList<Feed>();//评测
		List<Feed> guides =  new ArrayList<Feed>();//攻略
		JSONArray jsonArray = jsonObject.getJSONArray("news");
		int count = jsonArray.length();
		for (int i = 0; i < count; ++i) {
			JSONObject jsonObject2 = jsonArray.getJSONObject(i);
			Feed feed = new Feed(1, "新闻",
					jsonObject2.getInt("gnid"),
					jsonObject2.getString("title"),
					jsonObject2.getString("updatetime"),
					jsonObject2.getBoolean("series"),
					jsonObject2.getBoolean("video"), false);
			articles.add(feed);
			news.add(feed);
		}
		onNews(news);
		// If a later key such as opinions is missing, the JSONException is thrown after onNews has
		// already been called.
		jsonArray = jsonObject.getJSONArray("opinions");
		count = jsonArray.length();
		for (int i = 0; i < count; ++i) {
			JSONObject jsonObject2 = jsonArray.getJSONObject(i);
			Feed feed = new Feed(3, "评测",
					jsonObject2.getInt("goid"),
					jsonObject2.getString("title"),
					jsonObject2.getString("updatetime"),
					jsonObject2.getBoolean("series"),
					jsonObject2.getBoolean("video"), false);
			articles.add(feed);
			opinions.add(feed);
		}
		onOpinions(opinions);
		jsonArray = jsonObject.getJSONArray("guides");
		count = jsonArray.length();
		for (int i = 0; i < count; ++i) {
			JSONObject jsonObject2 = jsonArray.getJSONObject(i);
			Feed feed = new Feed(4, "攻略",
					jsonObject2.getInt("guid"),
					jsonObject2.getString("title"),
					jsonObject2.getString("updatetime"),
					jsonObject2.getBoolean("series"),
					jsonObject2.getBoolean("video"), false);
			articles.add(feed);
			guides.add(feed);
		}
		onGuides(guides);
		onArticles(articles);
	}
	
	public void requestVideos(int gid) {
		isVideoMode = true;
		HRequest httpRequest = HRequest.create("gamevideos").addParam("gid",gid);
		sendRequest(httpRequest);
	}

	public void requestArticleList(int gid) {
		isVideoMode = false;
		HRequest httpRequest = HRequest.create("articlelist").addParam("gid",gid);
		sendRequest(httpRequest);
	}



	/**
	 * The inverse of typeToId for ids 1, 3, 4 and 5; any other id returns null.
	 */
	public static String idToType(int typeId) {
		String type = null;
		switch (typeId) {
		case 1:
			type = "news";
			break;
		case 3:
			type = "opinion";
			break;
		case 4:
			type = "guide";
			break;
		case 5:
			type = "video";
			break;
		}
		return type;
	}

	/**
	 * Uses an exact, case-sensitive match, so null or any other string returns -1. For example,
	 * "guide" gives 4.
	 */
	public static int typeToId(String type) {
		if ("news".equals(type)) {
			return 1;
		} else if ("opinion".equals(type)) {
			return 3;
		} else if ("guide".equals(type)) {
			return 4;
		} else if ("video".equals(type)) {
			return 5;
		}
		return -1;
	}
}
