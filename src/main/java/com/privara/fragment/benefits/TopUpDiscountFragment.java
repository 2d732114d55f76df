/*
 * Lists discount banners for the name passed as the "gname" argument and opens a tapped banner's
 * link in an in-app web page with the current network session attached. initViews creates the
 * adapter before it starts the loader, so the success callback always has an adapter to fill. An
 * empty result and a failure both run the same base-class state calls.
 */
package com.privara.fragment.benefits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privara.R;
import com.privara.activity.more.HtmlActivity;
import com.privara.base.fragment.LoadingFragment;
import com.privara.libs.network.NetworkUtils;
import com.privara.model.Banner;
import com.privara.module.mall.AdBannerScheduler;

import java.util.List;

/**
 * 充值折扣
 * 
 */
public class TopUpDiscountFragment extends LoadingFragment implements
		AdapterView.OnItemClickListener {

	private View rootView;
	private TopUpDiscountAdapter adapter;
	private AdBannerScheduler discountLoader;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showEmpty();
		hideLoading();
		showNetworkError();
		initViews();
	}

	@Override
	public View createContentView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fg_welfare_top_up_discount, null);
		return rootView;
	}

	public int getCount() {
		return (adapter != null) ? adapter.getCount() : 0;
	}

	private void initDiscountLoader() {
		
		discountLoader = new AdBannerScheduler() {

			@Override
			protected void onFailed(int errorCode, String errorMsg) {
				onRetry();
				hideLoading();
				showLoading();
			}
			 
			@Override
			protected void onSuccess(List<Banner> data,
					boolean isChanged, boolean isFromCache) {
				 
				if ( data.size()>0) {
					onRetry();
					finishPage();
					showNetworkError();
					adapter.setData(data);
				}else{
					onRetry();
					hideLoading();
					showLoading();
				}
			}
		};

	}
	

	private void initViews() {
		ListView listView = (ListView) rootView
				.findViewById(R.id.top_up_discount_listview);
		// Created before initDiscountLoader so that onSuccess never sees a null adapter.
		adapter = new TopUpDiscountAdapter(getActivity());
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		String recordName = getArguments().getString("gname");
		initDiscountLoader();
		discountLoader.loadBanner(recordName, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Banner entity = adapter.getItem(pos);
		String url = entity.getLinkUrl();
		String session = NetworkUtils.getSession();
		// The session is added as one more query parameter: path?a=1 becomes
		// path?a=1&override_session_id=<session>, and a plain path gets "?" instead.
		if (url.contains("?")) {
			url = url + "&override_session_id=" + session;
		} else {
			url = url + "?override_session_id=" + session;
		}
		// The page title is the banner label followed by a fixed suffix.
		HtmlActivity.startWithTitle(getActivity(), url, entity.getLabel()+"充值");
	}
}
