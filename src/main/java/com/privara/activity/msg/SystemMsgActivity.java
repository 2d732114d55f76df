/*
 * Lists the current user's system messages, newest first, and lets several be deleted at once. A
 * background thread reads them from SystemMessageDao, posts the sorted list to uiHandler, then
 * marks every stored message read and clears the system bundle's unread count through
 * MsgBundleManager. The right title button toggles a delete mode in which row taps fill
 * selectedFlags; pressing it again with rows ticked deletes them on another thread and posts
 * MSG_RELOAD, which starts a fresh load. Outside delete mode, a tap opens the intent
 * NotificationHelper builds from the row's link.
 */
package com.privara.activity.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.utils.DateUtils;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.chat2.SystemMessage;
import com.privara.module.chat2.SystemMessageDao;
import com.privara.module.user.UserCenter;
import com.privara.service.NotificationHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 系统消息列表
 */
public class SystemMsgActivity extends DataLoadActivity implements AdapterView.OnItemClickListener {
	private SystemMsgAdapter adapter			 = null;
	/**
	 * Replaced only on the main thread by uiHandler, and read by DeleteSelectedRunnable on a
	 * background thread.
	 */
	private List<SystemMessage> messages		 = null;
	private SystemMessageDao messageRepository   = null;
	private boolean deleteMode					 = false;
	/**
	 * Index-aligned with messages. clearSelection resizes it whenever a non-empty list arrives.
	 */
	private boolean[] selectedFlags				 = null;
	
	private final int MSG_LOADED	= 1;
	private final int MSG_RELOAD	= 3;
	private final int MSG_EMPTY		= 2;
	private final int MSG_FINISH	= 1001;
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * activity, so these cases run on the main thread, where views and messages may be changed.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOADED:
				SystemMsgActivity.this.dismissLoading();
				// RESULT_OK makes MsgListFragment refresh its list when this screen returns.
				SystemMsgActivity.this.setResult(Activity.RESULT_OK);
				messages = (List<SystemMessage>) msg.obj;
				// clearSelection sizes selectedFlags to the new list and redraws, so no separate
				// notifyDataSetChanged call is needed.
				SystemMsgActivity.this.adapter.clearSelection();
				break;
			case MSG_FINISH:
				finish();
				break;
			case MSG_EMPTY:
				// The list here may be null or empty; getCount treats null as 0.
				messages = (List<SystemMessage>) msg.obj;
				SystemMsgActivity.this.adapter.notifyDataSetChanged();
				SystemMsgActivity.this.dismissLoading();
				SystemMsgActivity.this.showEmptyView();
				SystemMsgActivity.this.hideContent();
				break;
			case MSG_RELOAD:
				SystemMsgActivity.this.dismissLoading();
				// Reached after a delete: this clears the loading spinner, then starts a new load
				// with a fresh DAO.
				messageRepository = new SystemMessageDao(SystemMsgActivity.this);
				new Thread(loadRunnable).start();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private final Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				
				// Runs off the main thread, and the list is sorted before it is posted.
				List<SystemMessage> loaded = messageRepository.findByUser(UserCenter.getCurrentUid());
				DebugLogger.logDebug(String.valueOf(loaded));
				if (loaded == null || loaded.size() == 0) {
					uiHandler.obtainMessage(MSG_EMPTY, loaded).sendToTarget();
				} else {
					//时间降序
					Collections.sort(loaded, timeComparator);
					uiHandler.obtainMessage(MSG_LOADED, loaded).sendToTarget();
				}
				MsgBundleManager manager = MsgBundleManager.getInstance();
				
				// A second read supplies the rows to mark read. Each gets status 2, the value
				// getView treats as read, and is written back with replace.
				List<SystemMessage> msg = messageRepository.findByUser(UserCenter.getCurrentUid());
				
