/*
 * Keeps the conversation list for one screen. Broadcasts about new messages and login state, and
 * in mode 1 also system messages and contact changes, call refresh, which queues a load. A load
 * picks bundles by mode, finds the highest pin key, posts the list and stores the total unread
 * count. Pin, delete and mark-read tasks queue on the same executor, so each runs after any load
 * queued before it and works on that load's list. Results reach the ConversationListView through
 * the handler.
 */
package com.privara.module.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads conversation bundles on a worker thread and publishes them through a handler. The
 * conversations list is shared by the worker's tasks, which run one at a time, and the handler
 * gets a copy of it.
 */
public class ConversationListController {

	/**
	 * MODE_DEFAULT and MODE_ALL are both 3. The default constructor passes 1, which no constant
	 * names, and that mode loads the sorted full list.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_DEFAULT = 3;
	public static final int MODE_RECENT = 2;
	public static final int MODE_ALL = 3;
	
	/**
	 * MSG_ITEM_CHANGED and MSG_LIST_LOADED share the value 1, so the handler delivers an item
	 * change as a full list through onListLoaded.
	 */
	private static final int MSG_ITEM_CHANGED = 1;
	private static final int MSG_LIST_LOADED = 1;
	private static final int MSG_LIST_EMPTY = 2;
	
	private Context context = null;
	/**
	 * The highest pin key in the current list. Each load recomputes it and PinToggleTask keeps it
	 * current, and only tasks on the worker touch it.
	 */
	private int maxSortKey = 0;
	private List<MessageBundle> conversations = null;
	private int mode = 1;
	/**
	 * Core size 0, at most one thread and an unbounded queue: tasks run one at a time in
	 * submission order, and the thread ends after 30 idle seconds.
	 */
	private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	
	public ConversationListController(Context context) {
		this(context, 1);
	}
	
