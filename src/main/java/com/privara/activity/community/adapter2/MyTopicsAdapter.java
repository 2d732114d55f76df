/*
 * Shows the current user's topics as list rows with author, time, forum info, description, a strip
 * of picture thumbnails and a type icon, reusing a view holder per recycled row. Author data comes
 * from the UserCenter cache or, failing that, an asynchronous UserLoader guarded by the avatar's
 * position tag. Tapping a row opens the topic, tapping the avatar opens the author's profile, and
 * tapping a thumbnail asks the fragment to open a picture list at that index. The author's own
 * rows offer a delete button that confirms through a dialog, calls DeleteTopicScheduler, and
 * removes the matching item when the server reports success.
 */
package com.privara.activity.community.adapter2;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.community.adapter.CommunityTopicAdapter;
import com.privara.activity.community.mine.MyTopicsFragment;
import com.privara.activity.contacts.UserInfo;
import com.privara.base.widget.chat.EmojiManager;
import com.privara.base.widget.dialog.YesNoDialog;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.game.state.Detail;
import com.privara.module.forum.DeleteTopicScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.module.user2.UserLoader;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class MyTopicsAdapter extends Adapter<Detail> {

    /**
     * 记录所点图片位置的点击监听
     */
    public static abstract class PositionClickListener implements OnClickListener {

        /**
         * Fixed at creation so each listener made in a loop keeps its own index; -1 is only the
         * initial value before the constructor assigns it.
         */
        public int position = -1;

        public PositionClickListener(int position) {
            this.position = position;
        }
    }

    /**
     * Holds the row's position, topic id and uid string taken at bind time; only a yes in the
     * dialog leads on to deleteTopic.
     */
    private class DeleteTopicListener implements OnClickListener {

        final int position;
        final String topicId;
        final String userId;

        public DeleteTopicListener(int position, String topicId, String userId) {
            this.position = position;
            this.topicId = topicId;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            new YesNoDialog(parentFragment.getActivity(), "确定要删除此帖子吗？") {
                @Override
                public void onYesClick() {
                    this.dismiss();

                    deleteTopic(position, topicId, userId);
                }

                @Override
                public void onNoClick() {
                    this.dismiss();
                }
            }.showDialog();
        }
    }

    /**
     * The holder is also the avatar's click listener: bindListeners must run once after the avatar
     * field is set, and position must be refreshed on every bind so a click resolves to the row
     * currently shown.
     */
    class TopicViewHolder implements OnClickListener {

        ImageView avatar;
        ImageView levelIcon;
        TextView nick;
        TextView time;
        TextView title;
        TextView description;
        ImageView typeIcon;

        ImageView forumIcon;
        TextView forumTitle;
        TextView forumComment;
        ImageView deleteButton;

        RelativeLayout itemLayout;

        LinearLayout picLayout;
        LinearLayout addIconLayout;

        int position = -1;

        public void bindListeners() {
            avatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_page_item_user_icon:
                    // Reads the item at the holder's position at click time, not the item that was
                    // bound when the listener was attached.
                    Detail topicVO = getItem(position);
                    UserInfo.start(parentFragment.getActivity(), topicVO.getUid());
                    break;
            }
        }
    }

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Used both for author avatars and for each row's forum icon, with a 10 dp value and the
     * default avatar drawable.
     */
    private final DisplayImageOptions avatarOptions = ImageLoaderHelper.stubImageRadiusOptions(
            R.drawable.ic_touxiang_default, ViewUtils.dp2px(10.0F));
    private final DisplayImageOptions picOptions = ImageLoaderHelper.defaultOptions();

    private final MyTopicsFragment parentFragment;

    public MyTopicsAdapter(MyTopicsFragment parentFragment) {
        super(parentFragment.getActivity());
        this.parentFragment = parentFragment;
    }

    /**
     * Same row guard as the avatar tag check below: the callback updates the views only if the
     * avatar's tag still equals orderIndex, the position this load was started for.
     */
    private void loadUserInfo(int uid, final ImageView avatar, final ImageView levelIcon,
                              final TextView nick, int orderIndex) {

        new UserLoader() {
            @Override
            public void onUserLoaded(User user, int orderIndex) {
                // 只有头像仍属于同一行时才更新
                if ((Integer) avatar.getTag() == orderIndex) {
                    imageLoader.displayImage(user.getAvatar(), avatar, avatarOptions);
                    nick.setText(user.getNickName());
                    CommunityTopicAdapter.setLevelIcon(levelIcon, user.getLevelName());
                }
            }
        }.loadByUid(uid, orderIndex);
    }

    /**
     * The item is captured when the delete is requested and found again by identity (==) on
     * success, so the same object is removed even if positions shifted meanwhile; if it is no
     * longer in the list nothing is removed but the success toast still shows.
     */
    private void deleteTopic(final int position, String topicId, String userId) {

        final Detail deleted = getItem(position);
        new DeleteTopicScheduler() {
            @Override
            protected void onTopicDeleted() {
                for (int i = 0; i < MyTopicsAdapter.this.getCount(); i++) {
                    if (MyTopicsAdapter.this.getItem(i) == deleted) {
                        MyTopicsAdapter.this.removeData(i); // 帖子删除成功，现在从列表中删除item
                        break;
                    }
                }
                ToastUtils.showShort("帖子删除成功");
            }

            @Override
            protected void onFailed(int errorNo, String errorMsg) {
                ToastUtils.showShort("帖子删除失败");
            }
        }.deleteTopic(topicId, userId);
    }

    /**
     * 显示动态添加的图片
     *
     * @param iconLayout
     * @param iconUrls
     *            图片url
     * @param pictureUrls
     *            点击图片时传给页面的列表
     */
    private void showPictures(final LinearLayout iconLayout, final List<String> iconUrls,
            final List<String> pictureUrls) {

        iconLayout.removeAllViews();// 每次调用先清除上次添加的图片
        for (int i = 0; i < iconUrls.size(); i++) { // 每次加入新照片

            // One inflated view per URL; e.g. three URLs give three children in iconLayout.
            View convertView = View.inflate(getContext(), R.layout.it_icon_view_item, null);

            convertView.setTag(iconUrls);

            final ImageView icon = (ImageView) convertView.findViewById(R.id.icon_item_pic);
            TextView delTv = (TextView) convertView.findViewById(R.id.btn_icon_item_del);
            // The item layout's delete label is hidden; nothing here gives it a listener.
            delTv.setVisibility(View.GONE);

            imageLoader.displayImage(iconUrls.get(i), icon, picOptions);

            // The cast requires the icon's parent in it_icon_view_item to be a RelativeLayout; all
            // four margins are then set to zero.
            LayoutParams params = (LayoutParams) icon.getLayoutParams();
            params.setMargins(0, 0, 0, 0);

            // PositionClickListener stores i so each thumbnail passes its own index; the loop
            // variable itself cannot be captured by the anonymous class because it changes on each
            // pass.
            icon.setOnClickListener(new PositionClickListener(i) {
                @Override
                public void onClick(View v) {
                    // Opens pictureUrls, not iconUrls, at the tapped picture's index.
                    parentFragment.openPictures(pictureUrls, position);
                }
            });

            iconLayout.addView(convertView);
        }
    }

    /**
     * Rows split into two view types by published state, matching getViewTypeCount's 2; the list
     * recycles a view only into rows of the same type, so published and unpublished rows never
     * share a recycled view even though both inflate the same layout.
     */
    @Override
    public int getItemViewType(int position) {

        Detail td = getItem(position);
        if (td.isPublished()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // There is no empty-list placeholder here; getItem is called directly, so getView relies
        // on the data list having an entry at position.
        final Detail topic = getItem(position);

        TopicViewHolder holder;

        if (convertView == null) {
            holder = new TopicViewHolder();

            convertView = View.inflate(getContext(), R.layout.fg_my_topics_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.home_page_item_user_title);
            holder.avatar = (ImageView) convertView.findViewById(R.id.home_page_item_user_icon);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_lvl);
            holder.nick = (TextView) convertView.findViewById(R.id.home_page_item_user_nick);
            holder.time = (TextView) convertView.findViewById(R.id.home_page_item_user_time);
            holder.description = (TextView) convertView
                    .findViewById(R.id.home_page_item_user_description);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.home_page_item_type_image2);
            holder.picLayout = (LinearLayout) convertView.findViewById(R.id.my_upload_pic);
            holder.picLayout.setFocusable(false);
            holder.addIconLayout = (LinearLayout) convertView.findViewById(R.id.add_icon_layout);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.it_layout);

            holder.forumIcon = (ImageView) convertView.findViewById(R.id.forum_icon);
            holder.forumTitle = (TextView) convertView.findViewById(R.id.forum_title);
            holder.forumComment = (TextView) convertView.findViewById(R.id.forum_comment);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_del);

            holder.bindListeners();

            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        // Refreshed on each bind, since the holder's click handler reads it to find the item.
        holder.position = position;

        // The title text comes from getAuthor(), run through EmojiManager at the title's text
        // size; the time below comes from getCode().
        holder.title
                .setText(EmojiManager
                .getInstance(parentFragment.getActivity()).buildEmojiText(topic.getAuthor(),
                        (int) holder.title.getTextSize()));
        holder.time.setText(DateUtils.turnDate(topic.getCode(), null));

        // A new listener per bind captures this row's topic object, which is passed whole to the
        // detail screen.
        holder.itemLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                TopicDetail.startWithTopic(parentFragment.getActivity(), topic);
            }
        });

        imageLoader.displayImage(topic.getImageUrl(), holder.forumIcon, avatarOptions);

        // The forum title shows getThumbnailUrl() and the counter shows getCount(), formatted as a
        // plain integer, e.g. 42 becomes "42".
        holder.forumTitle.setText(topic.getThumbnailUrl());
        holder.forumComment.setText(String.format("%d", topic.getCount()));

        final int uid = topic.getUid();
        if (UserCenter.getInstance().isLoggedIn()) {
            if (uid == UserCenter.getCurrentUid()) {
                holder.deleteButton.setVisibility(View.VISIBLE);

                // The id sent with the delete request is read from getTitle(); the uid goes as its
                // decimal string, e.g. 57 becomes "57".
                String topicId = topic.getTitle();
                holder.deleteButton.setOnClickListener(new DeleteTopicListener(position, topicId,
                        uid + ""));
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        } else {
            // While logged out, no row offers the delete button.
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Must be set before loadUserInfo below, whose callback compares this tag with the
        // position.
        holder.avatar.setTag(position);

        // A null result blanks the nick, hides the level icon and shows the default avatar until
        // the async load arrives.
        User user = UserCenter.getInstance().getUserOrNull(uid);
        if (user == null) {
            holder.levelIcon.setVisibility(View.INVISIBLE);
            holder.avatar.setImageResource(R.drawable.ic_touxiang_default);

            holder.nick.setText("");
            loadUserInfo(uid, holder.avatar, holder.levelIcon, holder.nick, position);
        } else {
            imageLoader.displayImage(user.getAvatar(), holder.avatar, avatarOptions);
            holder.nick.setText(user.getNickName());
            CommunityTopicAdapter.setLevelIcon(holder.levelIcon, user.getLevelName());
        }

        // A null or empty description hides the view entirely rather than showing blank text.
        if (!TextUtils.isEmpty(topic.getDescription())) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(EmojiManager.getInstance(getContext()).buildEmojiText(
                    topic.getDescription(), (int) holder.description.getTextSize()));
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // Thumbnails come from getTagList() and taps pass getExcludedTags() together with the
        // tapped index; the strip is hidden when the first list is null or empty.
        List<String> tagList = topic.getTagList();
        List<String> excludeTags = topic.getExcludedTags();
        if (tagList != null && tagList.size() > 0) {
            holder.picLayout.setVisibility(View.VISIBLE);
            showPictures(holder.addIconLayout, tagList, excludeTags);
        } else {
            holder.picLayout.setVisibility(View.GONE);
        }

        // Only isFree decides the result: the icon is visible when isFree is true, whatever isVip
        // is, and gone otherwise; e.g. free=false, vip=true gives GONE.
        boolean isFree = topic.isFree();
        boolean isVip = topic.isVip();
        if (isFree && isVip) {
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else if (isFree) {
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else if (isVip) {
            holder.typeIcon.setVisibility(View.GONE);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Must stay consistent with getItemViewType, which returns only 0 or 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
