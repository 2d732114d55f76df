/*
 * Frame shared by messages the user sent. It inflates a row with the user's avatar, a
 * send-progress bar, an error hint and a bubble layout, and lets a subclass inflate its own body
 * into that bubble through inflateContent. bindContent loads the current user's avatar, updates
 * the send-status indicators, then calls the subclass bindContent(View) with the bubble layout.
 * Subclasses also call bindSendStatus when a send result arrives.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privara.R;
import com.privara.chat.message.ChatMessage;
import com.privara.libs.view.RoundImage;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

/**
 * 自己发送的各种消息封装，包括：消息发送进度条，消息重发失败提示，自己头像
 */
public abstract class RightFrameHolder extends ChatMessageViewHolder {
	private ImageView errorHint = null;
	private ProgressBar sendProgress = null;
	private RoundImage avatar = null;
	private RelativeLayout contentLayout = null;

	@Override
	public View createView(LayoutInflater inflater) {
		View rootView = View.inflate(getContext(), R.layout.pt_chatmsg_frame_r, null);
		errorHint = (ImageView) rootView.findViewById(R.id.iv_err_hint);
		sendProgress = (ProgressBar) rootView.findViewById(R.id.pb_chatroom_sendanim);
		avatar = (RoundImage) rootView.findViewById(R.id.iv_chatroom_righthead);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_chatroom_rightcontent);
		// The bubble background is set before inflateContent runs, so a subclass can replace it
		// there.
		contentLayout.setBackgroundResource(R.drawable.bg_chat_rightmsg);
		avatar.setClickable(true);
		avatar.setOnClickListener(this);

		// A subclass that inflates straight into contentLayout returns null, and nothing more is
		// added. A non-null view is added wrapping its width and filling the bubble height.
		View contentView = inflateContent(contentLayout, inflater);
		if (contentView != null) {
			RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentLayout.addView(contentView, fillParams);
		}
		return rootView;
	}

	/**
	 * 创建消息体视图
	 */
	protected abstract View inflateContent(View leftFrame, LayoutInflater inflater);

	/**
	 * Receives the bubble layout built in createView. It is called last from bindContent(), after
	 * the avatar and the send status are bound.
	 */
	protected abstract void bindContent(View contentView);

	@Override
	public void bindContent() {
		User user = UserCenter.getInstance().getCurrentUser();
		// Falls back to the default avatar when there is no current user or the user has no avatar.
		if (user == null || user.getAvatar() == null) {
			avatar.setImageResource(R.drawable.ic_touxiang_default);
		} else {
			adapter.loadAvatar(user.getAvatar(), avatar);
		}
		bindSendStatus();

		bindContent(contentLayout);
	}
	
	/**
	 * Maps the message status to the indicators. Failed shows the error hint and enables a
	 * long-press menu on the bubble, sending shows the progress bar, and any other status hides
	 * both. The long-press listener is removed outside the failed case so it does not remain from
	 * an earlier failed bind.
	 */
	void bindSendStatus() {
		if (message.getStatusCode() == ChatMessage.STATUS_FAILED) { // 发送失败
			sendProgress.setVisibility(View.INVISIBLE);
			errorHint.setVisibility(View.VISIBLE);
			if (message.getStatusCode() == ChatMessage.STATUS_FAILED) {
				contentLayout.setOnLongClickListener(new AvatarLongClickListener(this, contentLayout));
			}
			// A failed message from the address "self" while no user is logged in also shows a
			// login toast, each time the row is bound.
			if(message.getFromAddr() != null && message.getFromAddr().equals("self") && !UserCenter.getInstance().isLoggedIn()){
				ToastUtils.showShort("要先登录账户啊亲！");
			}
		} else if (ChatMessage.STATUS_SENDING == message.getStatusCode()) { // 发送中
			errorHint.setVisibility(View.INVISIBLE);
			sendProgress.setVisibility(View.VISIBLE);
			// 取消长按菜单
			contentLayout.setOnLongClickListener(null);
		} else {
			errorHint.setVisibility(View.INVISIBLE);
			sendProgress.setVisibility(View.INVISIBLE);
			// 取消长按菜单
			contentLayout.setOnLongClickListener(null);
		}
	}

	/**
	 * Asks the adapter to resend the message, then redraws the indicators from whatever status the
	 * message has afterwards.
	 */
	public void refreshStatus() {
		adapter.resend(message);
		bindSendStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_chatroom_righthead:
			adapter.onSelfAvatarClick(position);
			break;
		}
	}

}
