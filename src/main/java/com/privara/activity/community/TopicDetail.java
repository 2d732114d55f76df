/*
 * Shows a topic page: a header with the main post, a paged list of floors, and an input bar.
 * onCreate reads tid and an optional floor, may show a topic handed over by the caller, and
 * requests the topic, the first page or the floor's page, and the like status. Each reply page
 * lands in onReplyCommentsLoaded, which sets or appends the adapter data, moves page forward,
 * decides endReached and asks userLoader for unknown uids. page, loading and endReached coordinate
 * pull-to-refresh with load-more. A send goes through activeReply when a floor was chosen, and
 * through AddReplyScheduler otherwise.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privara.R;
import com.privara.activity.community.adapter.CommunityTopicAdapter;
import com.privara.activity.community.adapter.PostDetailAdapter;
import com.privara.activity.games.detail.GamePicturesActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.chat.EmojiManager;
import com.privara.base.widget.dialog.ProgressDialogFragment;
import com.privara.base.widget.input.ChatInputPanel;
import com.privara.game.state.Detail;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.view.RoundImage;
import com.privara.model.forum.CommentCallback;
import com.privara.module.callback.KeywordFilter;
import com.privara.module.forum.AddCommentScheduler;
import com.privara.module.forum.AddReplyScheduler;
import com.privara.module.forum.LikeScheduler;
import com.privara.module.forum.LikeStatusScheduler;
import com.privara.module.forum.ReplyCommentListScheduler;
import com.privara.module.forum.TopicDetailScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.module.user2.UserInfoScheduler;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

/**
 * 帖子详情：主贴 + 楼层回复列表 + 底部回复输入框
 */
public class TopicDetail extends DataLoadActivity implements ChatInputPanel.OnSendListener, View.OnClickListener {
    /**
     * Also marks the last page: a page with fewer than 20 replies stops further loading.
     */
    private static final int PAGE_SIZE = 20;
    private static final String ORDER_BY = "floor";

    // 列表页传递进来的帖子，省去一次主贴请求
    private static Detail pendingTopic = null;

    private String tid;
    private Detail topic;
    /**
     * -1 means no floor was given. Floor mode is used only when byFloor is set and floor is above
     * 0.
     */
    private int floor = -1;
    private boolean byFloor = false;

    private PullToRefreshListView listView;
    private PostDetailAdapter adapter;
    private ChatInputPanel inputBar;
    private View headerView;
    private ProgressDialogFragment sendingDialog;

    /**
     * A uid mapped to a real User is known, a uid mapped to null has a request in flight, and an
     * absent uid has never been requested.
     */
    private final SparseArray<User> users = new SparseArray<User>();

    /**
     * Holds the page being requested, and after a reply the next page to ask for. For example,
     * page 1 loaded makes this 2, load-more requests 2, and its reply makes it 3.
     */
    private int page = 1;
    private boolean loading = false;
    private boolean endReached = false;
    private boolean liked = false;

    // 对楼层的评论（由PostDetailAdapter设置），为null时回复主贴
    private AddCommentScheduler activeReply = null;

    private TopicDetailScheduler topicLoader;
    private ReplyCommentListScheduler replyLoader;
    private UserInfoScheduler userLoader;

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
    private final DisplayImageOptions imageOptions = ImageLoaderHelper.defaultOptions();

    public static void startWithTid(Activity activity, String tid) {
        Intent intent = new Intent(activity, TopicDetail.class);
        intent.putExtra("tid", tid);
        activity.startActivity(intent);
    }

    public static void startWithTopic(Activity activity, Detail topic) {
        pendingTopic = topic;
        startWithTid(activity, topic.getTitle());
    }

