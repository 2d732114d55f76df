/*
 * Shows a game's gift list. onCreate reads the game id and name from the launching intent, sets up
 * the list and adapter, and asks the ProductListScheduler for the first page of up to 20 items.
 * The scheduler callbacks switch between the loading, error and content views. On success the list
 * is stored in gifts, sorted by descending sort weight, and bound through adapter. Item taps open
 * GiftDetail for the gift at the tapped position of that same sorted list, so gifts and the
 * adapter's rows must stay in the same order.
 */
package com.privara.activity.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.model2.Questionnaire;
import com.privara.module.gift.ProductListScheduler;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameGiftsActivity extends DataLoadActivity implements AdapterView.OnItemClickListener {
	
	private CompatibleListView listView = null;
	private GiftListAdapter adapter = null;
	private GiftListAdapter secondAdapter = null;
	private List<Questionnaire> gifts = null;
	private boolean loaded = false;
	private ProductListScheduler giftLoader = null;
	
	/**
	 * Stores the id and name under the keys that onCreate reads back; an id of zero or less makes
	 * onCreate show the error view instead of loading.
	 */
	public static void start(Activity a, int gameId, String gameName) {
		Intent i = new Intent(a, GameGiftsActivity.class);
		i.putExtra("gameId", gameId);
		i.putExtra("gameName", gameName);
		a.startActivity(i);
	}

	// Highest sort weight first
	private final Comparator<Questionnaire> giftComparator = new Comparator<Questionnaire>() {

		@Override
		public int compare(Questionnaire lhs, Questionnaire rhs) {

			// Example: an lhs weight of 5 and an rhs weight of 2 give 2 - 5 = -3, so lhs sorts
			// ahead of rhs.
			return (rhs.getSortWeight() - lhs.getSortWeight());
		}
	};

	private void initGiftLoader() {
		giftLoader = new ProductListScheduler() {

			@Override
			protected void onFailed(int errCode, final String errMsg) {
				completeRefresh();
				showErrorView();
				hideContentView();
			}

			@Override
			protected void onSuccess(List<Questionnaire> data, boolean fromCache, boolean hasMore) {
				hideLoadingView();
				completeRefresh();
				showContentView();
				// The stored reference is sorted in place, so gifts keeps the same order as the
				// adapter's rows, which onItemClick relies on when it indexes by position.
				gifts = data;
				Collections.sort(gifts, giftComparator);
				adapter.setData(gifts);
				listView.setAdapter(adapter);
			}
		};
	}

	@Override
	public void onLeftItemClick(int i) {

		// While loaded is set, the left item clears it and rebinds the full gift list instead of
		// running the default behaviour.
		if (loaded) {
			loaded = false;
			setRightMenuMode(0);
			adapter.setData(gifts);
			listView.setAdapter(adapter);
		} else
			super.onLeftItemClick(i);
	}

	@Override
	protected void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.at_game_gifts);
		
		Intent i = getIntent();
		int gameId = i.getIntExtra("gameId", -1);
		String gameName = i.getStringExtra("gameName");
		listView = (CompatibleListView) findViewById(R.id.lv_list);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		listView.setOnItemClickListener(this);
		adapter = new GiftListAdapter(this, 1);
		secondAdapter = new GiftListAdapter(this, 2);
		
		if ( null!= gameName ) {
			showSearchText(gameName + "礼包");
		} else {
			showSearchText("礼包");
		}

		initGiftLoader();
		
		if (gameId > 0) {
			giftLoader.requestProductList(1, 20, gameId);
			showLoadingView();
		} else
			showErrorView();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
		GiftDetail.start(this, gifts.get(pos));
	}
}
