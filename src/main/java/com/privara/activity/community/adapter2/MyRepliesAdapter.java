/*
 * Shows the current user's forum replies as list rows, each with author, time, forum, topic title
 * and content, using a cached view holder per recycled row. Author data comes from the UserCenter
 * cache when present, otherwise from an asynchronous UserLoader whose result is applied only if
 * the row still shows the same position. For the logged-in author a delete button opens a
 * confirmation dialog, then DeleteReplyScheduler, and on success the reply is removed from the
 * data list by id. An empty list still yields one row whose item layout is hidden.
 */
package com.privara.activity.community.adapter2;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.community.adapter.CommunityTopicAdapter;
import com.privara.activity.community.mine.MyRepliesFragment;
import com.privara.base.widget.chat.EmojiManager;
import com.privara.base.widget.dialog.YesNoDialog;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.model.forum.CommentCallback;
import com.privara.module.forum.DeleteReplyScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.module.user2.UserLoader;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

public class MyRepliesAdapter extends Adapter<CommentCallback> {

    /**
     * Gives the activity used for inflation context, dialogs and opening topic screens; the
     * constructor reads its activity at once, so the fragment must already be attached when the
     * adapter is built.
     */
    private final MyRepliesFragment parentFragment;

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by every row and by the async user load, built from the default avatar drawable and
     * an 8 dp value.
     */
    private final DisplayImageOptions avatarOptions = ImageLoaderHelper.stubImageRadiusOptions(
            R.drawable.ic_touxiang_default, ViewUtils.dp2px(8.0F));
    private final DisplayImageOptions picOptions = ImageLoaderHelper.stubImageSizeOptions(-1,
            ViewUtils.dp2px(8.0F), 0);

    public MyRepliesAdapter(MyRepliesFragment parentFragment) {
        super(parentFragment.getActivity());

        this.parentFragment = parentFragment;
    }

    /**
     * orderIndex is the row position stored as the avatar's tag at bind time, so if the view is
     * rebound before the load returns the callback leaves it untouched. Example: row 3 starts a
     * load, the view is reused for row 9 (tag 9), and the late result for row 3 is dropped.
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
     * On success the reply is found again by commentId rather than by position, so if earlier rows
     * were removed while the request was pending the right item is still dropped; on failure the
     * list is unchanged and only a toast is shown.
     */
    private void deleteReply(final int position, final String commentId, String userId) {
        new DeleteReplyScheduler() {

            @Override
            protected void onFailed(int errorNo, String errorMsg) {
                ToastUtils.showShort("回复删除失败");
            }

            @Override
            protected void onSuccess() {
                // Runs only on success and removes the reply whose id matches, wherever it now sits.
                for (int i = 0; i < getDataList().size(); i++) {
                    if (TextUtils.equals(getDataList().get(i).getId(), commentId)) {
                        MyRepliesAdapter.this.removeData(i);
                        // Stops at the first matching id, so at most one row is removed per
                        // successful delete.
                        break;
                    }
                }
                ToastUtils.showShort("回复删除成功");
            }
        }.deleteReply(commentId, userId);
    }

    @Override
    public int getCount() {
        // 无数据时仍显示一个空项
        if (getDataList().size() == 0) {
            return 1;
        }
        return super.getCount();
    }

