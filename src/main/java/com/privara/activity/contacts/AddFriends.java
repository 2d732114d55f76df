/*
 * User search screen with paged results. A search from the input field goes through onSearch to
 * startSearch, which resets the paging fields and runs loadRunnable on a new thread. Scrolling to
 * the last row calls loadMore, which runs the same runnable again while more results remain. The
 * loading flag guards both paths, and friends is the list that item clicks index into. Tapping a
 * row opens UserInfo for that contact's uid.
 */
package com.privara.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.AppBaseActivity;
import com.privara.R;
import com.privara.activity.main.PersonalInfo;
import com.privara.common.widget.GameGridListener;
import com.privara.common.widget.ListTouchHandler;
import com.privara.common.widget.SearchInputListener;
import com.privara.common.widget.TitleBar;
import com.privara.common.widget.TitleBarButtonHelper;
import com.privara.common.widget.TouchHideListView;
import com.privara.contacts.Contact;
import com.privara.libs.utils.ImageOptionsFactory;
import com.privara.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class AddFriends extends AppBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ListTouchHandler, SearchInputListener,GameGridListener {
	
	private TitleBar loadingView = null;
	private TitleBarButtonHelper refreshView = null;
	TouchHideListView listView = null;
	ImageView loadMoreImage = null;
	private LinearLayout searchLayout = null;
	List friends = null;
	List searchResults = null;
	FriendsAdapter friendsAdapter = null;
	
	EditText searchInput;
	
	ImageLoader imageLoader = null;
	com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = null;
	
	RelativeLayout emptyLayout;
	ImageView emptyImage;
	/**
	 * volatile because it is read and set on the UI thread while the load threads started here are
	 * running; onSearch and loadMore each refuse to start a load while it is true.
	 */
	volatile boolean loading = false;
	private final int MSG_SHOW_LIST = 0x01;
	private final int MSG_HIDE_LIST = 0x02;
	private final int MSG_ERROR = 0x03;
	private final int MSG_NO_MORE = 0x04;
	
	Handler handler = new FriendsHandler(this);

	private void initViews(View parent) {
		searchLayout = (LinearLayout) parent.findViewById(R.id.search_input_layout);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
		displayOptions = ImageOptionsFactory
				.createOptions(2130837511);
		loadingView = new TitleBar(parent,this);
		loadingView.setTitle(2131099757);
		loadingView.setBackIcon(2130837982);
		
		refreshView = new TitleBarButtonHelper(parent);
		refreshView.setText(2131099748);
		refreshView.setListener(this);
		
		listView = (TouchHideListView) findViewById(R.id.lv_list);
		listView.setEventHandler(this);
		searchInput = (EditText) parent.findViewById(R.id.ed_search);
		 PersonalInfo.setEditEnabled(searchInput,true);
		searchInput.setOnEditorActionListener(new SearchEditorListener(this));
		searchLayout.setOnClickListener(new SearchLayoutClickListener(this));
		friendsAdapter = new FriendsAdapter(this);
		listView.setAdapter(friendsAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		loadMoreImage = (ImageView) findViewById(R.id.iv_loadmore);
		emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		
		emptyLayout.setVisibility(View.GONE);
		loadMoreImage.setVisibility(View.GONE);
	}
	/**
	 * Empties friends, hides the list, shows the loading animation in its place, and resets paging
	 * before the thread starts: page goes to 1 and totalCount to -1, meaning the total is not yet
	 * known.
	 */
	final void startSearch(String keyword){
		if (friends == null) {
			friends = new ArrayList();
		}
		friends.clear();
		
		emptyLayout.setVisibility(View.VISIBLE);
		ImageUtils.startLoading(emptyImage);
		
		loadMoreImage.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		
		this.keyword = keyword;
		page = 1;
		totalCount = -1;
		new Thread(loadRunnable).start();
	}
	
	/**
	 * Starts another page only when no load is running, at least one result is already shown, and
	 * the known total exceeds that; for example, totalCount 45 with 20 loaded starts a load, while
	 * the reset value -1 never does.
	 */
	private void loadMore(){
		if(!loading && friends!= null && friends.size() > 0 && totalCount > friends.size()){
			loading = true;
			emptyLayout.setVisibility(View.GONE);
			ImageUtils.stopLoading(emptyImage);
			new Thread(loadRunnable).start();
		}
	}

	@Override
	public String getPageName() {
		return "添加好友";
	}


	

	@Override
	public void onSearch(String keyword) {
		// Ignored while a load is in progress; the flag is set before startSearch so a second
		// submit cannot start a parallel search.
		if(!loading){
			loading = true;
			startSearch(keyword);
		}
		
	}
	

	@Override
	public void onRetry() {
		
	}

	@Override
	public void onTextChange(String keyword) {
		
	}

	public final static int REQUEST_CODE_USER_INFO = 0x002;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes friends directly, so the adapter rows must stay in the same order
			// as that list.
			Contact user = (Contact) friends.get(position);
			Intent intent = new Intent(this,UserInfo.class);
			intent.putExtra("uid", user.getUid());
			startActivityForResult(intent, REQUEST_CODE_USER_INFO);
			this
			.overridePendingTransition(
					2130968580,
					2130968581);
			
	}
	
	String keyword;
	int page = 1;
	int totalCount = -1;
	private final int pageSize = 20;
	private Runnable loadRunnable = new FriendsLoadRunnable(this);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Bottom test example: with 20 rows, first visible 12 and 8 visible gives 20 > 19, so
		// loadMore is asked; an empty list is skipped.
		if(totalItemCount != 0){ //总个数非0
			if(firstVisibleItem + visibleItemCount > (totalItemCount -1)){//判断滑到listview底部
				loadMore();
			}	
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Hides the soft keyboard whenever the list is touched.
	 */
	@Override
	public void onListTouch() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(listView.getWindowToken(), 0);
		
	}

	@Override
	public void onBackClick() {
		this.finish();
		this
		.overridePendingTransition(
				2130968582,
				2130968583);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android requires window features to be
		// requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = View.inflate(this, 2130903049,
				null);
		setContentView(v);
		// Runs after setContentView because initViews also looks views up on the activity itself,
		// not only on v.
		initViews(v);
	}
}
