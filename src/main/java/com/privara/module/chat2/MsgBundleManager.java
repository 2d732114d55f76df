package com.privara.module.chat2;

import android.content.Context;
import android.text.TextUtils;

import com.privara.App;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.TextBody;
import com.privara.module.chat.db.AccountDao;
import com.privara.module.user.Group;
import com.privara.module.user.GroupCenter;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.wellezo.activity.debug.DebugLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the conversation bundles of the current user in MessageBundleDao and counts their unread
 * messages. The counting changes are synchronized: IMService makes them from one thread per event.
 * Ids: a friend's bundle is -uid, a game group's bundle is the game id, the new-friends
 * notice is Integer.MIN_VALUE and the system messages Integer.MAX_VALUE.
 */
public class MsgBundleManager {
	public static final int TYPE_GROUPS = 1000;
	public static final int TYPE_GROUP = 1001;
	public static final int TYPE_FRIEND = 1002;
	public static final int TYPE_NEW_FRIEND = 1003;
	public static final int TYPE_SYSTEM = 1004;
	public static final int ID_NEW_FRIEND = Integer.MIN_VALUE;
	public static final int ID_SYSTEM = Integer.MAX_VALUE;

	private static MsgBundleManager instance = null;

	private MessageBundleDao dao = null;
	private int daoUid = 0;
	private Context daoContext = null;
	private int totalUnreadCount = 0;

	private MsgBundleManager() {
	}

	public static synchronized MsgBundleManager getInstance() {
		if (instance == null) {
			instance = new MsgBundleManager();
		}
		return instance;
	}

	private Context getContext() {
		return App.getContext();
	}

	/**
	 * The store follows the logged-in user: a new uid (or a new application context) opens that
	 * user's database.
	 */
	private synchronized MessageBundleDao getDao() {
		int uid = UserCenter.getCurrentUid();
		Context context = getContext();
		if (dao == null || daoUid != uid || daoContext != context) {
			dao = new MessageBundleDao(context, uid);
			daoUid = uid;
			daoContext = context;
		}
		return dao;
	}

	/**
	 * Pinned bundles (toppos above 0) first, the latest pin on top; then the newest message first.
	 */
	public static void sortBundles(List<MessageBundle> bundles) {
		if (bundles == null || bundles.size() < 2) {
			return;
		}
		Collections.sort(bundles, new Comparator<MessageBundle>() {
			@Override
			public int compare(MessageBundle lhs, MessageBundle rhs) {
				int l = lhs.getToppos() > 0 ? lhs.getToppos() : 0;
				int r = rhs.getToppos() > 0 ? rhs.getToppos() : 0;
				if (l != r) {
					return l > r ? -1 : 1;
				}
				if (lhs.getTimestamp() != rhs.getTimestamp()) {
					return lhs.getTimestamp() > rhs.getTimestamp() ? -1 : 1;
				}
				return 0;
			}
		});
	}

	public MessageBundle getBundleByContact(String contact) {
		return getDao().findByContact(contact);
	}

	public MessageBundle getBundleById(int id) {
		return getDao().getById(id);
	}

	public MessageBundle getSystemBundle() {
		return getDao().getById(ID_SYSTEM);
	}

	public List<MessageBundle> getBundles() {
		return getDao().getAll();
	}

	/**
	 * The visible bundles of the message list, pinned and newest first. The game chat rooms are
	 * not listed one by one: after they are brought up to date (refreshGroups) one entry of type
	 * TYPE_GROUPS stands for them all, with their unread sum and the newest room's last message.
	 * Runs network requests, so it is called off the main thread (ConversationListController).
	 */
	public List<MessageBundle> getSortedBundles() {
		refreshGroups();
		List<MessageBundle> list = new ArrayList<MessageBundle>();
		for (MessageBundle bundle : visible(getDao().getAll())) {
			if (bundle.getType() != TYPE_GROUP) {
				list.add(bundle);
			}
		}
		List<MessageBundle> groups = getGroupBundles();
		if (groups.size() > 0) {
			sortBundles(groups);
			MessageBundle entry = new MessageBundle();
			entry.setId(0);
			entry.setType(TYPE_GROUPS);
			entry.setTitle("我的聊天室");
			entry.setUnread(getGroupUnreadCount());
			entry.setBrief(groups.get(0).getBrief());
			entry.setTimestamp(groups.get(0).getTimestamp());
			list.add(entry);
		}
		sortBundles(list);
		return list;
	}

