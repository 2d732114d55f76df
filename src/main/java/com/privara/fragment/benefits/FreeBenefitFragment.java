/*
 * Shows up to three pages of free-benefit entries, three per page, in a ViewPager with a page
 * indicator and a link to the welfare screen. onCreateView inflates the view. onActivityCreated
 * then builds the loader and starts a first load with false as the third argument, and onPageInit
 * loads again with true. Each loader result recomputes pageCount, rebuilds a
 * FreeBenefitPagerAdapter and broadcasts "benefit.freebenefit", which RecentGamesFragment listens
 * for to reload its own list. pageCount is shared between the loader callback and the page-change
 * listener.
 */
package com.privara.fragment.benefits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.base.widget.PagerIndicatorII;
import com.privara.model2.Config;
import com.privara.module.game2.GameManager;
import com.privara.module.mall.GameListLoader;
import com.privara.module.user.UserCenter;
import com.privara.tools.LocalBroadcastHelper;

import java.util.List;

public class FreeBenefitFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout moreLayout;
    private View rootView;
    private ViewPager pager;
    private PagerIndicatorII pageIndicator;
    private FreeBenefitPagerAdapter adapter;
    private GameListLoader benefitLoader;
    /**
     * Page count handed to the adapter, from 0 to 3. The page-change listener divides by it, so it
     * stays 0 until the first result arrives.
     */
    private int pageCount = 0;

    /**
     * Depends on initViews having already created benefitLoader. This reload passes true as the
     * third argument, where the first load in initViews passes false.
     */
    @Override
    public void onPageInit() {
        super.onPageInit();
        final String idsCsv = GameManager.getInstance().getIdsCsv();
        benefitLoader.load(UserCenter.getCurrentUid(), idsCsv, true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_benefit_free, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setListeners();
    }

    private void initViews() {
        pager = (ViewPager) rootView.findViewById(R.id.pager_game);
        pageIndicator = (PagerIndicatorII) rootView.findViewById(R.id.pi2);
        // Stays hidden until a result arrives with more than one page.
        pageIndicator.setVisibility(View.INVISIBLE);
        // 点击更多按钮
        moreLayout = (RelativeLayout) rootView.findViewById(R.id.layout_more);
        pager.setOnPageChangeListener(pageChangeListener);

        // The loader must exist before the load call two lines below.
        initLoader();
        final String idsCsv = GameManager.getInstance().getIdsCsv();
        benefitLoader.load(UserCenter.getCurrentUid(), idsCsv, false);
    }

    private void setListeners() {
        moreLayout.setOnClickListener(this);
    }

    private void initLoader() {
        benefitLoader = new GameListLoader() {
            @Override
            protected void onGamesLoaded(List<Config> games, boolean cached) {
                // Results can arrive after the activity is gone, so views are touched only while
                // it is alive.
                if (BaseActivity.isActivityAlive(getActivity())) {
                    if (games != null) {
                        // Ceiling division by three items per page. 7 games give 7/3 = 2, plus one
                        // for the remainder, so 3 pages. 10 games give 4, which is capped to 3, so
                        // at most nine entries ever show.
                        pageCount = games.size() / 3;
                        // 如果有余数，总数+1
                        if (games.size() % 3 > 0)
                            pageCount++;
                    } else {
                        pageCount = 0;
                    }
                    if (pageCount > 3) {
                        pageCount = 3;
                    }
                    // With zero or one page the adapter reports a finite count, so no indicator is
                    // needed.
                    if (pageCount <= 1) {
                        pageIndicator.setVisibility(View.GONE);
                    } else {
                        pageIndicator.setVisibility(View.VISIBLE);
                        pageIndicator.setPageNums(pageCount);
                        pageIndicator.setCurrentPage(0);
                    }

                    // A fresh adapter is made for each result, and setCurrentItem(0) makes the
                    // pager restart on the first page.
                    adapter = new FreeBenefitPagerAdapter(getActivity());
                    adapter.setData(games, pageCount);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(0);

                    // Tells registered receivers that the free-benefit list has been refreshed;
                    // RecentGamesFragment reloads on this action.
                    LocalBroadcastHelper.sendAction("benefit.freebenefit");
                }
            }

            @Override
            protected void onFailed(int code, String message) {

            }
        };
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // With several pages the adapter reports Integer.MAX_VALUE positions, so the position
            // is folded back onto a page: with 3 pages, position 7 lights page 1. The guard avoids
            // a division by zero before any data arrives.
            if (pageCount != 0) {
                int page = position % pageCount;
                pageIndicator.setCurrentPage(page);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //去福利页面
            case R.id.layout_more:
                startActivity(new Intent(getActivity(), WelfareActivity.class));
                break;
        }
    }

}
