/*
 * Turns a push JSON payload into either a chat message or a system notice and updates the matching
 * message bundle. handlePush unwraps the payload when needed, rejects unsupported versions and
 * resolves the receiving uid. It then dispatches on type: positive types go to handleChatPush, and
 * zero or negative types go to handleSystemPush. After a successful dispatch it records an
 * analytics event. Any exception along the way is logged and ends handling of that push.
 */
package com.privara.module.chat2;

import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.conversation.ConversationCache;
import com.privara.chat.message.ChatMessage;
import com.privara.module.chat.logic.ChatMessageFactory;
import com.privara.module.user.UserCenter;
import com.privara.service.BroadcastManager;
import com.privara.service.NotificationHelper;
import com.privara.tools.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
	public static void handlePush(String payloadString, boolean hasWrapper) {
		try {
			JSONObject json = new JSONObject(payloadString);
			// Without a wrapper, the message may be nested under description, and it is unwrapped
			// only when that key exists.
			if (!hasWrapper && json.has("description")) {
				json = json.getJSONObject("description");
			}
			if (isVersionSupported(json)) {
				// A missing allUser, isPush or type key throws, and the catch below drops the
				// push.
				boolean forAllUsers = json.getBoolean("allUser");
				int receiver = UserCenter.getCurrentUid();
				if (!forAllUsers) {
					receiver = resolveTargetUid(json);
					if (receiver < 0) {
						return;
					}
				}

				boolean alert = json.getBoolean("isPush");
				int type = json.getInt("type");
				// A system notice sent to all users gets target -1 instead of the current uid.
				if (type > 0) {
					handleChatPush(json, type, receiver);
				} else {
					handleSystemPush(json, alert, forAllUsers ? -1 : receiver);
				}

				Analytics.trackEventWithAttribute(App.getAppContext(), "pushSuccessEvent", "推送类型+推送ID", type + "");
			}

		} catch (Exception ex) {
			DebugLogger.logErrorTagged("PUSH Err:", ex.getMessage());
			ex.printStackTrace();
		}
	}

	private static void handleChatPush(JSONObject json, int type, int receiver) throws JSONException {
		ChatMessage message = null;
		// From type 18 up, the whole payload goes to the factory. Lower types need a non-empty
		// content string holding nested JSON; otherwise no message is built and nothing else
		// happens.
		if (type >= 18) {
			message = ChatMessageFactory.setMessageType(json, type);
		} else if (json.has("content")) {
			String content = json.getString("content");
			if (!TextUtils.isEmpty(content)) {
				JSONObject m = new JSONObject(content);
				message = ChatMessageFactory.setMessageType(m, type);
			}
		}

		if (message != null) {
			boolean self = receiver == UserCenter.getCurrentUid();
			message.setGroup(false);
			message.setFromAddr("yxdadmin1");
			message.setToAddr(self ? UserCenter.getInstance().getCurrentAccountOrSelf() : "" + receiver);
			long timestamp = System.currentTimeMillis();
			message.setMessageId("s" + timestamp);
			message.setTime(timestamp);

			Conversation conversation = ConversationCache.getInstance().getConversation("yxdadmin1", receiver);
			if (conversation != null) {
				conversation.addMessage(message);
			}

			if (self) {
				MsgBundleManager manager = MsgBundleManager.getInstance();
				MessageBundle bundle = manager.getBundleByContact("yxdadmin1");
				if (bundle == null) {
					manager.addFriend(UserCenter.getInstance().getUserByAccountRemote("yxdadmin1"));
					bundle = manager.getBundleByContact("yxdadmin1");
				}

				if (bundle != null) {
					// Notifies when no conversation is cached and the bundle allows it, or when a
					// cached conversation has no listener and the bundle allows it. The bundle is
					// made visible and its last message is updated in either case.
					boolean shouldNotify = false;
					if (conversation == null) {
						shouldNotify = bundle.isNotify();
					} else if (conversation.getListener() == null && bundle.isNotify()) {
						shouldNotify = true;
					}

					if (shouldNotify) {
						manager.incrementUnread(bundle);
					}
					bundle.setVisible(true);
					MsgBundleManager.getInstance().updateLastMessage(bundle, message);
					if (shouldNotify) {
						BroadcastManager.sendBroadcast("com.privara.action_new_chatmsg");
						NotificationHelper.getInstance().notifyChatMessage(message);
					}
				}
			}
		}
	}

	private static void handleSystemPush(JSONObject json, boolean shouldNotify, int target) throws JSONException {
		SystemMessage msg = new SystemMessage();
		String title = json.getString("title");
		String content = json.getString("content");
		int linkType = json.getInt("linkType");
		String link = json.getString("link");
		msg.setTitle(title);
		msg.setContent(content);
		msg.setLinkType(linkType);
		msg.setLink(link);
		msg.setIspush(shouldNotify);
		msg.setTime(System.currentTimeMillis());
		msg.setStatus(1);
		msg.setUser(target);
		new SystemMessageDao(App.getAppContext()).insert(msg);

		// The notice is stored for every target, but the bundle, notification and broadcast happen
		// only for the current uid or a negative all-users target.
		boolean internal = target == UserCenter.getCurrentUid() || target < 0;
		if (internal) {
			MsgBundleManager manager = MsgBundleManager.getInstance();
			MessageBundle bundle = manager.getSystemBundle();
			if (bundle == null) {
				bundle = new MessageBundle();
				bundle.setType(MsgBundleManager.TYPE_SYSTEM);
				bundle.setTitle(SystemMessage.DEFAULT_TITLE);
				// A new system bundle takes Integer.MAX_VALUE as its id and starts from zero
				// unread before the increment.
				bundle.setId(Integer.MAX_VALUE);
				bundle.setUnread(0);
			}
			bundle.setBrief(msg.getTitle());
			bundle.setTimestamp(msg.getTime());
			manager.incrementUnread(bundle);
			manager.saveBundle(bundle);

			if (shouldNotify) {
				NotificationHelper.getInstance().notifyPush(msg);
			}

			BroadcastManager.sendBroadcast("com.privara.action_new_systemmsg");
		}
	}

	private static int resolveTargetUid(JSONObject json) throws JSONException {
		UserCenter uc = UserCenter.getInstance();

		// Explicit receivers are checked first, the tag only after them
		String toUid = json.getString("toUid");
		if (!TextUtils.isEmpty(toUid)) {
			// Ids are tried in list order, and the first one that hasTag accepts wins. For
			// example, "12, 34" returns 12 if accepted, else 34, else the tag check runs. A
			// non-numeric entry throws and drops the push.
			String[] uids = toUid.trim().split(",");
			if (uids.length > 0) {
				for (String u : uids) {
					u = u.trim();
					if (!TextUtils.isEmpty(u)) {
						int id = Integer.parseInt(u);
						if (uc.hasTag(id)) {
							return id;
						}
					}
				}
			}
		}

		String tagName = json.getString("tagName");
		if (!TextUtils.isEmpty(tagName) && UserCenter.getInstance().isContact(tagName)) {
			return UserCenter.getCurrentUid();
		}

		return -1;
	}

	/**
	 * 如果版本属性不为空，则要求必须存在于版本中，否则消息不应该被消耗。
	 */
	private static boolean isVersionSupported(JSONObject json) throws JSONException {
		if (json.has("version")) {
			String ver = json.getString("version");
			// This is a substring test: "3.1.0,3.1.2" passes and "3.1.3" fails, while an absent or
			// empty version passes.
			if (!TextUtils.isEmpty(ver) && !ver.contains("3.1.2")) {
				return false;
			}
		}
		return true;
	}
}
