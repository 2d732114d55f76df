/*
 * Binds User items to contact rows that show an avatar and a nickname, and reuses inflated rows
 * through a ContactHolder kept in the view tag. Each holder records its current position, so its
 * click handler can look up the bound User. The handler then starts a background thread running
 * MarkReadTask, which marks that contact's message bundle visible and saves it through the
 * MsgBundleManager singleton.
 */
package com.privara.activity.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.view.RoundImage;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.user.User;
import com.privara.tools.image.ImageLoaderHelper;

class ContactListAdapter extends Adapter<User> {
	private ImageLoader imageLoader = null;
	private DisplayImageOptions defaultAvatarOptions = null;

	public ContactListAdapter(Context context) {
		super(context);
		// Shared ImageLoader instance; displayImage queues asynchronous loads tied to the target
		// view.
		imageLoader = ImageLoader.getInstance();
		defaultAvatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.it_list_contacts, null);
			holder = new ContactHolder();
			holder.avatarView = (RoundImage) convertView.findViewById(R.id.iv_contact_avator);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_name);
			convertView.setTag(holder);
		}
		else {
			holder = (ContactHolder) convertView.getTag();
		}

		User contact = getItem(position);
		// Refreshed on every bind, including recycled rows, so onClick reads the item now shown
		// rather than the one the row was first made for.
		holder.position = position;
		// A null avatar falls back to the default avatar drawable.
		if (contact.getAvatar()!= null) {
			imageLoader.displayImage(contact.getAvatar(), holder.avatarView, defaultAvatarOptions);
		}
		else {
			// Cancels any load still pending on this recycled view, so an avatar for an earlier
			// contact cannot arrive after the view was reset to the default.
			imageLoader.cancelDisplayTask(holder.avatarView);
			holder.avatarView.setImageDrawable(null);
			holder.avatarView.setBackgroundResource(R.drawable.ic_touxiang_default);
		}
		holder.nameView.setText(contact.getNickName());
		return convertView;
	}

	/**
	 * 在后台更新联系人对应的消息包并保存
	 */
	class MarkReadTask implements Runnable {
		private String contactId = null;
		public MarkReadTask(String contactId) {
			this.contactId = contactId;
		}

		@Override
		public void run() {
			// A null id skips the lookup; any exception from lookup or save is printed and the
			// thread ends without retrying.
			if (contactId != null) {
				try {
					MessageBundle bundle = MsgBundleManager.getInstance().getBundleByContact(contactId);
					if (bundle != null) {
						bundle.setVisible(true);
						MsgBundleManager.getInstance().saveBundle(bundle);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ContactHolder implements View.OnClickListener {
		RoundImage avatarView = null;
		TextView nameView = null;
		int position = -1;

		@Override
		public void onClick(View v) {
			User contact = getItem(position);
			new Thread(new MarkReadTask(contact.getAccount())).start();
		}
	}
}
