/*
 * Pages two sources, account products and the current user's gifts, into one pull-to-refresh list
 * and opens a gift detail screen when a row is tapped. A page with fewer than 10 items marks its
 * source exhausted, and the list reports more data until both flags are set. Account products are
 * fetched first, and each successful product page requests the gift page from inside its callback.
 * The two flags and the page index are therefore state shared across both schedulers' callbacks.
 */
package com.privara.activity.gift;

import android.content.Intent;

import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.PullListFragment;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.model2.Questionnaire;
import com.privara.libs.base.adapter.Adapter;
import com.privara.module.gift.AccountProductScheduler;
import com.privara.module.gift.GiftDetailScheduler;
import com.privara.module.gift.GiftListScheduler;
import com.privara.module.user.UserCenter;

import java.util.List;

public class GiftListFragment extends PullListFragment {

	private AccountProductScheduler listLoader;
	private GiftListScheduler hotLoader;
	private boolean listExhausted = false;
	private boolean hotExhausted = false;

	@Override
	protected void onListReady() {
		listLoader = new AccountProductScheduler() {

			@Override
			protected void onFailed(int errCode, String errMsg) {
				onLoadError(errCode, errMsg);
			}

			@Override
			protected void onSuccess(List<Questionnaire> data, boolean fromCache, boolean first
					) {
				// A null response leaves the flag untouched. For example, 7 items set it and 10 do
				// not.
				if(data != null && data.size() < 10) {
					listExhausted = true;
				}
				if(!hotExhausted) {
					// Requests gifts at the fragment's current page index, not at the pageIndex
					// passed to loadPage.
					hotLoader.loadMyGifts(UserCenter.getCurrentUid(), getPageIndex(), 10);
				}
				// More pages are reported while either source still has data. With listExhausted
				// true and hotExhausted false, the list still asks for more.
				onDataLoaded(data, !(listExhausted && hotExhausted), false);
			}

		};

		hotLoader = new GiftListScheduler() {

			@Override
			protected void onFailed(int errCode, String errMsg) {
				onLoadError(errCode, errMsg);
			}

			@Override
			protected void onSuccess(List<Questionnaire> data, boolean fromCache, boolean firstLoad
					) {
				if(data != null && data.size() < 10) {
					hotExhausted = true;
				}
				onDataLoaded(data, !(listExhausted && hotExhausted), false);
				// The index is stepped back by one only while account products still have pages;
				// this follows the second onDataLoaded call of the same round.
				if(!listExhausted) {
					setPageIndex(getPageIndex() - 1);
				}
			}
			
		};
	}

	@Override
	protected void loadPage(int pageIndex, boolean refresh) {
		// Both flags are cleared only when page 1 is loaded, so a reload of page 1 starts both
		// sources over.
		if(1 == pageIndex) {
			listExhausted = false;
			hotExhausted = false;
		}

		// Gifts are requested from listLoader's callback while account products have pages. Once
		// account products are exhausted, gifts are requested directly. The round that exhausts
		// them is not stepped back, so the gift page is one behind the page index.
		if(!listExhausted) {
			listLoader.loadAccountProducts(pageIndex, 10);
		} else if(!hotExhausted) {
			hotLoader.loadMyGifts(UserCenter.getCurrentUid(), pageIndex - 1, 10);
		}
	}

	protected void openGiftDetail(final Questionnaire gift) {
		// Only a gift whose id equals 2 is fetched through GiftDetailScheduler before the screen
		// opens. Either outcome opens the same screen: with the loaded record on success and with
		// the tapped record on failure.
		if(gift.getId() == 2) {
			showProgress();
			new GiftDetailScheduler() {

				protected void onGiftLoaded(Questionnaire data, boolean fromCache) {
					dismissProgress();
					// The callback can arrive after the host has finished, so the screen is
					// started only while the activity is alive.
					if(BaseActivity.isActivityAlive(getHostActivity())) {
						Intent intent = new Intent(getHostActivity(), GiftDetail.class);
						intent.putExtra("gift", data);
						intent.putExtra("isMyGift", true);
						getHostActivity().startActivity(intent);
					}
				}
				
				@Override
				protected void onFailed(int errCode, String errMsg) {
					dismissProgress();
					if(BaseActivity.isActivityAlive(getHostActivity())) {
						Intent intent = new Intent(getHostActivity(), GiftDetail.class);
						intent.putExtra("gift", gift);
						intent.putExtra("isMyGift", true);
						getHostActivity().startActivity(intent);
					}
				}

				@Override
				protected void onSuccess(Object data, boolean fromCache) {
					onGiftLoaded((Questionnaire) data, fromCache);
				}
				
			}.loadGift(gift);
		} else {
			if(BaseActivity.isActivityAlive(getHostActivity())) {
				Intent intent = new Intent(getHostActivity(), GiftDetail.class);
				intent.putExtra("gift", gift);
				intent.putExtra("isMyGift", true);
				getHostActivity().startActivity(intent);
			}
		}
	}

	@Override
	protected Adapter<Questionnaire> createAdapter() {
		return new GiftHolderAdapter(getHostActivity());
	}
	
	@Override
	protected void onItemSelected(Object data) {
		openGiftDetail((Questionnaire) data);
	}

	
}
