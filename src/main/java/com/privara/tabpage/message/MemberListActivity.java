/*
 * Lists the members of a group named by the username and gid extras, loading them on a background
 * thread through loadRunnable with results coming back through handler. loadedMembers holds what
 * has been loaded so far and totalMembers bounds paging: reaching the last row loads more until
 * the two sizes match. Typing reorders loaded members by prefix, submitting a search filters them
 * by substring, and tapping a member opens its user info.
 */
package com.privara.tabpage.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.privara.R;
import com.privara.activity.contacts.UserInfo;
import com.privara.common.widget.GameGridListener;
import com.privara.common.widget.SearchInputListener;
import com.privara.common.widget.TitleBar;
import com.privara.common.widget.TitleBarButtonHelper;
import com.privara.contacts.Contact;
import com.privara.libs.c.ScreenUtils;
import com.privara.e.ImageUtils;
import com.privara.libs.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MemberListActivity extends Activity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, SearchInputListener, GameGridListener {

	private TitleBar titleBar = null;
	private TitleBarButtonHelper searchBar = null;

	PullToRefreshListView memberList = null;
	MemberAdapter memberAdapter = null;

	/**
	 * Raw lists whose entries are cast to Contact when searched.
	 */
	List totalMembers = null;
	List loadedMembers = null;
	List pendingMembers = null;

	String username = null;
	ImageView emptyImage = null;

	boolean loading = false;
	
	View footerView=null;
	private int groupId=-1;
	private boolean searching=false;
	
	Handler handler = new MemberHandler(this);
/*成员列表*/
	private Runnable loadRunnable = new LoadMembersRunnable(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View rootView = View.inflate(this, R.layout.activity_groupmember, null);
		setContentView(rootView);

		initViews(rootView);
		initData();
	}

	private void initViews(View rootView) {
		titleBar = new TitleBar(rootView);
		titleBar.setListener(this);
		titleBar.hideRightButton();
		titleBar.showBackButton();
		titleBar.setBackIcon(R.drawable.selector_titlebar_back);
		titleBar.setTitle(R.string.MemberList);
		
		searchBar = new TitleBarButtonHelper(rootView);
		searchBar.setHint(R.string.seach);
		searchBar.setListener(this);
		
		memberList = (PullToRefreshListView) rootView
				.findViewById(R.id.listviewmember);
		memberList.setOnLastItemVisibleListener(this);
		memberAdapter = new MemberAdapter(this);
		memberList.setAdapter(memberAdapter);
		memberList.setOnItemClickListener(this);

		emptyImage = (ImageView) this.findViewById(R.id.groupmemberlist_img_empty);
		
		loadingLayout = (RelativeLayout) this.findViewById(R.id.gamelist_layout_error);
		loadingImage=(ImageView) this.findViewById(R.id.img_loading);
	}

	private void initData() {
		emptyImage.setVisibility(View.GONE);
		memberList.setVisibility(View.GONE);
		// The list and empty image start hidden while the loading image is prepared for the first
		// load.
		ImageUtils.setupLoading(loadingImage);
		username = getIntent().getStringExtra("username");
		groupId = getIntent().getIntExtra("gid", -1);
		
		loadedMembers = new ArrayList();
		this.loadMembers();
	}

	/* 回调 加载更多成员 */
	@Override
	public void onLastItemVisible() {
		// Paging runs only outside a search, once both lists exist, and while fewer members are
		// loaded than the total.
		if (searching==false && loadedMembers != null && totalMembers != null) {
			if (loadedMembers.size() < totalMembers.size()) {
				this.loadMembers();
			}
		}

	}

	private void loadMembers() {
		// The loading flag blocks a second thread while one is pending; it must go back to false
		// for a later call to start another load.
		if (this.loading == false) {
			this.loading = true;
			new Thread(loadRunnable).start();
		}
	}

	@Override
	public void onSearch(String arg0) {

		// Filters loaded members whose name contains the query: "an" keeps "Anna"? no, only "Dana"
		// and "Ian", since the match is case-sensitive. The paging footer is removed while
		// searching.
		if (!TextUtils.isEmpty(arg0) && loadedMembers != null
				&& loadedMembers.size() > 0) {
			searching=true;
			footerView=ScreenUtils.removeFooterView((ListView)memberList.getRefreshableView(), footerView);
			List tmp = new ArrayList();
			Contact contact = null;
			/*搜索存在的登录名字*/
			for (Object obj : loadedMembers) {
				contact = (Contact) obj;
				if (contact.getName().contains(arg0)) {
					tmp.add(contact);
				}
			}
			// 搜索成功 更新列表
			memberAdapter.setData(tmp, arg0, true);
		} else {
			// An empty query ends the search and restores the footer; a non-empty query with
			// nothing loaded changes nothing.
			if (TextUtils.isEmpty(arg0)) {
				searching=false;
				footerView=ScreenUtils.addFooterView(memberList.getContext(), (ListView)memberList.getRefreshableView(), footerView,R.layout.footer_loading);
				footerView.setClickable(false);
			}
		}

	}

	@Override
	public void onInputChanged(String arg0) {

		if (loadedMembers != null && loadedMembers.size() > 0) {
		
			// The footer comes back only when the input is cleared during a search and more
			// members remain to load.
			if (TextUtils.isEmpty(arg0) && searching 
					&& loadedMembers.size()<totalMembers.size()) {
				searching=false;
				
				footerView=ScreenUtils.addFooterView(memberList.getContext(), (ListView)memberList.getRefreshableView(), footerView,R.layout.footer_loading);
				footerView.setClickable(false);
			}
			
			
			List tmp1 = new ArrayList();
			List tmp2 = new ArrayList();
			Contact contact = null;
			// 将接收到的用户名置顶
			for (Object obj : loadedMembers) {
				contact = (Contact) obj;
				if (contact.getName().startsWith(arg0)) {
					tmp1.add(contact);
				} else {
					tmp2.add(contact);// 把其它用户存起来
				}
			}
			// 全部用户；
			tmp1.addAll(tmp2);
			memberAdapter.setData(tmp1, arg0, false);
		}

	}

	@Override
	public void onRightClick() {

	}

	@Override
	public void onBackClick() {
		// Finishes with result code 0.
		setResult(0);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> father, View child, int posistion, long id) {
		
		// List positions run one ahead of adapter indexes, so position 1 opens contact 0; position
		// 0 and positions past the adapter's count are ignored.
		int i = posistion - 1;
		if (i >= memberAdapter.getCount() || i < 0) {
			return;
		}
		Contact contact = memberAdapter.getContact(i);
		Intent intent = new Intent(this, UserInfo.class);
		intent.putExtra("uid", contact.getUid());
		intent.putExtra("gid", groupId);
		intent.putExtra("bGroupMember", true);
		startActivity(intent);
	}

	/*loading动画*/
	RelativeLayout loadingLayout;
	ImageView loadingImage;
}
