/*
 * Shows the users who exchanged one product, in the order the server lists their ids. A first
 * request fetches the id list for exchangeId, users already held in prizeById are reused, and only
 * unknown ids go to a second request for user details. Cached and fetched users are then merged
 * and sorted by each id's index in positionMap before they reach the adapter.
 */
package com.privara.activity.shop;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import com.privara.R;
import com.privara.base.fragment.DetailFragment;
import com.privara.base.widget.MyListView;
import com.privara.module.mall2.AccountProductScheduler;
import com.privara.module.user.User;
import com.privara.module.user2.UserInfoScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 中奖用户列表
 */
public class PrizeListFragment extends DetailFragment{

	private GoodExchangerAdapter adapter;
	/**
	 * Read on every load, so it has to be set before onActivityCreated(); otherwise null is what
	 * the loader receives.
	 */
	private String exchangeId;
	private AccountProductScheduler listLoader;
	private UserInfoScheduler prizeLoader = null;
	private final List<User> prizeList = new ArrayList<>();
	private final SparseArray<User> prizeById = new SparseArray<>();
	private SparseIntArray positionMap;
	
	private void initPrizeLoader(){
		prizeLoader = new UserInfoScheduler(){

			@Override
			protected void onSuccess(List<User> prizes, boolean fromCache,
					boolean hasMoreData) {
				// merged starts from the users that were already known when the id list arrived.
				// Example: ids [7, 3, 9] with only 3 known give prizeList [3]; a response of [9,
				// 7] makes merged [3, 9, 7], which sorts to [7, 3, 9].
				List<User> merged = new ArrayList<User>(prizeList);
				if (prizes != null && prizes.size() > 0) {
					for (User prize : prizes) {
						// prizeById keeps users across reloads, so onStart() only fetches users not
						// seen before.
						prizeById.put(prize.getUserId(), prize);
					}
					merged.addAll(prizes);
				}
				Collections.sort(merged, positionComparator);
				adapter.setData(merged);
			}

			// On failure the adapter keeps its previous rows.
			@Override
			protected void onFailed(int errorCode, String errorDesc) {
			}
			
		};
	}
	
	private void initListLoader(){
		listLoader = new AccountProductScheduler(){

			@Override
			protected void onSuccess(List<Integer> prizeIds, boolean fromCache,
					boolean hasMoreData) {
				hideLoading();
				showContent();
				prizeList.clear();
				if (prizeIds.size() > 0) {
					// positionMap gets every id in prizeIds, each with its index in
					// prizeIds.
					positionMap.clear();
					StringBuilder ids = new StringBuilder();
					for (int i = 0; i < prizeIds.size(); i++) {
						int prizeId = prizeIds.get(i);
						User prize = prizeById.get(prizeId);
						positionMap.put(prizeId, i);
						if(prize != null){
							prizeList.add(prize);
						} else {
							// Unknown ids are joined with a trailing comma, so ids 7 and 9 give
							// "7,9,".
							ids.append(prizeId).append(",");
						}
					}
					if (ids.length() > 0) {
						prizeLoader.requestUserInfo(ids.toString());
					} else {
						// Every id was already known, so no second request is made, and prizeList
						// is already in id-list order because it was filled while walking the ids.
						adapter.setData(new ArrayList<User>(prizeList));
					}
				} else {
					adapter.setData(new ArrayList<User>());
				}
			}

			@Override
			protected void onFailed(int errorCode, String errorDesc) {
				// The adapter keeps its previous rows; only the loading state ends.
				hideLoading();
				showContent();
			}
			
		};
	}
	
	@Override
	public View createContentView(LayoutInflater inflater) {
		View v=inflater.inflate(R.layout.fg_exchange_list, null);
		MyListView listView = (MyListView) v.findViewById(R.id.shop_prize_listview);
		listView.setAllowTouch(false);
		adapter = new GoodExchangerAdapter(getActivity());
		listView.setAdapter(adapter);
		// positionMap is created here, before onActivityCreated() starts the id request whose callback clears and
		// fills it.
		positionMap = new SparseIntArray();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initPrizeLoader();
		initListLoader();
		
		showLoading();
		hideContent();
		
		listLoader.loadAccountIds(exchangeId);
	}
	
	@Override
	public void onStart() {
		listLoader.loadAccountIds(exchangeId);
		super.onStart();
	}
	
	public String getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}
	
	private final Comparator<User> positionComparator = new Comparator<User>() {

		@Override
		public int compare(User lhs, User rhs) {
			// Orders users by their index in the latest id list. SparseIntArray.get returns 0 for
			// a missing id, so such a user sorts with the first position.
			return positionMap.get(lhs.getUserId()) - positionMap.get(rhs.getUserId());
		}
	};

	/**
	 * Reloads the exchangers of the current product, as onStart() does.
	 */
	public void refresh() {
		listLoader.loadAccountIds(exchangeId);
	}

}
