package com.privara.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.chat.ChatManager;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.search.SearchBarHolder;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友 列表
 */
public class MyFriends extends DataLoadActivity  implements View.OnClickListener,AdapterView.OnItemClickListener{

	private static final int REQUEST_LOGIN = 123;
	private static final int REQUEST_NEW_FRIENDS = 1024;  //新的朋友
	public static final int REQUEST_USER_INFO = 2;        //用户信息
	
	private ListView friendList =null;           //朋友列表
	private TextView newCountText = null;        //新朋友个数
	private ContactListAdapter friendAdapter = null;   //适配器
	private List<User> friends = null;                 //好友列表
	
	private final int MSG_REFRESH_ADAPTER = 1;
	private final int MSG_REFRESH_VISIBILITY = 2;
	private final int MSG_SHOW_BADGE = 3;
	private final int MSG_HIDE_BADGE = 4;
	
	/**
	 * Every message hides both the loading and progress indicators before acting.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hideLoading();
			hideProgress();
			switch (msg.what) {
			// There is no break here: after binding the data, the list visibility is updated as
			// well.
			case MSG_REFRESH_ADAPTER:
				//刷新界面
				friendAdapter.setData(friends);
			case MSG_REFRESH_VISIBILITY:
				if(friends != null && friends.size() > 0){
					//显示列表
					friendList.setVisibility(View.VISIBLE);
				}else{
					//不显示
					friendList.setVisibility(View.GONE);
				}
				break;
			case MSG_SHOW_BADGE:
				if(newFriendCount > 0){
					newCountText.setVisibility(View.VISIBLE);
					newCountText.setText(String.format("%d", newFriendCount));
				}else{
					newCountText.setVisibility(View.INVISIBLE);
				}
				break;
			case MSG_HIDE_BADGE:
				newCountText.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * 在子线程中获取好友列表放到 friends，用Handler通知刷新界面
	 */
	private final Runnable loadRunnable = new Runnable() {
		// Runs off the UI thread. friends is replaced by the list from getContacts(), which may be
		// null, and the handler reads it on the UI thread.
		public void run() {
			if (friends == null) {
				friends = new ArrayList<User>();
			}
			friends.clear();
			friends = UserCenter.getInstance().getContacts();
			// A non-empty list rebinds the adapter. An empty or null result only updates
			// visibility, and the adapter keeps its earlier data.
			if (friends != null && friends.size() >= 1) {
				//刷新数据
				handler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
			} else {
				//不显示列表
				handler.sendEmptyMessage(MSG_REFRESH_VISIBILITY);
			}
		};
	};
	
	/**
	 * 初始化好友列表
	 */
	private void initView(View view) {
		setTitle(R.string.my_friends_title_name);
		setRightItemText(R.string.add);
		friendList = (ListView) findViewById(R.id.my_friends_list);

		RelativeLayout newFriendsLayout = (RelativeLayout) findViewById(R.id.new_friends_layout);          //新添加的朋友
		newFriendsLayout.setOnClickListener(this);                                                          //点击事件
		//新建适配器绑定好友列表
		friendAdapter = new ContactListAdapter(this);
		friendList.setAdapter(friendAdapter);
		friendList.setOnItemClickListener(this);

		newCountText = (TextView) findViewById(R.id.tv_newcontacts_num);
		newCountText.setVisibility(View.INVISIBLE);

		friendList.setVisibility(View.GONE);

		friends = new ArrayList<User>();                  //好友基本数据实体类集合

		// newcontact_change only refreshes the badge. The other actions reload the list, but only
		// while chat is connected.
		IntentFilter filter = new IntentFilter();         //监听好友变化的广播
		filter.addAction("com.privara.action.contact_add");
		filter.addAction("com.privara.action.contact_delete");
		filter.addAction("com.privara.action.newcontact_change");
		filter.addAction("com.privara.action.im_logined");
		registerReceiver(friendReceiver, filter);

		// Without a login, LoginActivity opens, and a result other than RESULT_OK finishes this
		// screen.
		if (!UserCenter.getInstance().isLoggedIn()) {
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		} else {
			showProgress();
			showLoading();
			new Thread(loadRunnable).start();
			refreshNewFriendBadge();
		}
	}
	
	/**
	 * 我的好友入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.at_my_friends, null);
		setContentView(view);
		initView(view);
		
		Analytics.trackModuleClick("我的好友");
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initView.
		unregisterReceiver(friendReceiver);           //注销广播
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the friends or user-info screens return RESULT_OK.
		if ((REQUEST_NEW_FRIENDS == requestCode || REQUEST_USER_INFO == requestCode) && RESULT_OK == resultCode) {
			//重新加载好友列表
			new Thread(loadRunnable).start();
		}
		//要求登录但没有登录，结束界面
		if (REQUEST_LOGIN == requestCode && RESULT_OK != resultCode) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_friends_layout: //新添加的朋友
				// The new-friends bundle is looked up by Integer.MIN_VALUE here and in
				// refreshNewFriendBadge, and both must use the same id.
				MessageBundle newFriendBundle = MsgBundleManager.getInstance().getBundleById(Integer.MIN_VALUE);
				if(newFriendBundle != null && newFriendBundle.getUnread() > 0){
					MsgBundleManager.getInstance().clearUnread(newFriendBundle);
				}
				// The badge is cleared locally before NewFriends opens.
				if(newFriendCount>0 && newCountText != null){
					newFriendCount = 0;
					newCountText.setVisibility(View.INVISIBLE);
				}
				startActivityForResult(new Intent(this, NewFriends.class), REQUEST_NEW_FRIENDS);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes friends directly, so friends must hold the same list the adapter shows.
		User user = friends.get(position);
		Intent intent = new Intent(this, UserInfo.class);
		intent.putExtra("uid", user.getUserId());
		startActivityForResult(intent, REQUEST_USER_INFO);
	}

	@Override
	public boolean hasNetwork() {
		new Thread(loadRunnable).start();
		return true;
	}

	/**
	 * Written by refreshNewFriendBadge and the new-friends click, and read by the handler on the
	 * UI thread.
	 */
	private int newFriendCount = 0;        
	
	private void refreshNewFriendBadge() {
		MessageBundle newFriendBundle = MsgBundleManager.getInstance().getBundleById(Integer.MIN_VALUE);
		
		if(newFriendBundle != null && newFriendBundle.getUnread() >= 1){
			newFriendCount = newFriendBundle.getUnread();
			handler.sendEmptyMessage(MSG_SHOW_BADGE);
		}else{
			newFriendCount = 0;
			handler.sendEmptyMessage(MSG_HIDE_BADGE);
		}
	}
	
	private final BroadcastReceiver friendReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.privara.action.newcontact_change")) {
				refreshNewFriendBadge();
			} else if (ChatManager.getInstance().isConnected()) {
				new Thread(loadRunnable).start();
			}
		}
	};
	
	private SearchBarHolder loginDialog = null;
	/**
	 * 点击顶部添加按钮
	 */
	@Override
	public void onRightItemClick(int index) {
		// Created once on the first tap and reused afterwards.
		if(loginDialog == null){
			loginDialog = new SearchBarHolder(this, 1);
		}
		loginDialog.show();
	}
}
