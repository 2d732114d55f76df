/*
 * Shows the conversation list. onActivityCreated builds a MessageListAdapter and a
 * ConversationListController, registers this fragment as the controller's listener and asks it to
 * refresh; onListLoaded then fills the adapter. For a signed-in user an extra type 2004 row is
 * placed on top, so adapter rows run one ahead of the controller's indices, and item taps and the
 * long-press menu shift by one before calling the controller. Screens opened for a result trigger
 * another refresh when they return RESULT_OK.
 */
package com.privara.activity.msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.contacts.MyFriends;
import com.privara.activity.contacts.NewFriends;
import com.privara.base.fragment.BaseFragment;
import com.privara.chat.ChatManager;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.chat.ConversationListController;
import com.privara.module.chat.MessageListAdapter;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息对话框列表
 */
public class MsgListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,ConversationListController.ConversationListView {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches on them.
	 */
	public static final int REQUEST_GROUP_CHATS	= 0x03;
	public static final int REQUEST_SYSTEM_MSG	= 0x04;

	private static final int REQUEST_CHAT_ROOM	= 0x01;
	private static final int REQUEST_NEW_FRIENDS = 0x400;

	private View rootView = null;
	private MessageListAdapter chatListAdapter		= null;
	private ConversationListController chatListManager      = null;

	/**
	 * An empty list triggers nothing here; the adapter keeps whatever it last showed.
	 */
	@Override
	public void onListEmpty() {}

