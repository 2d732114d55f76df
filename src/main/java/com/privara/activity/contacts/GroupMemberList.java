/*
 * Shows a group's member list in pages of up to 20 users. A background thread fetches the member
 * id list once, then resolves the next batch of ids to User objects into newMembers. The thread
 * then posts to a handler, which appends the batch to members and updates both the visible adapter
 * and the search adapter. The loading flag, memberIds, members and newMembers are shared between
 * that thread and the handler. Reaching the last visible row starts the next page while fewer
 * members are shown than there are ids.
 */
package com.privara.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.chat.ChatManager;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.search.SearchBarHolder;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员列表
 */
public class GroupMemberList extends DataLoadActivity  implements AdapterView.OnItemClickListener,PullToRefreshBase.OnLastItemVisibleListener{

	private PullToRefreshListView memberList = null;
	private MemberListAdapter memberAdapter = null;
	/**
	 * Second adapter, handed to SearchBarHolder. It receives the same member list as its source,
	 * so search covers every member loaded so far.
	 */
	private MemberListAdapter selectAdapter = null;
	
	/**
	 * Stays null until the first load. Ids whose user cannot be fetched are removed, so its size
	 * is the total number of members that can still be shown.
	 */
	private List<String> memberIds = null;
	private List<User> members = null;
	private List<User> newMembers = null;
	private String target = null;
	/**
	 * Keeps a second load thread from starting. It is set in loadMembers and cleared in
	 * handleMessage.
	 */
	private boolean loading = false;
	private View footerView = null;
	
	private int groupId = -1;
	
	/**
	 * 打开成员列表
	 */
	public static void start(Activity activity,int groupId, String target){
		// The extras "target" and "gid" are read back in initView. If "gid" is absent, groupId
		// falls back to -1.
		Intent intent = new Intent();
		intent.setClass(activity, GroupMemberList.class);
		intent.putExtra("target", target);
		intent.putExtra("gid", groupId);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		View view = View.inflate(this, R.layout.at_group_memberlist, null);
		setContentView(view);
		initView(view);
		initMembers();
	}
	
	private void initView(View view){
		setTitle(R.string.popmenu_memberlist);
		target = getIntent().getStringExtra("target");
		groupId = getIntent().getIntExtra("gid", -1);
		memberList = (PullToRefreshListView) view.findViewById(R.id.lv_memberlist);
		memberList.setOnLastItemVisibleListener(this);
		memberAdapter = new MemberListAdapter(this, groupId);
		selectAdapter = new MemberListAdapter(this, groupId);
		//初始化搜索
		new SearchBarHolder(this, selectAdapter);
		
		memberList.setAdapter(memberAdapter);
		memberList.setOnItemClickListener(this);
	}
	
	private void  initMembers(){
		members = new ArrayList<User>();       //用来显示的数据
		showLoading();
		loadMembers();
	}

	private void loadMembers(){
		if(!loading){
			loading = true;
			// A fresh thread runs the shared runnable for each page. The loading flag limits this
			// to one thread at a time.
			new Thread(loadRunnable).start();
		}
	}
	
	private final Runnable loadRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				//首次加载时获取成员id列表
				if(memberIds == null){
					// The ids are fetched only on the first run, and newMembers is created only if
					// at least one id came back.
					memberIds = ChatManager.getInstance().getRoomMembers(target, 1);
					if(memberIds.size() > 0 ){
						if(newMembers == null){
							newMembers = new ArrayList<User>();                  //用来放获取到的新的用户数据
						}
					}
				}
				newMembers.clear();
				//还有未加载的成员时继续加载
				if(members.size()<memberIds.size()){
					//max 每次推进数据读取加载20
					int max = members.size() + 20;
					//每次最大取memberIds的个数
					int maxNum = (max>memberIds.size())?memberIds.size():max;
					//从已显示的个数开始加载新数据
					for (int i = members.size();i<maxNum;i++) {
						//获取用户id
						int userId = Integer.parseInt(memberIds.get(i));
						//获取用户账户数据
						User user = UserCenter.getInstance().getRefreshedUser(userId);
						//获取不到用户数据 删除数据
						if(user == null){
							// Removing the id shifts the next id into index i. The i-- makes the
							// loop read that index again.
							memberIds.remove(i);
							i--;
						}else{
							newMembers.add(user);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message is sent even after an exception, so handleMessage always clears loading
			// and hides the spinner.
			handler.sendEmptyMessage(0); //交给handler消息队列做处理
		}
	};
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * touch the views.
	 */
	private final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			loading = false;
			//隐藏加载动画
			hideLoading();
			if (newMembers != null && newMembers.size() > 0) {
				//将加载出来的数据加到members中
				for (int i = 0; i < newMembers.size(); i++) {
					members.add(newMembers.get(i));
				}
			}
			if(members != null && members.size() > 0){
				memberList.setVisibility(View.VISIBLE);
				memberAdapter.setData(members);
				selectAdapter.setSourceList(members);
				//如果窗口加载的数据个数小于 总数据时候显示加载更多
				if (members.size() < memberIds.size()) {
					// The non-clickable footer stays while ids remain unloaded and is removed once
					// every id has been shown. The returned view is kept so later calls reuse or
					// remove the same footer.
					footerView = ViewUtils.addFooterView(memberList.getContext(), (ListView) memberList.getRefreshableView(), footerView, R.layout.wellezo_pt_public_list_footer);
					footerView.setClickable(false);
				} else {
					footerView = ViewUtils.removeFooterView((ListView) memberList.getRefreshableView(), footerView);
				}
			}
			if(memberAdapter.getCount()>0){
				showContent();
			}else{
				showEmpty();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of adapter indices. The range check ignores clicks that
		// fall outside the member rows.
		int realPosition = position - 1;
		if (realPosition < memberAdapter.getCount() && realPosition >= 0) {
			UserInfo.start(this, memberAdapter.getItem(realPosition).getUserId(), groupId);
		}
	}

	@Override
	public void onLastItemVisible() {
		// memberIds is checked because this callback can fire before the first load has set it.
		if(members!=null && memberIds != null && members.size() < memberIds.size()) {
			loadMembers();
		}
	}
}
