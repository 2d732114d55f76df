/*
 * Binds each Post in a comment list to a row layout and handles the row's avatar, reply, upvote
 * and downvote taps. Row views are reused through a CommentViewHolder kept as the view's tag, and
 * getView rebinds text and listeners on every call. A vote tap marks the item at once, sets the
 * shared submitting flag and hands the request to the single CommentUpDownScheduler. Its callbacks
 * clear the flag, then either raise the count and refresh the list or undo the mark. Because there
 * is one flag for the whole adapter, at most one vote request is in flight across all rows.
 */
package com.privara.activity.games.comment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.contacts.UserInfo;
import com.privara.game.state.Post;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.view.RoundImage;
import com.privara.module.games.comment.CommentUpDownScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

public class CommentListAdapter extends Adapter<Post> implements CompatiblePinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Shared lock for every row's vote listener: set before a request is sent and cleared by both
     * scheduler callbacks, so vote taps arriving in between are dropped without any message.
     */
    private boolean submitting = false;
    /**
     * One scheduler serves the whole adapter, so its callbacks act on this adapter's items.
     */
    private CommentUpDownScheduler voteRequest = null;

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once and shared by every avatar load, with the default avatar drawable as placeholder.
     */
    private final DisplayImageOptions imageOptions;

    /**
     * The scheduler is created here so it exists before any VoteClickListener can call it.
     */
    public CommentListAdapter(final Context context, final int status) {
        super(context);
        imageOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
        initVoteRequest();
    }

    /*
     * 初始化投票请求
     */
    private void initVoteRequest() {
        // On success the item's vote mark is confirmed and its count raised, then
        // notifyDataSetChanged reruns getView so the tapped button gets the matching 'already
        // voted' listener. getStatus() is passed as the row position and getUpDown() as the vote
        // type.
        voteRequest = new CommentUpDownScheduler() {
            @Override
            protected void onSuccess() {
                submitting = false;
                applyVoteState(getStatus(), getUpDown());
                notifyDataSetChanged();
                ToastUtils.showShort("操作成功");
            }

            @Override
            protected void onFailed(int errorCode, String errorMessage) {
                // Only the mark set at tap time is cleared; with no refresh, the row keeps its
                // VoteClickListener, so the user can tap again. The server's message is shown as
                // given.
                submitting = false;
                revertVoteState(getStatus(), getUpDown());
                ToastUtils.showShort(errorMessage);
            }

        };
    }

    /*
     * 应用投票状态，成功投票后固化投票状态（1 顶，2 踩）
     */
    private void applyVoteState(int position, int upDown) {

        // Example: an upvote on a row whose getViewCount() is 5 makes it 6 and leaves isLocked()
        // true; the setLocked call repeats what the tap already did. Vote types other than 1 or 2
        // change nothing.
        if (upDown == 1) {
            getItem(position).incrementViewCount();
            getItem(position).setLocked(true);
        } else if (upDown == 2) {
            getItem(position).incrementShareCount();
            getItem(position).setHidden(true);
        }
    }

    /*
     * 撤销投票状态，投票错误，恢复条目的操作状态为未投票
     */
    private void revertVoteState(int position, int upDown) {
        // Counts need no undo here because they are only raised in applyVoteState, after success.
        if (upDown == 1) {
            getItem(position).setLocked(false);
        } else if (upDown == 2) {
            getItem(position).setHidden(false);
        }
    }

    /*
     * 内部视图
     */
    class CommentViewHolder implements OnClickListener {
        RoundImage  avatar;
        TextView    nicknameView;
        TextView    deviceView;
        TextView    timeView;
        TextView    contentView;
        LinearLayout replyLayout;
        TextView    commentCountView;
        LinearLayout upLayout;
        TextView    upCountView;
        LinearLayout downLayout;
        TextView    downCountView;
        /**
         * Overwritten by getView on each bind, so it always names the row this reused view
         * currently shows.
         */
        int         position = -1;

        /*
         * 控件绑定监听器
         */
        public void bindListeners() {
            // Only the avatar listener is bound once, because it reads position at click time;
            // listeners that capture per-item data are set anew in getView.
            avatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cast requires the adapter's context to be an Activity; items with a player
            // number of zero or less open nothing.
            Post item = getItem(position);
            if (item.getPlayerNumber() > 0) {
                UserInfo.start((Activity) getContext(), item.getPlayerNumber());
            }
        }

    }

    /*
     * 已顶过时的提示监听器
     */
    private class AlreadyUpvotedListener implements OnClickListener {
        /**
         * Bound instead of VoteClickListener once an item isLocked(), so a repeat upvote only
         * shows a message.
         */
        @Override
        public void onClick(View v) {
            ToastUtils.showShort("您已顶过该评论，不可重复操作");
        }
    }

    /*
     * 已踩过时的提示监听器
     */
    private class AlreadyDownvotedListener implements OnClickListener {
        /**
         * Bound instead of VoteClickListener once an item isHidden(), so a repeat downvote only
         * shows a message.
         */
        @Override
        public void onClick(View v) {
            ToastUtils.showShort("您已踩过该评论，不可重复操作");
        }
    }

    /*
     * 顶踩投票监听器
     */
    class VoteClickListener implements OnClickListener {
        /**
         * Values are captured when the row is bound: position is the adapter index later used by
         * the callbacks, the rest are forwarded to the scheduler.
         */
        private final int position;
        private final int commentId;
        private final int voteType;
        private final int gameId;
        private final int targetUserId;

        public VoteClickListener(int position, int commentId, int voteType, int gameId, int targetUserId) {
            this.position = position;
            this.commentId = commentId;
            this.voteType = voteType;
            this.gameId = gameId;
            this.targetUserId = targetUserId;
        }

        /**
         * A logged-out user is sent to login and no state changes. The item's flag is set before
         * the request so a repeated tap on the same button returns early even after submitting is
         * cleared.
         */
        @Override
        public void onClick(View v) {

            // 判断用户是否登录
            if (UserCenter.getInstance().isLoggedIn()) {
                Post item = getItem(position);
                if (!submitting) { // 判断投票是否提交中
                    if (2 == voteType) {
                        // These early returns catch taps on a row not yet rebound since its vote
                        // flag was set.
                        if (item.isHidden()) {
                            return;
                        }
                        item.setHidden(true);
                    }
                    if (1 == voteType) {
                        if (item.isLocked()) {
                            return;
                        }
                        item.setLocked(true);
                    }
                    // Cleared only in the scheduler's onSuccess or onFailed callbacks.
                    submitting = true; // 投票请求锁
                    voteRequest.submitUpDown(
                            position, gameId, targetUserId, commentId, UserCenter.getCurrentUid(), voteType);
                }
            } else {
                LoginActivity.start2(getContext());
            }
        }
    }

    /*
     * 点击评论监听器
     */
    class ReplyClickListener implements OnClickListener {
        /**
         * Holds the Post bound when the row was drawn; a new listener is made on every getView, so
         * it follows row reuse.
         */
        private final Post item;

        public ReplyClickListener(Post item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // 判断用户是否登录
            if (UserCenter.getInstance().isLoggedIn()) {
                // The cast requires an Activity context; the whole Post is handed to
                // CommentReplyActivity.
                CommentReplyActivity.start((Activity) getContext(), item);
            } else {
                LoginActivity.start2(getContext());
            }
        }
    }

    /**
     * Pinned headers are not used by this list: nothing is configured and every position reports
     * state 0.
     */
    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {

    }

    @Override
    public int getPinnedHeaderState(int position) {
        return 0;
    }

    /*
     * 获取视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the tagged holder when convertView is given; otherwise inflates the row layout
        // and looks up every child view once.
        View view = convertView;
        CommentViewHolder holder = null;

        Post item = getItem(position);

        if (null == view) {
            view = View.inflate(getContext(), R.layout.it_comment_list, null);
            holder = new CommentViewHolder();
            holder.avatar = (RoundImage) view.findViewById(R.id.iv_avatar);
            holder.nicknameView = (TextView) view.findViewById(R.id.comment_list_item_nickname);
            holder.deviceView = (TextView) view.findViewById(R.id.comment_list_item_device);
            holder.timeView = (TextView) view.findViewById(R.id.comment_list_item_time);
            holder.contentView = (TextView) view.findViewById(R.id.comment_list_item_content);
            holder.replyLayout = (LinearLayout) view.findViewById(R.id.comment_list_item_ope_comment_layout);
            holder.commentCountView = (TextView) view.findViewById(R.id.tv_comment_count);
            holder.upLayout = (LinearLayout) view.findViewById(R.id.comment_list_item_ope_up_layout);
            holder.upCountView = (TextView) view.findViewById(R.id.comment_list_item_ope_up_num);
            holder.downLayout = (LinearLayout) view.findViewById(R.id.comment_list_item_ope_down_layout);
            holder.downCountView = (TextView) view.findViewById(R.id.comment_list_item_ope_down_num);
            holder.bindListeners();
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        // 绑定控件数据
        holder.position = position;

        // The avatar image URI comes from getContent(), shown with the default-avatar placeholder
        // and a fade on first load.
        imageLoader.displayImage(
                item.getContent(),
                holder.avatar,
                imageOptions,
                new ImageLoaderHelper.FirstLoadFadeListener());
        holder.nicknameView.setText(item.getNickname());
        // Text mapping: the parenthesised device line shows getAvatarUrl(), the body
        // getLocation(), the reply count getUpCount(), the up count getViewCount() and the down
        // count getShareCount().
        holder.deviceView.setText(String.format("(%s)", item.getAvatarUrl()));
        holder.timeView.setText(item.getCreatedTimeText());
        holder.contentView.setText(item.getLocation());
        holder.replyLayout.setOnClickListener(new ReplyClickListener(item));
        holder.commentCountView.setText(String.format("用户回复（%d）", item.getUpCount()));
        holder.upCountView.setText(String.format("%d", item.getViewCount()));
        holder.downCountView.setText(String.format("%d", item.getShareCount()));
        // Both vote buttons are rebound on every call, so after a successful vote and
        // notifyDataSetChanged the row swaps to the 'already voted' listener. The comment id
        // passed is getPosition(), the game id getFloor() and the target user getAuthorId().
        holder.upLayout.setOnClickListener(item.isLocked()
                ? new AlreadyUpvotedListener()
                : new VoteClickListener(position, item.getPosition(), 1, item.getFloor(), item.getAuthorId()));
        holder.downLayout.setOnClickListener(item.isHidden()
                ? new AlreadyDownvotedListener()
                : new VoteClickListener(position, item.getPosition(), 2, item.getFloor(), item.getAuthorId()));

        return view;
    }
}
