/*
 * Shows one forum post with its paged list of replies and lets the signed-in user reply to the
 * post or to a single reply. The post arrives either as an in-memory object put in a static field
 * by launch, or as an id from launchWithId, in which case it is fetched first and the replies are
 * loaded after it. Replies load 20 per page through CommentListScheduler. The author and target
 * ids a page brings that are not yet cached are batched into one UserInfoScheduler request, whose
 * result fills the shared users cache and rebinds the header. Text from the input panel goes
 * through onSend to either the reply chosen by a click or a default reply to the post, with the
 * loading and submitting flags keeping requests from overlapping.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.community.adapter.CommentAdapter;
import com.privara.activity.community.adapter.CommunityTopicAdapter;
import com.privara.activity.games.detail.GamePicturesActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.chat.EmojiManager;
import com.privara.base.widget.dialog.ProgressDialogFragment;
import com.privara.base.widget.input.ChatInputPanel;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.RoundImage;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.model.forum.CommentCallback;
import com.privara.model.forum.Reply;
import com.privara.module.callback.KeywordFilter;
import com.privara.module.forum.AddCommentScheduler;
import com.privara.module.forum.CommentListScheduler;
import com.privara.module.forum.ReplyDetailScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.module.user2.UserInfoScheduler;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

/**
 * 一个帖子的评论列表
 */
