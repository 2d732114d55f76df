/*
 * Plays one video in a web view, shows its title and info line, and lets a logged-in user add or
 * remove it as a favourite from the title bar. onCreate binds the views and creates the loaders in
 * initViews, reads the video and game ids, then requests the video details and checks the
 * favourite state. The check result and each later add or remove update the collected flag and the
 * right title item. A successful removal sets RESULT_OK for the screen that started this one.
 */
package com.privara.activity.games.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.more.HtmlActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.view.BlocksClickRelativeLayout;
import com.privara.libs.view.VideoEnabledWebChromeClient;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.model.UserProfile;
import com.privara.module.game.video.GameVideoDetailScheduler;
import com.privara.module.games.favorite.AddFavoriteScheduler;
import com.privara.module.games.favorite.CheckFavoriteScheduler;
import com.privara.module.games.favorite.RemoveFavoriteScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail display activity.
 * 
 */
public class GameVideoDetail extends DataLoadActivity {
	
	private GameVideoDetailScheduler videoLoader;
    /**
     * All four loaders are created in initViews, before onCreate sends any request.
     */
    private CheckFavoriteScheduler collectStateLoader;
    private AddFavoriteScheduler favoriteAdder;
    private RemoveFavoriteScheduler favoriteRemover;
	
	/** If current video has been added to the collection. */
    private boolean collected;
	private VideoEnabledWebView videoView;
	
	private TextView titleView;
	private TextView infoView;
	
	/**
	 * Set by the video loader; its getCoverUrl serves as both the video URL and the detail page
	 * URL, and its nickname serves as the title.
	 */
	private UserProfile videoInfo;
	
    /** the video id.*/
    private int videoId = -1;
	
