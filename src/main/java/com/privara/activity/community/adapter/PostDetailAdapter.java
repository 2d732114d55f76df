/*
 * Renders the comments of a topic detail screen, as the class comment says. Each row shows the
 * author, the floor and time, either HTML in a web view or emoji text with thumbnails, and replies
 * built as TextViews at runtime. Replies collapse to previewCount lines; above foldThreshold the
 * rest open in CommentListActivity, otherwise a tap expands them in place. Tapping a comment or
 * reply hands an AddCommentScheduler to topicDetail, and its success appends the reply to model
 * and view. Long-pressing one's own reply, or confirming deletion of one's own comment, runs a
 * delete scheduler and updates the data.
 */
package com.privara.activity.community.adapter;

import android.animation.ObjectAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.community.CommentListActivity;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.contacts.UserInfo;
import com.privara.base.widget.popup.ActionPopup;
import com.privara.base.widget.chat.EmojiManager;
import com.privara.base.widget.dialog.YesNoDialog;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.RoundImage;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.model.forum.CommentCallback;
import com.privara.model.forum.Reply;
import com.privara.module.forum.AddCommentScheduler;
import com.privara.module.forum.DeleteCommentScheduler;
import com.privara.module.forum.DeleteReplyScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

/**
 * 帖子详情页的评论列表适配器
 */
public class PostDetailAdapter extends Adapter<CommentCallback> {
    /**
     * Serves as the context for views and dialogs, resolves user ids to Users, and receives reply
     * input and navigation calls.
     */
    final TopicDetail topicDetail;
    /**
     * Number of replies shown under a comment while it is collapsed, and the count subtracted in
     * the "更多%d条回复" label.
     */
    private final int previewCount = 3;
    /**
     * Total reply count above which the extra replies open in CommentListActivity instead of
     * expanding inline. A newly posted reply is appended locally only when the count is at or
     * below it, or the comment is already expanded.
     */
    private final int foldThreshold = 8;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
    private final DisplayImageOptions imageOptions = ImageLoaderHelper.defaultOptions();

    /**
     * Grows from 0 when the first targeted comment is bound and is never reset, so the fade
     * highlight plays at most once for this adapter.
     */
    private int highlightShown = 0;

    public PostDetailAdapter(TopicDetail topicDetail) {
        super(topicDetail);
        this.topicDetail = topicDetail;
    }

