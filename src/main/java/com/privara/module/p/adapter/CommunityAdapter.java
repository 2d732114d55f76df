/*
 * Runs a paged forum search through a ForumSearchScheduler, ten items per request, and shows each
 * UserInfo2 as a row with an image, a title, a post count and an optional number badge. search
 * asks the scheduler for the current page. The anonymous callback replaces the data on page 1 and
 * appends it on later pages, then advances page and reports through onSearchResult. page and
 * noMore are shared by search, the callback and reset. reset puts page back to 1, so the next
 * search replaces the rows instead of appending to them.
 */
package com.privara.module.p.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.community.CommunityHome;
import com.privara.game.state.UserInfo2;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.forum.ForumSearchScheduler;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class CommunityAdapter extends BaseSearchAdapter<UserInfo2> {

	private ForumSearchScheduler searchScheduler = null;
	/**
	 * Page number for the next request, starting at 1; it advances only on success, so after a
	 * failure the next search asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Becomes true once a page returns fewer than 10 items, and stays true until reset clears it.
	 */
	private boolean noMore = false;
	
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options are built once and shared by every row, using 12 dp converted to pixels.
	 */
	private final DisplayImageOptions imageOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(12.0F), 0);
	
	public CommunityAdapter(Context context) {
		super(context);
		initListener();
	}
	
	private void initListener() {
		searchScheduler = new ForumSearchScheduler() {
			
			@Override
			protected void onSuccess(List<UserInfo2> list, boolean hasNext, boolean cached) {
				// On the first search page is 1, so setData replaces any old rows and page becomes
				// 2; the next search then appends page 2 with addData.
				if (1 == page) {
					setData(list);
				} else {
					addData(list);
				}
				// A page of 7 items marks the end. A full page of exactly 10 leaves noMore false,
				// so one more request can come back empty. hasNext is not read.
				if (list.size() < 10) {
					noMore = true;
				}
				page++;
				// The first flag is true only when the adapter holds at least one row after the
				// merge.
				onSearchResult(getCount() <= 0 ? false : true, noMore);
			}
			
			@Override
			protected void onFailed(int reason, String message) {
				// A failure leaves page and noMore unchanged and reports whether earlier pages
				// left any rows.
				onSearchResult(getCount() > 0, noMore);
			}
		};
	}
	
	@Override
	public void search(String keyword, int type) {
		// Passes the page, a page size of 10 and the keyword; type is not used.
		searchScheduler.searchForumsByName(page, 10, keyword);
	}

	@Override
	public void reset() {
		noMore = false;
		page = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo2 item = getItem(position);
		CommunityViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(getContext(), R.layout.it_community, null);
			holder = new CommunityViewHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.community_item_image);
			holder.title = (TextView)convertView.findViewById(R.id.community_title);
			holder.postCount = (TextView)convertView.findViewById(R.id.tv_community_num);
			holder.index = (TextView)convertView.findViewById(R.id.community_item_no);
			convertView.setTag(holder);
		} else {
			holder = (CommunityViewHolder)convertView.getTag();
		}
		
		// The value from getEmail is used as the image URL. When it is null, any pending load on
		// the recycled view is cancelled and the image is cleared, so a picture from an earlier
		// row does not show.
		String url = item.getEmail();
		if (null != url) {
			imageLoader.displayImage(url, holder.image, imageOptions);
		} else {
			imageLoader.cancelDisplayTask(holder.image);
			holder.image.setImageDrawable(null);
		}
		holder.title.setText(item.getPhone());
		holder.postCount.setText(String.format("帖子:%d", item.getPosts()));
		
		// The badge shows only for a positive getFollowing value; zero or less removes it from the
		// layout with GONE.
		int number = item.getFollowing();
		if (number > 0) {
			holder.index.setVisibility(View.VISIBLE);
			holder.index.setText(String.format("%d", number));
		} else {
			holder.index.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored while the adapter is empty. The context is cast to Activity, so this
		// adapter needs an Activity context.
		if (getCount() > 0) {
			UserInfo2 item = getItem(position);
			CommunityHome.start((Activity)getContext(), item.getNickname(), item.getPhone(), item.getEmail(), item.getPosts());
		}
	}
	
	class CommunityViewHolder {
		ImageView image;
		TextView title;
		TextView postCount;
		TextView index;
	}
}
