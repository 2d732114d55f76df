package com.privara.activity.games.newgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privara.R;
import com.privara.activity.games.category.CategoryDetailHosts;
import com.privara.base.activity.BaseActivity;

/**********************************
 * 总介绍：根据传入的 type 选择显示新游表（带标签页的列表）或新游预告页面。
 * ********************************/

public class NewGameActivity extends BaseActivity {

	/**
	 * 新游表形式 TYPE
	 */
	public static final int TYPE_LIST = 1;
	/**
	 * 新游预告预览形式 TYPE
	 */
	public static final int TYPE_PREVIEW = 2;

	/**
	 * 由 Intent 的 pageIndex 传入，新游表初始显示的标签页序号。
	 */
	private int pageIndex = 0;
	private NewGameTabsFragment tabsFragment;
	private NewGameFragment previewFragment;

	public static void start(Activity srcAty, int type) {
		if (srcAty != null) {
			Intent intent = new Intent(srcAty, NewGameActivity.class);
			intent.putExtra("type", type);
			srcAty.startActivity(intent);
		}
	}
	
	private NewGameTabsFragment getTabsFragment(){
		if (tabsFragment == null) {
			tabsFragment = new NewGameTabsFragment(pageIndex);
		}
		return tabsFragment;
	}
	
	private NewGameFragment getPreviewFragment(){
		if (previewFragment == null) {
			previewFragment = new NewGameFragment();
		}
		return previewFragment;
	}

	@Override
	public void onRightItemClick(int id) {
		super.onRightItemClick(id);
		CategoryDetailHosts.start(this);
	}
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_newgame_main);
        // A missing type falls back to TYPE_LIST. Any other value, TYPE_PREVIEW included, shows
        // the preview page.
        final int type = getIntent().getIntExtra("type", TYPE_LIST);
		// This must be read before getTabsFragment, which passes pageIndex into the tabs fragment
		// only when it first creates it. start never puts pageIndex, so launches through start
		// always open at 0.
		pageIndex = getIntent().getIntExtra("pageIndex", 0);
		if (TYPE_LIST == type) {
			showSearchText("新游表");
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_list, getTabsFragment()).commit();
		}else {
			showSearchText("新游预告");
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_list, getPreviewFragment()).commit();
		}
    }
}
