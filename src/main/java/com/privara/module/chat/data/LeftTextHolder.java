/*
 * Renders a received text or voice message inside the bubble that LeftMessageViewHolder supplies.
 * createBody inflates the bubble content into the given container and caches the text view and the
 * voice icon. bindBody then switches on the body type. For type 1 it shows emoji-rendered text
 * with a long-press listener. For type 5 it shows a voice length label and puts a
 * VoiceClickListener on the bubble. Clickable blue links, whose taps go to adapter.onUrlClick, are
 * added only for one-to-one messages from one fixed sender address.
 */
package com.privara.module.chat.data;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 接受文字和语音消息
 */
public class LeftTextHolder extends LeftMessageViewHolder {
	private TextView contentText = null;
	private ImageView voiceIcon = null;

	private SpannableString linkify(SpannableString ss) {
		int lastIndexOf = 0;
		String text = ss.toString();
		if (!TextUtils.isEmpty(text)) {
			Pattern pattern;
			try {
				pattern = Pattern.compile(".*(http[^,\\r\\n]+).*");
				Matcher matcher = pattern.matcher(ss);
				while (matcher.find()) {
					final String url = matcher.group(1);
					if (url == null)
						continue;
					int index = text.indexOf(url, lastIndexOf);
					int length = url.length();
					ClickableSpan clickableSpan = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							adapter.onUrlClick(url);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(Color.BLUE);
							ds.setUnderlineText(true);
						}
					};
					ss.setSpan(clickableSpan, index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					lastIndexOf = index + length;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ss;
	}

	/**
	 * 绑定语音消息
	 */
	private void bindVoice(int position, View contentView) {
		ChatMessage message = getMessage(position);
		AudioBody body = (AudioBody) message.getBody();
		contentView.setOnClickListener(new VoiceClickListener(message, voiceIcon, true));
		contentText.setText(getVoiceLengthText(true, body.getLength()));
	}

	@Override
	public View createBody(View container, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.pt_chatmsg_left_text, (ViewGroup) container, true);
		contentText = (TextView) view.findViewById(R.id.tv_chatroom_leftcontent);
		voiceIcon = (ImageView) view.findViewById(R.id.iv_chat_leftvoice);
		// inflate attaches the layout to the container, so the cached views live there and no
		// separate view is returned.
		return null;
	}
	
	@Override
	public void bindBody(View body) {
		switch (message.getBodyType()) {
		case 1: { // 文字
			body.setVisibility(View.VISIBLE);
			voiceIcon.setVisibility(View.GONE);
			contentText.setVisibility(View.VISIBLE);
			contentText.setClickable(true);
			// Clears any VoiceClickListener this holder put on the bubble in an earlier type 5
			// bind, so a tap on a text bubble does not reach it.
			body.setOnClickListener(null);
			body.setClickable(false);
			TextBody tbody = (TextBody) message.getBody();
			SpannableString span = EmojiManager.getInstance(getContext()).buildEmojiText(tbody.getText(), (int) contentText.getTextSize());
			// 管理员消息中的链接可点击
			if (!message.isGroup() && message.getFromAddr().equals("yxdadmin1")) {
				span = linkify(span);
				contentText.setMovementMethod(LinkMovementMethod.getInstance());
			}
			contentText.setText(span);
			// The long-press listener receives the span-free string of the displayed text.
			contentText.setOnLongClickListener(new TextLongClickListener(contentText.getText().toString(),
					position, contentText));
		}
			break;
		case 5: { // 语音
			// Removes any long-press listener from the bubble before it is bound as voice.
			body.setOnLongClickListener(null);
			body.setVisibility(View.VISIBLE);
			contentText.setClickable(false);
			voiceIcon.setClickable(false);
			voiceIcon.setVisibility(View.VISIBLE);
			contentText.setVisibility(View.VISIBLE);
			bindVoice(position, body);
		}
			break;
		}
	}

}