	public ConversationListController(Context context, int mode) {
		this.context = context;
		this.mode = mode;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.privara.action_new_chatmsg");
		filter.addAction("com.privara.action_yxdlogined");
		filter.addAction("com.privara.action_yxdlogout");
		// mode 1 (the default) also follows system messages and contact changes
		if (mode == 1) {
			filter.addAction("com.privara.action_new_systemmsg");
			filter.addAction("com.privara.action_deletemsg");
			filter.addAction("com.privara.action.contact_delete");
			filter.addAction("com.privara.action.contact_add");
			filter.addAction("com.privara.action.newcontact_change");
		}
		context.registerReceiver(receiver, filter);
	}
	
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};
	
	/**
	 * Synchronized together with the loading flag, so a burst of broadcasts queues at most one
	 * load. A refresh that arrives while a load is queued or running is dropped, not deferred.
	 */
	public synchronized void refresh() {
		if (loading == false) {
			loading = true;
			worker.execute(loadTask);
		}
	}

	private volatile boolean loading = false;
	private final Runnable loadTask = new Runnable() {

		@Override
		public void run() {

			loading = true;
			MsgBundleManager manager = MsgBundleManager.getInstance();
			// Mode 1 takes all bundles already sorted, MODE_RECENT takes group bundles and sorts
			// them here, and MODE_ALL takes friend bundles unsorted. Any other mode keeps the
			// previous list.
			switch (mode) {
			case 1:
				conversations = manager.getSortedBundles();
				break;
				
			case MODE_RECENT:
				conversations = manager.getGroupBundles();
				MsgBundleManager.sortBundles(conversations);
				break;
				
			case MODE_ALL:
				conversations = manager.getFriendBundles();
				break;

			default:
				break;
			}

			if (conversations != null && conversations.size() > 0) {
				// pinned conversations carry a positive sort key; remember the highest
				maxSortKey = -1;
				for (MessageBundle bundle : conversations) {
					if (bundle.getSortKey() > maxSortKey) {
						maxSortKey = bundle.getSortKey();
					}
				}
				postList(MSG_LIST_LOADED);
				// Negative unread counts are skipped. For example, counts 3, -1 and 2 give a total
				// of 5.
				int total = 0;
				for (MessageBundle bundle : conversations) {
					total = (bundle.getUnreadCount() > 0 ? (total + bundle.getUnreadCount()) : total);
				}
				manager.setTotalUnreadCount(total);
			} else {
				// A null or empty list posts MSG_LIST_EMPTY and leaves maxSortKey as it was.
				handler.sendEmptyMessage(MSG_LIST_EMPTY);
			}
			loading = false;
		}
	};
	
	/**
	 * Toggles pinning for the row at position. Unpinning the holder of the max recomputes it from
	 * the rest, so with keys 5, 3 and 0, unpinning 5 leaves a max of 3. Pinning then gives the
	 * next row 4. The bundle is saved, the list resorted and posted. A position out of range does
	 * nothing.
	 */
	class PinToggleTask implements Runnable {

		private int position = -1;
		public PinToggleTask(int position) {
			this.position = position;
		}
		
		@Override
		public void run() {
			if (conversations != null 
					&& position >= 0 
					&& position < conversations.size()) {
				MessageBundle bundle = conversations.get(position);
				int sortKey = bundle.getSortKey();
				if (sortKey > 0) {
					bundle.setSortKey(0);
					if (sortKey == maxSortKey) { 
						int max = 0;
						for (MessageBundle b : conversations) {
							max = (max < b.getSortKey() ? b.getSortKey() : max);
						}
						maxSortKey = max;
					}
				} else {
					// pin above the current top conversation
					maxSortKey++;
					bundle.setSortKey(maxSortKey);
				}
				MsgBundleManager.getInstance().saveBundle(bundle);
				MsgBundleManager.sortBundles(conversations);
				postList(MSG_ITEM_CHANGED);
			}
		}
	}
	
	/**
	 * Where the conversation with the bundle's id stands now, or -1 when it is gone. A row's menu
	 * acts through this, since the list may reload and reorder while the menu is open.
	 */
	public int indexOf(MessageBundle bundle) {
		// Reads the field once, so a load that swaps the list mid-loop can't mix two lists.
		List<MessageBundle> list = conversations;
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).getId() == bundle.getId()) {
				return i;
			}
		}
		return -1;
	}

	/** Hands the view a copy of the list, so it reads none that a later task sorts or cuts. */
	private void postList(int what) {
		handler.obtainMessage(what, new ArrayList<MessageBundle>(conversations)).sendToTarget();
	}

	/**
	 * The position is applied when the task runs, against whatever list the last load or task
	 * left.
	 */
	public void toggleTop(int position) {
		worker.execute(new PinToggleTask(position));
	}
	
	/**
	 * Built with the no-argument constructor, so listener callbacks run on the looper of the
	 * thread that constructs the controller.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LIST_LOADED:
				if (listener != null) {
					listener.onListLoaded((List<MessageBundle>) msg.obj);
				}
				break;
			case MSG_LIST_EMPTY:
				if (listener != null) {
					listener.onListEmpty();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private ConversationListView listener = null;
	/**
	 * Checked when each result is delivered, so results posted while it is null are lost.
	 */
	public void setListener(ConversationListView listener) {
		this.listener = listener;
	}
	
	public static interface ConversationListView {
		void onListLoaded(List<MessageBundle> list);
		void onListEmpty();
	}

	/**
	 * Only removes the receiver. The executor keeps running, and queued tasks still post to the
	 * handler.
	 */
	public void unregister() {
		context.unregisterReceiver(receiver);
	}

	/**
	 * Hides the conversation rather than deleting it: the bundle is marked invisible and saved,
	 * then removed from the in-memory list. If saving throws, the row stays and the view gets
	 * onListEmpty.
	 */
	class DeleteConversationTask implements Runnable {

		private int position = -1;

		public DeleteConversationTask(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			if (conversations != null && position >= 0
					&& position < conversations.size()) {
				MessageBundle bundle = conversations.get(position);
				try {
					bundle.setVisible(false);
					MsgBundleManager.getInstance().saveBundle(bundle);
					conversations.remove(position);
					postList(MSG_ITEM_CHANGED);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_LIST_EMPTY);
					e.printStackTrace();
				}
			}
		}
	}
	
	public void deleteConversation(int position) {
		worker.execute(new DeleteConversationTask(position));
	}

	/**
	 * A row already at zero unread posts nothing. The total unread count is not recomputed here.
	 */
	class MarkReadTask implements Runnable {
		private int position = -1;
		
		public MarkReadTask(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			if (conversations != null && position >= 0
					&& position < conversations.size()) {
				MessageBundle bundle = conversations.get(position);
				if (bundle.getUnreadCount() != 0) {
					MsgBundleManager.getInstance().clearUnread(bundle);
					postList(MSG_ITEM_CHANGED);
				}
			}
		}
	}

	public void markRead(int position) {
		worker.execute(new MarkReadTask(position));
	}

	/**
	 * Runs on the caller's thread rather than the worker. It flips the notify flag, shows a short
	 * toast for the new state and saves the bundle, but posts no list.
	 */
	public void toggleMute(int position) {
		if (position < 0) {
			return;
		}
		MessageBundle bundle = conversations.get(position);
		if (bundle.isNotifyEnabled()) {
			bundle.setNotifyEnabled(false);
			Toast.makeText(context, "已取消通知", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "已开启通知", Toast.LENGTH_SHORT).show();
			bundle.setNotifyEnabled(true);
		}
		MsgBundleManager.getInstance().saveBundle(bundle);
	}

}
