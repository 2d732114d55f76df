/*
 * Shows one activity. It starts from the stub Questionnaire in the intent, asks
 * ActivityDetailScheduler for the full record, and then bindActivity fills the title, date range,
 * HTML body, join and jump buttons, reward rows and a share item. The loaded flag keeps sharing
 * off until that reply arrives. A reward choice goes through RewardChooseScheduler and is redrawn
 * from the Playlist it changes. The WebView is paused and resumed along with the screen.
 */
package com.privara.activity.acts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.view.VideoEnabledWebChromeClient;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.model.Playlist;
import com.privara.model2.Questionnaire;
import com.privara.module.activity.ActivityDetailScheduler;
import com.privara.module.activity.RewardChooseScheduler;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.share2.ShareMenu;
import com.privara.module.share2.SharePopup;
import com.privara.module.user.UserCenter;
import com.privara.tools.AppWebviewHelper;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 * The extra "activity" carries a Questionnaire whose parentId is the activity id; the reply of
 * ActivityDetailScheduler fills that same object.
 */
public class ActivityDetail extends DataLoadActivity implements View.OnClickListener {

	private Questionnaire activity = null;
	private ActivityDetailScheduler detailScheduler = null;
	/**
	 * Set only in the success callback; onRightItemClick does nothing while this is false.
	 */
	private boolean loaded = false;

	private TextView titleView;
	private TextView timeView;
	private TextView joinButton;
	private TextView jumpButton;
	private VideoEnabledWebView webView;
	private LinearLayout rewardsView;

	public static void start(Activity context, int id) {
		Intent intent = new Intent(context, ActivityDetail.class);
		intent.putExtra("activity", new Questionnaire(0, id));
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(View.inflate(this, R.layout.at_activity_detail, null));
		showSearchText("活动详情");

		activity = (Questionnaire) getIntent().getSerializableExtra("activity");
		// Without the extra the screen closes before any view is looked up or any request is made.
		if (activity == null) {
			finish();
			return;
		}

		titleView = (TextView) findViewById(R.id.tv_title);
		timeView = (TextView) findViewById(R.id.tv_subtime);
		joinButton = (TextView) findViewById(R.id.activity_detail_join);
		jumpButton = (TextView) findViewById(R.id.activity_detail_jump);
		webView = (VideoEnabledWebView) findViewById(R.id.activity_detail_webview);
		rewardsView = (LinearLayout) findViewById(R.id.activity_detail_rewards);
		joinButton.setOnClickListener(this);
		jumpButton.setOnClickListener(this);
		// Both buttons stay hidden unless bindActivity finds a reason to show them.
		joinButton.setVisibility(View.GONE);
		jumpButton.setVisibility(View.GONE);

		// Created only for its setup of webView; the instance itself is not kept.
		new AppWebviewHelper(webView, this);
		FrameLayout videoFrame = (FrameLayout) findViewById(R.id.activity_web_videoframe);
		List<View> views = new ArrayList<View>();
		views.add(webView);
		webView.setWebChromeClient(new VideoEnabledWebChromeClient(views, videoFrame, null, webView));

		detailScheduler = new ActivityDetailScheduler() {
			@Override
			protected void onSuccess(Object data, boolean fromCache) {
				hideLoading();
				// The reply replaces the stub from the intent entirely, so every later read uses
				// server data.
				activity = (Questionnaire) data;
				loaded = true;
				bindActivity();
			}

			@Override
			protected void onFailed(int code, String message) {
				hideLoading();
				showEmpty();
				ToastUtils.showShort(message);
			}
		};
		showLoading();
		// The stub is passed in so the scheduler can read the activity id from it.
		detailScheduler.requestActivity(UserCenter.getCurrentUid(), activity);
	}

