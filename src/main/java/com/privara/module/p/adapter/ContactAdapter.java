/*
 * Lists users found by a paged search and lets the viewer send each one a friend request. search
 * passes the adapter's own page counter to a UserSearchScheduler. Its onSuccess copies chat status
 * from UserCenter onto the results, fills or extends the list, reports to onSearchResult and
 * advances the page while full pages keep coming. Each row shows an avatar, a nickname and a
 * button whose state follows the user's status. Tapping the button runs an AddFriendTask on a
 * worker thread, which reports back through the handler so the toast and the rebinding run on the
 * handler's thread; reset restarts paging at page 1.
 */
package com.privara.module.p.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.contacts.UserInfo;
import com.privara.chat.ChatManager;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.module.user2.UserSearchScheduler;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class ContactAdapter extends BaseSearchAdapter<User> {

    private UserSearchScheduler friendLoader = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;

    //    for add friend request
    private final int msgSuccess = 1;
    private final int msgFailed = 2;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the adapter, while AddFriendTask posts to it from its worker thread. On success the
     * rows rebind, so the requested user's button now shows the wait-verify state.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgSuccess:
                ToastUtils.showShort("已发出好友请求");
                notifyDataSetChanged();
                break;
            case msgFailed:
                ToastUtils.showShort("请求失败");
                break;
            }
        }
    };

    public ContactAdapter(Context context) {
        super(context);

        initLoader();
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
    }

    private void initLoader() {
        friendLoader = new UserSearchScheduler() {
            @Override
            protected void onSuccess(List<User> users, boolean isNext, boolean noMoreData) {
                // A short page marks the end: with pageSize 20, 20 results leave paging open,
                // while 7 results set noMoreData, and so do 0 results.
                if (users.size() < pageSize) {
                    ContactAdapter.this.noMoreData = true;
                }

                //更新联系人的聊天状态：
                if (users.size() > 0) {
                    UserCenter center = UserCenter.getInstance();
                    User contact;
                    for (User user : users) {
                        // Only users already known to UserCenter get their status replaced; others
                        // keep the status the search returned, which is what drives the button in
                        // getView.
                        contact = center.getUserOrNull(user.getUserId());
                        if (contact != null) {
                            user.setStatus(contact.getStatus());
                        }
                    }
                }

                // An empty adapter takes the page as its whole data, otherwise the page is
                // appended; reset does not clear items, so this count alone decides replace or
                // append.
                if (getCount() == 0) {
                    setData(users);
                } else {
                    addData(users);
                }

                ContactAdapter.this.onSearchResult(getCount() > 0, ContactAdapter.this.noMoreData);

                // page advances only after a full page, e.g. page 1 with 20 results makes the next
                // search ask for page 2; after a short page it stays put.
                if (!ContactAdapter.this.noMoreData) {
                    page++;
                }
            }

            @Override
            protected void onFailed(int code, String message) {
                // Failure leaves page and noMoreData unchanged, so the next search requests the
                // same page again.
                ContactAdapter.this.onSearchResult(getCount() > 0, noMoreData);
            }
        };
    }

    @Override
    public void search(String bindInfo, int page) {
        // the loader's own page counter is used, not the argument
        friendLoader.searchUsers(bindInfo, this.page, pageSize);
    }

    /**
     * Next page to request, starting at 1; read by search and advanced only in onSuccess.
     */
    private int page = 1;
    private final int pageSize = 20;
    private boolean noMoreData = false;

    @Override
    public void reset() {
        noMoreData = false;
        page = 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ContactHolder holder;
        if (convertView == null) {
            v = View.inflate(getContext(), R.layout.it_list_contacts, null);
            holder = new ContactHolder();
            holder.avatar = (ImageView) v.findViewById(R.id.iv_contact_avator);
            holder.nameText = (TextView) v.findViewById(R.id.tv_contact_name);
            holder.startChatButton = (TextView) v.findViewById(R.id.tv_startchat_btn);
            holder.startChatButton.setVisibility(View.GONE);

            holder.bindClick();
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ContactHolder) v.getTag();
        }

        User contact = getItem(position);

        // Rebound on every call so that a recycled row's click acts on the item it now shows.
        holder.position = position;
        // Only status 2 enables the button with the add label; any other status, including the 4
        // set after a request, disables it and shows the wait-verify text. Both branches set every
        // property because rows are recycled.
        if (2 != contact.getStatus()) {
            holder.startChatButton.setEnabled(false);
            holder.startChatButton.setTextColor(getContext().getResources().getColor(R.color.tab_text));
            holder.startChatButton.setText(R.string.wait_verify);
        } else {
            holder.startChatButton.setTextColor(getContext().getResources().getColor(R.color.blue_0d));
            holder.startChatButton.setEnabled(true);
            holder.startChatButton.setText(R.string.add);
        }

        String avatarUrl = contact.getAvatar();
        // An empty avatar skips the image load and shows the default avatar directly.
        if (TextUtils.isEmpty(avatarUrl)) {
            holder.avatar.setImageResource(R.drawable.ic_touxiang_default);
        } else {
            imageLoader.displayImage(avatarUrl, holder.avatar, displayOptions);
        }

        holder.nameText.setText(contact.getNickName());
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = getItem(position);
        int uid = user.getUserId();
        // The adapter's context must be an Activity, or this cast throws ClassCastException.
        UserInfo.start((Activity) (getContext()), uid);
    }

    class ContactHolder implements View.OnClickListener {
        ImageView avatar = null;
        TextView nameText = null;
        TextView startChatButton = null;

        int position = -1;

        public void bindClick() {
            startChatButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Picks the user by the position stored at the row's last bind.
            new AddFriendTask(position).start();
        }
    }

    /**
     * Reads the item at the position on click, then works on it from a worker thread. A missing refreshed
     * user or any exception posts msgFailed. On success, status 4 is set on both the listed user
     * and the refreshed copy before the copy is passed to UserCenter.updateUser. The success
     * message then rebinds the rows.
     */
    class AddFriendTask extends Thread {

        int position = -1;
        private final User user;

        public AddFriendTask(int position) {
            this.position = position;
            this.user = getItem(position);
        }

        @Override
        public void run() {
            try {
                UserCenter manager = UserCenter.getInstance();
                User remoteUser = manager.getRefreshedUser(user.getUserId());
                if (remoteUser == null) {
                    handler.sendEmptyMessage(msgFailed);
                } else {
                    // the request goes to the player's IM account, which a fresh user lacks
                    manager.fillAccount(remoteUser);
                    ChatManager.getInstance().addContact(remoteUser.getAccount());
                    user.setStatus(4);
                    remoteUser.setStatus(4);
                    UserCenter.getInstance().updateUser(remoteUser);

                    handler.sendEmptyMessage(msgSuccess);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(msgFailed);
                e.printStackTrace();
            }
        }
    }
}
