/*
 * Turns one topic JSON object into a CommentCallback. Required flags and counters are copied
 * directly. Optional content, images, formatted text and nested comments are added only when their
 * keys exist. Content arrives as a JSON array inside a string, images as a comma-separated URL
 * list, and comments are handed to ReplyParser.
 */
package com.privara.parser.comment;

import android.text.TextUtils;

import com.privara.libs.network.JsonParser;
import com.privara.model.forum.CommentCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的Topic解析器
 * 
 * 
 */

public class TopicParser extends JsonParser {

	public TopicParser() {
		super();
	}

	public CommentCallback parseTopic(JSONObject json) throws JSONException {
		CommentCallback topic = new CommentCallback();
		topic.setActive(json.getBoolean("isActive"));
		topic.setAdmin(json.getBoolean("isAdmin"));
		topic.setBest(json.getBoolean("isBest"));
		topic.setCommentCount(json.getInt("commentCount"));
		topic.setCreateTime(json.getString("createTime"));
		topic.setFloor(json.getInt("floor"));
		topic.setTid(json.getString("tid"));
		// replier arrives as a string and is parsed here, so a non-numeric value throws
		// NumberFormatException rather than JSONException.
		topic.setReplier(Integer.parseInt(json.getString("replier")));
		topic.setId(json.getString("id"));
		if (json.has("content")) {
			String conStr = json.getString("content");
			// Only the text of the first array element is kept, and an empty array leaves content
			// unset.
			JSONArray array = new JSONArray(conStr);
			if (array.length() > 0) {
				JSONObject conJson = array.getJSONObject(0);
				topic.setContent(conJson.getString("text"));
			}
		}
		if (json.has("listpic")) {
			String imagesStr = json.getString("listpic");
			if (!TextUtils.isEmpty(imagesStr)) {
				String[] images = imagesStr.split(",");
				List<String> thumbImages = new ArrayList<String>();
				List<String> smallImages = new ArrayList<String>();
				for (String url : images) {
					// Each URL yields a thumbnail with "?320" appended, in the same order as the
					// originals; for example, "a.jpg,b.jpg" gives "a.jpg?320" and "b.jpg?320".
					thumbImages.add(url + "?320");
					smallImages.add(url);
				}
				topic.setThumbnailUrls(thumbImages);
				topic.setImageUrls(smallImages);
			}
		}
		if (json.has("formatContent")) {
			topic.setFormatContent(json.getString("formatContent"));
		}
		topic.setTargetIndex(-1);
		if (json.has("comments")) {
			JSONArray replyStr = json.getJSONArray("comments");
			ReplyParser replyParser = new ReplyParser();
			// A failure while parsing comments is printed and swallowed, so the topic is still
			// returned, just without comments.
			try {
				topic.setComments(replyParser.parse(replyStr));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return topic;
	}

	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseTopic(json);
	}

}
