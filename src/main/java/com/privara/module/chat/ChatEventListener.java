package com.privara.module.chat;

import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.ImageBody;
import com.privara.module.chat.data.ChatMessageViewHolder;

/**
 * Callbacks raised by chat message items. Position arguments are item indexes in the message list.
 */
public interface ChatEventListener {
	void onItemLongClicked(int position);
	void onImageClicked(ImageBody body);
	void onTextLongClicked(int position, String content);
	void onTextClicked(String content);
	void onMessageClicked(ChatMessage message);
	void onMessageBound(ChatMessage message, ChatMessageViewHolder holder);
	void onStatusChanged(int status);
	void onStatusTextChanged(int status, String text);
}