    /**
     * Builds "author回复target:content", or "author:content" when the target user is unknown. Both
     * names are coloured, and emoji in the content are sized to 11sp. Returns null when the author
     * can't be resolved, and addReplyView then adds nothing.
     */
    private SpannableStringBuilder buildReplyText(Reply reply) {
        User user = topicDetail.getUserById(reply.getUserId());
        // For the signed-in user's own replies, UserCenter's current user takes the place of
        // whatever topicDetail returned.
        if (UserCenter.getCurrentUid() == reply.getUserId())
            user = UserCenter.getInstance().getCurrentUser();
        SpannableStringBuilder ssb = null;
        if (user != null) {
            ssb = new SpannableStringBuilder();
            String name = user.getNickName();
            ssb.append(name);
            // The span covers the name's characters only, from 0 to the name length; with
            // INCLUSIVE_EXCLUSIVE, text inserted at its start is coloured and text at its end is
            // not.
            ssb.setSpan(new ForegroundColorSpan(0xFF1597FE), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            User replyUser = topicDetail.getUserById(reply.getReplyToUserId());
            if (replyUser != null) {
                String replyName = replyUser.getNickName();
                ssb.append("回复");
                // start is taken after "回复" is appended, so for name "A" and target "B" the second
                // span covers index 3 to 4.
                int start = ssb.length();
                ssb.append(replyName);
                ssb.setSpan(new ForegroundColorSpan(0xFF1597FE), start, replyName.length() + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append(":");
            } else {
                ssb.append(":");
            }
            ssb.append(EmojiManager.getInstance(getContext()).buildEmojiText(reply.getContent(), ViewUtils.sp2px(11.0F)));
        }
        return ssb;
    }

    private void openCommentList(int position) {
        CommentCallback comment = getItem(position);
        // Attaches the author's User to the comment before handing it to CommentListActivity.
        comment.setAuthor(topicDetail.getUserById(comment.getUserId()));
        CommentListActivity.launch(topicDetail, comment);
    }

    /**
     * Appends one reply as a TextView to parent and wires its click and long-click handlers. The
     * parent becomes visible only if the reply's text could be built.
     */
    private void addReplyView(int position, ViewGroup parent, Reply reply, ActionPopup replyMenu) {
        SpannableStringBuilder ssb = buildReplyText(reply);
        if (ssb != null) {
            parent.setVisibility(View.VISIBLE);
            TextView textView = new TextView(topicDetail);
            textView.setTextSize(12);
            textView.setTextColor(0xFF787878);
            textView.setText(ssb);
            textView.setPadding(0, ViewUtils.dp2px(6.0F), 0, 0);
            CommentCallback comment = getItem(position);
            String postId = comment.getPostId();
            int replyUserId = reply.getUserId();
            int currentUid = UserCenter.getCurrentUid();
            // parentId is this reply's id and authorId is its writer, so a tap here answers the
            // reply rather than the comment.
            textView.setOnClickListener(new ReplyClickListener(currentUid, replyUserId, postId, reply.getReplyId(), position, parent, replyMenu));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            if (replyUserId == currentUid) {
                // The child count before this view is added becomes the index that ReplyOperation
                // later looks up in the comment's replies. It matches only while views are added
                // in list order and none are skipped.
                int replyIndex = parent.getChildCount();
                textView.setOnLongClickListener(new ReplyLongClickListener(replyIndex, replyMenu));
            } else {
                textView.setOnLongClickListener(null);
            }
            parent.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            parent.requestLayout();
        }
    }

    /**
     * Sends the delete request; on success the whole entry at position is removed from the
     * adapter's data, and on failure only a toast appears.
     */
    private void deleteReply(final int position, final String replyId, final String userId) {
        new DeleteReplyScheduler() {
            @Override
            protected void onSuccess() {
                removeData(position);
                ToastUtils.showShort("回复删除成功");
            }

            @Override
            protected void onFailed(int errcode, String msg) {
                ToastUtils.showShort("回复删除失败");
            }
        }.deleteReply(replyId, userId);
    }

    /**
     * Rebuilds the thumbnail strip: old views are cleared, then one item is inflated per image
     * URL. Tapping a thumbnail opens fullImages at that thumbnail's index.
     */
    private void addIconViews(LinearLayout linearLayout, List<String> images, final List<String> fullImages, int colorRes) {
        linearLayout.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            View view = View.inflate(getContext(), R.layout.it_icon_view_item, null);
            view.setTag(images);
            RelativeLayout iconBg = (RelativeLayout) view.findViewById(R.id.icon_item_bg);
            iconBg.setBackgroundColor(topicDetail.getResources().getColor(colorRes));
            ImageView iconPic = (ImageView) view.findViewById(R.id.icon_item_pic);
            TextView iconDel = (TextView) view.findViewById(R.id.btn_icon_item_del);
            iconDel.setVisibility(View.GONE);
            imageLoader.displayImage(images.get(i), iconPic, imageOptions);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconPic.getLayoutParams();
            // Margins are dp converted to px and rounded. At density 2.0 the first thumbnail gets
            // (int)(90 + 0.5) = 90px and the others 10px.
            float scale = getContext().getResources().getDisplayMetrics().density;
            if (i <= 0) {
                layoutParams.setMargins((int) (45 * scale + 0.5F), 0, 0, 0);//当是第一张时设置左边距为45，反之设置为5
            } else {
                layoutParams.setMargins((int) (5 * scale + 0.5F), 0, 0, 0);
            }
            // The loop variable changes each pass and can't be captured by the anonymous class, so
            // the index is stored in the listener's field instead.
            iconPic.setOnClickListener(new IndexedClickListener(i) {
                @Override
                public void onClick(View v) {
                    topicDetail.openPictures(fullImages, position);
                }
            });
            linearLayout.addView(view);
        }
    }

    @Override
    public int getCount() {
        // With no data the list still reports one row; getView binds it with a null comment and
        // hides its layout.
        return getDataList().size() == 0 ? 1 : super.getCount();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.ad_posts_detail_item, null);
            holder = new ReplyViewHolder();
            holder.avatar = (RoundImage) convertView.findViewById(R.id.home_page_item_user_icon);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_lvl);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.nickName = (TextView) convertView.findViewById(R.id.home_page_item_user_nick);
            holder.postTime = (TextView) convertView.findViewById(R.id.posts_post_time);
            holder.description = (TextView) convertView.findViewById(R.id.home_page_item_user_description);
            holder.uploadPicLayout = (LinearLayout) convertView.findViewById(R.id.my_upload_pic);
            holder.commentsLayout = (LinearLayout) convertView.findViewById(R.id.ll_comments);
            holder.iconLayout = (LinearLayout) convertView.findViewById(R.id.add_icon_layout);
            holder.commentsContainer = (RelativeLayout) convertView.findViewById(R.id.rl_comments);
            holder.contentWebView = (VideoEnabledWebView) convertView.findViewById(R.id.wv_content);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_del);
            holder.commentButton = (ImageView) convertView.findViewById(R.id.btn_comment);
            holder.moreCommentText = (TextView) convertView.findViewById(R.id.tv_more_comment);
            holder.uploadPicLayout.setBackgroundColor(topicDetail.getResources().getColor(R.color.gray_f0));
            holder.highlightView = (TextView) convertView.findViewById(R.id.item_blue_bg);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        // Must be set before bindReplies and the reply menu run, since both read the comment back
        // through this position.
        holder.position = index;
        CommentCallback comment = getDataList().isEmpty() ? null : getItem(index);
        if (comment != null) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topicDetail.onInputBarClick();
                }
            });
            holder.contentWebView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topicDetail.onInputBarClick();
                }
            });
            // The floor number followed by the formatted time, e.g. floor 5 gives "5楼" then spaces
            // then the date text.
            holder.postTime.setText(String.format("%d楼      %s", comment.getFloor(), DateUtils.turnDate(comment.getTime(), null)));
            holder.avatar.setTag(index);
            int uid = comment.getUserId();
            int currentUid = UserCenter.getCurrentUid();
            String commentId = comment.getPostId();
            // Only the comment's own author gets the delete button, which deletes by the comment's
            // post id.
            if (uid == currentUid) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new DeleteReplyListener(index, commentId, "" + uid));
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            // A null parentId marks a reply to the comment itself. The same listener serves both
            // the content text and the comment button.
            ReplyClickListener replyClick = new ReplyClickListener(currentUid, uid, commentId, null, index, holder.commentsLayout, holder.replyMenu);
            holder.description.setOnClickListener(replyClick);
            holder.commentButton.setOnClickListener(replyClick);
            // When the author can't be resolved, the replies stay hidden as well as the author's
            // name and icons.
            User user = topicDetail.getUserById(uid);
            if (user != null) {
                imageLoader.displayImage(user.getAvatar(), holder.avatar, avatarOptions);
                holder.nickName.setText(user.getNickName());
                CommunityTopicAdapter.setLevelIcon(holder.levelIcon, user.getLevelName());
                holder.sexIcon.setVisibility(View.VISIBLE);
                if (1 == user.getSex()) {
                    holder.sexIcon.setVisibility(View.VISIBLE);
                    holder.sexIcon.setImageResource(R.drawable.ic_sex_man);
                } else if (2 == user.getSex()) {
                    holder.sexIcon.setVisibility(View.VISIBLE);
                    holder.sexIcon.setImageResource(R.drawable.ic_sex_women);
                } else {
                    holder.sexIcon.setVisibility(View.INVISIBLE);
                }
                holder.bindReplies(comment.getReplies());
            } else {
                holder.bindReplies(null);
                holder.levelIcon.setVisibility(View.INVISIBLE);
                holder.sexIcon.setVisibility(View.INVISIBLE);
                holder.nickName.setText("");
                holder.avatar.setImageResource(R.drawable.ic_touxiang_default);
            }
            holder.avatar.setOnClickListener(new AuthorClickListener(uid));
            // HTML content goes to the web view and hides the text and thumbnail areas; other
            // content shows as emoji text, with thumbnails only when image URLs exist.
            if (comment.isHtml() && !TextUtils.isEmpty(comment.getContent())) {
                holder.contentWebView.setVisibility(View.VISIBLE);
                holder.contentWebView.loadDataWithBaseURL(null, comment.getContent(), "text/html", "utf-8", null);
                holder.description.setVisibility(View.GONE);
                holder.uploadPicLayout.setVisibility(View.GONE);
            } else {
                holder.contentWebView.setVisibility(View.GONE);
                holder.description.setVisibility(View.VISIBLE);
                List<String> images = comment.getImageUrls();
                List<String> fullImages = comment.getFullImageUrls();
                if (images != null && images.size() > 0) {
                    holder.uploadPicLayout.setVisibility(View.VISIBLE);
                    // getTextSize is in pixels, so emoji are scaled to the description's actual
                    // font size.
                    holder.description.setText(EmojiManager.getInstance(getContext()).buildEmojiText(comment.getContent(), (int) holder.description.getTextSize()));
                    addIconViews(holder.iconLayout, images, fullImages, R.color.gray_f0);
                } else {
                    holder.description.setText(EmojiManager.getInstance(getContext()).buildEmojiText(comment.getContent(), (int) holder.description.getTextSize()));
                    holder.uploadPicLayout.setVisibility(View.GONE);
                }
            }
            // targetIndex + 1 > 0 holds for any targetIndex from 0 up, so -1 yields 0 and is
            // skipped. Only the first such row bound while highlightShown is 0 plays the effect.
            if (comment.getTargetIndex() + 1 > 0 && highlightShown == 0) {
                highlightShown++;
                holder.highlightView.setVisibility(View.VISIBLE);
                // The highlight fades from 0.7 to 0 alpha over 1500 ms and stays VISIBLE but
                // transparent afterwards.
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.highlightView, "alpha", 0.7F, 0.0F);
                animator.setDuration(1500).start();
            } else {
                holder.highlightView.setVisibility(View.GONE);
            }
        } else {
            // The placeholder row for an empty list shows nothing.
            holder.itemLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Captures who replies to whom and where to put the result. postId is the comment's post id,
     * parentId is null for a reply to the comment, and position and replyContainer locate the row.
     */
    private class ReplyClickListener implements View.OnClickListener {
        final int currentUserId;
        final int authorId;
        final String postId;
        final String parentId;
        final int position;
        final ViewGroup replyContainer;
        final ActionPopup replyMenu;

        public ReplyClickListener(int userId, int authorId, String postId, String parentId, int position, ViewGroup replyContainer, ActionPopup replyMenu) {
            this.currentUserId = userId;
            this.authorId = authorId;
            this.postId = postId;
            this.parentId = parentId;
            this.position = position;
            this.replyContainer = replyContainer;
            this.replyMenu = replyMenu;
        }

        @Override
        public void onClick(View v) {
            // The scheduler is only created here; topicDetail collects the text and runs it, and
            // applyResult reads that text back through getContent().
            AddCommentScheduler replyTask = new AddCommentScheduler(currentUserId, authorId, postId, parentId, position) {
                protected void applyResult(String id, boolean succ) {
                    CommentCallback comment = getItem(position);
                    // Appending locally only while the comment is expanded or has at most
                    // foldThreshold replies keeps the inline list complete. A folded comment just
                    // gets the toast.
                    if (comment != null && (comment.isExpanded() || comment.getReplyCount() <= foldThreshold)) {
                        Reply reply = new Reply();
                        reply.setContent(getContent());
                        reply.setUserId(currentUserId);
                        reply.setReplyToUserId(authorId);
                        reply.setPostId(postId);
                        reply.setReplyId(id);
                        ((View) replyContainer.getParent()).setVisibility(View.VISIBLE);
                        comment.addReply(reply);
                        // Marking the comment expanded makes the next bindReplies show every
                        // loaded reply, including this one.
                        comment.setExpanded(true);
                        addReplyView(position, replyContainer, reply, replyMenu);
                    }
                    ToastUtils.showShort("评论成功");
                    topicDetail.onSendResult(true);
                }

                @Override
                protected void onFailed(int errcode, String msg) {
                    ToastUtils.showShort("评论失败");
                    topicDetail.onSendResult(false);
                }

                @Override
                protected void onSuccess(Object result, boolean succ) {
                    applyResult((String) result, succ);
                }
            };
            topicDetail.showReplyInput(replyTask);
        }
    }

    /**
     * Asks for confirmation first; deleteReply runs only on "yes", and both buttons dismiss the
     * dialog.
     */
    private class DeleteReplyListener implements View.OnClickListener {
        final int position;
        final String replyId;
        final String userId;

        public DeleteReplyListener(int position, String replyId, String userId) {
            this.position = position;
            this.replyId = replyId;
            this.userId = userId;
        }

        @Override
        public void onClick(View view) {
            new YesNoDialog(topicDetail, "确定要删除此回复吗？") {
                @Override
                public void onYesClick() {
                    dismiss();
                    deleteReply(position, replyId, userId);
                }

                @Override
                public void onNoClick() {
                    dismiss();
                }
            }.showDialog();
        }
    }

    /**
     * Gives anonymous click handlers a fixed index, set at construction, to read in onClick.
     */
    abstract class IndexedClickListener implements View.OnClickListener {
        int position = -1;

        public IndexedClickListener(int index) {
            this.position = index;
        }
    }

    /**
     * Opens the profile of the user id captured when the row was bound.
     */
    class AuthorClickListener implements View.OnClickListener {
        int userId = -1;

        public AuthorClickListener(int uid) {
            this.userId = uid;
        }

        @Override
        public void onClick(View view) {
            UserInfo.start(topicDetail, userId);
        }
    }

    /**
     * Caches one row's views and the row index it was last bound to. Its single ActionPopup is
     * created once per holder and reused across binds.
     */
    private class ReplyViewHolder {
        RoundImage avatar;//头像
        ImageView levelIcon;//等级
        ImageView sexIcon;//性别
        TextView nickName;//昵称
        TextView postTime;//发帖时间
        TextView description;//贴子内容
        LinearLayout uploadPicLayout;//图片布局
        LinearLayout iconLayout;//已添加图片的布局
        LinearLayout commentsLayout;//显示回复的布局
        RelativeLayout commentsContainer;
        RelativeLayout itemLayout;//整个贴子信息布局
        VideoEnabledWebView contentWebView;
        ImageView deleteButton;
        ImageView commentButton;
        TextView moreCommentText;
        int position;
        TextView highlightView;

        /**
         * The value received as which is used as the reply index, together with the holder's
         * position at the moment of the action.
         */
        final ActionPopup replyMenu = new ActionPopup(getContext()) {
            @Override
            public void onAction(int which) {
                dismiss();
                new ReplyOperation(position, which).execute();
            }
        };

        /**
         * Resolves the reply's id and writer from the model when constructed, sends the delete
         * request on execute, and drops the reply locally on success.
         */
        class ReplyOperation extends DeleteCommentScheduler {
            final int itemPosition;
            final int replyIndex;
            String replyId;
            int replyUserId;

            public ReplyOperation(int itemPosition, int replyIndex) {
                this.itemPosition = itemPosition;
                this.replyIndex = replyIndex;
                CommentCallback comment = getItem(itemPosition);
                if (comment != null) {
                    List<Reply> replies = comment.getReplies();
                    // When replyIndex is past the end of the list, replyId stays null and
                    // replyUserId 0, and execute still sends those values.
                    if (replyIndex <= replies.size() - 1) {
                        Reply reply = replies.get(replyIndex);
                        replyId = reply.getReplyId();
                        replyUserId = reply.getUserId();
                    }
                }
            }

            public void execute() {
                deleteComment(replyId, "" + replyUserId);
            }

            protected void applyResult(Boolean suc, boolean succ) {
                if (replyIndex >= 0) {
                    CommentCallback comment = getItem(itemPosition);
                    if (comment != null) {
                        // Removes the reply from the model, then notifyDataSetChanged rebinds the
                        // rows and bindReplies rebuilds each reply list from scratch.
                        comment.removeReply(replyIndex);
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onSuccess(Object result, boolean succ) {
                applyResult((Boolean) result, succ);
            }

            @Override
            protected void onFailed(int errcode, String msg) {
                ToastUtils.showShort("操作失败");
            }
        }

        /**
         * Clears and refills commentsLayout for the comment at position. Total 12 shows 3 plus
         * "更多9条回复", which opens the full list. Total 6 with 6 loaded, collapsed, shows 3 plus
         * "更多3条回复", and a tap expands the rest inline; once expanded it shows all 6. A total of 3
         * or less shows every loaded reply.
         */
        public void bindReplies(List<Reply> replies) {
            commentsLayout.removeAllViews();
            int replyCount;
            int replyTotalCount;
            if (replies != null && replies.size() > 0) {
                commentsContainer.setVisibility(View.VISIBLE);
                CommentCallback comment = getItem(position);
                replyTotalCount = comment.getReplyCount();
                if (replyTotalCount > previewCount) {
                    moreCommentText.setVisibility(View.VISIBLE);
                    if (replyTotalCount > foldThreshold) {
                        moreCommentText.setText(String.format("更多%d条回复", replyTotalCount - previewCount));
                        moreCommentText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCommentList(position);
                            }
                        });
                        replyCount = previewCount;
                    } else {
                        if (comment.isExpanded()) {
                            replyCount = comment.getReplies().size();
                            moreCommentText.setVisibility(View.GONE);
                        } else {
                            int replyExistCount = comment.getReplies().size();
                            replyCount = previewCount <= replyExistCount ? previewCount : replyExistCount;
                            // The label counts from the server total, while the expand tap adds
                            // only replies already loaded beyond the first previewCount.
                            int moreCommentCount = replyTotalCount - previewCount;
                            moreCommentText.setText(String.format("更多%d条回复", moreCommentCount));
                            moreCommentText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    moreCommentText.setVisibility(View.GONE);
                                    CommentCallback comment = getItem(position);
                                    comment.setExpanded(true);
                                    List<Reply> replies = comment.getReplies();
                                    int size = replies.size();
                                    for (int i = previewCount; i < size; i++) {
                                        Reply reply = replies.get(i);
                                        addReplyView(position, commentsLayout, reply, replyMenu);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    replyCount = comment.getReplies().size();
                    moreCommentText.setVisibility(View.GONE);
                }
                // Never draws more replies than are loaded, whatever the total count says.
                if (replyCount > replies.size()) {
                    replyCount = replies.size();
                }
                for (int i = 0; i < replyCount; i++) {
                    Reply reply = replies.get(i);
                    addReplyView(position, commentsLayout, reply, replyMenu);
                }
            } else {
                // INVISIBLE rather than GONE keeps the reply area's space in the layout.
                commentsContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the reply menu for the reply index it was built with.
     */
    class ReplyLongClickListener implements View.OnLongClickListener {
        final int position;
        final ActionPopup replyMenu;

        public ReplyLongClickListener(int replyIndex, ActionPopup replyMenu) {
            this.position = replyIndex;
            this.replyMenu = replyMenu;
        }

        @Override
        public boolean onLongClick(View v) {
            replyMenu.show(v, position);
            // Returning true consumes the long press, so the reply's click handler doesn't also
            // run.
            return true;
        }
    }
}
