/*
 * Shows a shared activity the user sent as a card with a title, a description and an icon. The
 * card is built from a CommandBody through ShareModelConverter. A tap on the bubble converts the
 * body again and passes the body subtype and the share URL to adapter.onLinkClick.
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
 * 分享活动
 */
public class RightShareActHolder extends RightFrameHolder {
	private TextView titleText = null;
	private TextView msgText = null;

	private ImageView iconView = null;

	@Override
	public View inflateContent(View contentLayout, LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.pt_chatmsg_shareacts, (ViewGroup) contentLayout, true);
		titleText = (TextView) root.findViewById(R.id.tv_title);
		msgText = (TextView) root.findViewById(R.id.tv_msgs);
		iconView = (ImageView) root.findViewById(R.id.iv_icon);
		

		// contentLayout is the frame's bubble. Its id, rl_chatroom_rightcontent, is the one
		// onClick matches.
		contentLayout.setOnClickListener(this);
		return null;
	}

	@Override
	public void bindContent(View contentBody) {
		CommandBody body = (CommandBody) message.getBody();
		
		// The card text comes from the converted ShareInfo, not from the raw payload.
		ShareInfo share = ShareModelConverter.toShareInfo(body);
		titleText.setText(share.getTitle());
		msgText.setText(share.getDescription());

		titleText.setText(share.getTitle());
		adapter.loadBubble(share.getImageUrl(), iconView);
	}
	
	@Override
	public void onClick(View v) {
		// The frame's onClick handles avatar taps; the bubble id is handled below.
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