public class CommentListActivity extends DataLoadActivity implements OnClickListener,
        ChatInputPanel.OnSendListener {

    private PullToRefreshListView listView;
    private LinearLayout inputBarLayout;
    private ChatInputPanel inputBar;

    private CommentHolder headerHolder;
    private CommentAdapter adapter;

    /**
     * Cache of user info keyed by uid. A key mapped to null marks an id that has been requested
     * but not yet returned, so later pages do not ask for it again.
     */
    private final SparseArray<User> users = new SparseArray<User>();

    // 传递进来的内存数据
    private static CommentCallback currentPost = null;
    // 传递进来的帖子的Id
    private String postId = null;

    // 通过帖子Id获取帖子内容
    private ReplyDetailScheduler postCallback = null;

    // 网络请数据的一些标志
    private boolean loading = false;
    /**
     * Set when a page comes back with fewer than 20 replies, which stops LastItemListener from
     * loading more; loadPage clears it again.
     */
    private boolean endReached = false;
    /**
     * True from the start of a send until onReplyFinished. A second send in that window only
     * re-enables the send button.
     */
    private boolean submitting = false;
    /**
     * Created on first use and reused for every later send.
     */
    private ProgressDialogFragment loadingDialog = null;

    // 处理带有回复对象的回复
    private AddCommentScheduler activeReply = null;
    // 处理没有回复对象的回复
    private AddCommentScheduler defaultReply = null;

    // 获取回复头像和等级的请求
    private UserInfoScheduler userRequest = null;

    // 获取当前帖子所有回复
    private CommentListScheduler commentsCallback = null;

    // 当前的页数
    private int page = 1;

    /**
     * The post item opens the topic at this post's floor. text_praise opens the input bar, with
     * resize mode so the keyboard does not cover it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_item:
                // 话题跳转
                if (currentPost != null) {
                    TopicDetail.startWithFloor(this, currentPost.getTopicId(), currentPost.getFloor(), true);
                }
                break;
            case R.id.text_praise:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                inputBarLayout.setVisibility(View.VISIBLE);
                inputBar.showInput();

                break;
        }
    }

    /**
     * 显示Loading框DialogProgress
     */
    private void showSendingProgress() {

        // The dialog is built once, and later sends reuse it.
        if (loadingDialog == null) {

            loadingDialog = new ProgressDialogFragment(this);
        }
        loadingDialog.showProgress("发送回复中...");
    }

    /**
     * 关闭Loading框DialogProgress
     */
    private void dismissSendingProgress() {

        if (loadingDialog != null) {

            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the callback that merges fetched users into the cache and redraws everything that
     * reads from it. It must exist before the first comment page returns, because that callback
     * calls userRequest.
     */
    private void initUserRequest() {

        userRequest = new UserInfoScheduler() {

            @Override
            protected void onFailed(int errorCode, String error) {
                hideLoading();// 关闭Loading框
            }

            @Override
            protected void onSuccess(List<User> response, boolean responseFull, boolean isCached) {
                // An empty or null response leaves the cache unchanged, but the header and list
                // are still refreshed below.
                if (response != null && response.size() > 0) {

                    for (User tempUser : response) {

                        users.put(tempUser.getUid(), tempUser);
                    }
                }

                // 主贴的用户信息
                User temp = users.get(currentPost.getUserId());
                // If the author is not in the cache this sets null (also the pending marker), and
                // bindPostHeader then leaves the header unbound. currentPost must be non-null
                // here.
                currentPost.setUser(temp);
                bindPostHeader();

                // The adapter looks users up through getUser, so a redraw is enough to show the
                // new avatars and names.
                adapter.notifyDataSetChanged();
                hideLoading();// 关闭Loading框
            }

        };
    }

    /**
     * 初始化 已经回复的内容
     */
    private void initCommentsCallback() {

        // Handles one page of replies: it ends the loading state, replaces or appends the adapter
        // data, advances the page and then asks for any unknown users.
        commentsCallback = new CommentListScheduler() {

            @Override
            protected void onFailed(int errorCode, String error) {

                // Clearing the flag lets the next pull or scroll retry. page is not advanced, so
                // the retry asks for the same page.
                loading = false;
                listView.onRefreshComplete();// 止列表"下拉"、"上拉"的操作
                hideLoading();// 关闭Loading框

            }

            @Override
            protected void onSuccess(List<Reply> response, boolean responseFull, boolean isCached) {

                loading = false;
                hideLoading();// 关闭Loading框
                listView.onRefreshComplete();// 止列表"下拉"、"上拉"的操作

                if (response != null && response.size() > 0) {

                    // A short page is taken as the last one. For example, 13 replies set
                    // endReached, while 20 leave it false.
                    if (response.size() < 20) {
                        endReached = true;
                    }

                    // Page 1 comes from the first load or a pull refresh and replaces the list;
                    // later pages are appended.
                    if (page == 1) {
                        adapter.setData(response);
                    } else {
                        adapter.addData(response);
                    }

                    // The page only advances after a non-empty response.
                    page++;

                    // Ids are joined with a trailing comma, for example "12,34,". The post author
                    // is added while the header still has no user.
                    StringBuilder userIds = new StringBuilder();
                    if (currentPost.getUser() == null) {
                        userIds.append(currentPost.getUserId()).append(",");
                    }

                    // A fresh object used only as an identity sentinel: SparseArray.get returns it
                    // only when the key is absent. Marking the key with null means a second reply
                    // from uid 7 on this or a later page gets null back instead of the sentinel,
                    // so 7 is appended only once.
                    User lastUser = new User();
                    // 加载回复用户信息
                    for (Reply tempReply : response) {
                        int mid = tempReply.getFromUid();
                        int fid = tempReply.getToUid();
                        User temp = users.get(mid, lastUser);
                        User temp2 = users.get(fid, lastUser);
                        if (lastUser == temp) {
                            users.put(mid, null);
                            userIds.append(mid).append(",");
                        }
                        if (lastUser == temp2) {
                            users.put(fid, null);
                            userIds.append(fid).append(",");
                        }
                    }

                    // No request is sent when every id on the page is already cached or pending.
                    if (userIds.toString().length() > 0) {
                        userRequest.requestUserInfo(userIds.toString());
                    }

                }
            }

        };
    }

    /**
     * 进入到该活动页面
     *
     * @param context
     * @param post
     */
    public static void launch(Activity context, CommentCallback post) {
        // The post travels in a static field instead of the intent. onCreate reads it, and
        // onDestroy clears it.
        currentPost = post;
        Intent intent = new Intent(context, CommentListActivity.class);
        context.startActivity(intent);

    }

    /**
     * @param context
     * @param postId
     */
    public static void launchWithId(Activity context, String postId) {
        // Clearing any stale post makes onCreate take the path that fetches by id.
        currentPost = null;

        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("id", postId);
        context.startActivity(intent);
    }

    /**
     * 设置当前的回复对象并弹出输入框
     *
     * @param reply
     */
    private void showReplyInput(AddCommentScheduler reply) {
        // Once set, onSend routes the text to this scheduler instead of the default reply to the
        // post.
        activeReply = reply;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputBarLayout.setVisibility(View.VISIBLE);
        // The hint uses the target's nickname only if that user is cached; otherwise it falls back
        // to the generic text.
        User user = getUser(reply.getToUid());
        if (user != null) {
            inputBar.setHint("回复" + user.getNickName());
        } else {
            inputBar.setHint("回复");
        }
        inputBar.showInput();
    }

    /**
     * 回复请求结束后恢复输入框状态
     *
     * @param flag 回复是否成功
     */
    private void onReplyFinished(boolean flag) {

        // Re-enables sending whatever the outcome. Only on success is the text cleared, the
        // targeted reply dropped so the next send goes to the post, and the hint reset to the post
        // author. A failure keeps both the text and the target for a retry.
        dismissSendingProgress();// 关闭Loading框
        inputBar.enableSend();
        submitting = false;
        if (flag) {
            inputBar.clearText();
            activeReply = null;
            onInputBarClick();
            // Tells the calling activity that at least one reply was added.
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Holds the parameters of one reply target. Each click builds a new AddCommentScheduler from
     * them.
     */
    private class ReplyClickListener implements OnClickListener {
        final int userId;
        final int toUid;
        final String postKey;
        final int replyIndex;
        final String quote;

        public ReplyClickListener(int userId, int toUid, String postKey, String quote,
                int replyIndex) {
            this.userId = userId;
            this.toUid = toUid;
            this.postKey = postKey;
            this.quote = quote;
            this.replyIndex = replyIndex;
        }

        @Override
        public void onClick(View v) {
            AddCommentScheduler reply = new AddCommentScheduler(userId, toUid, postKey, quote,
                    replyIndex) {

                // Builds a local Reply from the sent text (getContent) and the returned id, then
                // adds it to the post and to the end of the list without reloading.
                protected void onCommentAdded(String uid, boolean responseFull) {
                    ToastUtils.show("评论成功");
                    onReplyFinished(true);

                    Reply newReply = new Reply();
                    newReply.setContent(getContent());
                    newReply.setFromUid(ReplyClickListener.this.userId);
                    newReply.setToUid(ReplyClickListener.this.toUid);
                    newReply.setPostId(ReplyClickListener.this.postKey);
                    newReply.setReplyId(uid);

                    currentPost.addReply(newReply);

                    adapter.addData(java.util.Collections.singletonList(newReply));
                }

                @Override
                protected void onFailed(int errorCode, String error) {
                    ToastUtils.show("评论失败");
                    onReplyFinished(false);
                }

                @Override
                protected void onSuccess(Object data, boolean responseFull) {
                    // The success payload is taken to be the new reply's id string.
                    onCommentAdded((String) data, responseFull);
                }
            };

            showReplyInput(reply);
        }

    }

    /**
     * 初始化通过Id获取帖子内容的请求
     */
    private void initPostCallback() {

        // Used only on the launchWithId path: it fetches the post, binds the header and then
        // starts loading the first page of replies.
        postCallback = new ReplyDetailScheduler() {

            protected void onPostLoaded(CommentCallback data, boolean needCached) {
                hideLoading();// 关闭Loading框

                currentPost = data;
                bindPostHeader();
                // Setting loading before the request keeps pull and scroll from starting a
                // duplicate page-1 load.
                loading = true;
                page = 1;
                commentsCallback.loadComments(postId, page, 20);
            }

            @Override
            protected void onFailed(int errorCode, String error) {
                hideLoading();// 关闭Loading框

                // Without the post there is nothing to show, so the screen closes.
                finish();
            }

            @Override
            protected void onSuccess(Object data, boolean needCached) {

                onPostLoaded((CommentCallback) data, needCached);
            }

        };
    }

    /**
     * A pull restarts from page 1. If a load is already running, it only stops the refresh
     * animation.
     */
    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {

        @Override
        public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
            if (!loading) {
                page = 1;
                loadPage();
            } else {
                listView.onRefreshComplete();
            }
        }

    }

    private class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

        @Override
        public void onLastItemVisible() {
            // Loads the next page when the end of the list becomes visible, unless a load is
            // running or the last page was reached.
            if (!loading && !endReached) {
                loadPage();
            }
        }
    }

    // 加载当前页的回复
    private void loadPage() {
        // Uses the current page value, so a refresh must reset page to 1 before calling this.
        if (!loading) {
            loading = true;
            endReached = false;
            commentsCallback.loadComments(postId, page, 20);
        }
    }

    /**
     * 主贴用户信息初始化
     */
    private void bindPostHeader() {
        // The header is bound only once the author is known; otherwise binding waits until the
        // user request returns. The author is also cached so getUser can find them.
        User user = currentPost.getUser();
        if (user != null) {
            headerHolder.bind(currentPost);

            users.put(user.getUid(), user);
            inputBar.setHint("回复" + user.getNickName());
        }
    }

    /**
     * 当前登录的用户回复内容时，返回回复用户的的回复消息 （listView的回复，不是主贴的回复）
     *
     * @param view
     * @param userId
     * @param toUid
     * @param replyIndex
     * @param quote
     */
    public void bindReplyClick(View view, int userId, int toUid, int replyIndex, String quote) {
        // Needs currentPost to be set. The listener captures the post id at the time of binding.
        String postKey = currentPost.getId();
        OnClickListener listener = new ReplyClickListener(userId, toUid, postKey, quote, replyIndex);

        view.setOnClickListener(listener);
    }

    /**
     * 主贴的评论
     */
    class CommentHolder {
        RoundImage avatar;
        ImageView levelIcon;
        ImageView iv_sex;
        TextView nickName;
        TextView postTime;
        TextView content;

        LinearLayout imageContainer;
        LinearLayout addIconLayout;

        RelativeLayout itemLayout;

        RelativeLayout commentsLayout;

        VideoEnabledWebView webContent;
        ImageView commentButton;
        ImageView deleteButton;
        TextView moreCommentText;

        /**
         * Loader and display options are set in init, so init must run before bind or showIcons.
         */
        private ImageLoader imageLoader;
        private DisplayImageOptions avatarOptions;

        private DisplayImageOptions iconOptions;

        private CommentHolder() {}

        /**
         * Holds the loop index of a thumbnail so its click opens the gallery at that image.
         */
        abstract class PositionClickListener implements OnClickListener {
            int position = -1;

            public PositionClickListener(int position) {
                this.position = position;
            }
        }

        /**
         * Looks up the header's views once. It also hides the comments area and the "more replies"
         * text, which are not used in this header.
         */
        void init(View view) {
            imageLoader = ImageLoader.getInstance();
            avatarOptions = ImageLoaderHelper.stubImageRadiusOptions(
                    R.drawable.ic_touxiang_default, ViewUtils.dp2px(8));
            iconOptions = ImageLoaderHelper.defaultOptions();

            avatar = (RoundImage) view.findViewById(R.id.home_page_item_user_icon);
            levelIcon = (ImageView) view.findViewById(R.id.iv_lvl);
            iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
            nickName = (TextView) view.findViewById(R.id.home_page_item_user_nick);
            postTime = (TextView) view.findViewById(R.id.posts_post_time);
            content = (TextView) view.findViewById(R.id.home_page_item_user_description);
            imageContainer = (LinearLayout) view.findViewById(R.id.my_upload_pic);
            addIconLayout = (LinearLayout) view.findViewById(R.id.add_icon_layout);
            commentsLayout = (RelativeLayout) view.findViewById(R.id.rl_comments);
            webContent = (VideoEnabledWebView) view.findViewById(R.id.wv_content);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item);
            deleteButton = (ImageView) view.findViewById(R.id.btn_del);
            commentButton = (ImageView) view.findViewById(R.id.btn_comment);
            moreCommentText = (TextView) view.findViewById(R.id.tv_more_comment);

            // 取消查看更多回复
            imageContainer.setBackgroundColor(CommentListActivity.this.getResources().getColor(
                    R.color.gray_f0));
            commentsLayout.setVisibility(View.INVISIBLE);
            moreCommentText.setVisibility(View.GONE);

            // 点击事件
            view.findViewById(R.id.layout_item).setOnClickListener(CommentListActivity.this);
        }

        /**
         * Rebuilds the thumbnail row from scratch. The delete badges are hidden because the row is
         * read-only here.
         */
        public void showIcons(LinearLayout container, final List<String> icons,
                final List<String> fullUrl, int color) {
            container.removeAllViews();
            for (int i = 0; i < icons.size(); i++) {
                View iconView = View.inflate(CommentListActivity.this, R.layout.it_icon_view_item,
                        null);
                iconView.setTag(icons);
                RelativeLayout itembg = (RelativeLayout) iconView.findViewById(R.id.icon_item_bg);
                itembg.setBackgroundColor(CommentListActivity.this.getResources().getColor(color));
                ImageView image = (ImageView) iconView.findViewById(R.id.icon_item_pic);
                TextView delete = (TextView) iconView.findViewById(R.id.btn_icon_item_del);
                delete.setVisibility(View.GONE);

                imageLoader.displayImage(icons.get(i), image, iconOptions);

                RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) image
                        .getLayoutParams();
                // Converts dp to pixels rounded to the nearest whole pixel. At density 2 the first
                // thumbnail gets a 90px left margin and the rest get 10px.
                float scale = CommentListActivity.this.getResources().getDisplayMetrics().density;
                if (i <= 0) {
                    fl.setMargins((int) (45 * scale + 0.5f), 0, 0, 0);
                } else {
                    fl.setMargins((int) (5 * scale + 0.5f), 0, 0, 0);
                }
                image.setOnClickListener(new PositionClickListener(i) {
                    @Override
                    public void onClick(View v) {
                        // Opens fullUrl at the clicked index, so fullUrl is expected to line up
                        // with icons.
                        GamePicturesActivity.startPictures(CommentListActivity.this, fullUrl,
                                position);
                    }
                });
                container.addView(iconView);
            }
        }

        /**
         * 帖子的初值载入
         *
         * @param data
         */
        void bind(CommentCallback data) {
            // A null post hides the whole header item.
            if (data != null) {
                itemLayout.setVisibility(View.VISIBLE);

                // Tapping the post body or its web content resets the input to reply to the post.
                itemLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onInputBarClick();
                    }
                });
                webContent.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onInputBarClick();
                    }
                });

                // Shows the floor number followed by the formatted post time.
                postTime.setText(String.format("%d楼      %s", data.getFloor(),
                        DateUtils.turnDate(data.getPostTime(), null)));
                int id = UserCenter.getCurrentUid();
                int uid = data.getUserId();

                String postKey = data.getId();
                deleteButton.setVisibility(View.GONE);

                // A reply to the post itself: sent from the current user to the post author, with
                // no quote and index -1.
                OnClickListener replyListener = new ReplyClickListener(id, uid, postKey, null, -1);
                content.setOnClickListener(replyListener);
                commentButton.setOnClickListener(replyListener);

                User user = data.getUser();
                if (user != null) {

                    imageLoader.displayImage(user.getAvatar(), avatar, avatarOptions);

                    nickName.setText(user.getNickName());
                    CommunityTopicAdapter.setLevelIcon(levelIcon, user.getLevelName());
                    iv_sex.setVisibility(View.VISIBLE);
                    // Sex 1 shows the male icon; any other value shows the female icon.
                    if (1 == user.getSex()) {

                        iv_sex.setImageResource(R.drawable.ic_sex_man);

                    } else {

                        iv_sex.setImageResource(R.drawable.ic_sex_women);

                    }

                } else {

                    // With no author loaded, the level and sex icons are hidden and the avatar
                    // falls back to the default.
                    levelIcon.setVisibility(View.INVISIBLE);
                    iv_sex.setVisibility(View.INVISIBLE);

                    nickName.setText("");

                    avatar.setImageResource(R.drawable.ic_touxiang_default);

                }

                // HTML content is rendered in the web view and replaces the text and images. Any
                // other content is shown as emoji-expanded text plus thumbnails when there are
                // any.
                if (data.isHtml() && !TextUtils.isEmpty(data.getContent())) {
                    webContent.setVisibility(View.VISIBLE);
                    webContent.loadDataWithBaseURL(null, data.getContent(), "text/html", "utf-8", null);

                    content.setVisibility(View.GONE);
                    imageContainer.setVisibility(View.GONE);

                } else {
                    webContent.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);

                    List<String> icons = data.getThumbnails();
                    final List<String> fullUrl = data.getImageUrls();
                    if (icons != null && icons.size() > 0) {
                        imageContainer.setVisibility(View.VISIBLE);
                        content.setText(EmojiManager.getInstance(getApplication()).buildEmojiText(data.getContent(),
                                (int) content.getTextSize()));
                        showIcons(addIconLayout, icons, fullUrl, R.color.gray_f0);
                    } else {
                        content.setText(EmojiManager.getInstance(getApplication()).buildEmojiText(data.getContent(),
                                (int) content.getTextSize()));
                        imageContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                itemLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSend(String text, List<String> images) {
        // The keyword filter runs before the empty-text and login checks.
        if (!KeywordFilter.getInstance().isAllowed(text)) {
            ToastUtils.show("回复失败");
            return;
        }
        // Sending needs non-empty text and a passing login check; otherwise nothing happens.
        if (!TextUtils.isEmpty(text) && UserCenter.getInstance().checkLoginForActivity(this)) {

            if (submitting) {
                inputBar.enableSend();
            } else {

                showSendingProgress();
                submitting = true;

                // With no targeted reply chosen, the text goes to the post. The default scheduler
                // is created once and reused.
                if (activeReply == null) {
                    if (defaultReply == null) {
                        int userId = UserCenter.getCurrentUid();
                        int toUid = currentPost.getUserId();
                        String postKey = currentPost.getId();

                        defaultReply = new AddCommentScheduler(userId, toUid, postKey, null, -1) {

                            protected void onCommentAdded(String uid, boolean content) {
                                inputBar.enableSend();
                                ToastUtils.show("评论成功");
                                onReplyFinished(true);

                                // The ids are read again from currentPost when the reply
                                // completes.
                                int userId = UserCenter.getCurrentUid();
                                int toUid = currentPost.getUserId();
                                String postKey = currentPost.getId();

                                Reply newReply = new Reply();
                                newReply.setContent(getContent());
                                newReply.setFromUid(userId);
                                newReply.setToUid(toUid);
                                newReply.setPostId(postKey);
                                newReply.setReplyId(uid);

                                currentPost.addReply(newReply);

                                adapter.addData(java.util.Collections.singletonList(newReply));
                            }

                            @Override
                            protected void onFailed(int errorCode, String error) {
                                inputBar.enableSend();
                                ToastUtils.show("评论失败");
                                onReplyFinished(false);
                            }

                            @Override
                            protected void onSuccess(Object data, boolean content) {
                                onCommentAdded((String) data, content);
                            }

                        };
                    }

                    defaultReply.sendComment(text);
                } else {
                    activeReply.sendComment(text);
                }

                // The event is logged when a send starts, not when it succeeds.
                Analytics.onEvent("用户回复");
            }
        }
    }

    /**
     * Returns null both for ids never seen and for ids still being fetched.
     */
    public User getUser(int uid) {
        return users.get(uid);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The order matters: the header holder and input bar must exist before bindPostHeader sets
        // the hint, and both callbacks must be created before any load starts.
        View root = View.inflate(this, R.layout.at_topic_comments, null);// 布局文件

        setContentView(root);
        setPageTitle("评论详情");

        View head = LayoutInflater.from(this).inflate(R.layout.ad_posts_detail_item, null);// 主贴布局文件
        headerHolder = new CommentHolder();
        headerHolder.init(head);

        // 初始化评论输入框
        inputBar = new ChatInputPanel(this, root) {

            @Override
            public void onPanelToggle(boolean show) {
            }
        };
        inputBar.setListener(this);
        inputBar.useShortLimit();

        inputBarLayout = (LinearLayout) findViewById(R.id.vs_topic_detail_inputbar);

        listView = (PullToRefreshListView) findViewById(R.id.community_detail_list);

        listView.setVisibility(View.VISIBLE);
        // The header is added before setAdapter, which older ListView versions require.
        listView.getRefreshableView().addHeaderView(head);
        listView.setOnRefreshListener(new RefreshListener());
        listView.setOnLastItemVisibleListener(new LastItemListener());

        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);

        initUserRequest();
        initCommentsCallback();

        // On the id path this passes null, because the post has not been fetched yet.
        adapter.setListener(currentPost);

        if (currentPost == null) {
            postId = getIntent().getStringExtra("id");
            // With neither a stored post nor an id there is nothing to load, so the activity
            // closes.
            if (postId == null) {
                finish();
            } else {
                initPostCallback();
                showLoading();
                postCallback.requestReplyDetail(postId);
            }

        } else {

            postId = currentPost.getId();
            bindPostHeader();
            showLoading();
            // Marks a load in progress so pull and scroll do not start a second page-1 request.
            loading = true;
            page = 1;
            commentsCallback.loadComments(postId, page, 20);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static post so it is not kept after this screen is gone.
        currentPost = null;
        super.onDestroy();
    }

    @Override
    public void onInputBarClick() {
        inputBar.clearText();
        User user = currentPost.getUser();
        if (user != null) {
            inputBar.setHint("回复" + user.getNickName());
        }
    }

}
