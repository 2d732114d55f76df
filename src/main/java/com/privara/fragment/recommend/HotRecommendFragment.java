/*
 * Shows up to three banners from advert slot "3011" in three tappable tiles, and sizes the first
 * tile and the upper row from the screen width. initViews prepares the image options and views,
 * creates the advert callback and requests the slot with false. onPageInit requests it again with
 * true. Each successful load replaces the stored list and draws each banner into a tile chosen by
 * its index. A tap logs the tile position, then opens that banner's link when its sort order is
 * positive.
 */
package com.privara.fragment.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.base.fragment.BaseFragment;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.Banner;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.advert.AdvertScheduler;
import com.privara.tools.Analytics;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class HotRecommendFragment extends BaseFragment implements View.OnClickListener {
	private ImageView hotImage1;
	private ImageView hotImage2;
	private ImageView hotImage3;
    private ImageLoader imageLoader;
    private DisplayImageOptions otherOptions;
    private DisplayImageOptions firstOptions;
    /**
     * Stays null until the first onSuccess, so taps before then do nothing.
     */
    private List<Banner> adList;
    private AdvertScheduler adListLoader;

    /**
     * Index 0 goes to the first tile with firstOptions, index 1 to the second, and index 2 and
     * above all go to the third tile.
     */
    private void loadHotImage(int index,Banner ad){
	    if (index==0) {
	    	this.imageLoader.displayImage(ad.getImageUrl(), this.hotImage1, this.firstOptions);
		}else if (1==index) {
			this.imageLoader.displayImage(ad.getImageUrl(), this.hotImage2, this.otherOptions);
		}else{
			this.imageLoader.displayImage(ad.getImageUrl(), this.hotImage3, this.otherOptions);
		}
    }
	/**
	 * Replaces adList with the delivered list and draws every entry. The isLocal and isTimeout
	 * flags are not used.
	 */
	private void initCallback(){
		this.adListLoader=new AdvertScheduler(){

			@Override
			protected void onSuccess(List<Banner> list,boolean isLocal,boolean isTimeout) {
				adList=list;
				Banner ad;
	            for (int i=0;i< adList.size();i++) {
	                ad=adList.get(i);
	                loadHotImage(i, ad);
	            }
			}
			
		};
	}
    private void initViews(View contentView) {
    	this.imageLoader=ImageLoader.getInstance();
        this.otherOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(1),ViewUtils.dp2px( 25));
        this.firstOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(1),ViewUtils.dp2px( 25));
        int screeShot_width = getResources().getDisplayMetrics().widthPixels;
	    this.hotImage1 = (ImageView) contentView.findViewById(R.id.hot_recommand_good1);
	    this.hotImage2 = (ImageView) contentView.findViewById(R.id.hot_recommand_good2);
	    this.hotImage3 = (ImageView) contentView.findViewById(R.id.hot_recommand_good3);
	    RelativeLayout hotRL1=(RelativeLayout) contentView.findViewById(R.id.rl_recommand_hot1);
	    RelativeLayout hotRL2=(RelativeLayout) contentView.findViewById(R.id.rl_recommand_hot2);
	    RelativeLayout hotRL3=(RelativeLayout) contentView.findViewById(R.id.rl_recommand_hot3);
	    LinearLayout hot_UP =(LinearLayout) contentView.findViewById(R.id.recommend_hot_up);
	    // Integer division happens before the 4.2 scale. On a 1080px-wide screen where 20dp is
	    // 60px: (1020/9)=113, and 113*4.2=474.6 truncates to 474.
	    hotRL1.getLayoutParams().width = (int) (((screeShot_width - ViewUtils.dp2px(20)) / 9) * 4.2);
	    // The first tile and the upper row are both half the screen width tall, e.g. 540px on a
	    // 1080px screen.
	    hotRL1.getLayoutParams().height = screeShot_width / 2;
	    hot_UP.getLayoutParams().height=screeShot_width / 2;
	    hotRL1.setOnClickListener(this);
	    hotRL2.setOnClickListener(this);
	    hotRL3.setOnClickListener(this);
	    // Must come before loadAdverts, because adListLoader is created here.
	    initCallback();
	    this.adListLoader.loadAdverts("3011", false);
    }
    
    @Override
	public void onPageInit() {
    	// Depends on adListLoader having been created by initViews in onActivityCreated.
    	this.adListLoader.loadAdverts("3011", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fg_recommend_hot, null);
        return view;
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getContentView());
    }

	@Override
	public void onClick(View v) {
		Banner ad=null;
		if (adList==null){
			return;
		}
		switch (v.getId()){
		case R.id.rl_recommand_hot1:
			// If the list is shorter than the tile's position, ad stays null: the click is still
			// logged but nothing opens.
			if (adList.size()>0){
				ad=adList.get(0);
			}
			Analytics.trackEventWithAttribute(getHostActivity(), "newAdsClick", "位置", "1");
			break;
		case R.id.rl_recommand_hot2:
			if (adList.size()>1){
				ad=adList.get(1);
			}
			Analytics.trackEventWithAttribute(getHostActivity(), "newAdsClick", "位置", "2");
			break;
		case R.id.rl_recommand_hot3:
			if (adList.size()>2){
				ad=adList.get(2);
			}
			Analytics.trackEventWithAttribute(getHostActivity(), "newAdsClick", "位置", "3");
			break;
		}
		// Banners with a sort order of zero or less are logged but not opened.
		if(ad!=null&&ad.getSortOrder()>0){
			AdLinkRouter.dispatchAdLink(getHostActivity(), ad.getSortOrder(), ad.getLinkUrl());
		}
	}

}
