/*
 * Runs as a started Android service that connects to the IM layer, listens for contact changes and
 * routes incoming chat messages. onStartCommand dispatches on the integer "cmd" extra. CMD_CONNECT
 * either announces an existing login or launches a connect thread. CMD_REGISTER registers this
 * object as a ContactListener, starts ImManager and falls through into CMD_SUBSCRIBE, which
 * registers the message receiver once. handleFriendRequest, deleteContact and addContact each
 * write a new status to the contact stored in UserSession, update ContactManager and broadcast a
 * change action.
 */
package com.privara.contacts;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.privara.b.a.ContactListener;
import com.privara.b.a.ListenerRegistry;
import com.privara.b.b.ChatMessage;
import com.privara.b.b.ChatNotifier;
import com.privara.b.ChatSessionListener;
import com.privara.b.ImManager;
import com.privara.d.ChatSession;
import com.privara.d.ChatSessionManager;
import com.privara.d.ContactManager;
import com.privara.e.ConfigUtils;
import com.privara.e.StatisticsReporter;
import com.privara.floatview.chat.ChatMessageListener;
import com.privara.service.BroadcastSender;
import com.privara.service.ChatNotificationSender;
import com.privara.service.TaskService;

import java.util.List;

public class UserService extends Service implements ContactListener {
    public static final int CMD_CONNECT = 1001;
    public static final int CMD_REGISTER = 1002;

    public static final int CMD_SUBSCRIBE = 1003;
    public static final String ACTION_CONTACT_DELETE = "com.privara.action.contact_delete";
    public static final String ACTION_CONTACT_ADD = "com.privara.action.contact_add";
    public static final String ACTION_NEW_CONTACT_CHANGE = "com.privara.action.newcontact_change";
	public static boolean chatForeground=false;
	/**
	 * Static, so one listener serves every instance; while it is set, handleChatMessage passes
	 * each message to it and skips the unread-count and alert step. onDestroy clears it.
	 */
	private static ChatMessageListener chatListener=null;
    /**
     * Non-null only while messageReceiver is registered, so onStartCommand registers at most once
     * and onDestroy unregisters only what it registered.
     */
    private IntentFilter receiverFilter = null;
	/**
	 * Set before the connect thread starts so repeated CMD_CONNECT calls return early; nothing in
	 * this class clears it.
	 */
	volatile boolean connecting=false;
	private BroadcastReceiver messageReceiver=new ContactReceiver(this);
	private void handleChatMessage(Context context, Intent intent) {
		// The sender starts as the normalized "from" extra and is replaced by the stored message's
		// own sender when it has one, so the session lookups below use that id.
		String sender = ConfigUtils.toUserId(intent.getStringExtra("from"));
		String msgId = intent.getStringExtra("msgid");

		ChatMessage chatMsg = ImManager.getInstance().findMessage(msgId);
		if (chatMsg.hasSender()) {
			sender = chatMsg.getSender();
		}

		ContactManager contactMgr = ContactManager.getInstance();
		ChatSession session=contactMgr.findSession(sender);
		// With no session and no sender on the message, the contact is fetched from UserSession
		// and added to ContactManager, then the lookup is repeated; the session may still be null,
		// which the next check allows.
		if (session == null && !chatMsg.hasSender()) {
			sender = ConfigUtils.toUserId(sender);
			UserSession userSession = UserSession.getInstance();
			Contact contact = userSession.findContact(sender);
			contactMgr.addContact(this, contact);
			session=contactMgr.findSession(sender);
		}
		
		if (session != null) {
			session.setActive(true);
			ContactManager.getInstance().updateSession(session, chatMsg);
		}
	
		ChatSessionListener listener = ChatSessionManager.getInstance()
				.getListener(sender);
		if (listener != null) {
			listener.onMessage(chatMsg);
		}
		ChatNotifier.getInstance(this).notifyMessage(chatMsg);
		
		if(chatListener!=null){
			chatListener.onChatMessage(chatMsg, sender);
		}

		// Unread counting and alerting happen only for a visible session when no chatListener took
		// the message; chatForeground then picks a broadcast over a shown notification.
		if ((session != null && session.isVisible()) && chatListener == null) {
			if (session != null) {
				session.setUnreadCount(session.getUnreadCount() + 1);
			}
		
			if (chatForeground) {
				BroadcastSender.send(this, "com.privara.action_new_chatmsg");
			} else {
				ChatNotificationSender.getInstance().show(chatMsg);
			}
		}
	} 
	
	public static void setChatListener(ChatMessageListener listener){
		chatListener=listener;
	} 
	
	private void connectIm() {
		if(connecting){
			return ;
		}
		connecting=true;
		new Thread(new ImConnectTask(this)).start();
	} 

	final void handleFriendRequest(String uid, String msg) {
		UserSession.log("IMService", uid + "请求加你为好友");
		uid = ConfigUtils.toUserId(uid);
		UserSession userSession = UserSession.getInstance();
		Contact contact = userSession.findContact(uid);
		// Status is written only when it differs from 5, so a repeated request does not save,
		// refresh, notify or broadcast again.
		if (contact != null && 
			5 != contact.getStatus()) {
			contact.setStatus(5);
			userSession.saveContact(contact);
			ContactManager.getInstance().refreshContacts(contact);
			ChatNotificationSender.getInstance().show(contact.getUid(), false);
			BroadcastSender.send(this, ACTION_NEW_CONTACT_CHANGE);
		}
	}

