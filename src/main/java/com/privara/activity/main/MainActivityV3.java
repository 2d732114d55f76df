/*
 * Hosts a HomeFragment and forwards title-bar clicks, broadcasts and activity results to it.
 * onCreate adds the fragment, registers actionReceiver, starts a silent update check and routes
 * any link in the launch intent; onDestroy unregisters the receiver. Leaving by back takes two
 * presses within 3000 ms. onUserLeaveHint records whether the user reached the home screen, and
 * onStart then relaunches StartActivity. IMService.useBroadcastNotify is true between onStart and
 * onStop.
 */
package com.privara.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privara.R;
import com.privara.activity.start.StartActivity;
import com.privara.base.activity.TransparentBaseActivity;
import com.privara.fragment.home.HomeFragment;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.DeviceUtils;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.advert.PopupAdManager;
import com.privara.module.game2.GameManager;
import com.privara.module.update.UpdateChecker;
import com.privara.module.user.UserCenter;
import com.privara.service.service.IMService;
import com.privara.tools.ToastUtils;


public class MainActivityV3 extends TransparentBaseActivity {
	
	private HomeFragment homeFragment;
	
	/**
	 * Login, logout and info changes refresh the fragment and start a background reload; message
	 * and contact changes call reset; game-init calls onPageInit; connectivity changes may show
	 * the network tip.
	 */
	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.privara.action_yxdlogined")
					|| intent.getAction().equals("com.privara.action_yxdlogout")
					|| intent.getAction().equals("com.privara.action_infochange")) {
				homeFragment.refresh();
				MainActivityV3.this.onInputBarClick();
				manager.refreshBalances();
			} else if (intent.getAction().equals(
					"com.privara.action_new_chatmsg")
					|| intent.getAction().equals("com.privara.action_new_systemmsg")
					|| intent.getAction().equals("com.privara.action.contact_delete")
					|| intent.getAction().equals("com.privara.action.contact_add")
					|| intent.getAction().equals("com.privara.action.newcontact_change")) {
				homeFragment.reset();
			} else if(intent.getAction().equals("com.privara.mygameinited")) {
				homeFragment.onPageInit();
			} else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				checkNetworkTip();
			}
		}
	};
	
	/**
	 * Built as a field on the thread creating the activity, so onPageInit runs there after the
	 * background reload posts to it.
	 */
	private final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			homeFragment.onPageInit();
		}
	};
	
	/**
	 * True during the 3000 ms after a first back press.
	 */
	private boolean exitPending = false;
	/**
	 * Set by the delayed home-screen check in onUserLeaveHint and cleared by onStart.
	 */
	private boolean returnedHome = false;

	/**
	 * Reloads user and game data off the main thread and fetches recommendations when fewer than 4
	 * games are visible. It then posts what 0 if refreshAndCheckMore returned true, else 1.
	 */
	private void onInputBarClick() { 
		new Thread() {
			@Override
			public void run() {
				UserCenter.getInstance().loadUid();
				GameManager gm = GameManager.getInstance();
				boolean noMorePage = gm.refreshAndCheckMore();
				if (gm.getVisibleGames().size() < 4){
					gm.getRecommendedGames();		
				}
				Message msg = refreshHandler.obtainMessage(
						noMorePage ? 0 : 1);
				msg.sendToTarget();
			}
		}.start();
	}

	private void checkNetworkTip() {
		// A network type of -1 shows the tip and hides it 3500 ms later; any other value does
		// nothing.
		if (-1 == DeviceUtils.getNetworkType()) {
			showNetworkTip();
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideNetworkTip();
				}
			}, 3500);
		}
	}

	private void dispatchLaunchLink() {
		Intent intent = getIntent();
		if (intent != null) {
			// A nonzero int extra linkType sends its link string to AdLinkRouter; a missing extra
			// reads as 0 and is skipped.
			int linkType = intent.getIntExtra("linkType", 0);
			String link = intent.getStringExtra("link");
			if (linkType != 0) {
				AdLinkRouter.dispatchAdLink(this, linkType, link);
			}
		}
	}
	
	@Override
	public void onLeftItemClick(int id){
		this.homeFragment.onLeftItemClick(id);
	}
	
	@Override
	public void addRightLayout(int layoutResId){
		super.addRightLayout(layoutResId);
		// Each added right layout also resets the home fragment.
		this.homeFragment.reset();
	}
	
	@Override
	public void onRightItemClick(int id){
		this.homeFragment.onRightItemClick(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 10000 with RESULT_OK (-1) re-inits the page.
		if (requestCode == 10000 && -1 == resultCode) {
			homeFragment.onPageInit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		checkNetworkTip();
		
		// A new popup ad fetch happens each time the window is attached.
		PopupAdManager manager = new PopupAdManager(this);
		manager.fetchPopupAd();
	}

	@Override
	public void onBackPressed() {
		// A second back press within 3000 ms leaves the app. A delayed runnable on the main
		// thread clears the flag after that window.
		if (!exitPending) {
			exitPending = true;
			ToastUtils.showShort("再按一次返回键确认退出");
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 3000);
		} else {
			exitPending = false;
			// If the task cannot move back, the activity finishes without animation. Otherwise
			// onUserLeaveHint is called directly so the home-screen check still runs.
			if (!moveTaskToBack(true)) {
				finishNoAnim();
			} else {
				onUserLeaveHint();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_main);
		initTitleBar();
		
		homeFragment = new HomeFragment();
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.ll_main, this.homeFragment)
		.commit();
		
		// Must list every action actionReceiver handles, or that branch never runs.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.privara.action_yxdlogined");
		intentFilter.addAction("com.privara.action_yxdlogout");
		intentFilter.addAction("com.privara.action_infochange");
		intentFilter.addAction("com.privara.action_new_chatmsg");
		intentFilter.addAction("com.privara.action_new_systemmsg");
		intentFilter.addAction("com.privara.action.contact_delete");
		intentFilter.addAction("com.privara.action.contact_add");
		intentFilter.addAction("com.privara.action.newcontact_change");
		intentFilter.addAction("com.privara.mygameinited");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(actionReceiver, intentFilter);
		
		(new UpdateChecker(MainActivityV3.this)).checkUpdateSilently();

		dispatchLaunchLink();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(actionReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// The home fragment is refreshed on every start; a recorded return home launches
		// StartActivity once and disables back.
		IMService.useBroadcastNotify = true;
		this.homeFragment.refresh();
		if (returnedHome) {
			returnedHome = false;
			StartActivity.launch(this, true);
			setBackEnabled(false);
		} else {
			setBackEnabled(true);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		IMService.useBroadcastNotify = false;
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		// Skipped while a return home is already recorded; otherwise the flag is set 2000 ms later
		// from CommonUtils.currentIsHome.
		if (!returnedHome) {
			// 延迟判断当前是否已回到桌面
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					returnedHome = CommonUtils.currentIsHome(MainActivityV3.this);
				}
			}, 2000);
		}
		super.onUserLeaveHint();
	}

	@Override
	public void onSearchBarClick() {
		this.homeFragment.onSearchBarClick();
	}
}
