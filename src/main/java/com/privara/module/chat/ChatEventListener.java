/*
 * Declares the callbacks a chat message list raises when the user taps an avatar, image, link, ad
 * link or URL, selects an image, or taps join info along with its view holder.
 */
package com.privara.module.chat;

import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.ImageBody;
import com.privara.module.chat.data.ChatMessageViewHolder;

public interface ChatEventListener {
	void onAvatarClick(int position);
	void onImageClick(ImageBody body);
	void onLinkClick(int linkType, String linkId);
	void onUrlClick(String url);
	void onSelectImage(ChatMessage message);
	void onJoinInfoClick(ChatMessage message, ChatMessageViewHolder holder);
	void onSelfAvatarClick(int position);
	void onAdLinkClick(int linkType, String linkId);
}
