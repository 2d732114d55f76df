/*
 * Hosts a MineFragment in the main layout and keeps it current from broadcasts. Login changes
 * refresh it and its hints, message and contact changes refresh the message count, and money
 * changes refresh the balance. The receiver is registered in onCreate and unregistered in
 * onDestroy, and any RESULT_OK result refreshes the fragment.
 */
package com.privara.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.privara.R;
import com.privara.base.activity.TransparentBaseActivity;
import com.privara.fragment.home.MineFragment;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.user.UserCenter;

public class MineActivity extends TransparentBaseActivity {
	private MineFragment fragment;
	
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.privara.action_yxdlogined")
					|| intent.getAction().equals("com.privara.action_yxdlogout")
					|| intent.getAction().equals("com.privara.action_infochange")) {
				fragment.refresh();
				MineActivity.this.refreshHints();
			} else if (intent.getAction().equals("com.privara.action_new_chatmsg")
					|| intent.getAction().equals("com.privara.action_new_systemmsg")
					|| intent.getAction().equals("com.privara.action.contact_delete")
					|| intent.getAction().equals("com.privara.action.contact_add")
					|| intent.getAction().equals(
							"com.privara.action.newcontact_change")) {
				fragment.refreshMsgCount();
			} else if(intent.getAction().equals("com.privara.moneychanged")) {
				fragment.refreshMoney();
			}
		}
	};
	/**
	 * When logged in, the friend hint uses the unread count of the bundle with id
	 * Integer.MIN_VALUE, or 0 if absent, and the message count is refreshed. When logged out, the
	 * hint and the message badge are set to 0.
	 */
	private void refreshHints() { 
		if (UserCenter.getInstance().isLoggedIn()) {
			MessageBundle system = MsgBundleManager.getInstance().getBundleById(Integer.MIN_VALUE);
			if (system != null) {
				fragment.setFriendHintVisible(system.getUnread());
			} else {
				fragment.setFriendHintVisible(0);
			}
			fragment.refreshMsgCount();
		} else {
			fragment.setFriendHintVisible(0);
			setMessageBadge(0);
		}
	}
	
	@Override
	public void onLeftItemClick(int id){
		this.fragment.onLeftItemClick(id);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts; only resultCode is checked.
		if(resultCode==RESULT_OK){
			fragment.refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_main);
		
		// Matches the actions tested in actionReceiver, including moneychanged, which
		// MainActivityV3 does not register.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.privara.action_yxdlogined");
		intentFilter.addAction("com.privara.action_yxdlogout");
		intentFilter.addAction("com.privara.action_infochange");
		intentFilter.addAction("com.privara.action_new_chatmsg");
		intentFilter.addAction("com.privara.action_new_systemmsg");
		intentFilter.addAction("com.privara.moneychanged");
		intentFilter.addAction("com.privara.action.contact_delete");
		intentFilter.addAction("com.privara.action.contact_add");
		intentFilter.addAction("com.privara.action.newcontact_change");
		registerReceiver(actionReceiver, intentFilter);
		// The fragment is built with a null argument and added to ll_main without a back-stack
		// entry.
		fragment = new MineFragment(null);
		getSupportFragmentManager().beginTransaction().add(R.id.ll_main, this.fragment).commit();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(actionReceiver);
		super.onDestroy();
	}
}
