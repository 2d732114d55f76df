/*
 * Shows pending and suggested contacts as rows whose controls depend on each User's status: 4
 * shows a waiting label, 5 offers accept and refuse buttons, and 6 offers an add button. Each
 * row's NewContactHolder is its own click listener and keeps the bound position, so a tap acts on
 * the current item through ChatManager. It then updates the stored status through the AccountDao
 * passed in and removes or redraws the row. Removing the last row through removeData calls
 * onEmpty, which subclasses can override.
 */
package com.privara.activity.contacts;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privara.R;
import com.privara.chat.ChatManager;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.view.RoundImage;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.user.User;
import com.privara.module.chat.db.AccountDao;
import com.privara.service.BroadcastManager;
import com.privara.tools.image.ImageLoaderHelper;

class NewContactAdapter extends Adapter<User> {
	private ImageLoader imageLoader = null;
	private DisplayImageOptions displayOptions = null;
	private AccountDao accountDao = null;

	public NewContactAdapter(Context context, AccountDao accountDao) {
		super(context);
		this.accountDao = accountDao;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		displayOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewContactHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.it_list_newcontacts, null);
			holder = new NewContactHolder();
			holder.avatarView = (RoundImage) convertView.findViewById(R.id.iv_contact_avator);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_name);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_contact_status);
			holder.startChatButton = (TextView) convertView.findViewById(R.id.tv_startchat_btn);
			holder.refuseButton = (TextView) convertView.findViewById(R.id.tv_refuse_btn);
			holder.infoView = (TextView) convertView.findViewById(R.id.tv_contact_info);
			holder.bindClickListeners();
			convertView.setTag(holder);
		}
		else {
			holder = (NewContactHolder) convertView.getTag();
		}

		// Set before the item is read, so the click handler, bound once when the row was inflated,
		// resolves the User shown now.
		holder.position = position;
		User contact = getItem(position);
		String avatarUrl = contact.getAvatar();
		if (TextUtils.isEmpty(avatarUrl)) {
			holder.avatarView.setImageResource(R.drawable.ic_touxiang_default);
		}
		else {
			imageLoader.displayImage(avatarUrl, holder.avatarView, displayOptions);
		}

		int status = contact.getStatus();
		// Statuses other than 4, 5 and 6 change no visibility or info text, so a recycled row
		// keeps whatever the previous item set.
		switch (status) {
			// 等待确认
			case 4: {
				holder.refuseButton.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.startChatButton.setVisibility(View.GONE);
				holder.statusView.setText(R.string.wait_verify);
				String defaultInfo = "";
				String info = contact.getRoomName();
				// A room name that is empty or the literal text "null" falls back to the case's
				// default info; for status 4 that default is empty.
				if (TextUtils.isEmpty(info) || info.equals("null")) {
					holder.infoView.setText(defaultInfo);
				}
				else {
					holder.infoView.setText(info);
				}
			} break;
			// 处于验证阶段, 可以接受
			case 5: {
				holder.refuseButton.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
				holder.startChatButton.setVisibility(View.VISIBLE);
				holder.startChatButton.setText(R.string.accept);
				String defaultInfo = "加个好友呗";
				String info = contact.getRoomName();
				if (TextUtils.isEmpty(info) || info.equals("null")) {
					holder.infoView.setText(defaultInfo);
				}
				else {
					holder.infoView.setText(info);
				}
			} break;
			// 还没有添加的联系人
			case 6: {
				holder.refuseButton.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.GONE);
				holder.startChatButton.setVisibility(View.VISIBLE);
				holder.startChatButton.setText(R.string.add);
				String defaultInfo = "未知手机联系人";
				String info = contact.getRoomName();
				if (TextUtils.isEmpty(info) || info.equals("null")) {
					holder.infoView.setText(defaultInfo);
				}
				else {
					holder.infoView.setText(info);
				}
			} break;
		}
		holder.nameView.setText(contact.getNickName());
		return convertView;
	}

	class NewContactHolder implements View.OnClickListener {
		RoundImage avatarView = null;
		TextView nameView = null;
		TextView infoView = null;
		TextView startChatButton = null;
		TextView refuseButton = null;
		TextView statusView = null;
		int position = -1;

		public void bindClickListeners() {
			refuseButton.setOnClickListener(this);
			startChatButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The same button accepts for status 5 and adds for status 6; any other click reaches
			// the else branch, which comes from the refuse button.
			if (v.getId() == R.id.tv_startchat_btn) {
				User contact = getItem(position);
				switch (contact.getStatus()) {
					case 5: {
						try {
							ChatManager.getInstance().acceptInvitation(contact.getAccount());
							// Runs only after acceptInvitation returns, so a thrown exception
							// leaves the row in place and the activity result unchanged.
							removeData(position);
							((Activity) getContext()).setResult(Activity.RESULT_OK);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					} break;

					case 6: {
						try {
							ChatManager.getInstance().addContact(contact.getAccount());
							// Marks the contact as waiting and updates this row's views in place;
							// the next bind then takes the status 4 branch and shows the same
							// state.
							contact.setContactStatus(4);
							accountDao.save(contact);
							statusView.setVisibility(View.VISIBLE);
							startChatButton.setVisibility(View.GONE);
							statusView.setText(R.string.wait_verify);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					} break;
				}
			}
			else {
				User contact = getItem(position);
				if (contact.getStatus() == 5) {
					try {
						ChatManager.getInstance().refuseInvitation(contact.getAccount());
						// Saves the contact with status 2 before removing the row, then posts a
						// new-friend notice and the contact_delete broadcast so other screens can
						// refresh.
						contact.setContactStatus(2);
						accountDao.save(contact);
						removeData(position);
						MsgBundleManager.getInstance().addNewFriendNotice(null);
						BroadcastManager.sendBroadcast(getContext(), "com.privara.action.contact_delete");
						((Activity) getContext()).setResult(Activity.RESULT_OK);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Called once a removal leaves the list empty.
	 */
	public void onEmpty() {
	}

	@Override
	public void removeData(int position) {
		// Removal happens first, so getCount reflects the list after the row is gone; removing the
		// only row triggers onEmpty.
		super.removeData(position);
		if (getCount() == 0) {
			onEmpty();
		}
	}
}