    /**
     * byFloor为true时，直接加载floor所在的那一页回复并定位到该楼层
     */
    public static void startWithFloor(Activity activity, String tid, int floor, boolean byFloor) {
        Intent intent = new Intent(activity, TopicDetail.class);
        intent.putExtra("tid", tid);
        intent.putExtra("floor", floor);
        intent.putExtra("byFloor", byFloor);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(this, R.layout.at_topic_detail, null);
        setContentView(root);
        showSearchText("帖子详情");

        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        floor = intent.getIntExtra("floor", -1);
        byFloor = intent.getBooleanExtra("byFloor", false);
        topic = pendingTopic;
        // Cleared at once so that a later launch by tid alone cannot pick up a stale topic.
        pendingTopic = null;
        // Closes before any views or requests are set up.
        if (TextUtils.isEmpty(tid)) {
            finish();
            return;
        }

        inputBar = new ChatInputPanel(this, root) {
            @Override
            public void onPanelToggle(boolean show) {
            }
        };
        inputBar.setListener(this);

        headerView = View.inflate(this, R.layout.pt_topic_detail_header, null);
        headerView.findViewById(R.id.text_praise).setOnClickListener(this);
        headerView.findViewById(R.id.tv_praised_users).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.community_detail_list);
        // The header is added before setAdapter, which older ListView versions require.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CompatibleListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
                loadTopic();
                // Requesting page 1 resets page, so any older page still in flight is discarded
                // when it returns.
                loadReplies(1);
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Prevents a second request while one is running, and stops after the last page.
                if (!loading && !endReached) {
                    loadReplies(page);
                }
            }
        });
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        adapter = new PostDetailAdapter(this);
        listView.setAdapter(adapter);

        initLoaders();
        showLoading();
        // A handed-over topic for a different tid is dropped. The fetch below runs either way to
        // refresh what is shown.
        if (topic != null && tid.equals(topic.getTitle())) {
            bindTopic();
        } else {
            topic = null;
        }
        loadTopic();
        if (byFloor && floor > 0) {
            // loadReplies is bypassed here, so loading is set by hand. The floor reply carries its
            // own page number and skips the stale check.
            loading = true;
            replyLoader.requestReplyCommentsByFloor(tid, PAGE_SIZE, ORDER_BY, floor);
        } else {
            loadReplies(1);
        }
        checkLiked();
    }

    private void initLoaders() {
        topicLoader = new TopicDetailScheduler() {
            @Override
            protected void onSuccess(Object result, boolean isCache) {
                topic = (Detail) result;
                bindTopic();
                hideLoading();
            }

            @Override
            protected void onFailed(int code, String msg) {
                // Closes only when no topic was ever shown. A handed-over topic stays on screen if
                // the refresh fails.
                hideLoading();
                if (topic == null) {
                    ToastUtils.showShort("帖子不存在或已删除");
                    finish();
                }
            }
        };

        replyLoader = new ReplyCommentListScheduler() {
            @Override
            protected void onReplyCommentsLoaded(List<CommentCallback> list, int currentPage, boolean ascending,
                                                 boolean floorMode, int totalCount, int index) {
                // For example, if page 3 is in flight when a pull-to-refresh calls loadReplies(1),
                // page becomes 1, and the late reply for page 3 (3 != 1) is ignored.
                if (!floorMode && currentPage > 0 && currentPage != page) {
                    // 已过期的分页结果（期间重新加载了第一页）
                    return;
                }
                loading = false;
                listView.onRefreshComplete();
                // Floor mode and page 1 replace the list; later pages append to it.
                if (floorMode || page <= 1) {
                    adapter.setData(list);
                } else {
                    adapter.addData(list);
                }
                // 楼层模式下服务器返回该楼层所在的页
                page = (currentPage > 0 ? currentPage : (floorMode ? 1 : page)) + 1;
                // After page moves on (server page 3 gives 4, and a floor reply without a page
                // gives 2), paging ends on a short page or once the rows reach totalCount. For
                // example, 20 new rows with 40 held out of 45 keeps going.
                endReached = list.size() < PAGE_SIZE
                        || (totalCount > 0 && adapter.getDataList().size() >= totalCount);
                // Looks up the authors of the new rows and of the replies inside them.
                requestUsers(list);
                if (index >= 0) {
                    // 列表头占一行
                    listView.getRefreshableView().setSelection(index + 1);
                }
            }

            @Override
            protected void onFailed(int code, String msg) {
                // page is left unchanged, so the next load-more retries the same page.
                loading = false;
                listView.onRefreshComplete();
            }
        };

        userLoader = new UserInfoScheduler() {
            @Override
            protected void onSuccess(List<User> list, boolean isAppend, boolean isCache) {
                if (list != null) {
                    for (User user : list) {
                        users.put(user.getUid(), user);
                    }
                }
                // The header and rows are redrawn because both read authors from users, the rows
                // through getUserById.
                bindAuthor();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailed(int code, String msg) {
                // 清除占位，下次加载时重新请求
                for (int i = users.size() - 1; i >= 0; i--) {
                    // Walks backwards, so removeAt does not shift entries that have not been
                    // checked yet.
                    if (users.valueAt(i) == null) {
                        users.removeAt(i);
                    }
                }
            }
        };
    }

    private void loadTopic() {
        topicLoader.requestTopicDetail(tid);
    }

    private void loadReplies(int pageIndex) {
        loading = true;
        page = pageIndex;
        replyLoader.requestReplyComments(tid, pageIndex, PAGE_SIZE, ORDER_BY, true);
    }

    private void checkLiked() {
        if (!UserCenter.getInstance().isLoggedIn()) {
            return;
        }
        new LikeStatusScheduler() {
            @Override
            protected void onLiked() {
                liked = true;
                bindPraise();
            }

            @Override
            protected void onFailed(int code, String msg) {
                liked = false;
                bindPraise();
            }
        }.checkLiked(UserCenter.getCurrentUid(), tid);
    }

    /**
     * 只请求还没有缓存的用户
     */
    private void requestUsers(List<CommentCallback> list) {
        // Builds a comma list with a trailing comma, such as "12,34,", and each uid is added at
        // most once across calls.
        StringBuilder ids = new StringBuilder();
        // SparseArray.get returns this fresh sentinel only when the key is absent. That lets a
        // null in-flight placeholder count as already requested.
        User marker = new User();
        if (topic != null && users.get(topic.getUid(), marker) == marker) {
            // The null placeholder stops later pages from requesting the same author again while
            // this request runs.
            users.put(topic.getUid(), null);
            ids.append(topic.getUid()).append(",");
        }
        if (list != null) {
            for (CommentCallback comment : list) {
                appendUnknown(ids, comment.getUserId(), marker);
                if (comment.getReplies() != null) {
                    for (com.privara.model.forum.Reply reply : comment.getReplies()) {
                        appendUnknown(ids, reply.getUserId(), marker);
                        appendUnknown(ids, reply.getReplyToUserId(), marker);
                    }
                }
            }
        }
        if (ids.length() > 0) {
            userLoader.requestUserInfo(ids.toString());
        }
    }

    private void appendUnknown(StringBuilder ids, int uid, User marker) {
        // Uids of 0 or below are skipped, as are uids already cached or in flight.
        if (uid > 0 && users.get(uid, marker) == marker) {
            users.put(uid, null);
            ids.append(uid).append(",");
        }
    }

    private void bindTopic() {
        ((TextView) headerView.findViewById(R.id.home_page_item_user_title)).setText(topic.getAuthor());
        ((TextView) headerView.findViewById(R.id.home_page_item_user_time)).setText(DateUtils.turnDate(topic.getCode(), null));
        TextView contentView = (TextView) headerView.findViewById(R.id.home_page_item_user_description);
        // Uses the description when the content is empty, and shows "" when both are missing.
        String content = TextUtils.isEmpty(topic.getContent()) ? topic.getDescription() : topic.getContent();
        contentView.setText(EmojiManager.getInstance(this).buildEmojiText(content == null ? "" : content,
                (int) contentView.getTextSize()));
        ((TextView) headerView.findViewById(R.id.add_count)).setText(String.format("%d", topic.getSortIndex()));
        LinearLayout imagesLayout = (LinearLayout) headerView.findViewById(R.id.topic_detail_images);
        imagesLayout.removeAllViews();
        // These tags are used as the list of image URLs, with one full-width ImageView per URL.
        final List<String> images = topic.getExcludedTags();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                final int position = i;
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPictures(images, position);
                    }
                });
                imagesLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                imageLoader.displayImage(images.get(i), imageView, imageOptions);
            }
        }
        bindAuthor();
        bindPraise();
        // With no list, only the topic author is requested, and only if not yet cached.
        requestUsers(null);
    }

    private void bindAuthor() {
        if (topic == null) {
            return;
        }
        // null both for an unknown author and for one still in flight, so the header waits for
        // userLoader.
        User author = users.get(topic.getUid());
        if (author != null) {
            imageLoader.displayImage(author.getAvatar(), (RoundImage) headerView.findViewById(R.id.home_page_item_user_icon), avatarOptions);
            ((TextView) headerView.findViewById(R.id.home_page_item_user_nick)).setText(author.getNickName());
            CommunityTopicAdapter.setLevelIcon((ImageView) headerView.findViewById(R.id.iv_lvl), author.getLevelName());
        }
    }

    private void bindPraise() {
        TextView praise = (TextView) headerView.findViewById(R.id.text_praise);
        praise.setText(liked ? "已赞" : "赞");
        // Disabled once liked, so the button cannot send a second like.
        praise.setEnabled(!liked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_praised_users) {
            PraisedUsers.start(this, tid);
            return;
        }
        // A like is sent only while not yet liked and after the login check passes.
        if (v.getId() == R.id.text_praise && !liked && UserCenter.getInstance().checkLoginForActivity(this)) {
            new LikeScheduler() {
                @Override
                protected void onLikeSucceeded(int position) {
                    liked = true;
                    bindPraise();
                }

                @Override
                protected void onFailed(int code, String msg) {
                    ToastUtils.showShort("点赞失败");
                }
            }.doLike(UserCenter.getCurrentUid(), tid, 0);
        }
    }

    public User getUserById(int uid) {
        // Returns null while the user is unknown or still being fetched.
        return users.get(uid);
    }

    public void openPictures(List<String> urls, int position) {
        GamePicturesActivity.startPictures(this, urls, position);
    }

    /**
     * 点击楼层：回到回复主贴的状态
     */
    @Override
    public void onInputBarClick() {
        // Clears any floor target, so the next send replies to the main post.
        activeReply = null;
        inputBar.setHint("回复楼主");
        inputBar.showInput();
    }

    /**
     * 点击楼层里的回复：之后发送的内容作为对该楼层的评论
     */
    public void showReplyInput(AddCommentScheduler reply) {
        if (!UserCenter.getInstance().checkLoginForActivity(this)) {
            return;
        }
        // The target is kept until a send succeeds, and the hint names the user if already cached.
        activeReply = reply;
        User target = users.get(reply.getToUid());
        inputBar.setHint(target == null ? "回复" : "回复" + target.getNickName());
        inputBar.showInput();
    }

    public void onSendResult(boolean success) {
        if (sendingDialog != null) {
            sendingDialog.dismiss();
        }
        inputBar.enableSend();
        // On failure the text, images and target are kept so the user can send again.
        if (success) {
            activeReply = null;
            inputBar.clearText();
            inputBar.clearImages();
            inputBar.hideInput();
        }
    }

    @Override
    public void onSend(String text, List<String> images) {
        // The keyword filter runs before the login check. Every early exit re-enables the send
        // button.
        if (!KeywordFilter.getInstance().isAllowed(text)) {
            ToastUtils.show("回复失败");
            inputBar.enableSend();
            return;
        }
        if (!UserCenter.getInstance().checkLoginForActivity(this)) {
            inputBar.enableSend();
            return;
        }
        // Created once and reused for every later send.
        if (sendingDialog == null) {
            sendingDialog = new ProgressDialogFragment(this);
        }
        sendingDialog.showProgress("发送回复中...");
        if (activeReply != null) {
            // The floor comment does not go through AddReplyScheduler, and the dialog stays up
            // until onSendResult is called.
            activeReply.sendComment(text);
            return;
        }
        new AddReplyScheduler() {
            @Override
            protected void onSuccess(Object result, boolean isCache) {
                ToastUtils.showShort("回复成功");
                onSendResult(true);
                // Reloads page 1 so the new reply appears. This also resets page and discards
                // older page replies still in flight.
                loadReplies(1);
            }

            @Override
            protected void onFailed(int code, String msg) {
                ToastUtils.showShort("回复失败");
                onSendResult(false);
            }
        }.addReply(UserCenter.getCurrentUid(), tid, text, images);
    }
}
