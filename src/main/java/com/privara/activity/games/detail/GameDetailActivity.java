/*
 * Shows one game's detail page: onCreate reads the game id, entry code and optional type from the
 * intent, builds every server callback, then requests a live-video link and the game header. When
 * the header arrives it fills the header views, binds a download task if the game has a download
 * URL, and either shows a follow button (type 2) or a share icon. It then calls
 * loadDetailSections, which starts the likes and comments requests and adds the intro, comment and
 * article fragments, while a forum-id lookup chains into a hot-forum check that may add a topic
 * fragment. gameInfo is shared by all of these and by the click handlers, so most actions only
 * work after the header has loaded.
 */
package com.privara.activity.games.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.activity.community.CommunityHome;
import com.privara.activity.games.article.GameArticleActivity;
import com.privara.activity.games.comment.GameComentActivity;
import com.privara.base.activity.DataLoadTransActivity;
import com.privara.base.widget.dialog.YesNoDialog;
import com.privara.fragment.benefits.WelfareDetail;
import com.privara.game.state.Choice;
import com.privara.game.state.Game;
import com.privara.game.state.GameRecord;
import com.privara.game.state.Post;
import com.privara.libs.toolkit.pullrefresh.core.CompatibleScrollView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshScrollView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.forum.ForumIdListScheduler;
import com.privara.module.forum.HotForumCheckScheduler;
import com.privara.module.game.LiveVideoScheduler;
import com.privara.module.games.comment.CommentListScheduler;
import com.privara.module.game.detail.GameDetailScheduler;
import com.privara.module.game.detail.GameHeaderScheduler;
import com.privara.module.game.detail.ReserveStatusScheduler;
import com.privara.module.game.detail.ReserveUpdateScheduler;
import com.privara.module.game2.GameManager;
import com.privara.module.gift.MyReserveScheduler;
import com.privara.module.share2.ShareMenu;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;
import com.privara.tools.download.DownloadButtonLayoutV2;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadTask;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

/**
 * 游戏详情页
 */