    /**
	 * Bind the views and create the loaders.
	 */
	private void initViews(){
		titleView=(TextView)findViewById(R.id.game_video_detail_frag_vtitle);
		infoView=(TextView)findViewById(R.id.game_video_detail_frag_vinfo);
		BlocksClickRelativeLayout lay=(BlocksClickRelativeLayout)findViewById(R.id.game_video_detail_frag_vlayout);
		videoView=(VideoEnabledWebView)findViewById(R.id.game_video_detail_frag_vframe);
		TextView wifihintTV=(TextView)findViewById(R.id.game_video_detail_frag_wifihint);
		List<View> focusable=new ArrayList<View>();
		focusable.add(videoView);
		focusable.add(titleView);
		focusable.add(infoView);
		focusable.add(wifihintTV);
		videoView.setWebChromeClient(new VideoEnabledWebChromeClient(focusable,null,null,videoView));
		lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// video info is not loaded yet
				if (videoInfo == null) {
					return;
				}
				Intent i=new Intent(GameVideoDetail.this, HtmlActivity.class);
				// The detail page reuses the loaded video's cover URL and appends 详情 to its
				// nickname for the title.
				i.putExtra("title", videoInfo.getNickname()+"详情");
				i.putExtra("url", videoInfo.getCoverUrl());
				startActivity(i);
			}
		});
		initFavoriteStateLoader();
		initVideoLoader();
		initFavoriteAdder();
		initFavoriteRemover();
	}
	
	/**
	 * Start the activity with specified video id and game id.
	 */
	public static void start(Activity activity, int videoId, int gameId) {
		Intent intent = new Intent(activity, GameVideoDetail.class);
		intent.putExtra("video_id", videoId);
		intent.putExtra("gid", gameId);
		activity.startActivityForResult(intent, 0);
	}
	
	/**
	 * build the initial state.
	 */
	private void initFavoriteStateLoader() {
    	collectStateLoader = new CheckFavoriteScheduler() {

			protected void setCollected(Boolean value, boolean flag) {
				// The check must deliver a non-null Boolean, because unboxing null throws a
				// NullPointerException.
				collected = value.booleanValue();

		        if (collected) {
		        	setFavoriteText(R.string.alreadyCollection);
		        }
		        else {
		        	setFavoriteText(R.string.collection);
		        }
			}

			@Override
			protected void onFailed(int responseCode, String responseHint) {
				hideLoading();
				showNetworkError();
			}
			@Override
			protected void onSuccess(Object returnObject, boolean flag) {
				setCollected((Boolean)returnObject,flag);
			}

		};
	}
	
    /**
     * Create the video detail loader.
     */
    private void initVideoLoader() {
    	videoLoader = new GameVideoDetailScheduler() {

			protected void showVideo(UserProfile info, boolean refresh) {
				finishPage();
				videoInfo=info;
				videoView.loadUrl(videoInfo.getCoverUrl());
				titleView.setText(videoInfo.getNickname());
				// Fills the info line with getCity as the 小编 value and getHometown as the 时间
				// value.
				infoView.setText(String.format("小编：%s    时间：%s", videoInfo.getCity(),videoInfo.getHometown()));
				hideLoading();
				showContent();
			}

			@Override
			protected void onFailed(int responseCode, String responseHint) {
				// A failed video load shows a toast and also the network error page, while a
				// failed add or remove only shows a toast.
				ToastUtils.showShort("您当前网络不好，请稍后再试...");
				hideLoading();
				showNetworkError();
			}
			@Override
			protected void onSuccess(Object returnObject, boolean flag) {
				showVideo((UserProfile)returnObject,flag);
			}
		};
	}
    
    /**
     * Shows the favourite state as the title bar's one right item (收藏 / 已收藏), which taps go to
     * onRightItemClick.
     */
    private void setFavoriteText(int resId) {
        clearTitleRight();
        setTitleRightText(getString(resId));
    }

    /**
     * Create the add-favorite loader.
     */
    private void initFavoriteAdder() {
    	favoriteAdder = new AddFavoriteScheduler() {

			@Override
			protected void onFailed(int responseCode, String responseHint) {
				hideLoading();
				ToastUtils.showShort("操作失败");
			}

			@Override
			protected void onSuccess() {
				hideLoading();
				collected = true;
				setFavoriteText(R.string.alreadyCollection);
				ToastUtils.showShort("收藏成功");
			}
		};
	}
    
    private void initFavoriteRemover() {
    	favoriteRemover = new RemoveFavoriteScheduler() {

			@Override
			protected void onFailed(int responseCode, String responseHint) {
				hideLoading();
				ToastUtils.showShort("操作失败");
			}

			@Override
			protected void onSuccess() {
				hideLoading();
				collected = false;
				setFavoriteText(R.string.collection);
				// RESULT_OK is set only here, so the caller learns that the video left the
				// favourites; SeriesListActivity reloads its favourites list when it gets this
				// result.
				setResult(RESULT_OK);
				ToastUtils.showShort("取消收藏");
			}
		};
	}
    
    @Override
    public void onRightItemClick(int drawableId) {
        // Without a login the tap opens the login screen and leaves the favourite untouched. With
        // a login it shows loading and sends the opposite of the current collected state, and the
        // adder or remover callback hides loading again.
        if (UserCenter.getInstance().isLoggedIn()) {
            showLoading();
            // collected stays false until the favourite check answers, so a tap before then adds
            // the video.
            if (collected) {
                favoriteRemover.removeFavorite(UserCenter.getCurrentUid(), "video", videoId);
            } else {
                favoriteAdder.addFavorite(UserCenter.getCurrentUid(), "video", videoId);
            }
        } else {
            LoginActivity.start2(this);
        }

    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.at_game_article_video_detail);
		// build title
		showSearchText("视频详情");

		initViews();
		
		Intent intent = getIntent();
		// videoId keeps -1 when the intent has no video_id, and onRightItemClick sends whatever
		// value it holds.
		videoId = intent.getIntExtra("video_id", -1);
		int gameId = intent.getIntExtra("gid", -1);
		
		// Both ids must be present; otherwise nothing is requested, no loading view is shown and
		// the favourite state stays unchecked.
		if (videoId != -1 && gameId != -1) {
			videoLoader.requestVideo(videoId, gameId);
			showLoading();
			
			// The state checker is created again here before the check, replacing the one built in
			// initViews.
			initFavoriteStateLoader();
			collectStateLoader.checkFavorite("video", videoId);
		}
	}
}
