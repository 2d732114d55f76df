/*
 * Shows one video: a background thread fetches the video record, up to four related games and up
 * to three comments, then a message to a main-thread Handler draws them into a ListView header,
 * the comment rows and a footer. The video data lives in a UserProfile whose setters are reused
 * for video fields. That same object feeds the share menu, the previous/next buttons and the web
 * page opened from the player frame. loadVideo swaps in a new video id and reruns the same task,
 * while onResume reruns it with reloadWebView off so the player page is not reloaded. The worker
 * writes gameList, fetchedComments and videoInfo before posting its message, and the main thread
 * reads them once the message arrives.
 */
package com.privara.activity.games.video;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.games.comment.CommentListAdapter;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.more.HtmlActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.utils.EncodeUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.BlocksClickRelativeLayout;
import com.privara.libs.view.VideoEnabledWebChromeClient;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.model.UserProfile;
import com.privara.game.state.Game;
import com.privara.game.state.Post;
import com.privara.module.share2.ShareMenu;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.image.ImageLoaderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频详情
 */
public class VideoDetailActivity extends DataLoadActivity {

	/**
	 * Opens the screen with a fixed title and no "type" extra, so onCreate reads type as 0 and
	 * sends that with the videoshow request; a null activity is ignored.
	 */
	public static void start(Activity a, int vid) {
		if (a != null) {
			Intent intent = new Intent(a, VideoDetailActivity.class);
			intent.putExtra("vid", vid);
			intent.putExtra("title", "视频详情");
			a.startActivity(intent);
		}
	}

	/**
	 * Like start, but the caller supplies the title shown until loading finishes and the type sent
	 * with the videoshow request.
	 */
	public static void startWithTitle(Activity a, int vid, String title, int type) {
		if (a != null) {
			Intent intent = new Intent(a, VideoDetailActivity.class);
			intent.putExtra("vid", vid);
			intent.putExtra("title", title);
			intent.putExtra("type", type);
			a.startActivity(intent);
		}
	}

