/*
 * Hosts the fragment declared in the at_my_games layout, sets the title and records a module-click
 * analytics event when created.
 */
package com.privara.activity.games.mygames;

import android.os.Bundle;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.tools.Analytics;

public class MyGamesActivity extends BaseActivity {

	private BaseFragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.at_my_games);
		// The fragment comes from the inflated layout, so this lookup only works after
		// setContentView.
		fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fg_mygames);
		
		setTitle(R.string.mygames);
		
		Analytics.trackModuleClick("我的游戏");
	}
}