	/**
	 * chatListManager is created in onActivityCreated(), so this assumes onActivityCreated() has run.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		chatListManager.unregister();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so that onActivityCreated() can find the list view.
		rootView = inflater.inflate(R.layout.fg_bundle_list, null);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLogger.logDebug( "onActivityResult");
		// Only RESULT_OK refreshes. Each listed code triggers the same refresh, and any other code
		// or result leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHAT_ROOM:
				chatListManager.refresh();
				break;
			case REQUEST_GROUP_CHATS:
				chatListManager.refresh();
				break;
			case REQUEST_SYSTEM_MSG:
				chatListManager.refresh();
				break;
			case (REQUEST_NEW_FRIENDS):
			    chatListManager.refresh();
			    break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleBarAlpha(255 ,false);
		showSearchText("消息");
		// The sponsor button is added only if chat is connected at this moment; this method never
		// adds it later. Its padding is 5 dp converted to pixels on every side.
		if (ChatManager.getInstance().isConnected()) {
			ImageView sponsorButton = new ImageView(getActivity());
			sponsorButton.setImageResource(R.drawable.ic_message_sponsor);
			int hoffset = ViewUtils.dp2px(5);
			sponsorButton.setPadding(hoffset, hoffset, hoffset, hoffset);
			//膜页导航的右边按钮
			addTitleRight(sponsorButton);
		}
		//消息集合列表
		ListView listView = (ListView) rootView.findViewById(R.id.lv_chatlist);
		chatListAdapter = new MessageListAdapter(getActivity());
		listView.setAdapter(chatListAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The controller is created after the adapter exists, because its results land in
		// chatListAdapter through onListLoaded.
		chatListManager = new ConversationListController(getActivity());
		chatListManager.setListener(this);
		chatListManager.refresh();
	}

	private void openMessageSettings() {
		// Reached from the type 2004 row; CommonActivity is started with code 21.
		CommonActivity.start(this.getActivity(), 21);
	}

	private MessageBundle createAtMeItem() {
		// Type 2004 is what every other method checks to detect this extra top row; the row always
		// has id 0.
		MessageBundle item = new MessageBundle();
		item.setId(0);
		item.setType(2004);
		item.setTitle("@我的");
		item.setContent("帖子评论回复@我的");
		return item;
	}

	@Override
	public void onRightItemClick(int id) {
		Intent intent = new Intent(getActivity(), MyFriends.class);
		startActivity(intent);
	}

	@Override
	public void onListLoaded(List<MessageBundle> bundles) {
		// Signed in: a new list with the 2004 row first, then the controller's bundles in their
		// order. If bundles is null, the list holds only that row. Signed out: bundles is passed
		// on as is, even if null.
		if (UserCenter.getInstance().isLoggedIn()) {
			List<MessageBundle>   tempBundles = new ArrayList<MessageBundle>();
			tempBundles.add(createAtMeItem());
			if (bundles != null) {
				for (MessageBundle bundle : bundles) {
					tempBundles.add(bundle);
				}
			}
			chatListAdapter.setData(tempBundles);
		} else {
			chatListAdapter.setData(bundles);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The bundle is read using the adapter row, before the index shift below.
		MessageBundle bundle = chatListAdapter.getItem(position);

		// Converts the adapter row into the controller's index when the top row exists. For
		// example, adapter row 3 becomes index 2 for markRead.
		if (chatListAdapter.getCount() > 0 && 2004 == chatListAdapter.getItem(0).getType()) {
			position--;
		}

		switch (bundle.getType()) {
		case MsgBundleManager.TYPE_SYSTEM:
			startActivityForResult(new Intent(getActivity(), SystemMsgActivity.class), REQUEST_SYSTEM_MSG);
			break;
		case 2004:
			openMessageSettings();
			break;
		case MsgBundleManager.TYPE_NEW_FRIEND:
			// markRead is called only when the row shows unread messages.
			if (bundle.getUnreadCount() > 0) {
				chatListManager.markRead(position);
			}
		    startActivityForResult(new Intent(getActivity(), NewFriends.class), REQUEST_NEW_FRIENDS);
			break;
		case MsgBundleManager.TYPE_GROUPS:
			startActivityForResult(new Intent(getActivity(), GroupChatsActivity.class), REQUEST_GROUP_CHATS);
			break;
		case MsgBundleManager.TYPE_FRIEND:
			if (bundle.getUnreadCount() > 0) {
				chatListManager.markRead(position);
			}
			// The secretary's account opens the assistant chat instead of a normal private chat.
			if(bundle.getAccount().equals("yxdadmin1")){
				ChatRoomActivty.startAssistChatNoContent(getActivity(), bundle.getAccount(), bundle.getTitle());
			}else{
				ChatRoomActivty.startPrivateChat(getActivity(), bundle.getAccount(), bundle.getTitle());
			}
			break;
		case MsgBundleManager.TYPE_GROUP:
			if (bundle.getUnreadCount() > 0) {
				chatListManager.markRead(position);
			}
			// Group chats also pass the bundle id, which private chats do not.
			ChatRoomActivty.startGroupChat(getActivity(), bundle.getId(), bundle.getAccount(), bundle.getTitle());
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The event is always consumed by returning true. The menu opens only for TYPE_FRIEND rows
		// whose id is not -5345536, and never for the 2004 row.
		MessageBundle item = chatListAdapter.getItem(position);
		if (2004 != item.getType()) {
			if (MsgBundleManager.TYPE_FRIEND == item.getType() && -5345536 != item.getId()) {
				showItemMenu(position);
			}
		}
		return true;
	}

	private void showItemMenu(int bundlePosition) {
		FragmentTransaction tx = getChildFragmentManager().beginTransaction();
		DialogFragment dialog = new ItemMenuDialog();
		Bundle bundle = new Bundle();
		// The arguments hold the controller index. With the top row present, adapter row 4 is
		// saved as 3.
		if (chatListAdapter.getCount() > 0 && 2004 == chatListAdapter.getItem(0).getType()) {
			bundle.putInt("position", bundlePosition - 1);
		} else {
			bundle.putInt("position", bundlePosition);
		}
		dialog.setArguments(bundle);
		// Showing the dialog through the child fragment manager makes getParentFragment() in the
		// dialog return this fragment.
		dialog.show(tx, "dialog");
	}

	@SuppressLint("ValidFragment")
	public static class ItemMenuDialog extends DialogFragment {

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final MsgListFragment host = (MsgListFragment) getParentFragment();
			// position is the controller index when the menu opens. pos adds 1 back to read the
			// adapter row. Top, mute and delete find that row's conversation anew at the tap.
			final int position = getArguments().getInt("position");
			int pos = position;
			if (host.chatListAdapter.getCount() > 0 && 2004 == host.chatListAdapter.getItem(0).getType()) {
				pos++;
			}
			final MessageBundle item = host.chatListAdapter.getItem(pos);
			final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);

			View contentView = View.inflate(getActivity(), R.layout.dg_bundles_list, null);
			TextView title = (TextView) contentView.findViewById(R.id.tv_msgdialog_title);
			TextView gotop = (TextView) contentView.findViewById(R.id.tv_msgdialog_gotop);
			TextView nonotification = (TextView) contentView.findViewById(R.id.tv_msgdialog_nonotification);
			TextView delete = (TextView) contentView.findViewById(R.id.tv_msgdialog_delete);

			TextView divider3 = (TextView) contentView.findViewById(R.id.tv_divider3);
			// Delete is hidden for the group chats entry, system messages and the secretary chat.
			if(MsgBundleManager.TYPE_GROUPS == item.getType() || MsgBundleManager.TYPE_SYSTEM == item.getType() || item.getAccount().equals("yxdadmin1")){
				delete.setVisibility(View.GONE);
			    divider3.setVisibility(View.GONE);
			}
			title.setText(item.getTitle());
			// Labels reflect the current state: a positive top order offers un-pinning, and a zero
			// or negative one offers pinning.
			if (item.getTopOrder() > 0) {
				gotop.setText(R.string.popmenu_cancel_gotop);
			} else {
				gotop.setText(R.string.popmenu_gotop);
			}
			// When notifications are on, the label offers muting; when they are off, it offers
			// turning them back on.
			if (item.isNotificationEnabled()) {
				nonotification.setText(R.string.popmenu_nonotification);
			} else {
				nonotification.setText(R.string.popmenu_notification);
			}
			gotop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					host.chatListManager.toggleTop(host.chatListManager.indexOf(item));
					dialog.dismiss();
				}
			});
			nonotification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					host.chatListManager.toggleMute(host.chatListManager.indexOf(item));
					dialog.dismiss();
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					host.chatListManager.deleteConversation(host.chatListManager.indexOf(item));
					dialog.dismiss();
				}
			});

			// The dialog is two thirds of the screen width; for example, 1080 px gives 720 px.
			int width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
			//设置消息对话列表对话框的大小。
			dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;

		}
	}


}
