package com.privara.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.privara.activity.index.IndexRefresher;
import com.privara.contacts.UserSession;
import com.privara.data.ChatSession;
import com.privara.data.ContactManager;
import com.privara.data.InboxMessage;
import com.privara.data.InboxMessageDao;
import com.privara.util.download.DownloadManager;
import com.privara.floatview.frame.FloatFrame;

import org.json.JSONObject;

public class TaskService extends IntentService {
	//do everything in another thread 
	public final static String EXTRA_ACTION = "action";
	public final static String EXTRA_MSG = "msg";
	public static final int ACTION_NONE = -1;
	public static final int ACTION_SYSTEM_MSG = 1;
	public static final int ACTION_REFRESH_INDEX = 2;
	public static final int ACTION_CHAT_MSG = 3;
	public static final int ACTION_SYNC = 4;
	public static final int ACTION_LINK = 5;
	
	public TaskService() {
		super("GAMEHUB");
	}
	
	private void openLinkAndMarkRead(int linkType, String link, long msgTime) {
		Intent intent = ChatNotificationSender.getInstance().buildLinkIntent(linkType, link, false);
		
		if (null != intent) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(intent);
		}

		//更新post的项目为已读状态
		InboxMessageDao dao = new InboxMessageDao(this, UserSession.getUid());
		InboxMessage msg = dao.findByTime(msgTime);
		if (null != msg && 1 == msg.getState()) {
			msg.setState(2);
			dao.update(msg);
		}
		
		//更新用户session里面的未读消息数据
		ContactManager provider = ContactManager.getInstance();
		ChatSession session = provider.getSystemSession();
		if(null != session) {
			int newMsgNo = session.getUnreadCount();
			if(newMsgNo > 0) {
				newMsgNo--;
				session.setUnreadCount(newMsgNo);
				provider.saveSession(session);
				BroadcastSender.send(this, "com.privara.action_new_systemmsg");
			}
		}
	}
	
	private void handleSystemMessage(final String message) {
		try {
			JSONObject everything = new JSONObject(message);
			if(everything.has("description")) {
				JSONObject description = everything.getJSONObject("description");
				boolean isForAll = description.getBoolean("allUser");
				if (isForAll || description.getInt("toUid") == UserSession.getUid()) {
					InboxMessage msg = new InboxMessage();
					String title = description.getString("title");
					String content = description.getString("content");
					int linkType = description.getInt("linkType");
					String link = description.getString("link");
					boolean isTop = description.getBoolean("isTop");
					boolean isPush = description.getBoolean("isPush");

					msg.setTitle(title);
					msg.setContent(content);
					msg.setLinkType(linkType);
					msg.setLink(link);
					msg.setTop(isTop);
					msg.setPush(isPush);
					msg.setTime(System.currentTimeMillis());
					msg.setState(1);

					InboxMessageDao dao = 
							new InboxMessageDao(this, UserSession.getUid());
					dao.insert(msg);
					ContactManager provider = ContactManager.getInstance();

					ChatSession session = provider.getSystemSession();
					if(null == session) {
						session = new ChatSession();
						session.setUid(1004);
						session.setName("系统消息");
						session.setPriority(Integer.MAX_VALUE);
						session.setUnreadCount(0);
					}
					session.setLastContent(msg.getContent());
					session.setLastTime(msg.getTime());
					int newMsgNo = session.getUnreadCount();
					newMsgNo++;
					session.setUnreadCount(newMsgNo);
					provider.saveSession(session);
					
					if (isPush && !FloatFrame.isShowing()) {
						ChatNotificationSender.getInstance().notifyMessage(msg);
					}
					
					/* receiver: Chat fragment bottom tab list adapter */
					BroadcastSender.send(this, "com.privara.action_new_systemmsg");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		int action = intent.getIntExtra(EXTRA_ACTION, -1);
		Log.e("TaskService", " onHandleIntent"+action);
		if (ACTION_NONE == action) {
			return;
		}
		
		switch (action) {
		case ACTION_SYSTEM_MSG:
			handleSystemMessage(intent.getStringExtra(EXTRA_MSG));
			break;
			
		case ACTION_REFRESH_INDEX:
			IndexRefresher.getInstance(this).refresh();
			break;
			
		case ACTION_CHAT_MSG:
			/* 检测当前未读数量是否大于0，大于0时则更新 */
			if (0 < UserSession.getInstance().getUnreadChatCount()) {
				BroadcastSender.send(this,
						"com.privara.action_new_chatmsg");
			}
			break;
			
		case ACTION_SYNC:
			DownloadManager.sync();
			break;
			
		case ACTION_LINK:
			openLinkAndMarkRead(intent.getIntExtra("linkType", -1), 
					intent.getStringExtra("link"), 
					intent.getLongExtra("msgTime", -1));
			break;
		}		
	}
	
	
}
