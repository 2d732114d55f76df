/*
 * Lists the games of one category and lets the user change the sort order and tag filter through
 * dialogs, each of which re-queries one shared CategoryGameFragment. start passes the category id
 * as "gtid" and the title as "title", and onCreate reads both. onCreate also wires the two header
 * buttons, loads the tag names asynchronously and installs the fragment. The tag dialog shows
 * tagNames, which stays null until the tag load succeeds.
 */
package com.privara.activity.games.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.module.games.list.TagListScheduler;
import com.privara.tools.Analytics;

import java.util.List;

public class CategoryDetailActivity extends DataLoadActivity {
	
	private CategoryGameFragment listFragment;
	private TextView orderText;
	private TextView tagText;
	/**
	 * Filled wholesale by the tag load; index 0 is treated as "no filter" in the tag dialog.
	 */
	private String[] tagNames;
	/**
	 * These texts must match the cases in parseOrderType exactly, because the chosen text is
	 * parsed back into a number.
	 */
	private final String[] orderNames = {
		"最新更新", 
		"本周下载", 
		"评价最高",
	};
	
	//排序方式
	private int orderType = 1;
	/**
	 * An empty string stands for no tag filter; any other value is a tag name taken from tagNames.
	 */
	private String tagFilter = "";
	private int gameTypeId;
	/***************************************************************
	 * 公开的静态方法
	 ***************************************************************/
	public static void start(Activity activity, int typeid, String ycid) {
		// A null activity makes this a no-op.
		if(activity != null){
			Intent intent = new Intent(activity, CategoryDetailActivity.class);
			intent.putExtra("gtid", typeid);
			intent.putExtra("title", ycid);
			activity.startActivity(intent);
		}
	}
	
	/***************************************************************
	 * 工具方法
	 ***************************************************************/
	private int parseOrderType(String item) {
		// Starts at 3, so empty, null or unmatched text gets the same code as "评价最高"; for example
		// "最新更新" gives 1 and "本周下载" gives 2.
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
	/**
	 * Empty or null text gives 0; "免费" gives 1, and any text other than the two listed gives 3.
	 */
	private int parsePriceType(String item) {
		int otype = 0;
		if (!TextUtils.isEmpty(item)) {
			switch (item) {
			case "全部价格":
				otype = 0;
				break;
			case "免费":
				otype = 1;
				break;
			default:
				otype = 3;
				break;
			}
		}
		return otype;
	}
	
	/***************************************************************
	 * 逻辑支配方法
	 ***************************************************************/
	private CategoryGameFragment getListFragment() {
		// Creates the fragment once and sets its category only at creation, so gameTypeId must
		// already be read on the first call.
		if (listFragment == null) {
			listFragment = new CategoryGameFragment();
			listFragment.setCategoryId(gameTypeId);
		}
		return listFragment;
	}
	
	/***************************************************************
	 * 内部类
	 ***************************************************************/
	private class TagClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(CategoryDetailActivity.this);
			dialog.setTitle("请选择标签：");
			dialog.setItems(tagNames, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Analytics.trackEventWithAttribute(CategoryDetailActivity.this, "CategoryTagClickCountEvent", "筛选类别", "标签筛选");
					tagText.setText(tagNames[which]);
					// Picking index 0 clears the filter to ""; any other index filters by that
					// tag's name.
					String newFilter = which == 0 ? "" : tagNames[which];
					// Re-querying only on a change means picking the current tag again does not
					// reload the list.
					if (!newFilter.equals(tagFilter)) {
						tagFilter = newFilter;
						updateQuery();
					}
				}
			});
			AlertDialog d = dialog.create();
			d.show();
		}
	}
	
	private class OrderClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(CategoryDetailActivity.this);
			dialog.setTitle("请选择排序方式：");
			dialog.setItems(orderNames, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					orderText.setText(orderNames[which]);
					Analytics.trackEventWithAttribute(CategoryDetailActivity.this, "CategoryTagClickCountEvent", "筛选类别", orderNames[which]);
					int newOType = parseOrderType(orderNames[which]);
					// Same guard as the tag dialog: selecting the order already in use triggers no
					// reload.
					if (orderType != newOType) {
						orderType = newOType;
						updateQuery();
					}
				}
			});
			AlertDialog d = dialog.create();
			d.show();
		}
	}
	
	private void initHeaderViews() {
		RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.category_detail_top_order);
		orderText = (TextView) findViewById(R.id.category_detail_top_order_text);
		
		RelativeLayout rel3 = (RelativeLayout) findViewById(R.id.category_detail_top_tag);
		tagText = (TextView) findViewById(R.id.category_detail_top_tag_text);
		
		rel1.setOnClickListener(new OrderClickListener());
		rel3.setOnClickListener(new TagClickListener());
	}
	/**
	 * Does nothing before the fragment exists; the middle argument is always 0 here.
	 */
	private void updateQuery(){
		if(listFragment != null){
			listFragment.setQuery(orderType, 0, tagFilter);
		}
	}
	/***************************************************************
	 * 系统控件的响应事件处理
	 ***************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.at_category_detail, null);
		setContentView(view);
		//获取标题
		Intent intent  = getIntent();
		String title = intent.getStringExtra("title");
		showSearchText(title);
		
		// Read before initHeaderViews and getListFragment because both the tag load and the
		// fragment use it.
		gameTypeId = intent.getIntExtra("gtid", 0);
		initHeaderViews();
		
		new TagListScheduler() {
			
			@Override
			protected void onSuccess(List<String> data, boolean goon, boolean orderByLevel) {
				// Converts the loaded list to the array the tag dialog's setItems needs.
				tagNames = data.toArray(new String[data.size()]);
			}
		}.loadTags(gameTypeId);
		
		// getListFragment returns the single fragment instance, which is already set up with
		// gameTypeId.
		getSupportFragmentManager().beginTransaction().replace(R.id.category_detail_list_frame, getListFragment()).commit();
	}
}