    /**
     * Binds one row: inflates the layout and caches its child views on first use, then, when a
     * reply exists, fills each field and creates new click listeners bound to the current reply.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReplyViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.fg_my_replies_item, null);
            holder = new ReplyViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.home_page_item_user_icon);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_lvl);
            holder.nick = (TextView) convertView.findViewById(R.id.home_page_item_user_nick);
            holder.time = (TextView) convertView.findViewById(R.id.posts_post_time);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_del);

            holder.description = (TextView) convertView
                    .findViewById(R.id.home_page_item_user_description);
            holder.contentWebView = (VideoEnabledWebView) convertView.findViewById(R.id.wv_content);

            holder.forumIcon = (ImageView) convertView.findViewById(R.id.forum_icon);
            holder.forumTitle = (TextView) convertView.findViewById(R.id.forum_title);
            holder.forumComment = (TextView) convertView.findViewById(R.id.forum_comment);
            holder.topicTitle = (TextView) convertView.findViewById(R.id.replies_topic_title);
            holder.textPicWords = (TextView) convertView.findViewById(R.id.text_pic_words);

            holder.myRepliesLayout = (LinearLayout) convertView.findViewById(R.id.my_replies_layout);
            holder.topicLayout = (LinearLayout) convertView.findViewById(R.id.topic_layout);

            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        // With an empty data list getCount still reports one row, so getItem(0) would be out of
        // range; reply is set to null instead and the row's item layout is hidden below.
        final CommentCallback reply = getDataList().isEmpty() ? null : getItem(position);

        if (reply != null) {
            // Listeners are created on every bind so they capture this row's reply; the reply area
            // opens the topic at the reply's floor, the topic area opens it by topic id only.
            holder.myRepliesLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicDetail.startWithFloor(parentFragment.getActivity(), reply.getTopicId(),
                            reply.getFloor(), true);
                }
            });
            holder.topicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicDetail.startWithTid(parentFragment.getActivity(), reply.getTopicId());
                }
            });

            // Needed because this view may have been hidden when it was last used for the empty
            // placeholder row.
            holder.itemLayout.setVisibility(View.VISIBLE);

            holder.time.setText(DateUtils.turnDate(reply.getTime(), null));

            imageLoader.displayImage(reply.getForumImageUrl(), holder.forumIcon, picOptions);

            if (reply.isTextPicture()) {
                holder.textPicWords.setVisibility(View.VISIBLE);
            } else {
                holder.textPicWords.setVisibility(View.GONE);
            }

            holder.forumTitle.setText(reply.getForumTitle());
            holder.forumComment.setText(String.format("%d", reply.getCommentCount()));
            // Emoji are built at the TextView's current text size in pixels, truncated to int.
            holder.topicTitle.setText(EmojiManager.getInstance(getContext()).buildEmojiText(
                    reply.getTopicTitle(), (int) holder.topicTitle.getTextSize()));

            // This position tag is what loadUserInfo's callback compares against, so it must be
            // set before loadUserInfo is called below.
            holder.avatar.setTag(position);

            final int uid = reply.getUserId();
            // The delete button is shown only when the reply's userId equals the current uid; the
            // uid reaches the listener as a decimal string, e.g. 1024 becomes "1024".
            if (UserCenter.getInstance().isLoggedIn()) {
                if (uid == UserCenter.getCurrentUid()) {
                    holder.deleteButton.setVisibility(View.VISIBLE);

                    String commentId = reply.getId();
                    holder.deleteButton.setOnClickListener(new DeleteReplyListener(position,
                            commentId, uid + ""));
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }

            // Cached user first; when absent the row shows a blank nick, a hidden level icon and
            // the default avatar until the async load fills them in.
            User user = UserCenter.getInstance().getRefreshedUser(uid);

            if (user != null) {
                imageLoader.displayImage(user.getAvatar(), holder.avatar, avatarOptions);
                holder.nick.setText(user.getNickName());
                CommunityTopicAdapter.setLevelIcon(holder.levelIcon, user.getLevelName());
            } else {
                holder.levelIcon.setVisibility(View.INVISIBLE);
                holder.nick.setText("");
                holder.avatar.setImageResource(R.drawable.ic_touxiang_default);
                loadUserInfo(uid, holder.avatar, holder.levelIcon, holder.nick, position);
            }

            // HTML content with a non-empty body goes to the WebView with a null base URL as
            // UTF-8; anything else, including empty HTML content, is shown as emoji text, and
            // exactly one of the two views is visible.
            if (reply.isHtmlContent() && !TextUtils.isEmpty(reply.getContent())) {
                holder.contentWebView.setVisibility(View.VISIBLE);

                holder.contentWebView.loadDataWithBaseURL(null, reply.getContent(),
                        "text/html", "utf-8", null);

                holder.description.setVisibility(View.GONE);
            } else {
                holder.contentWebView.setVisibility(View.GONE);
                holder.description.setVisibility(View.VISIBLE);

                holder.description.setText(EmojiManager.getInstance(getContext()).buildEmojiText(
                        reply.getContent(), (int) holder.description.getTextSize()));
            }
        } else {
            // Placeholder row for an empty list: the whole item layout is hidden.
            holder.itemLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Child views found once at inflation and stored as the row view's tag, so recycled views skip
     * findViewById.
     */
    private class ReplyViewHolder {
        ImageView avatar;
        ImageView levelIcon;
        TextView nick;
        LinearLayout itemLayout;
        TextView time;
        ImageView deleteButton;

        TextView description;
        VideoEnabledWebView contentWebView;

        ImageView forumIcon;
        TextView forumTitle;
        TextView forumComment;
        TextView topicTitle;
        TextView textPicWords;

        LinearLayout myRepliesLayout;
        LinearLayout topicLayout;
    }

    /**
     * Captures the row's position, comment id and author id when bound; the dialog's yes button
     * dismisses it and starts the delete, the no button only dismisses.
     */
    private class DeleteReplyListener implements OnClickListener {

        final int position;
        final String commentId;
        final String userId;

        public DeleteReplyListener(int position, String commentId, String userId) {
            this.position = position;
            this.commentId = commentId;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {

            new YesNoDialog(parentFragment.getActivity(), "确定要删除此回复吗？") {
                @Override
                public void onYesClick() {
                    this.dismiss();

                    deleteReply(position, commentId, userId);
                }

                @Override
                public void onNoClick() {
                    this.dismiss();
                }
            }.showDialog();
        }
    }
}
