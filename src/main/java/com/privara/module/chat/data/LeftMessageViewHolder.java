/*
 * Left-side frame shared by incoming-message holders. createView inflates the name, avatar and
 * content area and lets the subclass fill the content through createBody. bindContent sets the
 * sender's name and avatar, then hands the content area to bindBody. Avatar taps go to
 * adapter.onAvatarClick with the row position.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.view.RoundImage;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;

public abstract class LeftMessageViewHolder extends ChatMessageViewHolder {
	
	private TextView nameView = null;
	private RoundImage avatarView = null;
	private RelativeLayout contentLayout = null;
	
	@Override
	public View createView(LayoutInflater inflater) {
		ViewGroup leftSection = (ViewGroup)View.inflate(getContext(), R.layout.pt_chatmsg_frame_l, null);
		
		nameView = (TextView)leftSection.findViewById(R.id.tv_chatroom_leftname);
		avatarView = (RoundImage)leftSection.findViewById(R.id.iv_chatroom_lefthead);
		contentLayout = (RelativeLayout)leftSection.findViewById(R.id.rl_chatroom_leftcontent);
		
		contentLayout.setBackgroundResource(R.drawable.bg_chat_leftmsg);
		
		avatarView.setClickable(true);
		avatarView.setOnClickListener(this);
		
		// A non-null child is added with wrap-content width; the holders here inflate into the
		// container themselves and return null.
		View child = createBody(contentLayout, inflater);
		if(null != child){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentLayout.addView(child, params);
		}
		
		return leftSection;
	}
	
	protected abstract View createBody(View container, LayoutInflater inflater);
	
	protected abstract void bindBody(View container);

	@Override
	public void bindContent() {
		avatarView.setTag(position);
		User user = UserCenter.getInstance().getUserByAccountOrNull(message.getFromAddr());
		// An unknown sender first gets the default avatar and an empty name, which clears a
		// recycled row, then the adapter loads that account into both views.
		if (user == null) {
			avatarView.setImageResource(R.drawable.ic_touxiang_default);
			nameView.setText("");
			adapter.loadUserAvatar(message.getFromAddr(), avatarView, nameView, position);
		}else {
			nameView.setText(user.getNickName());
			if (user.getAvatar() != null) {
				adapter.loadAvatar(user.getAvatar(), avatarView);
			} else {
				avatarView.setImageResource(R.drawable.ic_touxiang_default);
			}
		}
		
		// Runs after the header, so the subclass rebinds its body on every call, reused or not.
		bindBody(contentLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_chatroom_lefthead:
				adapter.onAvatarClick(position);
				break;
	
			default:
				break;
		}
	}
	
}
