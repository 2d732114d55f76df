/*
 * Builds ChatMessage objects. It stamps a ChatMessageType into a JSON payload's "type" field and
 * wraps the payload through MessageRenderer, creates draft local messages, and puts a text message
 * from the support account into the current user's conversation. Payload failures are logged, and
 * the message is still wrapped from whatever was written.
 */
package com.privara.module.chat.logic;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.conversation.ConversationCache;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.MessageRenderer;
import com.privara.chat.message.body.TextBody;
import com.privara.model2.Questionnaire;
import com.privara.module.chat.constant.ChatMessageType;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.service.NotificationHelper;

import org.json.JSONObject;

public class ChatMessageFactory {
	
	/**
	 * Source type ids 11 to 18 are translated by setMessageType; 18 is public as TYPE_LAST.
	 */
	private static final int TYPE_ID_11 = 11;
	private static final int TYPE_ID_12 = 12;
	private static final int TYPE_ID_13 = 13;
	private static final int TYPE_ID_14 = 14;
	private static final int TYPE_ID_15 = 15;
	private static final int TYPE_ID_16 = 16;
	private static final int TYPE_ID_17 = 17;
	public static final int TYPE_LAST = 18;
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_SENDING = 1;
	
	
	/**
	 * A null quest makes the first getter throw inside the try, so an empty payload is wrapped.
	 * Types other than 1101 and 1102 get neither "linkid" nor "type".
	 */
	public static ChatMessage buildGoodsMessage(Questionnaire quest) {
		JSONObject body = null;
		try {
			body = new JSONObject();
			body.put("title", quest.getName());
			body.put("gname", quest.getPicUrl());
			body.put("imgUrl", quest.getTitle());
			body.put("iconUrl", quest.getDescription());
			body.put("atid", quest.getParentId());
			body.put("gid", quest.getCount());
			switch (quest.getType()) {
				case 1101:
					body.put("linkid", quest.getAnswerText());
					body.put("type", ChatMessageType.TYPE_GOODS);
					break;
				case 1102:
					body.put("linkid", quest.getAnswerText());
					body.put("type", ChatMessageType.TYPE_GOODS_LINK);
					break;
			}
		} catch (Exception e) {
			DebugLogger.logDebugWithThrowable(e, e.getMessage());
		}
		ChatMessage msg = MessageRenderer.wrapRaw(body);
		msg.setStatus(ChatMessage.STATUS_DRAFT);
		return msg;
	}

	
	/**
	 * Time and id come from one clock reading, so the digits after "r" equal getTime().
	 */
	public static ChatMessage createLocalMessage(String fromAddr, String toAddr){
		ChatMessage msg = new ChatMessage();
		msg.setFromAddr(fromAddr);
		msg.setToAddr(toAddr);
		final long now = System.currentTimeMillis();
		msg.setTime(now);
		msg.setMessageId("r" + now);
		msg.setStatus(ChatMessage.STATUS_DRAFT);
		return msg;
	}

	/**
	 * Changes body in place and wraps it; an unknown id wraps it unchanged.
	 */
	public static ChatMessage setMessageType(JSONObject body, int typeId) {
		try {
			switch (typeId) {
				case TYPE_ID_11:
					body.put("type", ChatMessageType.TYPE_GIFT);
					break;
				case TYPE_ID_12:
					body.put("type", ChatMessageType.TYPE_SHARE_ACT);
					break;
				case TYPE_ID_13:
					body.put("type", ChatMessageType.TYPE_SHARE_GIFT);
					break;
				case TYPE_ID_14:
					body.put("type", ChatMessageType.TYPE_REWARD);
					// Reward and activity-card payloads also get "_ctl_status" reset to 0.
					body.put("_ctl_status", 0);
					break;
				case TYPE_ID_15:
					body.put("type", ChatMessageType.TYPE_ACT_CARD);
					body.put("_ctl_status", 0);
					break;
				case TYPE_ID_16:
					// the link type decides which reward layout is used
					if (body.has("linktype")) {
						int linkType = body.getInt("linktype");
						if (23 == linkType) {
							body.put("type", ChatMessageType.TYPE_REWARD_LINK);
						}  else if (21 == linkType
											|| 22 == linkType) {
							body.put("type", ChatMessageType.TYPE_REWARD_LINK_FLAG);
						} else {
							body.put("type", ChatMessageType.TYPE_REWARD_MORE);
						}
					}else{
						body.put("type", ChatMessageType.TYPE_REWARD_MORE);
					}
					break;
				case TYPE_ID_17:
					body.put("type", ChatMessageType.TYPE_NOTICE);
					break;
				case TYPE_LAST:
					body.put("type", ChatMessageType.TYPE_SYSTEM);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			DebugLogger.logDebugWithThrowable(e, e.getMessage());
		}
		return MessageRenderer.wrapRaw(body);
	}

	
	public static void sendMessage(String content, boolean remind){
		if(content == null){
			content = "";
		}
		
		Conversation conv = ConversationCache.getInstance().getConversation("support_admin", UserCenter.getCurrentUid());
		User user = UserCenter.getInstance().getCurrentUser();
		// The sender is the fixed support account; the recipient is the current user's account, or
		// "self" when there is no user.
		ChatMessage msg = createLocalMessage("support_admin", null == user ? "self" : user.getAccount());
		TextBody body = new TextBody();
		body.setText(content);
		msg.setBody(body);
		
		// Delivered through receiveMessage, so the conversation takes it in as an incoming
		// message.
		conv.receiveMessage(msg);
		
		// The notification is optional and fires only after the message is in the conversation.
		if(remind){
			NotificationHelper.getInstance().notifyChatMessage(msg);
		}
	}
}
