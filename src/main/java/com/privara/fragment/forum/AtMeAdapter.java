/*
 * Binds each reply that mentions the current user into a list row, combining the reply's own
 * fields with an author profile looked up from the owning AtMeFragment. The fragment's user cache
 * may not hold the profile yet when a row is bound, so the row falls back to a blank placeholder
 * and is filled in on a later rebind, after the fragment refreshes the adapter. Each row's views
 * are found once when the item view is created and reused by setItemData.
 */
package com.privara.fragment.forum;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.model.comment.AtMeReplyItem;
import com.privara.activity.community.adapter.CommunityTopicAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderAdapter;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.view.RoundImage;
import com.privara.module.user.User;
import com.privara.tools.image.ImageLoaderHelper;

public class AtMeAdapter extends HolderAdapter<AtMeReplyItem> {
    /**
     * Source of author profiles; getUser may return null while a profile is unknown or still being
     * fetched.
     */
    private final AtMeFragment fragment;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions avatarOptions;

    public AtMeAdapter(Context context, AtMeFragment fragment) {
        super(context);
        this.fragment = fragment;
        imageLoader = ImageLoader.getInstance();
        // Built around the same default avatar drawable that is set directly when no profile is
        // cached.
        avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
    }

    @Override
    public Holder createHolder() {
        return new AtMeHolder();
    }

    /**
     * Holds one row's views; createItemView must run before setItemData, which writes into the
     * fields it fills.
     */
    private class AtMeHolder implements Holder {
        RoundImage userIcon;
        ImageView levelIcon;
        ImageView sexIcon;
        TextView nickName;
        TextView title;
        TextView postTime;
        TextView description;

        @Override
        public View createItemView(int position) {
            View view = View.inflate(getContext(), R.layout.it_atme, null);

            userIcon = (RoundImage) view.findViewById(R.id.home_page_item_user_icon);
            levelIcon = (ImageView) view.findViewById(R.id.iv_lvl);
            sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            nickName = (TextView) view.findViewById(R.id.home_page_item_user_nick);

            postTime = (TextView) view.findViewById(R.id.posts_post_time);
            description = (TextView) view.findViewById(R.id.tv_description);
            title = (TextView) view.findViewById(R.id.tv_title);
            return view;
        }

        @Override
        public void setItemData(int index) {
            AtMeReplyItem item = getItem(index);
            // The author is looked up by the reply's uid, not by its reply uid.
            User user = fragment.getUser(item.getUid());
            // Null means the profile isn't cached yet; every user-dependent view is reset so a
            // reused row never keeps the previous row's user.
            if (null == user) {
                levelIcon.setVisibility(View.INVISIBLE);
                sexIcon.setVisibility(View.INVISIBLE);
                nickName.setText("");
                userIcon.setImageResource(R.drawable.ic_touxiang_default);
            } else {
                imageLoader.displayImage(user.getAvatar(), userIcon, avatarOptions);
                nickName.setText(user.getNickName());
                CommunityTopicAdapter.setLevelIcon(levelIcon, user.getLevelName());

                sexIcon.setVisibility(View.VISIBLE);
                // A sex value of 1 shows the male icon; any other value, including 0, shows the
                // female icon.
                if (1 == user.getSex()) {
                    sexIcon.setImageResource(R.drawable.ic_sex_man);
                } else {
                    sexIcon.setImageResource(R.drawable.ic_sex_women);
                }
            }

            postTime.setText(DateUtils.turnDate(item.getPostTime(),null));
            title.setText(item.getTitle());
            // Produces text shaped like "回复我的<nick>:<content>"; the nickname comes from the reply
            // item itself, so it shows even while the author profile is missing.
            description.setText(String.format("回复我的%s:%s", item.getNickName(), item.getContent()));
        }
    }
}
