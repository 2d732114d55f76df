/*
 * Shows a gift share the user sent as a card with a title, a description and an icon, converted
 * from its CommandBody by ShareModelConverter. Tapping the bubble hands the body subtype and the
 * share URL to adapter.onLinkClick.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.model.ShareInfo;
import com.privara.module.share.ShareModelConverter;

/**
 * 专属礼包
 */
public class RightShareGiftHolder extends RightFrameHolder {
	private TextView titleText = null;
	private TextView msgText = null;

	private ImageView iconView = null;

	@Override
	public View inflateContent(View contentLayout, LayoutInflater inflater) {
		
		View root = inflater.inflate(R.layout.pt_chatmsg_sharegift, (ViewGroup) contentLayout, true);
		titleText = (TextView) root.findViewById(R.id.tv_title);
		msgText = (TextView) root.findViewById(R.id.tv_msgs);
		iconView = (ImageView) root.findViewById(R.id.iv_icon);

		// The listener sits on the frame's bubble, whose id onClick checks for.
		contentLayout.setOnClickListener(this);
		return null;
	}

	@Override
	public void bindContent(View contentBody) {
		CommandBody body = (CommandBody) message.getBody();
		// Both binding and clicking convert the body the same way, so the card and the link come
		// from one source.
		ShareInfo share = ShareModelConverter.toShareInfo(body);
		titleText.setText(share.getTitle());
		msgText.setText(share.getDescription());

		titleText.setText(share.getTitle());
		adapter.loadBubble(share.getImageUrl(), iconView);
	}
	
	@Override
	public void onClick(View v) {
		// Avatar taps go to the frame first, before the bubble id is checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_chatroom_rightcontent:
			ChatMessage message = getMessage(position);
			CommandBody body = (CommandBody) message.getBody();
			ShareInfo share = ShareModelConverter.toShareInfo(body);
			adapter.onLinkClick(body.getSubType(), share.getShareUrl());
			break;
		}
	}

}