	private void registerListeners() {
		UserSession.log("IMService", "Regist Listeners!");
		ListenerRegistry.getInstance().register(this);
	} 

	final void deleteContact(String uid) {
		UserSession.log("IMService", "Delete Contact:" + uid);
		uid = ConfigUtils.toUserId(uid);
		UserSession userSession = UserSession.getInstance();
		Contact contact = userSession.findContact(uid);
		if (contact != null && 
			2 != contact.getStatus()) {
			contact.setStatus(2);
			userSession.saveContact(contact);
			// The contact's score is taken off ContactManager's total, e.g. a score of 3 gives
			// adjustTotal(-3); the status check above keeps it from being subtracted twice.
			ContactManager.getInstance().adjustTotal(contact.getScore() * -1);
            BroadcastSender.send(this, ACTION_CONTACT_DELETE);
		}
	}

	final void addContact(String uid) {
		UserSession.log("IMService", "add Contact:" + uid);
		uid = ConfigUtils.toUserId(uid);
		UserSession userSession = UserSession.getInstance();
		Contact contact = userSession.findContact(uid);
		if (contact != null && 
			1 != contact.getStatus()) {
			contact.setStatus(1);
			userSession.saveContact(contact);
			ContactManager.getInstance().refreshContacts(null);
			ChatNotificationSender.getInstance().show(contact.getUid(), true);
			
			// Asks TaskService to run action 3, the same request CMD_REGISTER sends.
			Intent in=new Intent(this, TaskService.class);
			in.putExtra("action", 3);
			startService(in);
			BroadcastSender.send(this, ACTION_CONTACT_ADD);
		}
	}
	
	public void reportStartup() {
		SharedPreferences settings = getSharedPreferences("settings",
				MODE_PRIVATE);
		// The default of -1 makes the first call report, since any current time minus -1 exceeds
		// the 12-hour window of 43,200,000 ms.
		long lastStatis = settings.getLong("statiscStartUp", -1);
		long now = System.currentTimeMillis();
		if (now - lastStatis > 12 * 60 * 60 * 1000) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("statiscStartUp", now);
			editor.commit();

			StatisticsReporter.report(UserSession.getUserInfo());
		}
	}

	@Override
	public void onContactAccepted(String uid) {
		// Each callback hands the uid and a code to a new ContactStatusTask: 1 here and in
		// onContactsAccepted, 5 for a request and 2 for deletions, the same values addContact,
		// handleFriendRequest and deleteContact write.
		new ContactStatusTask(this, uid, 1).start();
	}

	@Override
	public void onContactRequest(String uid, String from) {
		new ContactStatusTask(this, uid, 5).start();
	}

	@Override
	public void  onContactsAccepted(List uids) {
		// Every uid of the list is handled.
		if (uids != null) {
			// Elements are cast to String, so a list holding another type throws
			// ClassCastException here.
			for (Object uid : uids) {
				new ContactStatusTask(this, (String) uid,
						1).start();
			}
		}
	}

	@Override
	public void onContactRefused(String uid) {
		UserSession.log("IMService", uid + "onContactRefused");
	} 


	@Override
	public void onContactsDeleted(List uids) {
		if (uids != null) {
			for (Object uid : uids) {
				new ContactStatusTask(this, (String) uid,
						2).start();
			}
		}
	} 


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (receiverFilter != null) {
			receiverFilter = null;
			unregisterReceiver(messageReceiver);
		} 

		chatListener=null;
		super.onDestroy();
	} 

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	} 

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts a sticky service; nothing is dispatched.
		if (intent == null) {
			return START_STICKY;
		} 

		// Any exception from a command is printed and swallowed, so the service still returns the
		// default start mode.
		try {
			switch (intent.getIntExtra("cmd", -1)) {
			case CMD_CONNECT: {
				if (UserSession.getInstance().isLoggedIn()) {
					BroadcastSender.send(this, "com.privara.action_imlogined");
				} else {
					connectIm();
				}
				reportStartup();
				break;
			} 

			case CMD_REGISTER:
				registerListeners();
				ImManager.getInstance().start();
				BroadcastSender.send(this, "com.privara.action_imlogined");
				Intent in=new Intent(this, TaskService.class);
				in.putExtra("action", 3);
				startService(in);
			// CMD_REGISTER has no break and falls into this case, so it also subscribes the
			// receiver; the filter's action comes from ImManager and priority 5 places it among
			// ordered-broadcast receivers.
			case CMD_SUBSCRIBE:
				if (receiverFilter == null) {
					receiverFilter = new IntentFilter(
							ImManager.getInstance().getActionName());
					receiverFilter.setPriority(5);
					registerReceiver(messageReceiver, receiverFilter);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return super.onStartCommand(intent, flags, startId);
	}
}
