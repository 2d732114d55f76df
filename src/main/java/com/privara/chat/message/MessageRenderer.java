/*
 * Abstract base for renderers that supply image and voice storage directories and load full images
 * or thumbnails into views. wrapRaw wraps a JSON command as a ChatMessage and leaves addresses,
 * time and id unset.
 */
package com.privara.chat.message;

import android.widget.ImageView;

import com.privara.chat.message.body.CommandBody;

import org.json.JSONObject;

public abstract class MessageRenderer {
	public abstract String getImageDir();
	public abstract void showImage(ImageView imageView, ChatMessage message, int reqWidth);
	public abstract String getVoiceDir();
	public abstract void showThumbnail(ImageView imageView, ChatMessage message, int reqWidth);
	
	public static ChatMessage wrapRaw(JSONObject command) {
		ChatMessage message = new ChatMessage();
		CommandBody body = new CommandBody();
		body.setText(command.toString());
		message.setBody(body);
		return message;
	}
}