	/**
	 * Every game of the logged-in user (match_games) has its chat room: the room is looked up or
	 * made by GroupCenter (group-create, which also makes the user a member) and kept as a bundle
	 * keyed by the game id. Rooms already kept are left as they are.
	 */
	private void refreshGroups() {
		int uid = UserCenter.getCurrentUid();
		if (uid <= 0) {
			return;
		}
		try {
			HResponse response = HRequest.create("match_games").addParam("uid", uid).send();
			JSONObject json = new JSONObject(response.getResp());
			if (json.getInt("errorCode") != 0) {
				return;
			}
			JSONArray games = json.getJSONArray("result");
			for (int i = 0; i < games.length(); i++) {
				JSONObject game = games.getJSONObject(i);
				int gid = game.getInt("gid");
				if (getDao().getById(gid) == null) {
					Group group = GroupCenter.getInstance().getGroup(gid, game.getString("gname"));
					if (group != null) {
						MessageBundle bundle = new MessageBundle();
						bundle.setId(gid);
						bundle.setType(TYPE_GROUP);
						bundle.setContact(group.getGroupId());
						bundle.setTitle(group.getName());
						bundle.setIcon(game.optString("ico"));
						bundle.setVisible(true);
						bundle.setNotify(true);
						saveBundle(bundle);
					}
				}
			}
		} catch (Exception e) {
			DebugLogger.logErrorWithThrowable(e, "refreshGroups failed");
		}
	}

	public List<MessageBundle> getGroupBundles() {
		return visible(getDao().getByType(TYPE_GROUP));
	}

	public List<MessageBundle> getFriendBundles() {
		return visible(getDao().getByType(TYPE_FRIEND));
	}

	private static List<MessageBundle> visible(List<MessageBundle> all) {
		List<MessageBundle> list = new ArrayList<MessageBundle>();
		for (MessageBundle bundle : all) {
			if (bundle.isVisible()) {
				list.add(bundle);
			}
		}
		return list;
	}

	public void saveBundle(MessageBundle bundle) {
		if (bundle != null) {
			getDao().save(bundle);
		}
	}

	public void updateBundle(MessageBundle bundle) {
		saveBundle(bundle);
	}

	/**
	 * The bundle shows the message as its brief and takes the message's time.
	 */
	public void updateLastMessage(MessageBundle bundle, ChatMessage message) {
		if (bundle == null || message == null) {
			return;
		}
		bundle.setBrief(getBrief(message));
		bundle.setTimestamp(message.getTime() > 0 ? message.getTime() : System.currentTimeMillis());
		saveBundle(bundle);
	}

	private static String getBrief(ChatMessage message) {
		switch (message.getBodyType()) {
		case ChatMessage.TYPE_TEXT:
			TextBody body = (TextBody) message.getBody();
			return body == null || body.getText() == null ? "" : body.getText();
		case ChatMessage.TYPE_IMAGE:
			return "[图片]";
		case ChatMessage.TYPE_AUDIO:
			return "[语音]";
		default:
			return "[消息]";
		}
	}

	public void removeBundle(int id) {
		getDao().deleteById(id);
	}

	public void removeBundleById(int id) {
		getDao().deleteById(id);
	}

	public synchronized void clearAll() {
		if (dao != null) {
			dao.clear();
		}
		dao = null;
		totalUnreadCount = 0;
	}

	public void clearUnread(MessageBundle bundle) {
		if (bundle == null) {
			return;
		}
		bundle.setUnread(0);
		getDao().updateUnread(bundle.getId(), 0);
	}

	public void markBundleRead(MessageBundle bundle) {
		clearUnread(bundle);
	}

	public synchronized void incrementUnread(MessageBundle bundle) {
		if (bundle == null) {
			return;
		}
		bundle.setUnread((bundle.getUnread() > 0 ? bundle.getUnread() : 0) + 1);
		getDao().updateUnread(bundle.getId(), bundle.getUnread());
	}

