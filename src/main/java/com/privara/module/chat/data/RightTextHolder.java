/*
 * Renders a sent text or voice message in the frame's bubble. inflateContent caches the text view
 * and the voice icon. bindContent switches on the body type: type 1 draws emoji text with a
 * long-press menu, and type 5 shows a voice length label and, through bindText, puts a
 * VoiceClickListener on the whole bubble. Unlike the received side, text links are not made
 * clickable.
 */
package com.privara.module.chat.data;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.widget.chat.EmojiManager;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.AudioBody;
import com.privara.chat.message.body.TextBody;

/**
 * 发送文字和语音消息
 */
public class RightTextHolder extends RightFrameHolder {
	private TextView contentText = null;
	private ImageView voiceIcon = null;

	/**
	 * 绑定语音消息
	 */
	private void bindText(int position, View contentView) {
		ChatMessage message = getMessage(position);
		AudioBody body = (AudioBody) message.getBody();
		// Passes false where LeftTextHolder passes true to VoiceClickListener.
		contentView.setOnClickListener(new VoiceClickListener(message, voiceIcon, false));
		contentText.setText(getVoiceLengthText(true, body.getLength()));
	}

	@Override
	public View inflateContent(View contentLayout, LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.pt_chatmsg_right_text, (ViewGroup) contentLayout, true);
		contentText = (TextView) rootView.findViewById(R.id.tv_chatroom_rightcontent);
		voiceIcon = (ImageView) rootView.findViewById(R.id.iv_chat_rightvoice);
		return null; //inflate的内容跟contentLayout是同个引用，所以可以直接返回NULL
	}
	
	@Override
	public void bindContent(View contentView) {
		switch (message.getBodyType()) {
		case 1: { // 文字
			voiceIcon.setVisibility(View.GONE);
			contentText.setVisibility(View.VISIBLE);
			contentText.setClickable(true);
			// Removes a VoiceClickListener left on the bubble by an earlier voice bind of this
			// holder, so taps on text are not handled by it.
			contentView.setOnClickListener(null);
			contentView.setClickable(false);
			TextBody tbody = (TextBody) message.getBody();
			SpannableString span = EmojiManager.getInstance(getContext()).buildEmojiText(tbody.getText(), (int) contentText.getTextSize());
			contentText.setText(span);
			// The long-press listener receives the span-free string of the shown text.
			contentText.setOnLongClickListener(new TextLongClickListener(contentText.getText().toString(), position, contentText));
		}
			break;
		case 5: { // 语音
			// The text and icon are made non-clickable so that taps fall through to the bubble's
			// voice listener.
			contentText.setClickable(false);
			voiceIcon.setClickable(false);
			voiceIcon.setVisibility(View.VISIBLE);
			contentText.setVisibility(View.VISIBLE);
			bindText(position, contentView);
		}
			break;
		}
	}
}