				MessageBundle systemBundle = manager.getSystemBundle();
				//修改已读状态
				for(SystemMessage message : msg){
					message.setStatus(2);
					messageRepository.replace(message);
				}
				// The system bundle's unread count is cleared only after every stored row is
				// updated.
				manager.clearUnread(systemBundle);
				manager.refreshSystemMessages();
			

			} catch (Exception e) {
				// Any exception, including one from the DAO, is printed and ends this load with no
				// message to the UI.
				e.printStackTrace();
			}
		}
	};
	
	private class DeleteSelectedRunnable implements Runnable {
		@Override
		public void run() {
			MsgBundleManager manager = MsgBundleManager.getInstance();
			MessageBundle systemBundle = manager.getSystemBundle();
			// Rows are deleted only if a system bundle exists, but MSG_RELOAD is sent in either
			// case.
			if (systemBundle != null) {
				// Index i of the adapter, selectedFlags and messages all point at the same row.
				for (int i = 0; i < adapter.getCount(); i ++) {
					if(adapter.isSelected(i)){
						messageRepository.deleteById(messages.get(i).getId());
					}
				}
			}
			
			uiHandler.sendEmptyMessage(MSG_RELOAD);
		}
	}
	
	private void initViews() {
		setTitle(R.string.system_msg);
		setTitleRightText("编辑");
		adapter = new SystemMsgAdapter();
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		messageRepository = new SystemMessageDao(this);
		// Loading starts only after the adapter exists, because MSG_LOADED calls
		// adapter.clearSelection.
		new Thread(loadRunnable).start();
	}
	
	@Override
	public void onRightItemClick(int id) {
		// In delete mode, ticked rows are counted. Any ticked row starts the background delete
		// with a spinner; none ticked leaves delete mode and restores the "编辑" label.
		if (deleteMode) {
			deleteMode = true;
			int selectItemCount = 0;
			for (int i = 0; i < adapter.getCount(); i ++) {
				if (adapter.isSelected(i)) {
					selectItemCount ++;
				}
			}
			if (selectItemCount > 0) {
				showLoading();
				new Thread(new DeleteSelectedRunnable()).start();
			} else {
				clearTitleRight();
				setTitleRightText("编辑");
				deleteMode = false;
			}
			adapter.notifyDataSetChanged();
		} else {
			clearTitleRight();
			// Entering delete mode redraws the rows so their checkboxes appear.
			setTitleRightText("取消");
			deleteMode = true;
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fg_single_list);
		initViews();
	}
	
	class SystemMsgAdapter extends BaseAdapter {
		
		public void clearSelection() {
			// Creates a new all-false array with one flag per current message; zero messages give
			// an empty array.
			selectedFlags = new boolean[getCount()];
			notifyDataSetChanged();
		}
		
		public void toggleSelection(int position) {
			// The position must be below the length set by the last clearSelection.
			selectedFlags[position] = !selectedFlags[position];
			notifyDataSetChanged();
		}
		
		public boolean isSelected(int position) {
			return selectedFlags[position];
		}
		
		@Override
		public int getCount() {
			return (messages == null) ? 0 : messages.size();
		}
		
		@Override
		public Object getItem(int position) {
			return (messages == null) ? null : messages.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick uses only the position.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(SystemMsgActivity.this, R.layout.it_system_message_list, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_message_title);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_message_time);
				holder.linkHintView = (ImageView) convertView.findViewById(R.id.iv_linkhint);
				holder.redDotView = (ImageView) convertView.findViewById(R.id.iv_reddot);
				holder.checkBoxView = (ImageView) convertView.findViewById(R.id.iv_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SystemMessage message = (SystemMessage) getItem(position);
			holder.timeView.setText(DateUtils.getFormatTimeStamp(message.getTime()));
			holder.titleView.setText(message.getTitle());
			// Status 2 hides the red dot; any other status shows it.
			if (2 == message.getStatus()) {
				holder.redDotView.setVisibility(View.INVISIBLE);
			} else {
				holder.redDotView.setVisibility(View.VISIBLE);
			}
			// A link type of 0 or more shows the link hint; a negative type hides it.
			if (message.getLinkType() >= 0) {
				holder.linkHintView.setVisibility(View.VISIBLE);
			} else {
				holder.linkHintView.setVisibility(View.INVISIBLE);
			}
			if (deleteMode) {
				holder.checkBoxView.setVisibility(View.VISIBLE);
				if (selectedFlags[position]) {
					holder.checkBoxView.setImageResource(R.drawable.ic_selected);
				} else {
					holder.checkBoxView.setImageResource(R.drawable.ic_unselected);
				}
			} else {
				holder.checkBoxView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView titleView			= null;
			TextView timeView			= null;
			ImageView linkHintView		= null;
			ImageView redDotView		= null;
			ImageView checkBoxView		= null;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		boolean selected = false;
		// In delete mode a tap toggles the row, then the label becomes "删除" if any row is ticked
		// or "取消" if none is.
		if (deleteMode) {
			adapter.toggleSelection(position);
			for(int i = 0; i < adapter.getCount(); i ++) {
				if (adapter.isSelected(i)) {
					selected = true;
					break;
				}
			}
			clearTitleRight();
			if (selected) {
				setTitleRightText("删除");
			} else {
				setTitleRightText("取消");
			}
		} else {
			SystemMessage message = messages.get(position);
			// Only status 1 is changed, and only on the object in memory; loadRunnable has already
			// written status 2 for the stored rows.
			if (1 == message.getStatus()) {
				setResult(RESULT_OK);
				message.setStatus(2);
				adapter.notifyDataSetChanged();
			}
			try {
				// No screen opens if no intent is built; any exception is printed and the tap is
				// dropped.
				Intent intent = NotificationHelper.getInstance().buildJumpIntent(message.getLinkType(), message.getLink());
				if (intent != null) {
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sorts newest first. For times 100 and 300, compare returns 1, so the message at 300 sorts
	 * ahead.
	 */
	private final Comparator<SystemMessage> timeComparator = new Comparator() {
		// The same object compares as 0. Otherwise the later time sorts first, and equal times
		// give 0, so Collections.sort, which is stable, keeps their loaded order.
		private int compareByTime(SystemMessage message1, SystemMessage message2) {
			if (message1 == message2){
				return 0;
			}else {
				return message2.getTime() > message1.getTime() ? 1 : (message2.getTime() < message1.getTime() ? -1 : 0);
			}
		}
		@Override
		public int compare(Object obj1, Object obj2) {
			SystemMessage message1 = (SystemMessage) obj1;
			SystemMessage message2 = (SystemMessage) obj2;
			return compareByTime(message1, message2);
		}
	};
}