	/**
	 * Moves to the previous video, whose id the load task stores with setRank from "pre_vid"; 0 or
	 * less means there is none and the click does nothing.
	 */
	private class PrevClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (videoInfo.getRank() > 0) {
				loadVideo(videoInfo.getRank());
				Analytics.trackEventWithAttribute(VideoDetailActivity.this,
						"prevOrNextClickCountEvent", null, "上一个按钮");
			}
		}
	}

	/**
	 * Moves to the next video, whose id the load task stores with setAge from "next_vid"; the same
	 * rule as PrevClickListener applies.
	 */
	private class NextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (videoInfo.getAge() > 0) {
				loadVideo(videoInfo.getAge());
				Analytics.trackEventWithAttribute(VideoDetailActivity.this,
						"prevOrNextClickCountEvent", null, "下一个按钮");
			}
		}
	}

	/**
	 * Image options shared by the four grid icons and the single-game panel icon.
	 */
	private final DisplayImageOptions displayOptions = ImageLoaderHelper
			.stubImageSizeOptions(-1,
					ViewUtils.dp2px(15.0F), 0);

	/**
	 * Lets onResume skip its refresh on the first call, because onCreate has already started the
	 * load.
	 */
	private boolean firstResume = true;

	/**
	 * When false, showVideoInfo leaves the web view alone so a refresh does not restart the page;
	 * loadVideo sets it back to true for a new video.
	 */
	private boolean reloadWebView = true;

	private ImageView coverImage;

	private VideoEnabledWebView videoWebView;

	private TextView gamesHintText;

	private FrameLayout gamesPanel;

	private LinearLayout gamesGrid;

	private RelativeLayout detailPanel;

	private ImageView emptyCommentImage;

	private TextView dateText, commentCountText;

	private TextView writeCommentText, editorText, descText;

	private TextView prevButton, nextButton;

	private ImageView gameIcon1, gameIcon2, gameIcon3, gameIcon4;

	private ImageView detailIcon, detailDownloadIcon;

	private TextView detailTitle, detailScore, detailCommentCount;

	/**
	 * Related games from the last load, at most four; the load task replaces it with a new list at
	 * the start of every run.
	 */
	private List<Game> gameList;

	/**
	 * fetchedComments is filled by the worker thread with at most three posts; showComments copies
	 * it into shownComments, which is the list handed to the adapter.
	 */
	private List<Post> shownComments, fetchedComments;

	private CommentListAdapter commentAdapter;

	private ImageLoader imageLoader;

	/**
	 * Holds video data under UserProfile names: userId is the video id, gender the type, nickname
	 * the title, avatarUrl the cover, coverUrl the player url, hometown the update time, city the
	 * editor, bio the description, rank and age the previous and next ids, followerCount the views
	 * and level the comment total.
	 */
	private UserProfile videoInfo;

	private final int MSG_LOAD_SUCCESS = 0x01;

	private final int MSG_LOAD_ERROR = 0x02;

	/**
	 * Built together with the activity on the main thread, so messages posted by the load task are
	 * handled there and may touch views. Every message hides the loading indicator before anything
	 * else.
	 */
	private final Handler messageHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message message) {
					hideLoading();
					switch (message.what) {
					case MSG_LOAD_SUCCESS:
						showContent();
						hideError();
						showVideoInfo();
						showComments();
						setGameClickListeners();
						break;
					case MSG_LOAD_ERROR:
						hideContent();
						showError();
						break;
					// Code 3 only redraws the comments and leaves the content and error views as
					// they are.
					case 3:
						showComments();
						break;
					}
					return true;
				}
			});

	/**
	 * Runs on a plain thread and makes two blocking requests, videoshow then comment, before
	 * posting one message. A non-200 code, a missing "result" or a non-zero errorCode on videoshow
	 * gives MSG_LOAD_ERROR, as does any exception. A comment reply that is non-200 or error-coded
	 * still gives MSG_LOAD_SUCCESS with an empty comment list.
	 */
	private final Runnable loadTask = new Runnable() {

		@Override
		public void run() {
			// New lists on every run, so games and comments from an earlier load are never
			// appended to.
			gameList = new ArrayList<Game>();
			fetchedComments = new ArrayList<Post>();

			try {
				HResponse response = HRequest.create("videoshow")
						.addParam("type", videoInfo.getGender())
						.addParam("vid", videoInfo.getUserId()).send();
				if (200 != response.getCode()) {
					messageHandler.sendEmptyMessage(MSG_LOAD_ERROR);
				} else {
					JSONObject result = new JSONObject(response.getResp());
					// has("result") is checked first, so a reply without it counts as an error
					// before errorCode is read.
					if (!result.has("result")
							|| result.getInt("errorCode") != 0) {
						messageHandler.sendEmptyMessage(MSG_LOAD_ERROR);
					} else {
						JSONObject videoResult = result
								.getJSONObject("result");
						videoInfo.setNickname(videoResult.getString("title"));
						videoInfo.setGender(videoResult.getInt("type"));
						videoInfo
								.setRating((float) videoResult.getDouble("score"));
						videoInfo.setAvatarUrl(videoResult.getString("img"));
						videoInfo.setBio(videoResult.getString("desc"));
						videoInfo.setRank(videoResult.getInt("pre_vid"));
						videoInfo.setHometown(videoResult
								.getString("updatetime"));
						videoInfo.setCoverUrl(videoResult.getString("url"));
						videoInfo.setFollowerCount(videoResult
								.getInt("viewcount"));

						videoInfo.setCity(videoResult.getString("editor"));
						videoInfo.setAge(videoResult.getInt("next_vid"));

						JSONArray relatedGames = videoResult
								.getJSONArray("games");
						int size = relatedGames.length();
						for (int i = 0; i < size; i++) {
							// Only four games are kept, one per grid icon; with six in the reply,
							// entries 4 and 5 are dropped.
							if (i >= 4) {
								break;
							}

							JSONObject o = relatedGames.getJSONObject(i);
							Game game = new Game(o.getInt("gid"));
							game.setTitle(o.getString("title"));
							game.setIconUrl(o.getString("img"));
							game.setCategory(o.getString("download"));
							game.setRatingWeight(o.getDouble("score"));
							game.setCommentCount(o.getInt("commentcount"));
							// have_downplat is optional; when it is absent setVerified is not
							// called and the Game keeps its own default.
							if (o.has("have_downplat")) {
								game.setVerified(o
										.getBoolean("have_downplat"));
							}
							gameList.add(game);
						}

						response = HRequest.create("comment")
								.addParam("uid", UserCenter.getCurrentUid())
								.addParam("vid", videoInfo.getUserId()).send();
						if (200 == response.getCode()) {
							result = new JSONObject(response.getResp());

							// The total is read before errorCode is checked, so the count is kept
							// even when the comment list is rejected.
							if (result.has("totalCount")) {
								videoInfo.setLevel(result
										.getInt("totalCount"));
							}

							if (result.has("result")
									&& result.getInt("errorCode") == 0) {
								JSONArray comments = result
										.getJSONArray("result");
								size = comments.length();

								for (int i = 0; i < size; i++) {
									// At most three comments are shown on this screen.
									if (i >= 3) {
										break;
									}

									JSONObject o = comments.getJSONObject(i);
									Post post = new Post(o.getInt("cid"));
									// Every post gets floor 2, the video id as author id and hot
									// set to true, whatever the server sent.
									post.setFloor(2);
									post.setPlayerNumber(o.getInt("uid"));
									post.setAuthorId(videoInfo.getUserId());

									// Fields are stored as they stand: "avatar" goes to content,
									// "mobile" to avatarUrl, and the Base64 "content" decoded as
									// UTF-16 goes to location. The reply, up and down counts go to
									// upCount, viewCount and shareCount, and up_status and
									// down_status go to locked and hidden.
									post.setContent(o.getString("avatar"));
									post.setNickname(o.getString("nick"));
									post.setAvatarUrl(o.getString("mobile"));

									post.setLocation(EncodeUtils
											.decodeWithBase64(
													o.getString("content"),
													"utf-16"));
									post.setCreatedTime(o.getString("updatetime"));
									post.setUpCount(o.getInt("reply"));
									post.setViewCount(o.getInt("up"));
									post.setShareCount(o.getInt("down"));
									post.setHot(true);
									post.setLocked(o.getBoolean("up_status"));
									post.setHidden(o.getBoolean("down_status"));

									fetchedComments.add(post);
								}
							}
						}
						// Sent only after both requests finish, so the main thread never reads
						// lists that this run is still filling.
						messageHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
					}
				}
			} catch (Exception e) {
				// Missing keys, wrong JSON types and network failures all end here and show the
				// error view.
				e.printStackTrace();
				messageHandler.sendEmptyMessage(MSG_LOAD_ERROR);
			}
		}
	};

	/**
	 * Switches to another video id and reruns the whole load; reloadWebView is set so the player
	 * page changes too. The adapter is cleared at once so the old comments vanish while the new
	 * ones load.
	 */
	private void loadVideo(int vid) {
		reloadWebView = true;
		showLoading();
		videoInfo = new UserProfile(vid);
		// The share menu keeps the video it was made for, so the new video gets a new one.
		shareDialog = null;
		commentAdapter.clear();
		new Thread(loadTask).start();
	}

	/**
	 * Fills the header from videoInfo after MSG_LOAD_SUCCESS. The game area has three cases: no
	 * games hides the panel and shows a text hint, two to four games show the icon grid, and
	 * exactly one game shows the detail panel with icon, title, score and comment count.
	 */
	private void showVideoInfo() {
		setTitle(videoInfo.getNickname());
		DisplayImageOptions options = ImageLoaderHelper
				.stubImageOptions(R.drawable.ic_category_default);
		imageLoader.displayImage(videoInfo.getAvatarUrl(), coverImage, options,
				new ImageLoaderHelper.FirstLoadFadeListener());
		dateText.setText(String.format("%s | 浏览：%d",
				videoInfo.getHometown(), videoInfo.getFollowerCount()));
		editorText.setText(String.format("小编：%s", videoInfo.getCity()));
		descText.setText(String.format("导语：%s", videoInfo.getBio()));

		if (reloadWebView) {
			// Skipped on onResume refreshes, so the page and anything playing in it stay as they
			// are.
			videoWebView.loadUrl(videoInfo.getCoverUrl());
		}
		commentCountText.setText(String.format("(%d)", videoInfo.getLevel()));

		// A video without games hides the panel and changes the hint below, so both are set
		// back first for the next video.
		gamesPanel.setVisibility(View.VISIBLE);
		gamesHintText.setText(R.string.games_video_games);
		if (gameList == null || gameList.size() == 0) {
			gamesPanel.setVisibility(View.GONE);
			gamesHintText.setText("暂无相关游戏。");
		} else if (gameList.size() > 1) {
			showGameIcons();
			gamesGrid.setVisibility(View.VISIBLE);
			detailPanel.setVisibility(View.GONE);
		} else {
			Game game = gameList.get(0);
			imageLoader.displayImage(game.getIconUrl(),
					detailIcon, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
			detailDownloadIcon.setVisibility(View.GONE);
			detailTitle.setText(game.getTitle());
			detailScore.setText(String.format("%s分", game.getRatingWeight()));
			detailCommentCount.setText(String.format("%d条评论",
					game.getCommentCount()));

			gamesGrid.setVisibility(View.GONE);
			detailPanel.setVisibility(View.VISIBLE);
		}

		// setOnClickListener also makes the view clickable again, which undoes a
		// setClickable(false) left by an earlier video that had no previous one.
		if (videoInfo.getRank() > 0) {
			prevButton.setOnClickListener(new PrevClickListener());
			prevButton.setTextColor(getResources()
					.getColor(R.color.default_title));
		} else {
			// Only clickability is turned off; a listener attached for an earlier video stays set
			// on the view.
			prevButton.setClickable(false);
			prevButton.setTextColor(getResources()
					.getColor(R.color.default_hint));
		}
		if (videoInfo.getAge() > 0) {
			nextButton.setOnClickListener(new NextClickListener());
			nextButton.setTextColor(getResources()
					.getColor(R.color.default_title));
		} else {
			nextButton.setClickable(false);
			nextButton.setTextColor(getResources()
					.getColor(R.color.default_hint));
		}
	}

	/**
	 * Runs on the main thread after a load. It reuses shownComments and refills it from
	 * fetchedComments, so the adapter gets the same list instance each time. The write-comment
	 * text and the empty image are hidden whether or not any comments arrived.
	 */
	private void showComments() {
		if (shownComments == null) {
			shownComments = new ArrayList<Post>();
		} else {
			shownComments.clear();
		}

		for (Post post : fetchedComments) {
			shownComments.add(post);
		}

		if (commentAdapter != null) {
			commentAdapter.setData(shownComments);
		}

		writeCommentText.setVisibility(View.GONE);
		emptyCommentImage.setVisibility(View.GONE);
		// Runs after showVideoInfo on success, so this full-width bracket form is the one left on
		// screen.
		commentCountText.setText(String.format("（%d）",
				videoInfo.getLevel()));
	}

	/**
	 * Maps list positions 0 to 3 onto the four icon views; an icon past the list size is not
	 * touched and keeps any earlier image.
	 */
	private void showGameIcons() {
		int size = gameList.size();
		for (int i = 0; i < size; i++) {
			switch (i) {
			case 0:
				imageLoader.displayImage(gameList.get(i).getIconUrl(),
						gameIcon1, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
				break;
			case 1:
				imageLoader.displayImage(gameList.get(i).getIconUrl(),
						gameIcon2, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
				break;
			case 2:
				imageLoader.displayImage(gameList.get(i).getIconUrl(),
						gameIcon3, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
				break;
			case 3:
				imageLoader.displayImage(gameList.get(i).getIconUrl(),
						gameIcon4, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
				break;
			}
		}
	}

	/**
	 * The single-game panel and the first grid icon both open the first game, and only one of them
	 * is visible at a time. Views for games that are absent keep whatever listener they already
	 * had.
	 */
	private void setGameClickListeners() {
		int size = gameList.size();
		if (size > 0) {
			detailPanel.setOnClickListener(new GameClickListener(gameList
					.get(0).getGameId()));
			gameIcon1.setOnClickListener(new GameClickListener(gameList.get(0)
					.getGameId()));
		}
		if (size > 1) {
			gameIcon2.setOnClickListener(new GameClickListener(gameList.get(1)
					.getGameId()));
		}
		if (size > 2) {
			gameIcon3.setOnClickListener(new GameClickListener(gameList.get(2)
					.getGameId()));
		}
		if (size > 3) {
			gameIcon4.setOnClickListener(new GameClickListener(gameList.get(3)
					.getGameId()));
		}
	}

	/**
	 * Share button in the title bar, ignored until the video id is positive. The menu is built
	 * once per video and cached in shareDialog, which loadVideo clears.
	 */
	@Override
	public void onRightItemClick(int resId) {
		if (videoInfo.getUserId() > 0) {
			if (shareDialog == null) {
				shareDialog = new ShareMenu(this,
						10, videoInfo.getUserId() + "");
			}
			shareDialog.show();
		}
	}

	private ShareMenu shareDialog = null;

	/**
	 * Reads vid (default 0) and type from the intent, then builds the list header and footer. It
	 * also wires the web chrome client and registers the download receiver. Last, it starts the
	 * first load with only the loading view showing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.at_video_detail_list);
		setRightButtonIcon(R.drawable.ic_share);

		Intent intent = getIntent();
		videoInfo = new UserProfile(intent.getIntExtra("vid", 0));
		videoInfo.setGender(intent.getIntExtra("type", 0));

		setTitle(intent.getStringExtra("title"));

		imageLoader = ImageLoader.getInstance();

		FrameLayout videoParentLayout = (FrameLayout) findViewById(R.id.video_detail_video_layout);
		ListView commentList = (ListView) findViewById(R.id.video_detail_commentlist);

		View headerView = View.inflate(this, R.layout.pt_video_detail_header, null);
		RelativeLayout titleLayout = (RelativeLayout) headerView
				.findViewById(R.id.video_detail_titlelayout);
		gamesHintText = (TextView) headerView
				.findViewById(R.id.video_detail_games_hint);
		coverImage = (ImageView) headerView
				.findViewById(R.id.video_detail_image);
		dateText = (TextView) headerView.findViewById(R.id.video_detail_date);
		editorText = (TextView) headerView
				.findViewById(R.id.video_detail_editor);
		descText = (TextView) headerView.findViewById(R.id.video_detail_desc);
		BlocksClickRelativeLayout certainParentLayout = (BlocksClickRelativeLayout) headerView
				.findViewById(R.id.video_detail_video_frame);
		videoWebView = (VideoEnabledWebView) headerView
				.findViewById(R.id.video_detail_video_frameview);
		prevButton = (TextView) headerView.findViewById(R.id.video_detail_btn_pre);
		nextButton = (TextView) headerView.findViewById(R.id.video_detail_btn_next);
		commentCountText = (TextView) headerView
				.findViewById(R.id.video_detail_comment_count);
		gamesPanel = (FrameLayout) headerView
				.findViewById(R.id.video_detail_games);
		gamesGrid = (LinearLayout) headerView
				.findViewById(R.id.video_detail_games_gridlayout);
		gameIcon1 = (ImageView) headerView
				.findViewById(R.id.video_detail_games_grid_1);
		gameIcon2 = (ImageView) headerView
				.findViewById(R.id.video_detail_games_grid_2);
		gameIcon3 = (ImageView) headerView
				.findViewById(R.id.video_detail_games_grid_3);
		gameIcon4 = (ImageView) headerView
				.findViewById(R.id.video_detail_games_grid_4);
		detailPanel = (RelativeLayout) headerView
				.findViewById(R.id.video_detail_games_detaillayout);
		detailIcon = (ImageView) headerView
				.findViewById(R.id.video_detail_games_detaillayout_icon);
		detailDownloadIcon = (ImageView) headerView
				.findViewById(R.id.video_detail_games_detaillayout_download);
		detailTitle = (TextView) headerView
				.findViewById(R.id.video_detail_games_detaillayout_title);
		detailScore = (TextView) headerView
				.findViewById(R.id.video_detail_games_detaillayout_score);
		detailCommentCount = (TextView) headerView
				.findViewById(R.id.video_detail_games_detaillayout_comment);

		// Header and footer are added before setAdapter, which older ListView versions require.
		commentList.addHeaderView(headerView);

		View footerView = View.inflate(this, R.layout.pt_video_detail_footer, null);
		writeCommentText = (TextView) footerView
				.findViewById(R.id.video_detail_comment_write);
		emptyCommentImage = (ImageView) footerView
				.findViewById(R.id.video_detail_comment_empty);

		commentList.addFooterView(footerView);

		commentAdapter = new CommentListAdapter(this, UserCenter.getCurrentUid());
		commentList.setAdapter(commentAdapter);

		// add the nonvideolayout ViewGroups here
		List<View> nonVideoLayouts = new ArrayList<View>();
		nonVideoLayouts.add(titleLayout);
		nonVideoLayouts.add(descText);
		nonVideoLayouts.add(prevButton);
		nonVideoLayouts.add(nextButton);
		nonVideoLayouts.add(commentList);
		nonVideoLayouts.add(footerView);

		VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(
				nonVideoLayouts, videoParentLayout, null, videoWebView);
		videoWebView.setWebChromeClient(webChromeClient);

		// Tapping the player frame opens the video url in HtmlActivity, titled with the video
		// title followed by "详情".
		certainParentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoDetailActivity.this,
						HtmlActivity.class);
				intent.putExtra("title", videoInfo.getNickname() + "详情");
				intent.putExtra("url", videoInfo.getCoverUrl());
				startActivity(intent);
			}
		});

		// Registered here and removed in onDestroy, so it listens only while this activity exists.
		VideoDetailActivity.this.registerReceiver(downloadReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// Loading shows and both error and content stay hidden until the first message arrives.
		showLoading();
		hideError();
		hideContent();
		new Thread(loadTask).start();
		Analytics.trackEventWithAttribute(this, "gameClickFromVideoEvent",
				"视频ID", videoInfo.getNickname());
	}

	/**
	 * Opens GameDetailActivity for the game id captured when the listener was made, then logs the
	 * click.
	 */
	class GameClickListener implements View.OnClickListener {

		private final int gameId;

		public GameClickListener(int gameId) {
			this.gameId = gameId;
		}

		@Override
		public void onClick(View view) {
			GameDetailActivity.startGameDetail(VideoDetailActivity.this, gameId);
			Analytics.trackEventWithAttribute(VideoDetailActivity.this,
					"goGameDetailEvent", "goGameDetailEvent", "游戏视频");
		}
	}

	/**
	 * Each resume after the first refetches the data with reloadWebView off. For example, after
	 * returning from a game screen the counts and comments refresh but the player keeps its page.
	 * firstResume is cleared after the check, so the second resume is the first to refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!firstResume) {
			reloadWebView = false;
			new Thread(loadTask).start();
		}
		firstResume = false;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
	
	/**
	 * File name under /Gamebox/files/ on external storage to install when a download completes;
	 * while it is null the receiver ignores completions.
	 */
	private String downloadFileName;

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a download that this screen named is installed from here.
			if (downloadFileName != null && intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

				// The path is the external storage root plus "/Gamebox/files/" plus the name. The
				// file is then opened with ACTION_VIEW and the Android package MIME type, which
				// hands it to the installer.
				String savePath = new StringBuilder(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append("/Gamebox/files/")
						.append(downloadFileName).toString();

				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(savePath)),
						"application/vnd.android.package-archive");
				startActivity(install);
			}
		}
	};

}
