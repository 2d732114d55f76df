/*
 * Lists friend candidates: locally stored friends, plus people found by matching phone-book
 * numbers, first against stored accounts and then through a server lookup. A background Runnable
 * loads stored friends and posts them, then runs matchPhoneContacts, which posts snapshots of both
 * lists to a Handler so only the UI thread changes the adapter. A reload starts from onCreate,
 * from add, delete and change broadcasts, from the profile screen returning RESULT_OK, and from
 * hasNetwork. The receiver registered in initList is unregistered in onDestroy.
 */
package com.privara.activity.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.module.chat.db.AccountDao;
import com.privara.tools.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriends extends DataLoadActivity implements OnItemClickListener {
	private NewContactAdapter adapter = null;
	private AccountDao friendStore = null;
	/**
	 * Written by loader threads and read by sendSuccess, which copies both lists into each message
	 * so the handler works on snapshots, not on lists still being filled.
	 */
	private List<User> storedFriends = null;
	private List<User> newContacts = null;
	private UserCenter friendManager = null;

	/**
	 * Uses request code 1024, so the caller receives RESULT_OK when matching finds a server
	 * contact or when the adapter reports it is empty.
	 */
	public static void start(Activity context) {
		Intent intent = new Intent(context, NewFriends.class);
		context.startActivityForResult(intent, 1024);
		Analytics.trackModuleClick("新的好友");
	}

	/**
	 * Runs once from onCreate, after the layout is set, because it looks up the list view and
	 * registers a receiver that onDestroy removes.
	 */
	private void initList() {
		setTitle(R.string.new_friends_title_name);
		ListView contacts = (ListView) findViewById(R.id.my_friends_list);
		friendStore = new AccountDao(this);

		adapter = new NewContactAdapter(this, friendStore) {

			@Override
			public void onEmpty() {
				// Lets the starting activity learn, through RESULT_OK, that the adapter reported
				// itself empty.
				setResult(RESULT_OK);
			}

		};

		contacts.setOnItemClickListener(this);
		contacts.setAdapter(adapter);
		friendManager = UserCenter.getInstance();
		showLoading();
		// The load queries the contacts provider and the network, so it runs off the UI thread and
		// hands results back through handler.
		new Thread(loadRunnable).start();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.privara.action.contact_add");
		filter.addAction("com.privara.action.contact_delete");
		filter.addAction("com.privara.action.newcontact_change");
		registerReceiver(friendChangeReceiver, filter);
	}

	/**
	 * Each of the three actions starts a full reload; the threads share one Runnable whose run is
	 * synchronized, so overlapping reloads run one after another.
	 */
	private final BroadcastReceiver friendChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(loadRunnable).start();
		}
	};

	private final Runnable loadRunnable = new Runnable() {

		@Override
		public synchronized void run() {
			// Stored friends are posted before the slower phone-book and server matching. With
			// none stored, nothing is posted at this point.
			storedFriends = UserCenter.getInstance().loadLocalFriends();

			if (null != storedFriends && storedFriends.size() > 0) {
				for (User user : storedFriends) {
					UserCenter.getInstance().fillAccount(user);
				}

				sendSuccess();
			}

			// Any exception from matching, for example a SecurityException from the contacts
			// query, posts MSG_FAILURE. That message only hides loading and chooses content or
			// empty from the current count.
			try {
				matchPhoneContacts();
			} catch (Exception e1) {
				handler.sendEmptyMessage(MSG_FAILURE);
			}
		}

	};

	/**
	 * Only MSG_SUCCESS touches adapter data. Stored friends replace the data, then new contacts
	 * are appended, or become the data if there are no stored friends. Every message hides loading
	 * and picks content or empty by count.
	 */
	private final Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so a failure that follows an earlier success keeps the data
			// already shown.
			hideLoading();

			switch (msg.what) {
			case MSG_SUCCESS:
				// Each message carries copies taken by the loading thread.
				List<User> stored = (List<User>) ((Object[]) msg.obj)[0];
				List<User> contacts = (List<User>) ((Object[]) msg.obj)[1];
				// Example: 3 stored and 2 contacts give 5 rows; 0 stored and 2 contacts give 2;
				// both empty leave the adapter as it was.
				boolean hasStored = stored != null && stored.size() > 0;

				if (hasStored) {
					adapter.setData(stored);
				}

				if (contacts != null && contacts.size() > 0) {
					if (hasStored) {
						adapter.addData(contacts);
					} else {
						adapter.setData(contacts);
					}
				}

				break;

			default:
				break;
			}

			if (adapter.getCount() > 0) {
				showContent();
			} else {
				showEmpty();
			}
		}

	};

	private final int MSG_SUCCESS = 1;
	private final int MSG_FAILURE = 2;

	/**
	 * Called many times in one load, once per local match, so each call resets the adapter to the
	 * stored list plus the contacts found so far.
	 */
	private void sendSuccess() {
		Object[] lists = {
				storedFriends == null ? null : new ArrayList<User>(storedFriends),
				newContacts == null ? null : new ArrayList<User>(newContacts) };
		handler.obtainMessage(MSG_SUCCESS, lists).sendToTarget();
	}

	/**
	 * Reads every phone-book contact that has a number, matches stored accounts against them
	 * locally, and sends the contacts left over to the server. Both stages add to newContacts and
	 * post snapshots.
	 */
	private void matchPhoneContacts() {
		// 用于保存手机通讯录中的好友
		List<User> phoneFriendsList = null;

		if (newContacts == null) {
			newContacts = new ArrayList<User>();
		}

		// Rebuilt from empty on each run; copies already posted are not affected.
		newContacts.clear();

		ContentResolver cr = getContentResolver();

		// A null or empty cursor skips every step below, and the method ends with MSG_FAILURE.
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, ContactsContract.Contacts.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC");

		
		if (null != cur && cur.moveToFirst()) {
			phoneFriendsList = new ArrayList<User>();

			int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

			do {
				// A placeholder user with uid -1 holds the contact name. Its mobile field holds
				// every number, each followed by a comma.
				User friend = new User(-1);
				String contactId = cur.getString(idColumn);
				String dispalyName = cur.getString(displayNameColumn);
				friend.setNickName(dispalyName);
				// Contacts without a phone number are skipped; numbers are read with one further
				// query per contact, filtered by CONTACT_ID.
				if (cur.getInt(cur
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
					Cursor phones = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = " + contactId, null, null);
					StringBuilder phoneNo = null;

					if (null != phones && phones.moveToFirst()) {
						phoneNo = new StringBuilder();
						do {
							phoneNo.append(
									phones.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
									.append(",");
						} while (phones.moveToNext());

						phones.close();

					} else if (null != phones) {
						phones.close();
					}

					if (null != phoneNo && phoneNo.length() > 0) {
						// Strips plus signs, whitespace and hyphens, e.g. "+12 345-678," becomes
						// "12345678,".
						friend.setMobile(phoneNo.toString().replaceAll(
								"[\\+\\s\\-]", ""));
						phoneFriendsList.add(friend);
					}

				}
			} while (cur.moveToNext());

			cur.close();

			List<User> dbFriendsList = friendStore.findAll();

			// Matching is substring containment: a stored mobile "345678" matches the contact
			// string "12345678,". Only stored status 2 or 3 becomes status 6 with a label built
			// from the contact's name.
			for (User dbFriend : dbFriendsList) {
				String friendMobileNumber = dbFriend.getMobile();
				if (!TextUtils.isEmpty(friendMobileNumber)) {
					for (User friendPhone : phoneFriendsList) {
						if (friendPhone.getMobile().contains(
								friendMobileNumber)) {
							switch (dbFriend.getStatus()) {

							case 2:
							case 3:
								dbFriend.setStatus(6);
								dbFriend.setRoomName("手机联系人:"
										+ friendPhone.getNickName());
								newContacts.add(dbFriend);
								friendStore.save(dbFriend);
								sendSuccess();
								break;

							default:

								break;

							}

							// Removes the contact once it matches, whatever the status, so it is
							// not sent to the server. The break after it is required, because
							// continuing the for-each after the removal would throw
							// ConcurrentModificationException.
							phoneFriendsList.remove(friendPhone);

							break;
						}

					}

				}
			}
		} else if (null != cur) {
			cur.close();
		}

		// Only unmatched contacts reach the server. If every contact matched locally, or none had
		// a number, MSG_FAILURE is posted instead.
		List<User> failLists = phoneFriendsList;
		if (null != failLists && failLists.size() >= 1) {
			StringBuilder mobileBuilder = new StringBuilder();
			for (User friend : failLists) {
				mobileBuilder.append(friend.getMobile());
			}

			// each number already ends with ",", drop the trailing one
			mobileBuilder.deleteCharAt(mobileBuilder.length() - 1);
			String mobileString = mobileBuilder.toString();

			HRequest request = HRequest.create("matching_friend")
					.addParam("uid", UserCenter.getCurrentUid())
					.addParam("mobile", mobileString);

			try {
				HResponse hr = request.send();
				int status = hr.getCode();

				// A non-200 reply posts failure and returns. A nonzero errorCode, an empty result
				// or any exception falls through to the failure below.
				if (200 != status) {
					handler.sendEmptyMessage(MSG_FAILURE);
					return;
				}

				JSONObject json = new JSONObject(hr.getResp());
				int error = json.getInt("errorCode");

				if (error == 0) {
					JSONArray newFriendsArray = json.getJSONArray("result");

					if (null != newFriendsArray && newFriendsArray.length() > 0) {

						for (int i = 0; i < newFriendsArray.length(); i++) {
							JSONObject friendJsonObject = newFriendsArray
									.getJSONObject(i);

							// Each returned uid is refreshed as a user, and a "mobile" in the
							// response replaces the user's mobile. Status 2, 3 or 6 qualifies; the
							// label falls back to the fixed unknown text unless a remaining
							// contact contains that mobile.
							int otherSideId = friendJsonObject.getInt("uid");

							User localFriend = friendManager
									.getRefreshedUser(otherSideId);

							if (null != localFriend
									&& friendJsonObject.has("mobile")) {
								localFriend.setMobile(friendJsonObject
										.getString("mobile"));
							}

							UserCenter.getInstance().fillAccount(localFriend);

							if (null != localFriend
									&& (2 == localFriend.getStatus()
											|| 3 == localFriend.getStatus() || 6 == localFriend
												.getStatus())) {

								String friendMobileNumber = localFriend
										.getMobile();

								localFriend.setRoomName("未知手机联系人");

								if (null != friendMobileNumber) {
									for (User friendPhone : failLists) {

										if (friendPhone.getMobile().contains(
												friendMobileNumber)) {
											localFriend.setRoomName("手机联系人:"
													+ friendPhone
															.getNickName());
											break;
										}

									}
								}
								localFriend.setStatus(6);
								setResult(RESULT_OK);
								newContacts.add(localFriend);
								friendManager.updateUser(localFriend);
							}
						}// end for
						// Posted once after the whole array, and counted as success even if no
						// entry qualified.
						sendSuccess();
						return;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(MSG_FAILURE);

		} else {
			handler.sendEmptyMessage(MSG_FAILURE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the profile opened by onItemClick (request code 2) with RESULT_OK
		// reloads; UserInfo sets that when friendChanged is true.
		if (2 == requestCode && RESULT_OK == resultCode) {
			new Thread(loadRunnable).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(View.inflate(this, R.layout.at_new_friends, null));
		initList();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initList; without it the receiver would outlive the
		// activity.
		unregisterReceiver(friendChangeReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User newFriend = adapter.getItem(position);
		Intent intent = new Intent(this, UserInfo.class);
		intent.putExtra("uid", newFriend.getUid());
		// Request code 2 ties the return to onActivityResult; the uid extra is what UserInfo
		// reads.
		startActivityForResult(intent, 2);

	}

	@Override
	public boolean hasNetwork() {
		// Each call starts another load thread; the synchronized run keeps it from overlapping a
		// load already running.
		new Thread(loadRunnable).start();
		return true;
	}

}
