/*
 * Shows a searchable list of users with avatar and nickname, opens a user's profile on row click,
 * and sends a friend request from a row's chat button. setPlayers supplies the full list, and
 * search copies the users whose nickname matches into the adapter's displayed data through
 * setData. A chat-button click starts an AddFriendThread, which refreshes the user through
 * UserCenter, adds the contact through ChatManager and posts successCode or failureCode to
 * handler, which shows a toast and, on success, redraws the list.
 */
package com.privara.activity.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.contacts.UserInfo;
import com.privara.chat.ChatManager;
import com.privara.libs.view.RoundImage;
import com.privara.module.p.adapter.BaseSearchAdapter;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayerListAdapter extends BaseSearchAdapter<User> {

	private List<User> players = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions avatarOptions = null;
	/**
	 * These are final ints with constant initializers, which makes them constant expressions that
	 * handler can use as case labels.
	 */
	private final int successCode = 1;
	private final int failureCode = 2;

	public PlayerListAdapter(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
	}

	public List<User> getPlayers() {
		return players;
	}

	@Override
	public String getTitle() {
		return "玩家";
	}

	@Override
	public void search(String query, int howMany) {
		List<User> matches = new ArrayList<User>();
		if (players != null && players.size() > 0) {
			for (User user : players) {
				String nickName = user.getNickName();
				if (nickName != null && nickName.contains(query)) {
					matches.add(user);
				}
			}
		}
		setData(matches);
		if (matches.size() > 0) {
			onSearchResult(true, true);
		} else {
			onSearchResult(false, true);
		}
	}

	public void setPlayers(List<User> data) {
		players = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.it_list_contacts, null);
			holder = new ItemHolder();
			holder.avatar = (RoundImage) convertView.findViewById(R.id.iv_contact_avator);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_name);
			holder.chatButton = (TextView) convertView.findViewById(R.id.tv_startchat_btn);
			holder.chatButton.setVisibility(View.VISIBLE);
			holder.bindClickListener();
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		User item = getItem(position);

		// Set on every bind so that a click on a recycled row's button acts on the row it shows
		// now, not the row it was created for.
		holder.position = position;
		holder.chatButton.setVisibility(View.INVISIBLE);

		String avatarAddr = item.getAvatar();
		if (TextUtils.isEmpty(avatarAddr)) {
			holder.avatar.setImageResource(R.drawable.ic_touxiang_default);
		} else {
			imageLoader.displayImage(avatarAddr, holder.avatar, avatarOptions);
		}
		holder.nameView.setText(item.getNickName());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Casts the context to Activity, so the adapter must be built with an Activity context or
		// row clicks throw ClassCastException.
		UserInfo.start((Activity) getContext(), getItem(position).getUserId());
	}

	class ItemHolder implements View.OnClickListener {
		RoundImage avatar = null;
		TextView nameView = null;
		TextView chatButton = null;
		int position = -1;

		public void bindClickListener() {
			chatButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The lookup and friend request run on a separate thread, and the outcome comes back through
			// handler.
			new AddFriendThread(position).start();
		}
	}

	class AddFriendThread extends Thread {

		/**
		 * Copied from the holder when the thread is created, so a later rebind of that holder does
		 * not change which user this thread acts on.
		 */
		int position = -1;

		public AddFriendThread(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			User item = getItem(position);
			User curr = null;
			try {
				curr = UserCenter.getInstance().getRefreshedUser(item.getUserId());
				if (curr != null) {
					ChatManager.getInstance().addContact(curr.getAccountName());

					item.setFriendState(4);
					curr.setFriendState(4);

					UserCenter.getInstance().updateUser(curr);
					handler.sendEmptyMessage(successCode);
				} else {
					handler.sendEmptyMessage(failureCode);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(failureCode);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the no-argument constructor during adapter construction, so it is bound to that
	 * thread's Looper, and the toasts and notifyDataSetChanged run there rather than on
	 * AddFriendThread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case successCode:
				ToastUtils.showShort("已发出好友请求");
				PlayerListAdapter.this.notifyDataSetChanged();
				break;

			case failureCode:
				ToastUtils.showShort("请求失败");
				break;
			default:
				break;
			}
		}
	};

}
