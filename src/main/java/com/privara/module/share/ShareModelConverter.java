/*
 * Converts between ShareInfo and the JSON payload of a chat command, using the keys title, imgUrl,
 * msg, url, linkId and type in both directions.
 */
package com.privara.module.share;

import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.MessageRenderer;
import com.privara.chat.message.body.CommandBody;
import com.privara.model.ShareInfo;

import org.json.JSONObject;

public class ShareModelConverter {

	public static ShareInfo toShareInfo(CommandBody body) {
		ShareInfo shareInfo = null;
		// A null payload or missing key is logged and null returned. If the failure comes after
		// construction, such as a missing linkId, the partly filled ShareInfo is returned instead.
		try {
			JSONObject json = body.getPayload();
			shareInfo = new ShareInfo(json.getString("title"),
					json.getString("imgUrl"), "", json.getString("msg"),
					json.getString("url"));
			shareInfo.setShareUrl(json.getString("linkId"));
			shareInfo.setShareType(json.getInt("type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shareInfo;
	}

	public static ChatMessage toChatMessage(ShareInfo shareInfo) {
		JSONObject json = null;
		// A null shareInfo throws inside the try, so an empty JSON object is wrapped.
		try {
			json = new JSONObject();
			json.put("title", shareInfo.getTitle());
			json.put("imgUrl", shareInfo.getImageUrl());
			json.put("msg", shareInfo.getDescription());
			json.put("url", shareInfo.getTargetUrl());
			json.put("linkId", shareInfo.getShareUrl());
			json.put("type", shareInfo.getShareType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return MessageRenderer.wrapRaw(json);
	}
}
