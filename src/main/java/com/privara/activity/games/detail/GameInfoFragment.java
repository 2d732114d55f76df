/*
 * Requests a game's article list and fills up to three rows from it, removing the fragment from
 * its activity when the list is empty or the request fails. Nothing is bound or requested unless
 * setGameId gives a positive id before onActivityCreated, which then binds the views, creates the
 * scheduler and sends the request with the loading view up. onArticles stores the list in
 * articles, which showArticles and the row listeners both read by index. The top bar opens the
 * full article list with gameId and gameName.
 */
package com.privara.activity.games.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.games.article.GameArticleActivity;
import com.privara.activity.games.article.GameArticleDetail;
import com.privara.activity.games.article.GameVideoDetail;
import com.privara.activity.games.article.SeriesListActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.DetailFragment;
import com.privara.game.state.Feed;
import com.privara.module.game.article.ArticleListScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to three article titles for the list requested with gameId; each row opens a
 * detail screen chosen by that feed's flags.
 */
public class GameInfoFragment extends DetailFragment implements
		OnClickListener {

	/**
	 * Inflated in createContentView and bound later in onActivityCreated, so createContentView
	 * must have run first.
	 */
	private View contentView;
	/**
	 * Of its callbacks, only onArticles and onFailed act; the opinion, guide, news and video
	 * callbacks are empty.
	 */
	private ArticleListScheduler articleScheduler = null;

	/**
	 * Slot n shows the n-th feed: its type name in brackets and its title; infoDivider is hidden
	 * when a single article is shown.
	 */
	private TextView typeLabel1, typeLabel2, typeLabel3, titleText1,
			titleText2, titleText3, infoDivider;

	/**
	 * Row 1 is never hidden here; rows 2 and 3 are shown or hidden by showArticles according to
	 * the list size.
	 */
	private RelativeLayout infoLayout2, infoLayout3;

	/**
	 * Stays -1 until setGameId. Views are bound and the list requested only when this is
	 * positive.
	 */
	private int gameId = -1;

	/**
	 * Replaced wholesale in onArticles. The row click listeners read positions 0 to 2 from it.
	 */
	private List<Feed> articles = new ArrayList<Feed>();

	private void createArticleScheduler() {
		articleScheduler = new ArticleListScheduler() {

			@Override
			protected void onOpinions(List<Feed> articles) {
			}

			@Override
			protected void onGuides(List<Feed> feeds) {
			}

			@Override
			protected void onNews(List<Feed> feeds) {
			}

			/**
			 * Shows up to three articles, or removes this fragment when the list is empty.
			 */
			@Override
			protected void onArticles(List<Feed> lists) {
				showContent();
				hideLoading();
				articles = lists;
				if (lists.size() > 0) {
					int count = lists.size();
					showArticles(count);
				} else {
					if (BaseActivity.isActivityAlive(getActivity())) {
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.detach(GameInfoFragment.this)
								.commitAllowingStateLoss();
					}
				}
			}

			@Override
			protected void onVideos(List<Feed> data) {
			}

			@Override
			protected void onFailed(int ret, String error) {
				hideLoading();
				// A failed request removes the fragment the same way an empty list does, but
				// without calling showContent first.
				if (BaseActivity.isActivityAlive(getActivity())) {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.detach(GameInfoFragment.this)
							.commitAllowingStateLoss();
				}
			}
		};
	}

	private void bindViews(View rootView) {
		RelativeLayout infoLayout1 = (RelativeLayout) rootView
				.findViewById(R.id.info_layout1);
		infoLayout2 = (RelativeLayout) rootView.findViewById(R.id.info_layout2);
		infoLayout3 = (RelativeLayout) rootView.findViewById(R.id.info_layout3);
		typeLabel1 = (TextView) rootView.findViewById(R.id.tv_type1);
		typeLabel2 = (TextView) rootView.findViewById(R.id.tv_type2);
		typeLabel3 = (TextView) rootView.findViewById(R.id.tv_type3);
		titleText1 = (TextView) rootView.findViewById(R.id.tv_title1);
		titleText2 = (TextView) rootView.findViewById(R.id.tv_title2);
		titleText3 = (TextView) rootView.findViewById(R.id.tv_title3);
		infoDivider = (TextView) rootView.findViewById(R.id.divider_info1);
		// Each row listener holds a fixed index into articles; rows beyond the loaded count are
		// set to GONE by showArticles, so they cannot be tapped.
		infoLayout1.setOnClickListener(new ArticleClickListener(0));
		infoLayout2.setOnClickListener(new ArticleClickListener(1));
		infoLayout3.setOnClickListener(new ArticleClickListener(2));
		createArticleScheduler();
	}

	private void showArticles(int count) {
		// count is lists.size(): 1 hides rows 2 and 3 and the divider, 2 hides only row 3, and 3
		// or more fills all three rows and ignores the rest, so a list of 7 shows its first 3.
		if (1 == count) {
			infoLayout2.setVisibility(RelativeLayout.GONE);
			infoLayout3.setVisibility(RelativeLayout.GONE);
			infoDivider.setVisibility(TextView.GONE);
			Feed article1 = articles.get(0);
			titleText1.setText(article1.getTitle());
			// The type name goes into the bracketed type label and the title into the title
			// text, so a type name "News" renders as 【News】.
			typeLabel1.setText(String.format("【%s】", article1.getTypeName()));
		} else if (2 == count) {
			// The divider is not set in this branch or the next, so it keeps whatever visibility
			// it already had.
			infoLayout2.setVisibility(RelativeLayout.VISIBLE);
			infoLayout3.setVisibility(RelativeLayout.GONE);
			Feed article1 = articles.get(0);
			Feed article2 = articles.get(1);
			titleText1.setText(article1.getTitle());
			titleText2.setText(article2.getTitle());
			typeLabel1.setText(String.format("【%s】", article1.getTypeName()));
			typeLabel2.setText(String.format("【%s】", article2.getTypeName()));
		} else if (count >= 3) {
			infoLayout2.setVisibility(RelativeLayout.VISIBLE);
			infoLayout3.setVisibility(RelativeLayout.VISIBLE);
			Feed article1 = articles.get(0);
			Feed article2 = articles.get(1);
			Feed article3 = articles.get(2);
			titleText1.setText(article1.getTitle());
			titleText2.setText(article2.getTitle());
			titleText3.setText(article3.getTitle());
			typeLabel1.setText(String.format("【%s】", article1.getTypeName()));
			typeLabel2.setText(String.format("【%s】", article2.getTypeName()));
			typeLabel3.setText(String.format("【%s】", article3.getTypeName()));
		}
	}

	/**
	 * Looks up articles when clicked rather than when created, so it always sees the latest list
	 * stored by onArticles.
	 */
	class ArticleClickListener implements OnClickListener {

		final int position;

		public ArticleClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Feed feed = articles.get(position);
			// The series flag is checked first, so a series feed of type 5 still opens the series
			// list, not the video screen.
			if (feed.isSeries()) {

				// The series list gets the feed's id, title and type id plus this fragment's
				// gameId.
				SeriesListActivity.start(getActivity(), feed.getArticleId(), feed.getTitle(), feed.getTypeId(), gameId);
			}
			else if (feed.isVideo() && 5 == feed.getTypeId()) {
				// Video detail gets this fragment's gameId as its game id.
				GameVideoDetail.start(getActivity(), feed.getArticleId(), gameId);
			}
			else {
				// Every other feed, including a video whose type id is not 5, opens the article
				// detail with the feed's id and type id.
				GameArticleDetail.start(getActivity(), feed.getArticleId(), feed.getTypeId());
			}
		}
	}

	public int getGameId() {
		return gameId;
	}

	@Override
	public View createContentView(LayoutInflater inflater) {
		contentView = inflater
				.inflate(R.layout.fg_game_detail_article, null);
		// The top bar opens the article list with gameId, gameName and 0 as the last argument.
		RelativeLayout gameDetailInfoTop = (RelativeLayout) contentView.findViewById(R.id.game_detail_info_top);
		gameDetailInfoTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GameArticleActivity.start(getActivity(), gameId, gameName, 0);
			}
		});
		// A view holds one click listener, so this replaces the anonymous one set just above;
		// onClick below starts the same screen with the same arguments.
		contentView.findViewById(R.id.game_detail_info_top).setOnClickListener(this);
		return contentView;
	}

	/**
	 * Set through setGameName and only passed on to the article list screen; it stays null if
	 * never set.
	 */
	private String gameName = null;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With the default -1, or 0, binding and the request are both skipped, so the rows have no
		// listeners and the loading state is never shown.
		if (gameId > 0) {
			bindViews(contentView);
			createArticleScheduler();
			// Loading is shown before the request so that onArticles or onFailed can hide it when
			// the result arrives.
			showLoading();
			hideContent();
			articleScheduler.requestArticleList(gameId);
		}
	}

	/**
	 * Must be called before onActivityCreated runs, or no articles are requested.
	 */
	public void setGameId(int gameId) {

		this.gameId = gameId;
	}

	@Override
	public void onClick(View v) {
		// Reached from the top bar, where this fragment is registered as the listener in
		// createContentView.
		GameArticleActivity.start(getActivity(), gameId, gameName, 0);
	}

}
