/*
 * Paged list of videos for one category. loadPage requests pages of 10 from a
 * GameVideoListScheduler built in onListReady, and its success and failure callbacks pass results
 * back through onDataLoaded and onLoadError. Tapping a row opens VideoDetailActivity with that
 * video's id, title and type.
 */
package com.privara.activity.games.video;

import android.graphics.drawable.Drawable;

import com.privara.base.fragment.PullListFragment;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.UserProfile;
import com.privara.module.game.video.GameVideoListScheduler;

import java.util.List;

public class VideoListFragment extends PullListFragment {

	private GameVideoListScheduler videoLoader;

	/**
	 * Category sent with every page request; 0 until setCategory changes it.
	 */
	private int categoryId;

	public VideoListFragment() {
		categoryId = 0;
	}

	/**
	 * The scheduler only exists after this runs, so loadPage must not be called before it.
	 */
	@Override
	protected void onListReady() {
		videoLoader = new GameVideoListScheduler() {

			@Override
			protected void onFailed(int lastCall, String message) {
				VideoListFragment.this.onLoadError(lastCall, message);
			}

			// The scheduler's moreAvailable flag is ignored, and a page shorter than 10 ends
			// paging. For example, 7 items pass false and 10 pass true, so a last page of exactly
			// 10 leads to one more request.
			@Override
			protected void onSuccess(List<UserProfile> profiles,
					boolean moreAvailable, boolean forcely) {
				int size = profiles.size();
				if (size < 10) {
					VideoListFragment.this.onDataLoaded(profiles, false, forcely);
				} else {
					VideoListFragment.this.onDataLoaded(profiles, true, forcely);
				}
			}

		};
	}

	@Override
	protected void loadPage(int pageNo, boolean more) {
		videoLoader.requestVideoList(categoryId, pageNo,
				10);
	}

	protected void openVideo(UserProfile video) {
		VideoDetailActivity.startWithTitle(getActivity(),
				video.getUserId(), video.getNickname(), video.getGender());
	}

	@Override
	public Adapter<UserProfile> createAdapter() {
		VideoListAdapter adapter = new VideoListAdapter(getActivity());
		adapter.setShowWatchNum(true);
		return adapter;
	}

	/**
	 * Half-dp divider lines in a fixed opaque colour.
	 */
	@Override
	protected Drawable getDividerDrawable() {
		return new DividerDrawable(ViewUtils.dp2px(0.5F), 0xFFC3C3C3);
	}

	@Override
	protected void onItemSelected(Object obj) {
		openVideo((UserProfile) obj);
	}

	/**
	 * Stores the category for later page requests, then calls hasNetwork.
	 */
	public void setCategory(int c) {
		categoryId = c;
		hasNetwork();
	}

}
