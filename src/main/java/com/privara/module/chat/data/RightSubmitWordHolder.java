/*
 * Shows a secret-word submission the user sent and sends that word through CodewordLotteryRequest.
 * Binding a subtype 65543 payload fills the card. When the message is in the sending state,
 * binding also fires a request, unless one is already pending for that message object. The static
 * sendingMessages set is shared by all holders and tracks messages with a request in flight. Each
 * request's callback removes its message from the set and stores the new status through the
 * conversation. On success the callback also adds a local text message holding the server's reply.
 * refreshStatus restarts a send from the fields the last bind read.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.chat.message.body.TextBody;
import com.privara.module.chat.logic.ChatMessageFactory;
import com.privara.module.chat.logic.CodewordLotteryRequest;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * 用户提交暗语的消息类型封装
 */
public class RightSubmitWordHolder extends RightFrameHolder {
	private ImageView iconView = null;
	private ImageView statusIcon = null;
	private TextView gameNameText = null;
	private TextView titleText = null;
	private TextView contentText = null;

	private String gameName = null;
	private String title = null;
	private String iconUrl = null;
	private String linkId = null;
	private int atId = -1;
	private int groupId = -1;

	private CodewordLotteryRequest sendCallback = null;
	/**
	 * Compared by identity rather than equals, so only the same ChatMessage object counts as
	 * pending; add() returning false means a request for it is already out. Because the set is
	 * static, rebinding the message in another holder does not send it twice.
	 */
	private static final Set<ChatMessage> sendingMessages = Collections.newSetFromMap(new IdentityHashMap<ChatMessage, Boolean>());

	private void bindPush(JSONObject json) {
		// Keys are read into fields one by one. A missing key throws and is logged, and the later
		// fields and all views keep the values from the previous bind, which refreshStatus then
		// uses.
		try {
			gameName = json.getString("gname");
			title = json.getString("title");
			iconUrl = json.getString("iconUrl");
			linkId = json.getString("linkid");
			atId = json.getInt("atid");
			groupId = json.getInt("gid");

			adapter.loadBubble(iconUrl, iconView);

			gameNameText.setText(gameName);
			titleText.setText(title);
			contentText.setText(String.format("暗语：%s", linkId));

			// Binding a message that is in the sending state fires the request. A message still in
			// state 2 is not sent again while its request is pending.
			if (ChatMessage.STATUS_SENDING == message.getStatusCode()) {
				// 重发
				statusIcon.setVisibility(View.GONE);
				if (sendingMessages.add(message)) {
					ensureCallback();
					sendCallback.requestCodeword(UserCenter.getCurrentUid(), atId, linkId);
				}
			} else if (message.getStatusCode() == ChatMessage.STATUS_FAILED) {
				statusIcon.setVisibility(View.GONE);
			} else {
				statusIcon.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			DebugLogger.logErrorWithThrowable(e, e.getMessage());
		}
	}

	/**
	 * Creates a callback for each request. Its handlers act on the message bound when the
	 * request was made, not the holder's current message.
	 */
	private void ensureCallback() {
		final ChatMessage sent = message;
		sendCallback = new CodewordLotteryRequest() {

			@Override
			protected void onSuccess(Object obj, boolean respOfflineing) {
				// The result is cast to String, so the request must deliver a String.
				handleSuccess((String) obj, respOfflineing);
			}

			protected void handleSuccess(String result, boolean respOfflineing) {
				// 把当前消息发送中，改成发送成功状态，并且新插入一条返回暗语的消息
				sendingMessages.remove(sent);
				sent.setStatus(ChatMessage.STATUS_SENT);
				adapter.getConversation().updateMessage(sent);

				// The reply is created with the sent message's to-address first and its
				// from-address second, and its text body is the server result.
				ChatMessage msg = ChatMessageFactory.createLocalMessage(sent.getToAddr(), sent.getFromAddr());
				TextBody body = new TextBody();
				body.setText(result);
				msg.setBody(body);
				adapter.getConversation().addMessage(msg);

				// Redraws the holder's current message, which may differ from sent if the row was
				// rebound meanwhile.
				bindSendStatus();
			}

			@Override
			protected void onFailed(int errcode, String errmsg) {
				// 发送暗语失败，可以重发
				sendingMessages.remove(sent);
				sent.setStatus(ChatMessage.STATUS_FAILED);
				// On failure the message is set to status 0 and its stored row rewritten. For
				// error code 1 the server's message is also toasted.
				adapter.getConversation().updateMessage(sent);
				ToastUtils.showShort("暗语发送失败，请稍后重试！");
				if(1 == errcode){
					ToastUtils.showShort(errmsg);
				}
				bindSendStatus();
			}

		};
	}

	@Override
	public View inflateContent(View contentLayout, LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.pt_chatmsg_submitword, (ViewGroup) contentLayout, true);

		iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		statusIcon = (ImageView) rootView.findViewById(R.id.iv_status);
		gameNameText = (TextView) rootView.findViewById(R.id.tv_gname);
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		contentText = (TextView) rootView.findViewById(R.id.tv_content);

		// Replaces the frame's bubble background with the notice background.
		contentLayout.setBackgroundResource(R.drawable.bg_notice_msg);
		return null;
	}

	@Override
	public void bindContent(View contentBody) {
		CommandBody body = (CommandBody) message.getBody();
		// Only subtype 65543 is bound; other subtypes leave the card as the previous bind left it.
		switch (body.getSubType()) {
		case 65543:
			bindPush(body.getPayload());
			break;
		}
	}

	@Override
	public void refreshStatus() {
		ensureCallback();
		// 重新设置消息为发送正在中状态
		message.setStatus(ChatMessage.STATUS_SENDING);
		boolean idle = sendingMessages.add(message);
		bindSendStatus();
		if (idle) {
			sendCallback.requestCodeword(UserCenter.getCurrentUid(), atId, linkId);
		}
	}
	
	/**
	 * Overrides the frame's onClick without calling it, so avatar taps on this row reach no
	 * adapter callback.
	 */
	@Override
	public void onClick(View v) {
	}
}
