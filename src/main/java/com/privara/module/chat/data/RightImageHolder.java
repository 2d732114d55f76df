/*
 * Shows an image the user sent, sized from the ImageBody dimensions; the adapter loads the image
 * and handles taps on it.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privara.R;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.ImageBody;

/**
 * 自己发送的图片消息处理
 */
public class RightImageHolder extends RightFrameHolder {
	private ImageView imageView = null;

	/**
	 * Without a stored width the size is 75 by 75. Otherwise the width is capped at
	 * adapter.getMaxWidth() and the height keeps the aspect ratio: 800 by 600 with a cap of 400
	 * gives 400 by 300. A width or height that ends up zero or negative falls back to 75.
	 */
	private void bindImage(ChatMessage message, int position) {
		ImageBody imagebody = (ImageBody) message.getBody();
		int width = 75;
		int height = 75;
		if (imagebody.getWidth() != 0) {
			if (imagebody.getWidth() > adapter.getMaxWidth()) {
				width = adapter.getMaxWidth();
			} else {
				width = imagebody.getWidth();
			}
			height = (width * imagebody.getHeight()) / imagebody.getWidth();
		}
		if (width <= 0) {
			width = 75;
		}
		if (height <= 0) {
			height = 75;
		}
		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;
		// The tag lets the image view carry its row index when bindItem is given it.
		imageView.setTag(position);

		adapter.bindItem(position, imageView);
	}
	@Override
	public View inflateContent(View frameLayout, LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.pt_chatmsg_right_image, (ViewGroup) frameLayout, true);
		imageView = (ImageView) rootView.findViewById(R.id.iv_chatroom_rightcontent);
		// Clears the bubble background that the frame set just before this call, so the image
		// shows without a bubble.
		frameLayout.setBackgroundResource(R.color.transparent);
		imageView.setOnClickListener(this);
		return null;
	}

	@Override
	public void bindContent(View contentView) {
		bindImage(message, position);
	}
	
	@Override
	public void onClick(View v) {
		// The frame handles avatar taps first, and the image id is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_chatroom_rightcontent:
			ChatMessage message = getMessage(position);
			ImageBody body = (ImageBody) message.getBody();
			adapter.onImageClick(body);
			break;
		}
	}

}
