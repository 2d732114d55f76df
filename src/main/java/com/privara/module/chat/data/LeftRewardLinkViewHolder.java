/*
 * Incoming link message. It reads "content" and "linkType" from the command payload to fill the
 * text and to show or hide an arrow; a tap sends "linkType" and "link" to adapter.onLinkClick.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LeftRewardLinkViewHolder extends LeftMessageViewHolder {
	
	private TextView contentView = null;
	private ImageView arrowView = null;

	@Override
	public View createBody(View container, LayoutInflater inflater) {
		View body = inflater.inflate(R.layout.pt_chatmsg_left_mirewards, (ViewGroup) container, true);
		contentView = (TextView)body.findViewById(R.id.tv_chatroom_leftcontent);
		arrowView = (ImageView)body.findViewById(R.id.iv_arrow_right);
		// The container is itself the rl_chatroom_leftcontent layout, so this lookup returns it,
		// and its id matches the case in onClick.
		container.findViewById(R.id.rl_chatroom_leftcontent).setOnClickListener(this);
		
		return null;
	}
	
	@Override
	public void bindBody(View container) {
		CommandBody cmdBody = (CommandBody) message.getBody();
		JSONObject json = cmdBody.getPayload();
		try {
			String msg = json.getString("content");
			// Empty content keeps whatever text the view already had.
			if(!TextUtils.isEmpty(msg)){
				contentView.setText(msg);
			}
			
			// linkType 0 hides the arrow but keeps its space (INVISIBLE); any other value shows
			// it.
			if(0 == json.getInt("linkType")){
				arrowView.setVisibility(View.INVISIBLE);
			} else {
				arrowView.setVisibility(View.VISIBLE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
			case R.id.rl_chatroom_leftcontent:
				try {
					CommandBody body = (CommandBody) message.getBody();
					JSONObject json = body.getPayload();
					int linkType = json.getInt("linkType");
					String link = json.getString("link");
					adapter.onLinkClick(linkType, link);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
		}
	}
}
