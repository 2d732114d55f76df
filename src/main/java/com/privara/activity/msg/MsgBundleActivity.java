/*
 * Hosts the message list screen. onCreate places a new MsgListFragment in the fl_fragment
 * container, gives it this activity as its title-bar delegate, and logs a module click.
 * Right-button and search-bar taps on the title bar are forwarded to that fragment. Before
 * onCreate has created it, those taps are ignored.
 */
package com.privara.activity.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privara.R;
import com.privara.base.TitleBar;
import com.privara.base.activity.BaseActivity;
import com.privara.tools.Analytics;

/** 
 * @Description 消息对话聚集类
 */
public class MsgBundleActivity extends BaseActivity {

	//消息列表
	private MsgListFragment messageFragment = null;
	
	public static void launch(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MsgBundleActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onRightItemClick(int id) {
		if (this.messageFragment != null) {
			this.messageFragment.onRightItemClick(id);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_my_messages);
		
		messageFragment = new MsgListFragment();
		// The delegate is set before the transaction commits, so the fragment already has its
		// title bar when its own lifecycle starts.
		messageFragment.setDelegate((TitleBar) this);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, this.messageFragment).commit();
		
		Analytics.trackModuleClick("消息");
	}
	
	@Override
	public void onSearchBarClick() {
		if(this.messageFragment != null) {
			this.messageFragment.onSearchBarClick();
		}
	}
}
