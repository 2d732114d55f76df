/*
 * Shows one forum's home screen: a header with the forum icon, title, post count and follow
 * button, above a paged list of topics that loads more as the user scrolls. Topic pages come from
 * topicLoader, and each page triggers a user-info request whose results fill usersByUid for
 * getUser. A parallel request through gameInfoLoader finds the forum's game id and, when the
 * intent lacked a title or icon, fetches the game header to fill them. The paging fields nextPage,
 * isLastPage, isLoading and staleResponses are shared by every load path, and reload resets them.
 * An essence mode switches the adapter between the full topic list and the essence list that
 * arrives with each page.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privara.R;
import com.privara.activity.community.adapter.CommunityTopicAdapter;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.games.detail.GamePicturesActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.game.state.Detail;
import com.privara.game.state.Game;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.forum.ForumGameIdScheduler;
import com.privara.module.forum.TopicListScheduler2;
import com.privara.module.game.detail.GameHeaderScheduler;
import com.privara.module.share2.ShareMenu;
import com.privara.module.user.User;
import com.privara.module.user2.UserInfoScheduler;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.ForumDao;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommunityHome extends DataLoadActivity implements View.OnClickListener {
	/**
	 * Number of topics requested per page, and also the last-page test: a page of 13 topics is
	 * shorter than 20, so isLastPage becomes true.
	 */
	private static final int PAGE_SIZE = 20;

	private TopicListScheduler2 topicLoader = null;
	private ForumGameIdScheduler gameInfoLoader = null;

	private int gameId = -1;
	/**
	 * Starts at 1 and rises by one only when a page is applied; failures leave it unchanged, so
	 * the same page is asked for again.
	 */
	private int nextPage = 1;
	private boolean isLastPage = false;
	/**
	 * True from the first request until a response is applied or fails; LastItemListener and
	 * RefreshListener start no request while it is set.
	 */
	private boolean isLoading = false;
	/**
	 * Counts requests sent while another was already in flight. Each later success or failure
	 * callback decrements it and returns without touching the lists, until it is back to zero.
	 */
	private int staleResponses = 0;
	/**
	 * Holds every topic from all pages applied since the last reset, re-sorted after each page;
	 * essenceTopics collects the essence list that comes with each page.
	 */
	private List<Detail> topics = null;
	private List<Detail> essenceTopics = null;

	private boolean isEssenceMode = false;
	private boolean isFollowed = false;

	private PullToRefreshListView topicListView; // 数据列表

	private View headerView; // 列表区头部视图
	private ImageView coverImage; // 图标
	private TextView titleView; // 游戏名
	private TextView topicNumView; // 帖子数
	private Button essenceButton; // 精华
	private Button goTopButton;// 回到顶部按钮
	private boolean isScrolling; // 用于判断回到顶部button的显示

	private CommunityTopicAdapter topicAdapter; // 帖子列表适配器
	private View footerView; // 列表区底部视图
	private View emptyFooterView; // 空列表底部视图

	private String forumId; // 论坛ID
	private String title = null; // 论坛标题
	private int topicSum;
	private String iconUrl = null; // 论坛ICON
	private TextView followButton; // 关注按钮

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	// 更新视图信息界面
	private RelativeLayout popupLayout;

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click position counts two rows ahead of the adapter's items, so position 2 maps
			// to adapter item 0; taps on those leading rows give a negative index and are ignored.
			position -= 2;
			if (topicAdapter.getCount() > 0 && position >= 0) {
				Detail topic = topicAdapter.getItem(position);
				TopicDetail.startWithTopic(CommunityHome.this, topic);
			}
		}
	};

	/**
	 * Used only by the add_to_outside click, to load the forum icon as a Bitmap.
	 */
	private final com.privara.module.forum.ImageLoader imageHelper = new com.privara.module.forum.ImageLoader(this);

	private boolean isPopupShown = false;
	private boolean isHot;
	private ForumDao followManager;

	// 置顶帖排在前面
	private final Comparator<Detail> topicComparator = new Comparator<Detail>() {

		// Puts topics whose isPublished is true ahead of the rest and calls every other pair
		// equal. Collections.sort is stable, so the server order is kept within each group.
		// Because the whole accumulated list is sorted, such a topic from page 2 moves above
		// ordinary topics from page 1.
		private int compareTopics(final Detail topic1, final Detail topic2) {
			final boolean isTop1 = topic1.isPublished();
			final boolean isTop2 = topic2.isPublished();
			if (isTop1 && !isTop2) {
				return -1;
			} else if (!isTop1 && isTop2) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(final Detail topic1, final Detail topic2) {
			return compareTopics(topic1, topic2);
		}

	};

	private GameHeaderScheduler gameInfoCallback = null;

	private void initGameInfoCallback() {
		gameInfoCallback = new GameHeaderScheduler() {

			@Override
			protected void onSuccess(final Object game, final boolean cached) {
				bindGame((Game) game, cached);
			}

			// Replaces the intent's title and icon with the game's values and redraws the header
			// and the screen title. Failures are ignored, so the header keeps what the intent
			// gave.
			protected void bindGame(final Game game, final boolean cached) {
				iconUrl = game.getIconUrl();
				title = game.getTitle();
				imageLoader.displayImage(iconUrl, coverImage, displayOptions);
				titleView.setText(title == null ? "" : title);
				showSearchText(game.getTitle());
			}

			@Override
			protected void onFailed(final int errorCode, final String error) {
			}
		};
	}

	/**
	 * Maps author uid to User. It is never cleared on reload, and a repeated uid overwrites the
	 * older entry.
	 */
	private final SparseArray<User> usersByUid = new SparseArray<User>();
	private UserInfoScheduler topicInfoCallback = null;

	private void initTopicInfoCallback() {
		topicInfoCallback = new UserInfoScheduler() {

			@Override
			protected void onSuccess(final List<User> data, final boolean isCache, final boolean hasMore) {
				if (data != null && data.size() > 0) {
					for (User info : data) {
						usersByUid.put(info.getUserId(), info);
					}
				}
			    // Runs even when no users came back, so rows redraw either way.
			    topicAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onFailed(final int errorCode, final String error) {
			}
		};
	}

	/**
	 * 启动论坛首页
	 */
	public static void start(final Activity fromActivity, final String forumId, final String title, final String iconUrl) {
		// The extra keys match those initViews reads. The caller gets the result under request
		// code 1024, and the follow button sets RESULT_OK.
		final Intent intent = new Intent(fromActivity, CommunityHome.class);
		intent.putExtra("fid", forumId);
		intent.putExtra("title", title);
		intent.putExtra("icon", iconUrl);
		fromActivity.startActivityForResult(intent, 1024);
		Analytics.trackModuleClick("游戏论坛");
	}

	/**
	 * Same as the other start, plus a post count; initViews shows the count only when it is above
	 * zero.
	 */
	public static void start(final Activity fromActivity, final String forumId, final String title, final String iconUrl,final int topicSum) {
		final Intent intent = new Intent(fromActivity, CommunityHome.class);
		intent.putExtra("fid", forumId);
		intent.putExtra("title", title);
		intent.putExtra("icon", iconUrl);
		intent.putExtra("topicSum", topicSum);
		fromActivity.startActivityForResult(intent, 1024);
		Analytics.trackModuleClick("游戏论坛");
	}

	/**
	 * A call made while a load is in flight still sends its request but marks one response as
	 * stale. Example: page 1 is loading, the user pulls to go back to the top, staleResponses
	 * becomes 1, the first response to arrive is dropped and the next one is applied.
	 */
	private void loadPage(final int page) {
		if (!isLoading) {
			isLoading = true;
		} else {
			staleResponses++;
		}
		topicLoader.requestTopicListWithFlags(forumId, page, PAGE_SIZE, false, isEssenceMode);
	}

	/**
	 * The order of steps matters. The lists, the adapter and goTopButton must exist before
	 * reload clears them. initGameInfoLoader must create gameInfoLoader before loadGameIdByForum.
	 * initTopicLoader and initTopicInfoCallback must create the callbacks before the first page can
	 * arrive.
	 */
	private void initViews() {
		Intent intent = getIntent();
		forumId = intent.getStringExtra("fid");
		title = intent.getStringExtra("title");
		iconUrl = intent.getStringExtra("icon");
		// A missing count defaults to 0, which hides the post count.
		topicSum = intent.getIntExtra("topicSum", 0);
		// Defaults to true, so the follow button shows unless the caller passes false.
		isHot = intent.getBooleanExtra("isHot", true);
		if (TextUtils.isEmpty(title)) {
			showSearchText("论坛主页");
		} else {
			showSearchText(title + "论坛");
		}
		addRightIcon(R.drawable.ic_post);
		addRightIcon(R.drawable.ic_share);
		TextView popupBgView = (TextView) findViewById(R.id.popup_bg);
		goTopButton =(Button) findViewById(R.id.home_btn_goto_top);
		// Alpha 150 out of 255 makes the button partly transparent.
		goTopButton.getBackground().setAlpha(150);
		goTopButton.setOnClickListener(new GotoTopListener());
		popupLayout = (RelativeLayout) findViewById(R.id.popup_community_detail);
		essenceButton = (Button) findViewById(R.id.posts_essence);
		Button addOutsideBtn = (Button) findViewById(R.id.add_to_outside);
		headerView = View.inflate(this, R.layout.pt_community_detail_header, null);
		
		followButton = (TextView) headerView.findViewById(R.id.tv_btn);
		coverImage = (ImageView) headerView.findViewById(R.id.community_item_image);
		titleView = (TextView) headerView.findViewById(R.id.community_title);
		topicNumView = (TextView) headerView.findViewById(R.id.tv_topicnum);
		if (topicSum > 0) {
			topicNumView.setVisibility(View.VISIBLE);
			topicNumView.setText(String.format("帖子数:%d", topicSum));
		} else {
			topicNumView.setVisibility(View.GONE);
		}
		coverImage.setOnClickListener(this);
		essenceButton.setOnClickListener(this);
		addOutsideBtn.setOnClickListener(this);
		followButton.setOnClickListener(this);

		topicListView = (PullToRefreshListView) findViewById(R.id.home_page_list);
		// The header is added before setAdapter, which ListView requires on older Android
		// releases.
		topicListView.getRefreshableView().addHeaderView(headerView);
		topicListView.setOnLastItemVisibleListener(new LastItemListener());
		topicListView.setOnRefreshListener(new CommunityHome.RefreshListener());
		topicListView.setOnItemClickListener(itemClickListener);
		topicAdapter = new CommunityTopicAdapter(this);
		topicListView.setAdapter(topicAdapter);
		topicListView.setOnScrollListener(new ScrollListener());
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		displayOptions = ImageLoaderHelper.stubImageSizeOptions(Color.WHITE, ViewUtils.dp2px(12.0F), 0);
		imageLoader.displayImage(iconUrl, coverImage, displayOptions);
		titleView.setText(title == null ? "" : title);
		popupBgView.setOnClickListener(this);

		topics = new ArrayList<Detail>();
		essenceTopics = new ArrayList<Detail>();
		initGameInfoLoader();
		// This creates topicLoader, which reload uses through loadPage.
		initTopicLoader();
		initTopicInfoCallback();
		showLoading();
		// The game id lookup runs alongside the first topic page; until it arrives, gameId stays
		// -1 and the cover click does nothing.
		gameInfoLoader.loadGameIdByForum(forumId);
		nextPage = 1;
		isLastPage = false;
		reload();
		// followManager is only created here, so the follow click also checks isHot before using
		// it.
		if(isHot) {
			followManager = new ForumDao();
			isFollowed = followManager.isForumLiked(forumId);
			followButton.setVisibility(View.VISIBLE);
			if (isFollowed) {
				followButton.setText("已关注");
				followButton.setTextColor(0xff999999);
				followButton.setBackgroundResource(R.drawable.sp_bg_grayc3_6dp);
			} else {
				followButton.setText("+关注");
				followButton.setTextColor(getResources().getColor(R.color.main_blue_background));
				followButton.setBackgroundResource(R.drawable.sl_btn_line_blue_5dp);
			}
		} else {
			followButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns to page 1 in the current mode. It clears both lists and the adapter, so any pages
	 * applied later start from empty.
	 */
	private void reload() {
		nextPage = 1;
		isLastPage = false;
		topics.clear();
		essenceTopics.clear();
		topicAdapter.clear();
		goTopButton.setVisibility(View.GONE);
		loadPage(nextPage);
	}

	/**
	 * Flips the popup's visibility and swaps the title arrow to match.
	 */
	private void togglePopup() {
		if (isPopupShown) {
			setCenteredTitle(R.drawable.ic_arrow_white_down);
			popupLayout.setVisibility(View.GONE);
			isPopupShown = false;
		} else {
			setCenteredTitle(R.drawable.ic_arrow_white_above);
			popupLayout.setVisibility(View.VISIBLE);
			isPopupShown = true;
		}
	}

	private void initTopicLoader() {

		topicLoader = new TopicListScheduler2() {
			@Override
			protected void onTopicListLoaded(final List<Detail> data, final boolean cached, final boolean hasMore, List<Detail> essenceTopics) {
				// The stale check comes first, so a dropped response leaves isLoading, the lists
				// and nextPage untouched.
				if (staleResponses > 0) {
					staleResponses--;
					return;
				}
				topicListView.onRefreshComplete();
				// The user info request is skipped for an empty page. The ids are joined with a
				// trailing comma, so author uids 3 and 7 give "3,7,".
				if(data.size()>0){
					StringBuilder ids = new StringBuilder();
					for (Detail detail : data) {
						ids.append(detail.getUid()).append(",");
					}
					topicInfoCallback.requestUserInfo(ids.toString());
				}
				isLoading = false;
				hideLoading();
				// Both lists grow by the new page. The adapter is then given whichever list
				// matches the current mode.
				CommunityHome.this.topics.addAll(data);
				CommunityHome.this.essenceTopics.addAll(essenceTopics);
				Collections.sort(CommunityHome.this.topics, topicComparator);
				topicAdapter.setData(isEssenceMode ? CommunityHome.this.essenceTopics : topics);
				// Example: 20 topics on page 1 give nextPage 2 with more to come; 7 topics on page
				// 2 end paging. If the last page is exactly full, one more request returns an
				// empty page, and that empty page ends paging.
				nextPage++;
				if (data.size() < PAGE_SIZE) {
					isLastPage = true;
				}
				updateFooter();
			}

			@Override
			protected void onFailed(final int errorCode, final String error) {
				// A failure keeps nextPage, so the next time the last row becomes visible the same
				// page is retried.
				if (staleResponses > 0) {
					staleResponses--;
					return;
				}
				topicListView.onRefreshComplete(false);
				isLoading = false;
				hideLoading();
				updateFooter();
			}
		};
	}

	/**
	 * Picks one of three footer states: the loading footer when there are rows and more pages, no
	 * footer when the last page is in, and the empty placeholder when the adapter has no rows.
	 */
	private void updateFooter() {
		if (topicAdapter.getCount() > 0) { // 列表不为空时
			ViewUtils.removeEmptyFooterView(topicListView.getRefreshableView(), emptyFooterView); // 移除空视图底部视图

			if (!isLastPage) {
				footerView = ViewUtils.addFooterView(topicListView.getContext(), topicListView.getRefreshableView(), footerView, R.layout.wellezo_pt_public_list_footer); // 增加底部视图
			} else {
				footerView = ViewUtils.removeFooterView(topicListView.getRefreshableView(), footerView); // 移除底部视图
			}
		} else {
			// 增加空视图底部视图
			emptyFooterView = ViewUtils.addEmptyFooterView(topicListView.getContext(), topicListView.getRefreshableView(), emptyFooterView, R.layout.pt_single_image_empty,
					R.id.public_single_image_parent, 280);
			footerView = ViewUtils.removeFooterView(topicListView.getRefreshableView(), footerView); // 移除底部视图
		}
	}

	private void initGameInfoLoader() {
		gameInfoLoader = new ForumGameIdScheduler() {

			@Override
			protected void onSuccess(final Object dataObj, final boolean cached) {
				onGameIdLoaded((Integer) dataObj, cached);
			}

			@Override
			protected void onFailed(final int errorCode, final String error) {
			}

			// A positive stored id lets the cover image open the game detail. The header request
			// is made only when the intent lacked a title or an icon.
			protected void onGameIdLoaded(final Integer gameId, final boolean hint) {
				CommunityHome.this.gameId = gameId;
				if (TextUtils.isEmpty(title) || TextUtils.isEmpty(iconUrl)) {
					initGameInfoCallback();
					gameInfoCallback.requestGameHeader(CommunityHome.this.gameId, 8, 0);
				}
			}

		};
	}

	@Override
	public void onRightItemClick(final int position) {

		// Position 1 opens the share menu; any other position opens the post screen for this
		// forum.
		if (1 == position) {
			final ShareMenu menu = new ShareMenu(this, 16, forumId);
			menu.show();
		} else {
			PostTopicActivity.start(this, forumId);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any result other than RESULT_OK leaves the screen as it is.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		switch (requestCode) {
		case 1024:
			topicSum++;
			// A count hidden at 0 becomes 1 here and is now shown, because zero or more passes
			// this test.
			if (topicSum >= 0) {
				topicNumView.setVisibility(View.VISIBLE);
				topicNumView.setText(String.format("帖子数:%d", topicSum));
			} else {
				topicNumView.setVisibility(View.GONE);
			}
			reload();
			break;
		case 1025:
			reload();
			break;
		}
	}

	private class GotoTopListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Fetches page 1 again, then jumps the list to its first row.
			reload();
			topicListView.getRefreshableView().setSelection(0);
		}

	}

	private class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// 屏幕高度
			int heightPixels = displayMetrics.heightPixels;

			// 根据列表的下边界和显示定义高度进行判别button显示隐藏
			if (isScrolling && heightPixels <= (headerView.getHeight() + topicListView.getBottom())) {
				goTopButton.setVisibility(View.VISIBLE);
			} 
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				isScrolling = false;
				// 滚动到底部
				if (topicListView.getRefreshableView().getLastVisiblePosition() == (topicListView.getRefreshableView().getCount() - 1)) {
					 goTopButton.setVisibility(View.VISIBLE);
				}
				// 滚动到顶部
				if (topicListView.getRefreshableView().getFirstVisiblePosition() == 0) {
					goTopButton.setVisibility(View.GONE);
				} 
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isScrolling = true;
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isScrolling = false;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_bg:
			togglePopup();
			break;
		case R.id.community_item_image:
			if (gameId > 0) {
				GameDetailActivity.startGameDetail(this, gameId);
				Analytics.trackEventWithAttribute(this, "goGameDetailEvent","goGameDetailEvent", "游戏论坛");
			}
			break;
		case R.id.posts_essence:
			// 加精显示模式切换
			topicAdapter.clear();
			// Leaving essence mode fetches page 1 again from an empty list.
			if (isEssenceMode) {
				essenceTopics.clear();
				topics.clear();
				showLoading();
				nextPage = 1;
				isLastPage = false;
				loadPage(nextPage);
				essenceButton.setText(R.string.essence_posts);
				isEssenceMode = false;
			} else {
				// Entering essence mode sends no request: it shows the essence topics already
				// collected by earlier pages and drops the loading footer.
				footerView = ViewUtils.removeFooterView(topicListView.getRefreshableView(), footerView); // 移除底部视图
				topicAdapter.setData(essenceTopics);
				essenceButton.setText(R.string.all_posts);
				isEssenceMode = true;
			}
			break;
		case R.id.add_to_outside:
			// The extras use the same keys as start, so the screen this opens can reopen this
			// forum. It goes ahead without a bitmap when the icon fails to load.
			final Bundle extras = new Bundle();
			extras.putString("fid", forumId);
			extras.putString("title", title);
			extras.putString("icon", iconUrl);
			imageHelper.loadBitmap(iconUrl, new com.privara.module.forum.ImageLoader.Callback<Bitmap>() {

				@Override
				public void onSuccess(final Bitmap bitmap) {
					ImageItem.start(CommunityHome.this, CommunityHome.class, title, extras, bitmap);
				}

				@Override
				public void onFailure() {
					ImageItem.start(CommunityHome.this, CommunityHome.class, title, extras, null);
				}
			});

			onTitleClick();
			break;
		case R.id.tv_btn:
			
			// Flips the follow state and updates the button. RESULT_OK tells the caller the follow
			// state changed, and ForumDao stores the new state for this forum.
			if(isHot) {
				
				if (isFollowed) {
					ToastUtils.showShort("取消关注");
					isFollowed = false;
				} else {
					ToastUtils.showShort("关注成功");
					isFollowed = true;
				}
				if (isFollowed) {
					followButton.setText("已关注");
					followButton.setTextColor(0xff999999);
					followButton.setBackgroundResource(R.drawable.sp_bg_grayc3_6dp);
				} else {
					followButton.setText("+关注");
					followButton.setTextColor(getResources().getColor(R.color.main_blue_background));
					followButton.setBackgroundResource(R.drawable.sl_btn_line_blue_5dp);
				}
				// 成功关注或者取消关注之后重置结果
				setResult(Activity.RESULT_OK);
				followManager.insertForum(forumId,isFollowed);
			
			}
			break;
		
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_community_home_page);
		initViews();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the stored intent. Extras are read only in initViews, so the forum already
		// on screen does not change.
		setIntent(intent);
	}

	private class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// Asks for the next page only when no request is in flight and more pages remain;
			// otherwise it just ends the refresh indicator.
			if (!isLoading && !isLastPage) {
				loadPage(nextPage);
			} else {
				topicListView.onRefreshComplete();
			}
		}
	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {

		@Override
		public void onRefresh(final PullToRefreshBase<CompatibleListView> refreshView) {
			// Unlike reload, it is skipped while a load is in flight, and it neither hides the
			// go-to-top button nor shows the loading view.
			if (!isLoading) {
				nextPage = 1;
				isLastPage = false;
				topics.clear();
				essenceTopics.clear();
				topicAdapter.clear();
				loadPage(nextPage);
			} else {
				topicListView.onRefreshComplete();
			}

		}
	}

	@Override
	public void onTitleClick() {
		super.onTitleClick();
	}

	/**
	 * Opens the picture viewer at initPosition within urls.
	 */
	public void showPictures(final List<String> urls, final int initPosition) {
		GamePicturesActivity.startPictures(this, urls, initPosition);
	}

	/**
	 * The result is null until user info for that uid has arrived.
	 */
	public User getUser(final int uid) {
		return usersByUid.get(uid);
	}

}
