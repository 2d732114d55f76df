/*
 * Searches the locally held message bundles by title instead of calling a server, and shows each
 * match as a conversation row. The constructor starts a background thread that fills items from
 * MsgBundleManager, and also sets up the global ImageLoader. search filters, sorts and sets the
 * matches in one pass, so it always reports everything as loaded. getView picks the icon by bundle
 * type and shows an unread badge, a brief, a time and a pinned background. onItemClick sends each
 * bundle type to its own screen, clearing unread counts for group and friend chats first.
 */
package com.privara.module.p.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privara.R;
import com.privara.activity.msg.ChatRoomActivty;
import com.privara.activity.msg.GroupChatsActivity;
import com.privara.activity.msg.SystemMsgActivity;
import com.privara.libs.utils.AppUtils;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseSearchAdapter<MessageBundle> {

	/**
	 * Declared volatile because the loader thread writes it and the UI thread reads it in search.
	 * It stays null until that thread finishes.
	 */
	private volatile List<MessageBundle> items = null;
	private MsgBundleManager messageManager = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions imageOptions = null;
	private DisplayImageOptions defaultAvatarOptions = null;
	
	public MessageAdapter(final Context context) {
		super(context);
		// load the message bundles off the UI thread
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// messageManager is also assigned on this thread, so it is null until the thread
				// has run.
				messageManager = MsgBundleManager.getInstance();
				items = messageManager.getBundles();
			}
		});
		
		t.start();
		
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised with this context's default configuration before
		// any row asks it to display an image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The radius scales 10 by screen density and truncates the result, for example 2.0 gives
		// 20 px and 1.5 gives 15 px.
		int radius = (int)(10 * DeviceUtils.getDensity());
		imageOptions = ImageLoaderHelper.stubImageSizeOptions(-1, radius, 0);
		// The avatar options use ic_touxiang_default as their default image, with the same radius.
		defaultAvatarOptions = ImageLoaderHelper.stubImageRadiusOptions(R.drawable.ic_touxiang_default, radius);
	}

	@Override
	public void search(String text, int queryType) {
		// With no bundles loaded, search returns without calling onSearchResult at all.
		if (null != items && items.size() > 0) {
			// contains is case-sensitive, and an empty text matches every bundle because every
			// string contains "".
			List<MessageBundle> results = new ArrayList<MessageBundle>();
			for (MessageBundle bundle : items) {
				if (bundle.getTitle().contains(text)) {
					results.add(bundle);
				}
			}
			
			if (results.size() > 0) {
				// Matches are sorted before they are shown. When nothing matches, setData is not
				// called, so the rows shown before stay in the adapter.
				MsgBundleManager.sortBundles(results);
				setData(results);
				onSearchResult(true, true);
			} else {
				onSearchResult(false, true);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		
		if (null == convertView) {
			convertView = View.inflate(getContext(), R.layout.it_msgbundle_list, null);
			holder = new MessageViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_message_icon);
			holder.title = (TextView)convertView.findViewById(R.id.tv_message_title);
			holder.num = (TextView)convertView.findViewById(R.id.tv_message_num);
			holder.brief = (TextView)convertView.findViewById(R.id.tv_message_brief);
			holder.time = (TextView)convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder)convertView.getTag();
		}
		
		MessageBundle item = getItem(position);
		holder.title.setText(item.getTitle());
		
		String brief = item.getBrief();
		// A brief that is the literal text "null" is treated the same as an empty one.
		if (TextUtils.isEmpty(brief) || brief.equals("null")) {
			holder.brief.setText("");
		} else {
			holder.brief.setText(brief);
		}
		
		// The count shows only when unread is at least 1 and isNotify is true. INVISIBLE keeps the
		// badge's space, so row layouts stay aligned.
		if (item.getUnread() < 1) {
			holder.num.setVisibility(View.INVISIBLE);
		} else if (item.isNotify()) {
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText(String.format("%d", item.getUnread()));
		} else {
			holder.num.setVisibility(View.INVISIBLE);
		}
		
		// A timestamp of 0 or less shows no time instead of a formatted date.
		if (item.getTimestamp() > 0) {
			holder.time.setText(DateUtils.getFormatTimeStamp(item.getTimestamp()));
		} else {
			holder.time.setText("");
		}
		
		switch (item.getType()) {
		// Every type without its own case, including TYPE_GROUP and TYPE_FRIEND, takes this branch
		// and gets its icon from the bundle.
		default:
			String url = item.getIcon();
			if (TextUtils.isEmpty(url)) {
				if (MsgBundleManager.TYPE_GROUP == item.getType()) {
					holder.icon.setImageResource(R.drawable.ic_game_default);
				} else {
					holder.icon.setImageResource(R.drawable.ic_touxiang_default);
				}
			} else {
				// local app icon: the package name follows the prefix and one separator
				if(url.startsWith("applabel")) {
					// "applabel" is 8 characters, so substring(9) skips one more character;
					// "applabel:com.example.app" gives "com.example.app".
					String packageName = url.substring(9, url.length());
					Drawable drawable = AppUtils.getOriginalIcon(packageName);
					holder.icon.setImageDrawable(drawable);
				} else{
					if (MsgBundleManager.TYPE_GROUP == item.getType()) {
						// Remote group icons use plain options, while other types use the options
						// that have the default avatar image.
						imageLoader.displayImage(item.getIcon(), holder.icon, imageOptions);
					} else {
						imageLoader.displayImage(item.getIcon(), holder.icon, defaultAvatarOptions);
					}
				}
			}
			break;
		case MsgBundleManager.TYPE_GROUPS:
			holder.icon.setImageResource(R.drawable.ic_group_message);
			break;
		case MsgBundleManager.TYPE_NEW_FRIEND:
			holder.icon.setImageResource(R.drawable.ic_addfriends);
			break;
		case MsgBundleManager.TYPE_SYSTEM:
			holder.icon.setImageResource(R.drawable.ic_system_messge);
			break;
		}
		
		// Both branches set a background because recycled views would otherwise keep the pinned
		// look of an earlier row.
		if (item.getToppos() > 0) {
			convertView.setBackgroundResource(R.drawable.sl_listitem_topbg);
		} else {
			convertView.setBackgroundResource(R.drawable.sl_listitem_whitebg);
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessageBundle item = getItem(position);
		Intent intent = null;
		// Group lists and system messages are opened for a result with request codes 3 and 4;
		// TYPE_NEW_FRIEND does nothing on click.
		switch (item.getType()) {
		case MsgBundleManager.TYPE_GROUPS:
			intent = new Intent(getContext(), GroupChatsActivity.class);
			((Activity) getContext()).startActivityForResult(intent, 3);
			break;
		case MsgBundleManager.TYPE_NEW_FRIEND:
			break;
		case MsgBundleManager.TYPE_SYSTEM:
			intent = new Intent(getContext(), SystemMsgActivity.class);
			((Activity) getContext()).startActivityForResult(intent, 4);
			break;
		case MsgBundleManager.TYPE_GROUP:
			if (item.getUnread() > 0) {
				// The unread count is cleared and the list refreshed before the chat opens, so the
				// badge is already gone when the user comes back.
				MsgBundleManager.getInstance().clearUnread(item);
				notifyDataSetChanged();
			}
			ChatRoomActivty.startGroupChat((Activity) getContext(), item.getId(), item.getContact(), item.getTitle());
			break;
		case MsgBundleManager.TYPE_FRIEND:
			if (item.getUnread() > 0) {
				MsgBundleManager.getInstance().clearUnread(item);
				notifyDataSetChanged();
			}
			// The secretary's contact opens the assistant chat instead of a private chat.
			if (item.getContact().equals("yxdadmin1")) {
				ChatRoomActivty.startAssistChatNoContent((Activity) getContext(), item.getContact(), item.getTitle());
			} else {
				ChatRoomActivty.startPrivateChat((Activity) getContext(), item.getContact(), item.getTitle());
			}
			break;
		}
	}
	
	class MessageViewHolder {
		ImageView icon = null;
		TextView title = null;
		TextView brief = null;
		TextView time = null;
		TextView num = null;
	}
}
