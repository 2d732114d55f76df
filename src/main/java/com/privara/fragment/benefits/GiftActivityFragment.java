/*
 * Shows one list of a gift's reserved entries followed by its recommended entries, and shows a
 * reservation panel when that list stays empty. initViews starts two loaders at once. Each
 * callback stores its result in its own field and, if the other field is already set, merges both
 * with reserved items first into a single shared BenefitListAdapter. When nothing is listed,
 * refreshReserveState asks the server whether the current user has reserved, then shows either a
 * count hint or the empty hint with a reserve button. A login broadcast and the hasNetwork retry
 * hook run these steps again.
 */
package com.privara.fragment.benefits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.LoadingFragment;
import com.privara.model2.Questionnaire;
import com.privara.module.activity.RecommendedActivityScheduler;
import com.privara.module.mall.GiftActListCallback;
import com.privara.module.mall.ReserveScheduler;
import com.privara.module.mall.ReserveJudgeScheduler;
import com.privara.module.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class GiftActivityFragment extends LoadingFragment implements View.OnClickListener{

	private View rootView;
	/**
	 * Read from the "gid" argument, with -1 when it is absent. The reserved loader gets it as a
	 * string; the other requests get it as an int.
	 */
	private int giftId = -1;
	private View emptyHint;
	private View orderedHint;
	private TextView orderCountText;
	private View reserveButton;
	private ListView listView;
	private BenefitListAdapter adapter;
	/**
	 * Registered in initViews and unregistered in onDestroy. After a login it runs
	 * refreshReserveState only while no list items are shown, so a filled list is never replaced
	 * by the panel.
	 */
	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.privara.action_yxdlogined")) {
				if (adapter == null || adapter.getCount() <= 0) {
					refreshReserveState();
				}
			}
		}
	};
	private GiftActListCallback reservedGiftLoader; 
	private RecommendedActivityScheduler giftLoader;
	/**
	 * Both lists stay null until their loader succeeds; each callback checks the other field for
	 * null to decide whether to merge.
	 */
	private List<Questionnaire> reservedGifts = null;
	private List<Questionnaire> gifts = null;
	/**
	 * Starts at 1. handleResult replaces it with the server count and a successful reserve adds
	 * one, so a reply of "false|7" shows 7 and a following reservation shows 8.
	 */
	private int reservedCount = 1;
	
	@Override
	public View createContentView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fg_welfare_gift_activity, null);
		return rootView;
	}
	
	public int getCount() {
		return (adapter != null) ? adapter.getCount() : 0;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showEmpty();
		hideLoading();
		showNetworkError();
		initViews();
	}
	
	private void initGiftLoader(){
		giftLoader = new RecommendedActivityScheduler(){
			//recommoded
			@Override
			protected void onSuccess(List<Questionnaire> recommendedData,boolean hasNext, boolean isFromCache) {
				onRetry();
				finishPage();
				showNetworkError();
				gifts = recommendedData;
				List<Questionnaire> tempList ;
				// With 2 reserved and 3 recommended items the adapter gets 5, reserved first. If
				// the reserved list has not arrived yet, the recommended list is handed over as
				// is, not copied.
				if(reservedGifts!=null){
					tempList = new ArrayList<Questionnaire>();
					tempList.addAll(reservedGifts);
					tempList.addAll(gifts);
				}else{
					tempList = gifts;
				}
				if(tempList.size()>0){
					orderedHint.setVisibility(View.GONE);
					emptyHint.setVisibility(View.GONE);
					// only touch the list while the activity is still usable
					if (BaseActivity.isActivityAlive(getActivity())) {
						
						// Whichever callback first has items creates the adapter; the other reuses
						// it.
						if(adapter == null){
							listView.setVisibility(View.VISIBLE);
							adapter = new BenefitListAdapter(getActivity(), false);
							listView.setAdapter(adapter);
						}
						adapter.setData(tempList);
					}
				}
				 
				// This also runs when items arrived but the activity was gone, because the adapter
				// then stays null.
				if (adapter == null || adapter.getCount() < 1) {
					refreshReserveState();
				}
			}

			@Override
			protected void onFailed(int errorCode, String errorMsg) {
				onRetry();
				finishPage();
				if (adapter == null || adapter.getCount() < 1) {
					refreshReserveState();
				}
			}
		};
		
	}
	
	private void initReservedLoader(){
		reservedGiftLoader = new GiftActListCallback() {

			@Override
			protected void onFailed(int errorCode, String errorMsg) {
				onRetry();
				finishPage();
			}

			@Override
			protected void onGiftsLoaded(List<Questionnaire> gifts,
					boolean isFromCache) {
				reservedGifts = gifts;
				List<Questionnaire> tempList ;
				// The outer field is named explicitly because the callback parameter shadows it.
				if(GiftActivityFragment.this.gifts!=null){
					tempList = new ArrayList<Questionnaire>();
					tempList.addAll(reservedGifts);
					tempList.addAll(GiftActivityFragment.this.gifts);
				}else{
					tempList = reservedGifts;
				 
				}
				// An empty reserved result leaves the views untouched and does not open the
				// reserve panel; only the recommended callbacks trigger that.
				if(tempList.size()>0){
					onRetry();
					finishPage();
					showNetworkError();
					orderedHint.setVisibility(View.GONE);
					emptyHint.setVisibility(View.GONE);
					// only touch the list while the activity is still usable
					if (BaseActivity.isActivityAlive(getActivity())) {
						listView.setVisibility(View.VISIBLE);
						if(adapter == null){
							adapter = new BenefitListAdapter(getActivity(), false);
							listView.setAdapter(adapter);
						}
						adapter.setData(tempList);
					}
				}
			}
			
		}; 
		
	}
	
	private void initViews() {
		// getArguments() must be non-null here, or this throws.
		giftId = getArguments().getInt("gid", -1);
		emptyHint = rootView.findViewById(R.id.rl_emptyhint);
		orderedHint = rootView.findViewById(R.id.rl_orderedhint);
		orderCountText = (TextView) rootView.findViewById(R.id.tv_ordernum);
		reserveButton = rootView.findViewById(R.id.iv_btn);
		
		reserveButton.setOnClickListener(this);
		
		listView = (ListView) rootView.findViewById(R.id.gift_activity_listview);
		initReservedLoader();
		initGiftLoader();
		// Both requests start together and their callbacks may arrive in either order; the merge
		// steps above handle both orders.
		reservedGiftLoader.load(UserCenter.getCurrentUid(), giftId+"", false);
		giftLoader.requestRecommended(UserCenter.getCurrentUid(), giftId);
		
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("com.privara.action_yxdlogined");
		// Paired with the unregister call in onDestroy.
		getActivity().registerReceiver(loginReceiver, loginFilter);
	}

	/**
	 * Hides the list and both hints before deciding. A logged-out user gets the empty hint at
	 * once. For a logged-in user the button stays disabled until the server check answers.
	 */
	private void refreshReserveState() {
		onRetry();
		finishPage();
		listView.setVisibility(View.GONE);
		orderedHint.setVisibility(View.GONE);
		emptyHint.setVisibility(View.GONE);
		if (UserCenter.getInstance().isLoggedIn()) {
			showNetworkError();
			reserveButton.setEnabled(false);
			new ReserveJudgeScheduler(){

				@Override
				protected void onSuccess(Object data, boolean isChanged) {
					handleResult((String)data, isChanged);
				}

				@Override
				protected void onFailed(int errorCode, String errorMsg) {
					reserveButton.setEnabled(true);
					orderedHint.setVisibility(View.GONE);
					emptyHint.setVisibility(View.VISIBLE);
				}
				
				// result has the form "<flag>|<count>"
				protected void handleResult(String data, boolean isChanged) {
					reserveButton.setEnabled(true);
					boolean isReserved = false;
					// "false|12" gives isReserved true and a count of 12. "true|12" still stores
					// 12 but shows the empty hint. A null reply or one without "|" keeps the old
					// count and shows the empty hint. A count that is not a number makes parseInt
					// throw.
					if (data != null && data.contains("|")) {
						String[] temp = data.split("\\|");
						isReserved = !Boolean.parseBoolean(temp[0]);
						
						reservedCount = Integer.parseInt(temp[1]);
					}
					if (isReserved) {
						orderedHint.setVisibility(View.VISIBLE);
						emptyHint.setVisibility(View.GONE);
						orderCountText.setText(buildReservedHint(reservedCount));
					} else {
						orderedHint.setVisibility(View.GONE);
						emptyHint.setVisibility(View.VISIBLE);
					}
				}

				
			}.judgeReserve(UserCenter.getCurrentUid(), giftId); 
		} else {
			orderedHint.setVisibility(View.GONE);
			emptyHint.setVisibility(View.VISIBLE);
		}
	}

	private SpannableStringBuilder buildReservedHint(int number) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("已有");
		builder.append(number + "");
		// The span runs from index 2, just past the two-character prefix, to the current end, so
		// only the digits are colored. With the exclusive end, the suffix appended next stays
		// uncolored; for 35 the span covers indices 2 to 4.
		builder.setSpan(new ForegroundColorSpan(0xff1597fe), 2, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append("位玩家预约礼包");
		return builder;
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// A logged-out user is sent to login, and the login broadcast later refreshes the panel.
		// After a successful reserve the count is bumped locally rather than fetched again.
		if(v.equals(reserveButton)){
			if (UserCenter.getInstance().isLoggedIn()) {
				reserveButton.setEnabled(false);
				showEmpty();
				// Defaults to an empty name when "gname" is missing.
				String giftName = getArguments().getString("gname", "");
				new ReserveScheduler() {

					@Override
					protected void onSuccess(Object data, boolean isChanged) {
						onReserved((Boolean)data, isChanged);
					}

					@Override
					protected void onFailed(int errorCode, String errorMsg) {
						reserveButton.setEnabled(true);
						onRetry();
					}
					
					protected void onReserved(Boolean success, boolean isChanged) {
						reserveButton.setEnabled(true);
						orderedHint.setVisibility(View.VISIBLE);
						emptyHint.setVisibility(View.GONE);
						reservedCount ++;
						orderCountText.setText(buildReservedHint(reservedCount));
						onRetry();
					}
				}.reserve(UserCenter.getCurrentUid(), giftId, giftName);
			} else {
				LoginActivity.start2(getActivity());
			}
		}
	}

	@Override
	public boolean hasNetwork() {
		// Re-reads the id and restarts both loads, this time passing true to the reserved loader.
		// The method always returns true.
		giftId = getArguments().getInt("gid", -1);
		reservedGiftLoader.load(UserCenter.getCurrentUid(), giftId+"", true);
		giftLoader.requestRecommended(UserCenter.getCurrentUid(), giftId);
		
		return true;
	}
}
