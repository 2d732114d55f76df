package com.privara.module.chat;

import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.ImageBody;
import com.privara.module.chat.data.ChatMessageViewHolder;

/**
 * Callbacks raised by chat message items. Position arguments are item indexes in the message list.
 */
public interface ChatEventListener {
	void onAvatarClick(int position);
	void onImageClick(ImageBody body);
	void onLinkClick(int position, String content);
	void onUrlClick(String content);
	void onSelectImage(ChatMessage message);
	void onJoinInfoClick(ChatMessage message, ChatMessageViewHolder holder);
	void onSelfAvatarClick(int status);
	void onAdLinkClick(int status, String text);
}
