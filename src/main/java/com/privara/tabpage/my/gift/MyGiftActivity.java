/*
 * Shows the gift list shared through MyGiftMainActivity's static list, or an empty-state image
 * when that list has no entries. The list reference is captured when the activity is constructed,
 * and onCreate chooses between the two views once.
 */
package com.privara.tabpage.my.gift;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lib.image.cache.CacheHelper;
import com.privara.R;
import com.privara.adapter.GiftListAdapter2;

import java.util.List;

/**
 * 展示礼品列表
 * 
 */
public class MyGiftActivity extends Activity {

	private ListView listView;

	private ImageView emptyView;

	private ImageView backButton;

	private GiftListAdapter2 adapter;

	private CacheHelper imageLoader = null;

	/**
	 * Holds the same list object that MyGiftMainActivity.gifts referred to when this activity was
	 * constructed; if that static field is later reassigned, this reference does not follow it.
	 */
	private List giftList = MyGiftMainActivity.gifts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_new_gifts);

		listView = (ListView) findViewById(R.id.my_new_gifts_list);
		emptyView = (ImageView) findViewById(R.id.my_new_gifts_list_empty_view);
		backButton = (ImageView) findViewById(R.id.my_new_gifts_back_button);
		backButton.setOnClickListener(new BackClickListener(this));

		// Exactly one of the two views is left visible. An empty list shows the image and hides
		// the list.
		if (giftList.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// The image loader and adapter are only created when there is something to show, so
			// both stay null on an empty list.
			imageLoader = CacheHelper.getInstance();
			adapter = new GiftListAdapter2(MyGiftActivity.this, giftList, null,
					imageLoader, true);
			listView.setAdapter(adapter);
		}
	}

}
