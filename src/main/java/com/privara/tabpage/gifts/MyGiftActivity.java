/*
 * Hosts a MyGiftFragment configured with 2 and 2 in a frame layout and reports page start and end
 * to the analytics agent on resume and pause.
 */
package com.privara.tabpage.gifts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.c.AppConstants;
import com.privara.libs.b.ActivityTransitions;

public class MyGiftActivity extends BaseActivity {
	
	private MyGiftFragment giftFragment;
	
	/**
	 * Animations are applied, and also recorded through ActivityTransitions, only when neither id
	 * is -1.
	 */
	public static void start(Activity activity,int inAnim,int outAnim){
		if(activity!=null){
			Intent intent=new Intent(activity,MyGiftActivity.class);
			activity.startActivity(intent);
			if(inAnim!=-1&&outAnim!=-1){
				activity.overridePendingTransition(inAnim, outAnim);
				ActivityTransitions.setAnimations(inAnim, outAnim);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.layout_frame);
		
		setPageName(AppConstants.myGiftPage);
		
		giftFragment=new MyGiftFragment();
		giftFragment.configure(2, 2);
		
		// replace swaps whatever sits in framelayout_content for the new fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_content, giftFragment).commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的礼包");
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的礼包");
		MobclickAgent.onResume(this);
	}
	
}