	/**
	 * Rank 2 is an ended activity (as in ActivityListAdapter): its join button is shown disabled.
	 * Each button shows only when its link type is positive.
	 */
	private void bindActivity() {
		titleView.setText(activity.getName());
		// The code and unit fields are shown as the start and end of the date range.
		timeView.setText(String.format("%s 至 %s", activity.getCode(), activity.getUnit()));
		// The field holds HTML markup, which is rendered directly with a null base URL.
		webView.loadDataWithBaseURL(null, activity.getUrl(), "text/html", "utf-8", null);

		// Ended wins over everything else: with rank 2 and a positive type, the button still reads
		// ended and is disabled. With neither, the button stays hidden.
		if (2 == activity.getRank()) {
			joinButton.setVisibility(View.VISIBLE);
			joinButton.setText("已结束");
			joinButton.setEnabled(false);
		} else if (activity.getType() > 0) {
			joinButton.setVisibility(View.VISIBLE);
			joinButton.setText("参加");
			joinButton.setEnabled(true);
		}
		if (activity.getStatus() > 0) {
			jumpButton.setVisibility(View.VISIBLE);
		}
		bindRewards();
		addRightItem(R.drawable.ic_share);
	}

	/**
	 * An activity that offers gift bags (v3data: the owner's tracks, album = depot id, artist =
	 * name, cover = description, favorite = the one chosen) lists them; a player takes part by
	 * choosing one (RewardChooseScheduler), once, while the activity is not over.
	 */
	private void bindRewards() {
		// Cleared first so that redrawing after a choice does not duplicate the rows.
		rewardsView.removeAllViews();
		final Playlist owner = activity.getOwner();
		if (!activity.isLocked() || owner == null || owner.getTracks() == null) {
			rewardsView.setVisibility(View.GONE);
			return;
		}
		rewardsView.setVisibility(View.VISIBLE);
		for (final Playlist.Track track : owner.getTracks()) {
			View row = View.inflate(this, R.layout.it_activity_reward, null);
			((TextView) row.findViewById(R.id.reward_name)).setText(track.artist);
			((TextView) row.findViewById(R.id.reward_des)).setText(track.cover);
			TextView choose = (TextView) row.findViewById(R.id.reward_choose);
			// The label is picked in order: chosen, then ended, then selectable. For example, a
			// track that is not chosen, under an owner with loading set, reads as ended.
			choose.setText(track.favorite ? "已选择" : owner.isLoading() ? "已结束" : "选择");
			// Shuffle on the owner marks that some track was already chosen (chooseReward sets
			// it), so every row is disabled after one choice.
			choose.setEnabled(!track.favorite && !owner.isShuffle() && !owner.isLoading());
			choose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserCenter.getInstance().checkLoginForActivity(ActivityDetail.this)) {
						chooseReward(owner, track);
					}
				}
			});
			rewardsView.addView(row);
		}
	}

	private void chooseReward(final Playlist owner, final Playlist.Track track) {
		showLoading();
		new RewardChooseScheduler() {
			@Override
			protected void onSuccess() {
				hideLoading();
				// The local model is updated and redrawn instead of reloaded, which disables all
				// the rows at once.
				track.favorite = true;
				owner.setShuffle(true);
				bindRewards();
				ToastUtils.showShort("参加成功");
			}

			@Override
			protected void onFailed(int code, String message) {
				hideLoading();
				ToastUtils.showShort(message);
			}
		}.selectV3Reward(owner.getCurrentIndex(), track.album);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_detail_join:
			// The type also serves as the link type for join, with the answer text as its target;
			// jump uses status and display name the same way.
			AdLinkRouter.dispatchAdLink(this, activity.getType(), activity.getAnswerText());
			break;
		case R.id.activity_detail_jump:
			AdLinkRouter.dispatchAdLink(this, activity.getStatus(), activity.getDisplayName());
			break;
		}
	}

	/**
	 * An activity carrying its own share data (v3/v4) shares that; any other shares by its id.
	 */
	@Override
	public void onRightItemClick(int id) {
		super.onRightItemClick(id);
		if (!loaded) {
			return;
		}
		if (activity.isLocked() && activity.getOwner() != null && activity.getOwner().getShareInfo() != null) {
			new SharePopup(this, activity.getOwner().getShareInfo()).show();
		} else {
			new ShareMenu(this, 2, "" + activity.getParentId()).show();
		}
	}

	@Override
	protected void onPause() {
		// The WebView is paused before the base class, and on resume it resumes before the base
		// class.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
	}
}
