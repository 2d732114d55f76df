/*
 * Incoming shared-activity card. It converts the command body into a ShareInfo and shows its title
 * and description, loading its image through adapter.loadBubble. A tap opens the share URL via
 * adapter.onLinkClick, passing the body's subtype as the link type.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.chat.message.body.CommandBody;
import com.privara.model.ShareInfo;
import com.privara.module.share.ShareModelConverter;

public class LeftShareActsViewHolder extends LeftMessageViewHolder {
	
	private TextView titleView = null;
	private TextView messageView = null;
	private ImageView iconView = null;
	
	@Override
	public View createBody(View container, LayoutInflater inflater) {
		View body = inflater.inflate(R.layout.pt_chatmsg_shareacts, (ViewGroup) container, true);
		
		titleView = (TextView)body.findViewById(R.id.tv_title);
		messageView = (TextView)body.findViewById(R.id.tv_msgs);
		iconView = (ImageView)body.findViewById(R.id.iv_icon);
		
		// The container is the rl_chatroom_leftcontent layout, so a tap anywhere in the bubble
		// reaches the matching case in onClick.
		container.setOnClickListener(this);
		
		return null;
	}

	@Override
	public void bindBody(View container) {
		CommandBody body = (CommandBody) message.getBody();
		ShareInfo shareInfo = ShareModelConverter.toShareInfo(body);
		titleView.setText(shareInfo.getTitle());
		messageView.setText(shareInfo.getDescription());
		titleView.setText(shareInfo.getTitle());
		adapter.loadBubble(shareInfo.getImageUrl(), iconView);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
			case R.id.rl_chatroom_leftcontent:
				// The body is read and converted again on each tap instead of being kept from
				// binding.
				CommandBody body = (CommandBody) getMessage(position).getBody();
				ShareInfo shareInfo = ShareModelConverter.toShareInfo(body);
				adapter.onLinkClick(body.getSubType(), shareInfo.getShareUrl());
				break;
		}
	}

}
