/*
 * Feeds article search results for one game into a list, page by page. search asks the scheduler
 * for the current page of 10 rows. The scheduler's onSuccess replaces or appends rows, advances
 * the page and reports through onSearchResult, which BaseSearchAdapter forwards to its listener.
 * reset must run before a new keyword so that the next request starts again at page 1.
 */
package com.privara.module.p.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.games.article.GameArticleDetail;
import com.privara.game.state.Feed;
import com.privara.module.game.article.ArticleSearchScheduler;

import java.util.List;

/**
 * 
 * 搜索文章列表适配器。
 * 
 */
public class ArticleSearchAdapter extends BaseSearchAdapter<Feed> {
	private ArticleSearchScheduler articleLoader = null;
	/**
	 * Next 1-based page to request. It only advances on a successful load, so a retry after a
	 * failure asks for the same page.
	 */
	private int page = 1;
	private boolean allLoaded = false;
	private int gameId = -1;
	
	public ArticleSearchAdapter(Context activity, int gid) {
		super(activity);
		gameId = gid;
		
		createLoader();
	}
	
	private void createLoader() {
		articleLoader = new ArticleSearchScheduler() {
			@Override
			protected void onFailed(int stateCode, String msg) {
				onSearchResult(getCount() > 0, allLoaded);  
			};
			
			@Override
			protected void onSuccess(List<Feed> actLists,
					boolean pageable, boolean preferCacheData) {
				// Page 1 starts a new result set, so it replaces the rows left from an earlier
				// keyword instead of appending to them.
				if (1 == page) {
					setData(actLists);
				} else {
					addData(actLists);
				}

				// A short page means there is no more. With 23 matches, the pages return 10, 10
				// and 3 rows; the third sets allLoaded and leaves page at 4.
				if (actLists.size() < 10) {
					allLoaded = true;
				}
				page++;
				onSearchResult(getCount() > 0, allLoaded);
			}
		};
	}
	
	@Override
	public void search(String keyword, int searchType) {
		// The page size 10 must stay equal to the threshold in onSuccess, or allLoaded is set too
		// early or never. searchType plays no part here.
		articleLoader.searchArticles(gameId, keyword, page, 10);
	}

	@Override
	public String getTitle() {
		return "文章";
	}

	@Override
	public void reset() {
		// Rows are kept until the next page-1 success replaces them.
		allLoaded = false;
		page = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleViewHolder holder = null;
		if (null == convertView) {
			holder = new ArticleViewHolder();
			convertView = View.inflate(getContext(), R.layout.it_game_articlelist, null);

			holder.title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.rightArrow = (ImageView)convertView.findViewById(R.id.iv_right);
			holder.newTag = (ImageView)convertView.findViewById(R.id.iv_new);
			holder.videoTag = (ImageView)convertView.findViewById(R.id.iv_video);
			convertView.setTag(holder);
		} else {
			holder = (ArticleViewHolder)convertView.getTag();
		}
		
		Feed post = getItem(position);
		holder.title.setText(post.getTitle());
		// Each flag sets both the shown and hidden state, so recycled rows never keep the previous
		// item's icon or tags.
		if (post.isSeries()) {
			holder.rightArrow.setImageResource(R.drawable.sl_game_article_ic_series);
		} else {
			holder.rightArrow.setImageResource(R.drawable.sl_arrow_right);
		}
		if (post.isRecent()) {
			holder.newTag.setVisibility(View.VISIBLE);
		} else {
			holder.newTag.setVisibility(View.GONE);
		}
		if (post.isVideo()) {
			holder.videoTag.setVisibility(View.VISIBLE);
		} else {
			holder.videoTag.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ArticleViewHolder {
		TextView title;
		ImageView rightArrow, newTag, videoTag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The context given to the constructor must be an Activity, because the click casts it to
		// open the detail screen.
		if (getCount() > 0) {
			Feed post = getItem(position);
			GameArticleDetail.start((Activity)getContext(), post.getArticleId(), post.getTypeId());
		}
	}
}
