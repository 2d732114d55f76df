/*
 * Shows an advert banner as a full-width image strip whose height is a fifth of the screen width.
 * initViews reads whether this is the main page, picks one of two advert slot ids and loads them.
 * The first advert is shown at once, and when several arrive a background thread later fetches
 * every image so an ImageCarousel can rotate them. Page start and end calls start and stop that
 * carousel, and a tap opens the advert currently displayed.
 */
package com.privara.fragment.recommend;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.base.widget.ImageCarousel;
import com.privara.model.Banner;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.advert.AdvertScheduler;
import com.privara.tools.Analytics;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendHotFragment extends BaseFragment implements View.OnClickListener {

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions bannerOptions;
    private ImageView adView;
    private AdvertScheduler adLoader;

    private ImageCarousel carousel;

    /**
     * Last advert list from the loader; it is null until the first result, and onClick does
     * nothing while it is null.
     */
    private List<Banner> ads;
    private List<Drawable> bitmaps;
    /**
     * Read from the isMain argument with a default of true; it chooses slot 3013 or 3021 and
     * analytics position 9 or 8.
     */
    private boolean isMain = true;

    private void showAd(Banner ad) {
        adView.setVisibility(View.VISIBLE);
        if (ad != null && !TextUtils.isEmpty(ad.getImageUrl()))
            imageLoader.displayImage(ad.getImageUrl(), adView, imageOptions);
    }

    private void initLoader() {
        // The carousel starts only when there is more than one advert and the result has hasNext
        // false; with exactly one advert, only the static image is shown.
        adLoader = new AdvertScheduler() {
            @Override
            protected void onSuccess(List<Banner> results, boolean cache, boolean hasNext) {
                ads = results;
                if (ads != null && ads.size() > 0) {
                    if (ads.size() > 1) {
                        if (!hasNext)
                            startCarousel();
                    }
                    showAd(ads.get(0));
                }
            }
        };
    }

    @Override
    public void trackPageStart(boolean pageIsChanged) {
        if (carousel != null) carousel.start();
        super.trackPageStart(pageIsChanged);
    }

    @Override
    public void trackPageEnd(boolean pageIsChanged) {
        if (carousel != null) carousel.stop();
        super.trackPageEnd(pageIsChanged);
    }

    private void startCarousel() {
        // Captures the current list so that a later result replacing ads does not change what this
        // thread loads.
        final List<Banner> list = ads;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits five seconds before decoding, then returns if the activity is gone by
                    // then.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!BaseActivity.isActivityAlive(getActivity()))
                    return;
                final List<Drawable> drawables = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Loads each image synchronously on this worker thread, one drawable per
                    // advert in list order; onClick relies on that order when it maps the carousel
                    // index back to ads.
                    Bitmap bitmap = imageLoader.loadImageSync(list.get(i).getImageUrl(), bannerOptions);
                    Drawable bd = new BitmapDrawable(getResources(), bitmap);
                    drawables.add(bd);
                }
                if (drawables.size() > 0 && BaseActivity.isActivityAlive(getActivity())) {
                    // The drawables are handed over on the UI thread: an existing carousel gets
                    // the new set, otherwise a carousel is created on adView and started.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bitmaps = drawables;
                            if (carousel != null) {
                                carousel.setDrawables(bitmaps);
                            } else {
                                carousel = new ImageCarousel(adView, bitmaps);
                                carousel.start();
                            }
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Reloads the slot with the second flag true; adLoader must already exist from initViews.
     */
    @Override
    public void onPageInit() {
        //是否为首页
        if (isMain) adLoader.loadAdverts("3013", true);
        else adLoader.loadAdverts("3021", true);
    }

    /**
     * 初始化
     *
     * @param v 父view
     */
    private void initViews(View v) {

        imageLoader = ImageLoader.getInstance();
        imageOptions = ImageLoaderHelper.defaultOptions();
        bannerOptions = ImageLoaderHelper.simpleOptions();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        adView = (ImageView) v.findViewById(R.id.advertisement_img);
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The height is a fifth of the screen width, so a 1080 px wide screen gives 216 px, and
        // FIT_XY stretches the image to that box.
        adView.getLayoutParams().height = (int) (screenWidth / 5.0f);
        adView.setOnClickListener(this);
        adView.setVisibility(View.VISIBLE);
        // Displays with a null URI before any advert arrives, which leaves the view to the
        // empty-URI handling of imageOptions.
        imageLoader.displayImage(null, adView, imageOptions);

        // isMain has to be read before the slot id is chosen below.
        if (getArguments() != null)
            isMain = getArguments().getBoolean("isMain", true);
        initLoader();
        //是否为首页
        if (isMain) adLoader.loadAdverts("3013", false);
        else adLoader.loadAdverts("3021", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_recommend_advertisement, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advertisement_img: {
                if (ads != null) {
                    Analytics.trackEventWithAttribute(getActivity(), "newAdsClick", "位置", isMain ? "9" : "8");
                    Banner banner = null;
                    // With several adverts, the carousel's current index is used when it is within
                    // range, or the first advert before the carousel exists; a single advert is
                    // always the first.
                    if (ads.size() > 1) {
                        if (carousel != null) {
                            int index = carousel.getIndex();
                            if (index < ads.size() && index >= 0)
                                banner = ads.get(carousel.getIndex());
                        } else {
                            banner = ads.get(0);
                        }
                    } else if (ads.size() > 0)
                        banner = ads.get(0);
                    if (banner != null)
                        AdLinkRouter.dispatchAdLink(getActivity(), banner.getSortOrder(), banner.getLinkUrl());
                }
            }
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are initialised only once the activity exists, using the layout inflated in
        // onCreateView.
        initViews(getView());
    }
}
