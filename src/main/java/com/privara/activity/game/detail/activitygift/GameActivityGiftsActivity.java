/*
 * Shows the gift list for one game, picked by the "gid" extra, above a cover image. Loading runs
 * on a new thread from loadTask. The handler, built with GiftsHandlerCallback, processes messages
 * on the thread that created the activity. updateAdapter rebuilds the list, and
 * setViewVisibilities switches between the list, the content layout and the error image. The
 * static instance field exposes the live activity, and reload and loadGifts are public, so a
 * holder of that reference can restart loading.
 */
package com.privara.activity.game.detail.activitygift;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.a.GiftListAdapter;
import com.privara.e.ImageUtils;
import com.privara.libs.b.ActivityTransitions;
import com.privara.libs.view.CompatiblePinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class GameActivityGiftsActivity extends Activity{

	private CompatiblePinnedHeaderListView giftList;
	
	private RelativeLayout contentLayout;
	private ImageView errorImage;
	
	GiftListAdapter adapter;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private final int loadingState = 1;
	private final int errorState = 2;
	
	public static GameActivityGiftsActivity instance = null;
	
	int gameId;
	List gifts;

	ImageView coverImage;
	
	Runnable loadTask;
	Handler handler;
	
	/**
	 * Both are made at construction, so they already exist when onCreate starts the first load;
	 * the Handler binds to the Looper of the thread running this constructor.
	 */
	public GameActivityGiftsActivity(){
		handler = new Handler(new GiftsHandlerCallback(this));
		loadTask = new GiftsLoadTask(this);
	}

	final void setViewVisibilities(int giftsState, int contentState, int errorState){
		giftList.setVisibility(giftsState);
		contentLayout.setVisibility(contentState);
		errorImage.setVisibility(errorState);
	}
	
	final void updateAdapter(){
		// A new adapter is built on every call, pairing gifts with a fresh empty list, so no
		// adapter state from an earlier load carries over.
		adapter = new GiftListAdapter(this, gifts, new ArrayList(), imageLoader, 1);
		giftList.setAdapter(adapter);
	}
	
	public void reload() {
		loadGifts(gameId);
	}
	
	public void loadGifts(int gameId){
		// Each call starts another thread; overlapping calls are not merged or cancelled.
		this.gameId = gameId;
		new Thread(loadTask).start();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTransitions.a(R.anim.finish_out_push_down, R.anim.finish_in_push_down);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_activity_gifts_list);
		instance = this;
		giftList = (CompatiblePinnedHeaderListView) findViewById(R.id.gift_list);
		errorImage = (ImageView) findViewById(2131296636);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		coverImage = (ImageView) findViewById(R.id.game_image);
		ImageUtils.a(coverImage);
		giftList.setOnItemClickListener(new GiftItemClickListener(this));
		// -1 is the default when the caller sent no "gid" extra.
		gameId = getIntent().getIntExtra("gid", -1);
		new Thread(loadTask).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏详情：活动礼包页");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏详情：活动礼包页");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only while it still points at this activity, so destroying an older instance
		// cannot wipe the reference held for a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
