/*
 * Incoming reward message. For the three reward-link subtypes it fills the title from "msg" and
 * shows the arrow unless "linktype" is 0; a tap sends "linktype" and "link" to
 * adapter.onLinkClick. These keys are lower case, unlike the "linkType" read by
 * LeftRewardLinkViewHolder.
 */
package com.privara.module.chat.data;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.chat.message.body.CommandBody;
import com.privara.module.chat.constant.ChatMessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftRewardViewHolder extends LeftMessageViewHolder {
	
	private TextView titleView = null;
	private ImageView arrowView = null;

	@Override
	public View createBody(View container, LayoutInflater inflater) {
		View body = inflater.inflate(R.layout.pt_chatmsg_left_mirewards, (ViewGroup) container, true);
		titleView = (TextView)body.findViewById(R.id.tv_chatroom_leftcontent);
		arrowView = (ImageView)body.findViewById(R.id.iv_arrow_right);
		container.findViewById(R.id.rl_chatroom_leftcontent).setOnClickListener(this);
		
		return null;
	}
	
	@Override
	public void bindBody(View container) {
		CommandBody body = (CommandBody) message.getBody();
		
		// These are the same constants ChatMessageFactory.setMessageType picks for type id 16; any
		// other subtype leaves the title and arrow as previously bound.
		switch (body.getSubType()) {
			case ChatMessageType.TYPE_REWARD_LINK:
			case ChatMessageType.TYPE_REWARD_LINK_FLAG:
			case ChatMessageType.TYPE_REWARD_MORE:
				JSONObject json = body.getPayload();
				try {
					String msg = json.getString("msg");
					if(!TextUtils.isEmpty(msg)){
						titleView.setText(msg);
					}
					
					// GONE here removes the arrow's space, whereas the link holder uses INVISIBLE.
					if (0 == json.getInt("linktype")) {
						arrowView.setVisibility(View.GONE);
					} else {
						arrowView.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
			case R.id.rl_chatroom_leftcontent:
				// The tap is handled whatever the subtype; a missing key is logged and no link is
				// opened.
				try {
					CommandBody body = (CommandBody) message.getBody();
					JSONObject json = body.getPayload();
					int linkType = json.getInt("linktype");
					String link = json.getString("link");
					adapter.onLinkClick(linkType, link);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
		}
	}
}
