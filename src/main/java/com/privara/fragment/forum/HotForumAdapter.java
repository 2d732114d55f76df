/*
 * Renders the hot-forum list as pinned sections: tag rows carry a heading and data rows show one
 * forum with a follow button. Each entry is a TagItem wrapping a UserInfo2 whose isVerified flag
 * acts as the followed state, choosing both the section heading ("我的关注" or "热门推荐") and the button
 * style. A tap on the button flips that flag, saves the forum through ForumDao and calls back into
 * HotForumFragment, which setListener must supply before any tap. An entry whose isVisible is
 * false stands for the empty followed section and shows only the empty view.
 */
package com.privara.fragment.forum;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.game.state.UserInfo2;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.ListTag;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.ForumDao;
import com.privara.tools.image.ImageLoaderHelper;

public class HotForumAdapter extends HolderPinnedAdapter {
    /**
     * Saves follow changes made with the button; it is its own instance, separate from the
     * fragment's ForumDao.
     */
    private final ForumDao followStore = new ForumDao();
    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;

    /**
     * Must be set before the first follow tap, since onClick calls into it.
     */
    private HotForumFragment listener;

    class HotForumHolder implements View.OnClickListener, Holder {
        /**
         * Index last bound by setItemData; holders are reused, so onClick uses it to act on the
         * item the row currently shows.
         */
        int position;

        ImageView icon;
        TextView name;
        TextView topicCount;
        TextView followButton;

        TextView emptyView;
        View contentView;

        @Override
        public View createItemView(int position) {
            View v = View.inflate(getContext(), R.layout.it_hot_forum, null);

            contentView = v.findViewById(R.id.rl_content);
            icon = (ImageView) v.findViewById(R.id.community_item_image);
            name = (TextView) v.findViewById(R.id.community_title);
            topicCount = (TextView) v.findViewById(R.id.tv_community_num);
            followButton = (TextView) v.findViewById(R.id.tv_btn);
            emptyView = (TextView) v.findViewById(R.id.tv_empty);

            // The holder is the button's listener, so the click handler works with this holder's
            // position and views.
            followButton.setOnClickListener(this);

            return v;
        }

        @Override
        public void setItemData(int index) {
            position = index;

            TagItem<UserInfo2> item = (TagItem<UserInfo2>) getItem(index);
            UserInfo2 info = item.getT();
            // Invisible entries are the placeholder for an empty followed section: the content
            // layout is hidden and only the empty text shows.
            if (!info.isVisible()) {
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // The getEmail value is loaded as the icon image and the getPhone value is shown
                // as the forum name.
                imageLoader.displayImage(info.getEmail(), icon, imageOptions);
                name.setText(info.getPhone());
                // For example, 42 posts shows as "帖子:42".
                topicCount.setText(String.format("帖子:%d", info.getPosts()));

                if (info.isVerified()) {
                    followButton.setText("已关注");
                    followButton.setTextColor(0xff999999);
                    followButton.setBackgroundResource(R.drawable.sp_bg_grayc3_6dp);
                } else {
                    followButton.setText("+关注");
                    followButton.setTextColor(getContext().getResources().getColor(R.color.main_blue_background));
                    followButton.setBackgroundResource(R.drawable.sl_btn_line_blue_5dp);
                }
            }
        }

        @Override
        public void onClick(View v) {
            TagItem<UserInfo2> item = (TagItem<UserInfo2>) getItem(position);
            UserInfo2 info = item.getT();
            // The flag is flipped first and the button redrawn from the new value, so a followed
            // forum shows "+关注" after one tap.
            if (info.isVerified()) {
                ToastUtils.showShort("取消关注");
                info.setVerified(false);
            } else {
                // Only new follows are reported to Analytics, with the getPhone value as the
                // attribute.
                Analytics.trackEventWithAttribute(getContext(), "hotForumAdd", "游戏名", info.getPhone());
                ToastUtils.showShort("关注成功");
                info.setVerified(true);
            }

            if (info.isVerified()) {
                followButton.setText("已关注");
                followButton.setTextColor(0xff999999);
                followButton.setBackgroundResource(R.drawable.sp_bg_grayc3_6dp);
            } else {
                followButton.setText("+关注");
                followButton.setTextColor(0xff018df1);
                followButton.setBackgroundResource(R.drawable.sp_bg_blue01_6dp);
            }

            // The changed entry is saved, then the fragment's resetPage and hasNetwork run;
            // hasNetwork is the same call the fragment makes when a launched screen returns
            // RESULT_OK.
            followStore.saveForum(info);
            listener.resetPage();
            listener.hasNetwork();
        }
    }

    class TagHolder implements Holder {
        TextView tagText;

        @Override
        public View createItemView(int position) {
            View v = View.inflate(getContext(), R.layout.it_hotforum_tag, null);
            tagText = (TextView) v.findViewById(R.id.tv_tag);
            return v;
        }

        @Override
        public void setItemData(int index) {
            // The heading text comes from the TagItem, which derives it from the wrapped forum's
            // followed flag.
            TagItem<UserInfo2> item = (TagItem<UserInfo2>) getItem(index);
            tagText.setText(item.getTagStr());
        }
    }


    public HotForumAdapter(Context context) {
        super(context);
        imageLoader = ImageLoader.getInstance();
        // Image options are built from a white colour and a radius of 10 dp converted to pixels.
        imageOptions = ImageLoaderHelper.stubImageRadiusOptions(0xffffffff, ViewUtils.dp2px(10f));
    }

    /**
     * Heading is "我的关注" for a followed forum and "热门推荐" otherwise, the same rule
     * HotForumFragment.buildTagItem uses.
     */
    public TagItem<UserInfo2> createTagItem(String tag) {
        return new TagItem(tag) {
            protected String getTagName(UserInfo2 obj) {
                return obj.isVerified() ? "我的关注" : "热门推荐";
            }

            @Override
            protected String getTagStr(Object o) {
                return getTagName((UserInfo2) o);
            }
        };
    }


    public void setListener(HotForumFragment listener) {
        this.listener = listener;
    }


    @Override
    protected Holder createDataHolder() {
        return new HotForumHolder();
    }

    @Override
    protected Holder createTagHolder() {
        return new TagHolder();
    }

    @Override
    public ListTag getListTag(String tag) {
        // Tags the base adapter asks for are built by createTagItem.
        return createTagItem(tag);
    }
}