public class GameDetailActivity extends DataLoadTransActivity implements
        View.OnClickListener, CompatibleScrollView.OnMyScrollListener, DownloadManager2.DataChangeListener {
    /**
     * Both reserve-update callbacks stay null until the first follow or unfollow click creates
     * them, and are then reused.
     */
    private ReserveUpdateScheduler subscribeCallback = null;
    private ReserveUpdateScheduler unsubscribeCallback = null;
    /**
     * followCheckCallback fetches the user's whole reserve list (non-type-2 entries);
     * followStatusCallback asks about this one game (type-2 entry).
     */
    private MyReserveScheduler followCheckCallback = null;
    private ReserveStatusScheduler followStatusCallback = null;
    /**
     * Set true by followCheckCallback when the reserve list holds this gameId; nothing here resets
     * it to false.
     */
    private boolean hasFollowed = false;
    /**
     * Chooses what a tap on the order button does: true asks to confirm an unfollow, false sends a
     * reserve request.
     */
    private boolean isSubscribed = false;
    private ImageView gameIcon, communityImage;
    /**
     * Read from the "gid" extra, or -1 when the extra is missing; sent with every request on this
     * page.
     */
    private int gameId;
    private TextView gameName, orderButton;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private DownloadButtonLayoutV2 downloadButton;
    private ForumIdListScheduler topicCallback = null;
    private HotForumCheckScheduler communityCallback = null;
    private TextView typeSizeText;
    private TextView scoreText;
    private RatingBar ratingBar;
    private int userId;
    private TopicFragment topicFragment = null;
    private GameLikeFragment likesFragment = null;

    /**
     * Stays -1 unless the intent carries "type"; the value 2 switches the header to the
     * follow-button layout.
     */
    private int actionType = -1;
    /**
     * Null until the header loads; the likes callback later replaces it with its own result, so
     * clicks and the comment count use whichever object arrived last.
     */
    private Game gameInfo;
    /**
     * Can stay null when neither the installed-game lookup nor the recommended-game lookup knows
     * this id.
     */
    private GameRecord localGame;

    private TextView videoFlag;
    private String videoUrl;
    /**
     * Both are written by the video callback; the video flag opens the link only when this is true
     * and videoUrl is set.
     */
    private boolean videoAvailable;
    /**
     * Defaults to 8 when absent; 13 makes the header callback start the download at once.
     */
    private int entry; // 调起该页面的入口
    /**
     * Null until the comment list arrives; passed as-is to the comment screen.
     */
    private List<Post> comments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(this, R.layout.at_game_detail, null);
        setContentView(v);
        showSearchText("游戏详情");
        setTitleBarAlpha(255, false);
        // 数据初始化
        Intent i = getIntent();
        // Local lookup runs first so initViews can use the record for the gift label.
        gameId = i.getIntExtra("gid", -1);
        // 获取本地的实体类
        localGame = GameManager.getInstance().getGameById(gameId);
        if(localGame == null){
            // Fallback to the recommended list when the game is not among the manager's own games.
            localGame = GameManager.getInstance().findRecommendedGame(gameId);
        }
        entry = i.getIntExtra("entry", 8);
        if (i.hasExtra("type")) {
            actionType = i.getIntExtra("type", -1);
        }
        // Captured once; later requests reuse this uid, except the reserve request, which reads
        // the current uid again.
        userId = UserCenter.getCurrentUid();
        // Every init call must run before the two requests at the end, because those callbacks
        // dereference the other callback fields (followStatusCallback, topicCallback,
        // likesCallback, commentsCallback) when they fire.
        initViews();
        initVideoCallback();
        initDetailLoadCallback();
        initLikesCallback();
        initCommentsCallback();
        initTopicCallback();
        initCommunityCallback();
        videoCallback.requestVideo("" + gameId);
        // Dismissed by the header callback on both success and failure.
        showLoadingDialog();
        detailLoadCallback.requestGameHeader(gameId, entry, userId);
    }

    // 初始化页面控件
    private void initViews() {
        // Pull-to-refresh is turned off; only the inner scroll view's listener is registered, and
        // onScroll does nothing.
        PullToRefreshScrollView scrolls = (PullToRefreshScrollView) findViewById(R.id.category_main_scrollview);
        CompatibleScrollView scrollView = (CompatibleScrollView) scrolls.getRefreshableView();
        scrollView.setOnScrollListener(this);
        scrolls.setMode(PullToRefreshBase.Mode.DISABLED);
        gameIcon = (ImageView) findViewById(R.id.game_icon);
        gameName = (TextView) findViewById(R.id.game_name);
        orderButton = (TextView) findViewById(R.id.game_game_order);
        LinearLayout communityLayout = (LinearLayout) findViewById(R.id.game_community);
        LinearLayout info = (LinearLayout) findViewById(R.id.game_info);
        LinearLayout comment = (LinearLayout) findViewById(R.id.game_comment);
        downloadButton = (DownloadButtonLayoutV2) findViewById(R.id.download_btn);
        communityImage = (ImageView) findViewById(R.id.gme_community_img);
        videoFlag = (TextView) findViewById(R.id.detail_video_live_telecast);
        typeSizeText = (TextView) findViewById(R.id.game_type_size);
        ratingBar = (RatingBar) findViewById(R.id.comment_star);
        scoreText = (TextView) findViewById(R.id.comment_score);
        // 展示当前游戏的礼包数量
        TextView gameGiftWelfareNumber = (TextView) findViewById(R.id.game_gift_welfare_number);

        // 对下载做进行布局调整
        downloadButton.getLayoutParams().width = ViewUtils.getScreenWidthPixels() / 5 * 4;
        // The width set above is four fifths of the screen, with the division done first, e.g.
        // 1080 px gives 216 * 4 = 864. The button stays hidden until the header reports a download
        // URL.
        downloadButton.setVisibility(View.GONE);

        communityLayout.setOnClickListener(this);
        info.setOnClickListener(this);
        comment.setOnClickListener(this);
        gameGiftWelfareNumber.setOnClickListener(this);
        videoFlag.setOnClickListener(this);
        // 注册点击事件
        gameGiftWelfareNumber.setOnClickListener(this);
        // 显示该游戏的礼包数量
        if (localGame!=null){
            // The gift count comes from the local record, e.g. 3 gives "3款福利"; a count of zero or
            // no local record shows the plain "游戏福利" label.
            if (localGame.getGiftInfo().getGiftCount() > 0) {
                gameGiftWelfareNumber.setText(String.format("%d款福利",localGame.getGiftInfo().getGiftCount()));
            }else{
                gameGiftWelfareNumber.setText("游戏福利");
            }
        }else{
            gameGiftWelfareNumber.setText("游戏福利");
        }


        // 先以空地址显示占位图
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Displaying an empty URL shows the placeholder from these options until the header
        // supplies the real icon URL, which reuses the same options.
        imageOptions = ImageLoaderHelper.stubImageSizeOptions(-1,
                ViewUtils.dp2px(12), 0);

        imageLoader.displayImage("", gameIcon, imageOptions);
        // 初始化订阅新游的状态检查
        initFollowStatusCallback();
        // Built here so the header callback finds them ready when it picks the follow or share
        // layout.
        initFollowCheckCallback();
    }

    private void initCommentsCallback() {
        // Started only from loadDetailSections, after gameInfo is set, so the count below always
        // has an object to write to.
        commentsCallback = new CommentListScheduler() {
            @Override
            protected void onSuccess(List<Post> result, boolean fromCache,
                                     boolean fromNetwork) {
                comments = result;
                //更新comment size
                int totalLikeCount = 0;
                // Each post counts once plus its replies (upCount holds "reply"), so two posts with 3
                // and 0 replies give 5. An empty list sets the count to 0.
                for (Post p : result) {
                    totalLikeCount++;
                    totalLikeCount += p.getUpCount();
                }
                // Written onto whichever Game object is current, which may already be the one the
                // likes callback swapped in.
                gameInfo.setCommentCount(totalLikeCount);

            }

            @Override
            protected void onFailed(int statusCode, String errMsg) {
                // ignore
            }
        };
    }

    private void initTopicCallback() {
        // Only the first forum id is checked; an empty list ends the chain and no topic fragment
        // is added.
        topicCallback = new ForumIdListScheduler() {
            @Override
            protected void onSuccess(List<String> ids, boolean fromCache, boolean fromNetwork) {
                if (ids.size() > 0) {
                    communityCallback.checkHotForum(ids.get(0));
                }
            }

            @Override
            protected void onFailed(int statusCode, String errMsg) {

            }
        };
    }

    private void initCommunityCallback() {
        communityCallback = new HotForumCheckScheduler() {

            @Override
            protected void onHotForumChecked(boolean hot, String result) {
                // When the forum is not hot, topicFragment stays null and a community click shows
                // the "not open yet" toast.
                if (hot) {
                    // 如果有帖子就替换社区icon
                    communityImage.setImageResource(R.drawable.icon_community);
                    topicFragment = new TopicFragment();
                    topicFragment.setGameId(gameId);
                    topicFragment.setForumId(result);
                    topicFragment.setGameTitle(gameInfo.getTitle());
                    topicFragment.setIconUrl(gameInfo.getIconUrl());
                    // commitAllowingStateLoss lets a result that arrives after the activity saved
                    // its state still be applied instead of throwing.
                    GameDetailActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fl_game_topic, topicFragment).commitAllowingStateLoss();
                }
            }

            @Override
            protected void onFailed(int statusCode, String errMsg) {

            }
        };
    }

    @Override
    public void onScroll() {


    }

    private GameHeaderScheduler detailLoadCallback = null;
    private GameDetailScheduler likesCallback = null;
    private CommentListScheduler commentsCallback = null;


    private void initLikesCallback() {
        // Requested from loadDetailSections with the header's Game; its result carries the related
        // games in getChildren().
        likesCallback = new GameDetailScheduler() {

            @Override
            protected void onSuccess(final Object result, boolean fromCache) {
                showLikes((Game) result, fromCache);

            }

            @Override
            protected void onFailed(int statusCode, String errMsg) {

            }

            protected void showLikes(Game result, boolean fromCache) {
                // Replaces the header's Game, so later reads of gameInfo see this object.
                gameInfo = result;
                likesFragment = new GameLikeFragment();
                likesFragment.setGames(gameInfo.getChildren());
                GameDetailActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.fl_game_likes, likesFragment).commit();
            }
        };
    }

    private void initDetailLoadCallback() {
        // Drives the whole page: success fills the header and starts every section request,
        // failure shows the error and retry views.
        detailLoadCallback = new GameHeaderScheduler() {

            @Override
            protected void onSuccess(final Object data, boolean fromCache) {
                bindGameDetail((Game) data, fromCache);
            }

            protected void bindGameDetail(final Game result,
                                          boolean fromCache) {
                dismissLoadingDialog();

                showContentView();
                // 通过传入的type判断是否需要重新检查该游戏的关注状态
                if (actionType == 2) {
                    // Type-2 entry: the button shows the default label at once and the status
                    // answer corrects it to "已关注" if already followed.
                    followStatusCallback.requestReserveStatus(userId, gameId);
                    orderButton.setVisibility(View.VISIBLE);
                    orderButton.setText("新游关注");
                    orderButton.setOnClickListener(GameDetailActivity.this);
                } else {
                    // 其他入口
                    followCheckCallback.loadMyReserves(userId);
                    // Other entries hide the follow button; the share icon is set now and again
                    // when the reserve list answers, and setupShareMenu clears old items so only
                    // one icon remains.
                    orderButton.setVisibility(View.GONE);
                    // share功能设置
                    setupShareMenu();

                }
                // Assigned after the follow branch but before everything below that reads it.
                gameInfo = result;

                // The same rating weight feeds the stars and the text, e.g. 4.5 shows four and a
                // half stars and "4.5".
                ratingBar.setRating((float) gameInfo.getRatingWeight());
                scoreText.setText(String.format("%s", gameInfo.getRatingWeight()));
                // Starts the forum-id lookup that may end with a topic fragment.
                topicCallback.loadForumIdsByGame("" + gameId);
                typeSizeText.setText(String.format("%s | %s", gameInfo.getDescription(), gameInfo.getDeveloper()));
                imageLoader.displayImage(gameInfo.getIconUrl(), gameIcon, imageOptions,
                        new ImageLoaderHelper.FadeInDisplayListener());
                gameName.setText(gameInfo.getTitle());

                // 若是游戏没有下载地址, 则隐藏该下载控件
                if (TextUtils.isEmpty(gameInfo.getCategory())) {
                    // getCategory() holds the download URL here, the same value getDownloadTask
                    // stores as the task's URL.
                    downloadButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    // 投入下载绑定
                    DownloadManager2.getInstance().setListener(GameDetailActivity.this);
                    // Reuses an existing task for this game so the button shows its current
                    // progress.
                    DownloadTask task = getDownloadTask(gameInfo, gameId);
                    downloadButton.bind(task);
                    // 根据传入的参数选择是否立即启动下载
                    if (entry == 13) {
                        // entry为13时立即触发下载
                        downloadButton.onButtonClick();
                    }
                }

                // Must come after gameInfo is set, because loadDetailSections does nothing while
                // gameInfo is null. It starts the likes and comments requests and adds the intro,
                // comment and article sections.
                loadDetailSections();
            }

            @Override
            protected void onFailed(int statusCode, String errMsg) {
                // Drops the loading dialog and swaps the content for the error and retry views;
                // nothing is requested again here.
                dismissLoadingDialog();
                hideContentView();
                showErrorView();
                showRetryView();
            }
        };
    }

    /**
     * An existing task for this game id is reused as is. Otherwise a new one is filled from the
     * game, with getCategory() used as the download URL and getTitle() as the app name.
     */
    public static DownloadTask getDownloadTask(Game result, int gameId) {
        // A found task is returned untouched, so the game's current fields are not copied onto it.
        DownloadTask downloadTask = DownloadManager2.getInstance().findTask(gameId, 0);
        if (downloadTask == null) {
            downloadTask = DownloadManager2.getInstance().createTask();
            downloadTask.setAppId(gameId);
            downloadTask.setIconUrl(result.getIconUrl());
            downloadTask.setAppName(result.getTitle());
            downloadTask.setExtraTag(result.getThumbnailUrl());
            downloadTask.setDownloadUrl(result.getCategory());
            // The game's size text is stored as the version name, and the version code is fixed at
            // 0.
            downloadTask.setVersionName(result.getSize());
            downloadTask.setVersionCode(0);
        }
        return downloadTask;
    }


    private void showToast(String msg) {
        // Centered short toast, used by the reserve callbacks for their results and error
        // messages.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * 请求推荐与评论数据, 并添加详情页各部分
     */
    private void loadDetailSections() {
        // Does nothing while gameInfo is null; if the header callback fires more than once, the
        // requests are sent again and each container's fragment is replaced rather than
        // duplicated.
        if (gameInfo != null) {
            likesCallback.requestGameShowWith(gameInfo, userId);
            commentsCallback.loadComments(userId, gameId);

            GameIntroFragment introHolder = new GameIntroFragment();
            introHolder.setGame(gameInfo);
            com.privara.activity.games.detail.GameCommentFragment commentFragment = new com.privara.activity.games.detail.GameCommentFragment();
            commentFragment.setGameId(gameId);
            commentFragment.setGameTitle(gameInfo.getTitle());
            commentFragment.setGame(gameInfo);
            com.privara.activity.games.detail.GameInfoFragment gameInfoFragment = new com.privara.activity.games.detail.GameInfoFragment();
            gameInfoFragment.setGameId(gameId);
            gameInfoFragment.setGameName(gameInfo.getTitle());

            // Each section is replaced in its own transaction and container.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_game_introduce, introHolder).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_game_comments, commentFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_game_article, gameInfoFragment).commit();
        }
    }

    private void initVideoCallback() {
        // Started in onCreate alongside the header request, independent of it.
        videoCallback = new LiveVideoScheduler() {
            @Override
            protected void onVideoUrl(String url) {
                // A link makes the video flag visible; clicking it opens the URL with ACTION_VIEW.
                videoFlag.setVisibility(View.VISIBLE);
                videoUrl = url;
                videoAvailable = true;
            }

            @Override
            protected void onFailed(int errcode, String errMsg) {
                videoAvailable = false;
                // Error code 1 hides the flag; any other code only shows the error text and leaves
                // the flag as it was.
                switch (errcode) {
                    case 1:
                        // no video
                        videoFlag.setVisibility(View.GONE);
                        break;
                    default:
                        ToastUtils.showShort(errMsg);
                        break;
                }
            }
        };
    }


    /**
     * clearRightItems first makes repeated calls leave a single share icon; onRightItemClick opens
     * the share menu.
     */
    private void setupShareMenu() {

        // the detail and the reserve check both get here: one icon
        clearRightItems();
        showNetError();
        // 补充分享方式
        setRightButtonIcon(R.drawable.icon_share);
    }

    private void initFollowCheckCallback() {
        followCheckCallback = new MyReserveScheduler() {
            @Override
            protected void onSuccess(List<Choice> choices, boolean fromCache, boolean fromNetwork) {
                // Scans the whole list; several matching entries just set the flag again.
                for (int i = 0; i < choices.size(); i++) {
                    if (choices.get(i).getCode() == gameId) {
                        hasFollowed = true;
                    }
                }
                // Success and failure both end here, so the share icon appears whether or not the
                // reserve list loads.
                setupShareMenu();
            }

            @Override
            protected void onFailed(int erron, String errMsg) {
                DebugLogger.logError("errMsg:" + errMsg);
                setupShareMenu();

            }
        };
    }


    private void initFollowStatusCallback() {
        // Its result is a Boolean for this game and sets both the button label and isSubscribed.
        followStatusCallback = new ReserveStatusScheduler() {
            @Override
            protected void onSuccess(Object result, boolean fromCache) {
                updateFollowStatus((Boolean) result, fromCache);

            }

            @Override
            protected void onFailed(int statusCode, String errMsg) {
                DebugLogger.logError("errMsg:" + errMsg);
                // On failure only the label is reset; isSubscribed keeps its last value.
                orderButton.setText("新游关注");
            }

            protected void updateFollowStatus(Boolean isFollowed, boolean fromCache) {
                // The label follows the server's answer for this game.
                if (isFollowed) {
                    // The label and isSubscribed always change together so the next click matches
                    // what the button shows.
                    orderButton.setText("已关注");
                    isSubscribed = true;
                } else {
                    orderButton.setText("新游关注");
                    isSubscribed = false;
                }
            }
        };
    }


    private void initSubscribeCallback() {
        // Created on the first reserve click and reused afterwards.
        if (subscribeCallback == null) {
            subscribeCallback = new ReserveUpdateScheduler() {
                @Override
                protected void onSuccess() {
                    // Pairs with the loading dialog shown just before addReserve.
                    dismissLoadingDialog();
                    showToast("预约成功");
                    isSubscribed = true;
                    orderButton.setText("已关注");
                }

                @Override
                protected void onFailed(int statusCode, String errMsg) {
                    dismissLoadingDialog();
                    showToast(errMsg);

                }
            };
        }
    }

    private void initUnsubscribeCallback() {
        if (unsubscribeCallback == null) {

            unsubscribeCallback = new ReserveUpdateScheduler() {
                @Override
                protected void onSuccess() {
                    // No loading dialog is shown for an unfollow, so success only confirms the
                    // state already set in onYesClick.
                    showToast("取消关注");
                    orderButton.setText("新游关注");
                    isSubscribed = false;
                }

                @Override
                protected void onFailed(int statusCode, String errMsg) {
                    dismissLoadingDialog();
                    showToast(errMsg);
                    // Rolls back the state onYesClick set before the request, so the button again
                    // reads as followed.
                    isSubscribed = true;
                    orderButton.setText("已关注");

                }
            };
        }
    }

    private LiveVideoScheduler videoCallback;

    /**
     * Launches with an explicit entry code; 13 makes the page start the download as soon as the
     * header loads.
     */
    public static void startGameDetail(Activity context, int gameId, int entry) {
        Intent i = new Intent(context, GameDetailActivity.class);
        i.putExtra("gid", gameId);
        i.putExtra("entry", entry);
        context.startActivity(i);
        Analytics.trackModuleClick("游戏专区");

    }

    /**
     * Same launch with entry 8, the value onCreate also uses when the extra is missing.
     */
    public static void startGameDetail(Activity context, int gameId) {
        Intent i = new Intent(context, GameDetailActivity.class);
        i.putExtra("gid", gameId);
        i.putExtra("entry", 8);
        context.startActivity(i);
        Analytics.trackModuleClick("游戏专区");
    }

    @Override
    public void onClick(View v) {
        // Exceptions from taps made before the header loads, such as gameInfo still being null,
        // are caught and shown as a "still loading" toast.
        try {
            switch (v.getId()) {
                // 游戏社区
                case R.id.game_community:
                    // topicFragment exists only after a hot forum was found.
                    if (topicFragment!=null&&topicFragment.getForumId() != null) {
                        CommunityHome.start(this, topicFragment.getForumId(), gameInfo.getTitle(), gameInfo.getIconUrl());
                    } else {
                        ToastUtils.showShort("社区暂未开放，敬请期待！");
                    }
                    break;
                // 游戏信息
                case R.id.game_info:
                    if (gameInfo != null) {
                        GameArticleActivity.start(GameDetailActivity.this, gameId, gameInfo.getTitle(), 0);
                    }
                    break;
                // 游戏评论
                case R.id.game_comment:
                    // comments may still be null if the comment list has not arrived.
                    GameComentActivity.start(GameDetailActivity.this, gameInfo, comments);
                    break;
                // 视频地址
                case R.id.detail_video_live_telecast:
                    if (videoAvailable && videoUrl != null) {
                        Uri u = Uri.parse(videoUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(u);
                        startActivity(intent);
                    }
                    break;
                case R.id.game_game_order:
                    // 根据当前关注状态决定取消还是预约
                    if (isSubscribed) {
                        // 取消预约的方法, 弹窗确认是否取消预约
                        YesNoDialog dialog = new YesNoDialog(this, "是否取消关注该游戏？") {
                            @Override
                            public void onYesClick() {
                                // The state flips before the server answers; the unfollow failure
                                // callback restores it.
                                isSubscribed = false;
                                orderButton.setText("新游关注");
                                initUnsubscribeCallback();
                                unsubscribeCallback.deleteReserve(userId, "" + gameId);
                                dismiss();
                            }

                            @Override
                            public void onNoClick() {
                                dismiss();
                            }
                        };
                        dialog.showDialog();
                    } else {
                        initSubscribeCallback();
                        // 走预约接口
                        showLoadingDialog();
                        // Reads the uid again instead of using userId; the callback dismisses the
                        // loading dialog on both outcomes.
                        subscribeCallback.addReserve(UserCenter.getCurrentUid(), gameId);
                    }
                    break;
                // 查看当前游戏的福利
                case R.id.game_gift_welfare_number:
                        // With gameInfo still null this throws and the surrounding catch shows the
                        // loading toast.
                        GameRecord gameRecord = GameRecord.fromSource(gameInfo);
                        GameManager.getInstance().setCurrentGame(gameRecord);
                        WelfareDetail.start(this,gameInfo.getGameId());

                    break;
                default:
                    break;
            }
        }catch (Exception e){
            ToastUtils.showShort("数据还未加载完，请耐心等候哦！");
        }
    }

    @Override
    protected void onDestroy() {
        // clean callback for memory
        DownloadManager2.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {
        // Ignored until the header has set gameInfo; the body runs on the UI thread because the
        // download manager may report from another thread.
        if (gameInfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 若是游戏没有下载地址, 则隐藏该下载控件
                    if (TextUtils.isEmpty(gameInfo.getCategory())) {
                        downloadButton.setVisibility(View.GONE);
                    } else {
                        downloadButton.setVisibility(View.VISIBLE);

                        // 投入下载绑定
                        DownloadManager2.getInstance().setListener(GameDetailActivity.this);
                        DownloadTask task = getDownloadTask(gameInfo, gameId);
                        downloadButton.bind(task);
                    }
                }
            });

        }
    }

    @Override
    public void onRightItemClick(int menuId) {
        //分享
        try {
            // Before the header loads gameInfo is null, and the catch shows the loading toast
            // instead of a menu.
            ShareMenu item = new ShareMenu(this, 4, "" + gameInfo.getGameId());
            item.show();
        } catch (Exception e) {
            ToastUtils.showShort("数据还未加载完，请耐心等候哦！");
        }
    }
}
