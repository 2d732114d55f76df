/*
 * Hosts two pager pages: a CategoryGameFragment with a sort-order dialog at index 0 and a
 * NewGameFragment at index 1. The order header button first switches to page 0, and once page 0 is
 * showing it opens the order dialog; the other header button switches to page 1. setCategoryId is
 * never called here, so the list fragment keeps its int default of 0 as its category.
 */
package com.privara.activity.games.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.community.adapter2.FragmentListAdapter;
import com.privara.activity.games.newgame.NewGameFragment;
import com.privara.base.activity.DataLoadActivity;
import com.privara.tools.Analytics;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailHosts extends DataLoadActivity implements View.OnClickListener {
	
	private ViewPager pager;
	private CategoryGameFragment listFragment;
	private TextView orderText;
	private final String[] orderNames = {
		"最新更新", 
		"本周下载", 
		"评价最高",
	};
	
	//排序方式
	private int orderType = 1;
	/**
	 * Updated only by onClick, alongside setCurrentItem: true for page 0 and false for page 1.
	 * Swiping between pages does not change it.
	 */
	private boolean onOrderTab = true;
	public static void start(Activity activity) {
		// Unlike CategoryDetailActivity.start, there is no null check here.
		activity.startActivity(new Intent(activity, CategoryDetailHosts.class));
	}
	
	private int parseOrderType(String item) {
		// Same mapping as in CategoryDetailActivity: unmatched or empty text falls back to 3.
		int otype = 3;
		if (!TextUtils.isEmpty(item)) {
			switch (item) {
			case "最新更新":
				otype = 1;
				break;
			case "本周下载":
				otype = 2;
				break;
			case "评价最高":
				otype = 3;
				break;
			}
		}
		return otype;
	}
	
	private void initViews() {
		pager = (ViewPager) findViewById(R.id.category_detail_list_frame);
		RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.category_detail_top_order);
		orderText = (TextView) findViewById(R.id.category_detail_top_order_text);
		TextView newGame = (TextView) findViewById(R.id.category_detail_top_price_text);
		
		// The order in which fragments are added fixes the page indexes that onClick relies on:
		// the list first, then new games.
		List<Fragment> data = new ArrayList<>();
		listFragment = new CategoryGameFragment();
		NewGameFragment newGameFragment = new NewGameFragment();
		
		data.add(listFragment);
		data.add(newGameFragment);
		FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), data);
		pager.setAdapter(adapter);
		rel1.setOnClickListener(this);
		newGame.setOnClickListener(this);
	}
	
	private void showOrderDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(CategoryDetailHosts.this);
		dialog.setTitle("请选择排序方式：");
		dialog.setItems(orderNames, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				orderText.setText(orderNames[which]);
				Analytics.trackEventWithAttribute(CategoryDetailHosts.this, "CategoryTagClickCountEvent", "筛选类别", orderNames[which]);
				int newOType = parseOrderType(orderNames[which]);
				if (orderType != newOType) {
					orderType = newOType;
					updateQuery();
				}
			}
		});
		AlertDialog d = dialog.create();
		d.show();
	}
	private void updateQuery(){
		if(listFragment != null){
			// This screen has no tag filter, so the filter is always empty.
			listFragment.setQuery(orderType, 0, "");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_detail_top_order:
			// The first tap from page 1 only switches pages; the dialog opens on a tap made while
			// page 0 is already current.
			if (pager.getCurrentItem() != 0) {
				pager.setCurrentItem(0);
				onOrderTab = true;
			} else {
				showOrderDialog();
			}
			break;
		case R.id.category_detail_top_price_text:
			pager.setCurrentItem(1);
			onOrderTab = false;
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_category_detail_hosts);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the title is set again each time the activity comes back to the
		// foreground.
		showSearchText("最近更新");
	}
}
