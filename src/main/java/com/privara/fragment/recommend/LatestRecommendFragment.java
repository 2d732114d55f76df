/*
 * Shows up to four latest recommended games in two rows of two, and lets the header open the
 * category screen. onActivityCreated sets the header image and title, creates the list callback
 * and requests the games; onPageInit requests them again before calling the base. On each success,
 * two CategoryPairHolder objects share the delivered list and bind rows 0 and 1 of the same
 * content view, so only items 0–3 are shown.
 */
package com.privara.fragment.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.games.category.CategoryDetailHosts;
import com.privara.base.fragment.BaseFragment;
import com.privara.model2.Item;
import com.privara.module.game.GameListScheduler;

import java.util.List;

public class LatestRecommendFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onCreateView and read later by initViews and by the list callback.
	 */
	private View contentView;
	private GameListScheduler latestListLoader;
	
	private void initCallback(){
		latestListLoader=new GameListScheduler(){

			@Override
			protected void onSuccess(List<Item> items,boolean isLocal,boolean isTimeout) {
				// New holders are made on every success. Each one registers itself as the click
				// listener of its row, so the newest binding handles the taps.
				CategoryPairHolder holder1 =new CategoryPairHolder(getHostActivity(), contentView,items);
                CategoryPairHolder holder2 =new CategoryPairHolder(getHostActivity(), contentView,items);
                holder1.bindRow(0);
                holder2.bindRow(1);
			}
			
		};
	}
    private void initViews(View contentView) {
    	RelativeLayout title=(RelativeLayout)contentView.findViewById(R.id.rl_title);
    	title.setOnClickListener(this);
        ImageView tagImage=(ImageView)contentView.findViewById(R.id.iv_tag);
        ImageView gotagImage=(ImageView)contentView.findViewById(R.id.iv_gotag);
        TextView titleText=(TextView)contentView.findViewById(R.id.tv_title);
        tagImage.setImageResource(R.drawable.pic_new);
        gotagImage.setImageResource(R.drawable.pic_new_more);
        titleText.setText("最新推荐");
    }
     
    @Override
	public void onPageInit() {
    	// Needs latestListLoader, which is only created in onActivityCreated.
    	this.latestListLoader.requestGamesList();
		super.onPageInit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.contentView=inflater.inflate(R.layout.fg_recommend_new_game, null);
        return this.contentView;
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(this.contentView);
        // Must run before requestGamesList, because this call creates the loader that is used
        // next.
        this.initCallback();
        this.latestListLoader.requestGamesList();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.rl_title:
			CategoryDetailHosts.start(getHostActivity());
			break;
		}
	}

}
