/*
 * Runs background work handed over by intent: onHandleIntent reads an int action extra and either
 * passes a push payload to PushMessageHandler or opens a link and updates the matching system
 * message. For a link, handleLinkMessage starts the jump activity, moves the stored message with
 * that time from status 1 to 2, and lowers the system bundle's unread count. IntentService runs
 * queued intents one at a time on a single worker thread, so these database and counter updates
 * from this service don't overlap each other.
 */
package com.privara.service.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.chat2.PushMessageHandler;
import com.privara.module.chat2.SystemMessage;
import com.privara.module.chat2.SystemMessageDao;
import com.privara.service.BroadcastManager;
import com.privara.service.NotificationHelper;

public class TaskService extends IntentService {

	/**
	 * An easy way to use IntentService if you want to do something background.
	 */
	public TaskService() {
		// IntentService uses this string as the name of its worker thread.
		super("PRIVARA");
	}

	public final static int ACTION_PUSH_MESSAGE = 1;
	/**
	 * Has no case in the switch below, so an intent with this action does nothing, like any
	 * unknown value.
	 */
	public final static int ACTION_RESERVED = 2;
	public final static int ACTION_OPEN_LINK = 4;

	public final static String EXTRA_ACTION = "action";
	public final static String EXTRA_MSG = "msg";

	/**
	 * Default when the action extra is absent; it is outside the action values, so such an intent
	 * is ignored.
	 */
	private final static int NO_ACTION = -1;

	/**
	 * The two halves are independent: a null jump intent still updates the message, and msgTime <=
	 * 0, which includes the -1 default when the extra is missing, skips the message and unread
	 * update.
	 */
	private void handleLinkMessage(int type, String link, long msgTime) {
		Intent intent = NotificationHelper.getInstance().buildJumpIntent(type, link);
		if (intent != null) {
			// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
			// otherwise startActivity throws.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(intent);
		}
		if (msgTime > 0) {
			SystemMessageDao dao = new SystemMessageDao(this);
			SystemMessage msg = dao.findByTime(msgTime);
			// Only status 1 is moved to 2, so handling the same link again rewrites nothing.
			if (msg != null && 1 == msg.getStatus()) {
				msg.setStatus(2);
				dao.replace(msg);
			}
			MsgBundleManager manager = MsgBundleManager.getInstance();
			MessageBundle bundle = manager.getSystemBundle();
			// The unread > 0 guard keeps the count from going below zero; this step runs even when
			// findByTime matched no message.
			if (bundle != null && bundle.getUnread() > 0) {
				manager.decrementUnread(bundle);
				BroadcastManager.sendBroadcast(this, "com.privara.action_new_systemmsg");
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			int action = intent.getIntExtra(EXTRA_ACTION, NO_ACTION);
			Log.e("TaskService", " onHandleIntent" + action);
			if (NO_ACTION != action) {
				switch (action) {
				case ACTION_PUSH_MESSAGE:
					// When the intent has no isGetui extra, the flag passed on is false.
					PushMessageHandler.handlePush(intent.getStringExtra(EXTRA_MSG),
							intent.getBooleanExtra("isGetui", false));
					break;
				case ACTION_OPEN_LINK:
					int type = intent.getIntExtra("linkType", -1);
					String link = intent.getStringExtra("link");
					long msgTime = intent.getLongExtra("msgTime", -1);
					handleLinkMessage(type, link, msgTime);
					break;
				}
			}
		}
	}
}
