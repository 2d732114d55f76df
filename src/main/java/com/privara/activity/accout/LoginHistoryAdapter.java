/*
 * Shows the accounts that have logged in before, one row each with avatar, account and nickname.
 * HolderAdapter gets one HistoryHolder per row from createHolder. createItemView inflates the row
 * and keeps its three views, and setItemData then fills them from getItem(position). All holders
 * share the image loader singleton and one set of avatar options.
 */
package com.privara.activity.accout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderAdapter;
import com.privara.tools.cache.HistoryDao.LoginHistory;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 登录历史列表：每行一个曾登录过的帐号（头像、帐号、昵称），点击后由LoginActivity填入帐号和密码
 */
public class LoginHistoryAdapter extends HolderAdapter<LoginHistory> {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions avatarOptions;

    public LoginHistoryAdapter(Context context) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        // Built once and reused for every row, with the default avatar drawable passed as the stub
        // image.
        avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
    }

    @Override
    protected Holder createHolder() {
        return new HistoryHolder();
    }

    /**
     * Inner rather than static so that it can reach the adapter's getContext, getItem, imageLoader
     * and avatarOptions.
     */
    class HistoryHolder implements Holder {
        ImageView avatarView;
        TextView accountText;
        TextView nickText;

        @Override
        public View createItemView(int position) {
            View view = View.inflate(getContext(), R.layout.it_list_loginhistory, null);
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            accountText = (TextView) view.findViewById(R.id.tv_account);
            nickText = (TextView) view.findViewById(R.id.tv_nickname);
            return view;
        }

        @Override
        public void setItemData(int position) {
            LoginHistory history = getItem(position);
            accountText.setText(history.getAccount());
            nickText.setText(history.getNickname());
            // The avatar URL goes straight to the loader, and the loader draws into the cached
            // ImageView with the shared options.
            imageLoader.displayImage(history.getAvatar(), avatarView, avatarOptions);
        }
    }
}