	/**
	 * Never goes below zero.
	 */
	public void decrementUnread(MessageBundle bundle) {
		if (bundle == null || bundle.getUnread() <= 0) {
			return;
		}
		bundle.setUnread(bundle.getUnread() - 1);
		getDao().updateUnread(bundle.getId(), bundle.getUnread());
	}

	/**
	 * Sum of the positive unread counts of the visible bundles that notify.
	 */
	public int computeUnreadCount() {
		int total = 0;
		for (MessageBundle bundle : getDao().getAll()) {
			if (bundle.isVisible() && bundle.isNotify() && bundle.getUnread() > 0) {
				total += bundle.getUnread();
			}
		}
		totalUnreadCount = total;
		return total;
	}

	public int getGroupUnreadCount() {
		int total = 0;
		for (MessageBundle bundle : getGroupBundles()) {
			if (bundle.getUnread() > 0) {
				total += bundle.getUnread();
			}
		}
		return total;
	}

	public void setTotalUnreadCount(int count) {
		totalUnreadCount = count;
	}

	public int getTotalUnreadCount() {
		return totalUnreadCount;
	}

	/**
	 * Brings the system bundle in line with the stored system messages: the unread count is the
	 * number of unread messages, the brief and time those of the newest message.
	 */
	public void refreshSystemMessages() {
		MessageBundle bundle = getSystemBundle();
		if (bundle == null) {
			return;
		}
		int uid = UserCenter.getCurrentUid();
		SystemMessageDao messageDao = new SystemMessageDao(getContext());
		bundle.setUnread(messageDao.countUnread(uid));
		SystemMessage newest = null;
		for (SystemMessage msg : messageDao.findByUser(uid)) {
			if (newest == null || msg.getTime() > newest.getTime()) {
				newest = msg;
			}
		}
		if (newest != null) {
			bundle.setBrief(newest.getTitle());
			bundle.setTimestamp(newest.getTime());
		} else {
			bundle.setBrief("");
		}
		saveBundle(bundle);
	}

	/**
	 * Makes sure the friend has a private-chat bundle, keyed by -uid and by the IM account. An
	 * existing bundle keeps its unread count, pin and notify setting; title and icon follow the
	 * user.
	 */
	public synchronized void addFriend(User user) {
		if (user == null || TextUtils.isEmpty(user.getAccount())) {
			return;
		}
		MessageBundle bundle = getDao().findByContact(user.getAccount());
		if (bundle == null) {
			bundle = new MessageBundle();
			bundle.setId(-user.getUserId());
			bundle.setType(TYPE_FRIEND);
			bundle.setContact(user.getAccount());
			bundle.setUnread(0);
			bundle.setVisible(true);
			bundle.setNotify(true);
		}
		bundle.setTitle(user.getNickName());
		bundle.setIcon(user.getAvatar());
		saveBundle(bundle);
	}

	/**
	 * With a user, a new friend request: the notice gains one unread and names the user. Without
	 * one, the requests were handled: the notice keeps its count while requests are pending and
	 * drops to zero when none are left.
	 */
	public synchronized void addNewFriendNotice(User user) {
		MessageBundle bundle = getDao().getById(ID_NEW_FRIEND);
		if (bundle == null) {
			bundle = new MessageBundle();
			bundle.setId(ID_NEW_FRIEND);
			bundle.setType(TYPE_NEW_FRIEND);
			bundle.setTitle("新的朋友");
			bundle.setUnread(0);
		}
		if (user != null) {
			bundle.setUnread((bundle.getUnread() > 0 ? bundle.getUnread() : 0) + 1);
			bundle.setBrief(user.getNickName() + "请求添加你为好友");
			bundle.setTimestamp(System.currentTimeMillis());
			bundle.setVisible(true);
		} else {
			List<User> pending = new AccountDao(getContext()).findByRelationFive();
			if (pending == null || pending.size() == 0) {
				bundle.setUnread(0);
				bundle.setBrief("");
			}
		}
		saveBundle(bundle);
	}
}
