/*
 * Lists either chat rooms or friends, depending on the "isGroup" extra, so the user can pick a
 * target for shared content. ConversationListController loads the list and calls back onListLoaded
 * or onListEmpty, which fill the adapter and switch the loading, content and empty states. Tapping
 * a row converts the "shareData" extra into a chat message, sends it through the cached
 * conversation for that contact, and then opens the matching group or private chat screen. The
 * controller is unregistered in onDestroy.
 */
package com.privara.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.msg.ChatRoomActivty;
import com.privara.base.activity.DataLoadActivity;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.conversation.ConversationCache;
import com.privara.chat.message.ChatMessage;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.AppUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.ShareInfo;
import com.privara.module.chat.ConversationListController;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.share.ShareModelConverter;
import com.privara.module.user.UserCenter;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class ContactsListActivity extends DataLoadActivity  implements AdapterView.OnItemClickListener,ConversationListController.ConversationListView{

	private boolean isGroup = false;
	private ConversationListController chatManager = null;
	private ContactAdapter contactAdapter = null;
	
	/**
	 * Stays null when the intent has no "shareData" extra. In that case it is still passed to
	 * ShareModelConverter on every item click.
	 */
	private ShareInfo shareData = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_public_list);
		
		ListView contactsList = (ListView) findViewById(R.id.lv_chatlist);
		contactsList.setOnItemClickListener(this);
		
		// isGroup must be read before the ContactAdapter is built, because the adapter constructor
		// picks its stub image from it.
		isGroup = getIntent().getBooleanExtra("isGroup" , false);
		if(getIntent().hasExtra("shareData")){
			shareData = (ShareInfo) getIntent().getSerializableExtra("shareData");
		}
		
		showSearchText(isGroup ? "聊天室" : "我的好友");
		// The mode passed to the controller follows isGroup. The listener is set before refresh()
		// so that the first result reaches this activity.
		chatManager = new ConversationListController(this, isGroup ? 2 : 3);
		chatManager.setListener(this);
		contactAdapter = new ContactAdapter(this);
		contactsList.setAdapter(contactAdapter);
		
		showLoading();
		chatManager.refresh();
	}
	
	@Override
	protected void onDestroy() {
		chatManager.unregister();
		super.onDestroy();
	}
	
	@Override
	public void onListEmpty() {
		// The adapter is cleared first so that stale rows from an earlier load do not stay behind
		// the empty view.
		contactAdapter.setData(null);
		showEmpty();
		hideLoading();
	}

	@Override
	public void onListLoaded(List<MessageBundle> result) {
		contactAdapter.setData(result);
		showContent();
		hideLoading();
	}
	
	@Override
	public boolean hasNetwork() {
		// This retry always reloads and returns true, showing the spinner until one of the list
		// callbacks arrives.
		showLoading();
		chatManager.refresh();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageBundle sessionData = contactAdapter.getItem(position);
		ChatMessage message = ShareModelConverter.toChatMessage(shareData);
		// The conversation is looked up by contact and the current uid. It is marked with the
		// group flag before sending, so the message is sent as group or private to match the list
		// being shown.
		Conversation conversation = ConversationCache.getInstance().getConversation(sessionData.getContact() ,  UserCenter.getCurrentUid());
		conversation.setPeerName(UserCenter.getInstance().getCurrentAccountOrSelf());
		conversation.setGroup(isGroup);
		conversation.sendMessage(message);
		// The chat screen is opened after sending. Group chats also need the bundle id, while
		// private chats need only the contact and title.
		if(isGroup){
			//群聊
			ChatRoomActivty.startGroupChat(ContactsListActivity.this, sessionData.getId(), sessionData.getContact(), sessionData.getTitle());
		}else{
			ChatRoomActivty.startPrivateChat(ContactsListActivity.this, sessionData.getContact(), sessionData.getTitle());
		}
	}

	/**
	 * Adapter for the list rows. Inner (non-static) so that it can read the activity's isGroup
	 * flag.
	 */
	class ContactAdapter extends Adapter<MessageBundle>{

		private ImageLoader imageLoader = null;
		private DisplayImageOptions displayOptions = null;
		
		public ContactAdapter(Context context) {
			super(context);
			imageLoader = ImageLoader.getInstance();
			if(isGroup){
				// Group lists use the avatar stub and friend lists use the game stub, both with
				// 12dp rounded corners. These options apply only to URL icons loaded by
				// ImageLoader.
				displayOptions = ImageLoaderHelper.stubImageRadiusOptions(R.drawable.ic_touxiang_default,ViewUtils.dp2px(12));
			}else{
				displayOptions = ImageLoaderHelper.stubImageRadiusOptions(R.drawable.ic_game_default,ViewUtils.dp2px(12));
			}
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Rows are recycled through a ViewHolder stored in the view tag, so inflate and
			// findViewById run only when no recycled view is supplied.
			ViewHolder holder;
			if(v == null){
				v = View.inflate(getContext(), R.layout.it_list_contacts, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) v.findViewById(R.id.iv_contact_avator);
				holder.nameText = (TextView) v.findViewById(R.id.tv_contact_name);
				v.setTag(holder);
			}else{
				holder = (ViewHolder)v.getTag();
			}
			MessageBundle sessionData = getItem(position);
			holder.nameText.setText(sessionData.getTitle());
			// Types 1000, 1003 and 1004 always get a fixed drawable and ignore getIcon().
			switch (sessionData.getType()) {
				case MsgBundleManager.TYPE_GROUPS:
					holder.avatar.setImageResource(R.drawable.ic_group_message);
					break;
				case MsgBundleManager.TYPE_NEW_FRIEND:
					holder.avatar.setImageResource(R.drawable.ic_addfriends);
					break;
				case MsgBundleManager.TYPE_SYSTEM:
					holder.avatar.setImageResource(R.drawable.ic_system_messge);
					break;
				default:
					String icon = sessionData.getIcon();
					// With no icon, TYPE_GROUP rows get the game drawable and every other type
					// gets the default avatar.
					if(TextUtils.isEmpty(icon)){
						if(MsgBundleManager.TYPE_GROUP == sessionData.getType()){
							holder.avatar.setImageResource(R.drawable.ic_game_default);
						}else{
							holder.avatar.setImageResource(R.drawable.ic_touxiang_default);
						}
					}else{
						//本地app名字label
						if(icon.startsWith("applabel")){
							// substring(9) drops the eight-character "applabel" prefix plus one
							// more character. The rest is passed to AppUtils.getOriginalIcon as an
							// app label.
							String label = icon.substring(9, icon.length());
							holder.avatar.setImageDrawable(AppUtils.getOriginalIcon(label));
						}else{
							imageLoader.displayImage(sessionData.getIcon(), holder.avatar,displayOptions);
						}
					}
					break;
			}
			
			return v;
		}
		
		class ViewHolder{
			ImageView avatar = null;
			TextView nameText = null;
		}
		
	}
}
