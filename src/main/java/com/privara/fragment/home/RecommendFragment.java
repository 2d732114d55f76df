/*
 * Builds a scrolling home page from a banner slider, four tagged child fragments stacked in one
 * divider layout, clickable tiles that open other screens, and a two-line ticker that cycles text
 * built from queryWinRecords results. Setup waits for onActivityCreated, which runs initViews to
 * wire the views, add the child fragments once, and start the banner and record queries. Each
 * successful query replaces tipTexts. The ticker's animation listeners read that list through the
 * shared tipIndex. Pull-to-refresh goes through onPageInit, which reloads the banner and tips and
 * forwards onPageInit to every child fragment found by tag. Scrolling recomputes an alpha value
 * kept within 0 to 255 from the scroll delta.
 */
package com.privara.fragment.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.CommonTransActivity;
import com.privara.activity.acts.ActivityCenterActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.base.widget.CircleViewPager;
import com.privara.base.widget.DividerLinearLayout;
import com.privara.fragment.FragmentFactory;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivityNew;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.toolkit.pullrefresh.core.CompatibleScrollView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshScrollView;
import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Task;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.advert.AdvertSliderController;
import com.privara.module.mall2.WinRecordScheduler;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment implements View.OnClickListener,
        CircleViewPager.AutoScrollListener, CompatibleScrollView.OnMyScrollListener,
        PullToRefreshBase.OnRefreshListener<ScrollView> {
    private AdvertSliderController bannerHelper = null;
    private View rootView;
    private PullToRefreshScrollView refreshLayout = null;
    /**
     * Screen height in pixels, set in initViews and used by onScroll to choose the fade rate.
     */
    private int screenHeight;
    /**
     * Starts fully opaque, and onScroll clamps it to 0..255 after every change.
     */
    private int alpha = 0xff;// 透明度
    /**
     * Scroll position seen by the previous onScroll call, used to get the delta and its direction.
     */
    private int lastScrollY = 0;
    /**
     * Tags of the child fragments added in initViews, so onPageInit can find them again.
     */
    private List<String> tabTags;
    /**
     * -1 means not measured yet; it is set once, on the first startTipAnimation call.
     */
    private int scrollDistance = -1;
    private LinearLayout topUpFavorableLayout;
    private TextView scrollText1, scrollText2;
    /**
     * Built once; a non-null upAnimation is also what stops startTipAnimation from running twice.
     */
    private TranslateAnimation upAnimation, downAnimation;
    private List<String> tipTexts;
    /**
     * Shared cursor into tipTexts. The outgoing line advances it and the incoming line only reads
     * it.
     */
    private int tipIndex = 0;
    private WinRecordScheduler dataCallback;

    /**
     * Must run before any queryWinRecords call, because both initViews and onPageInit call the
     * query through dataCallback.
     */
    private void initTipData() {
        // 中奖提示
        dataCallback = new WinRecordScheduler() {
            @Override
            protected void onSuccess(List<Task> data, boolean endOfList, boolean fromCache) {
                // Replaced rather than cleared, and the running animation listeners read the field
                // each time, so the next cycle picks up the new tips.
                tipTexts = new ArrayList<String>();
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        tipTexts.add(data.get(i).getPicUrlAlt() + "抽到" + data.get(i).getCode());
                    }
                }
                tipIndex = 0;
                if (tipTexts.size() > 0) {
                    topUpFavorableLayout.setVisibility(View.VISIBLE);
                    scrollText2.setVisibility(View.VISIBLE);
                    scrollText1.setText(tipTexts.get(tipIndex));
                    scrollText2.setText(tipTexts.get(tipIndex++));
                    // On later successes this returns at once, because the animations already
                    // exist and keep cycling; only the texts and the index are reset.
                    startTipAnimation();
                } else {
                    topUpFavorableLayout.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFailed(int errorCode, String e) {
                // A failed query hides the ticker, but a running animation loop keeps going.
                topUpFavorableLayout.setVisibility(View.GONE);
            }
        };
    }

    @SuppressLint("NewApi")
    private void initViews(View view) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Integer division happens first, so a width of 1000 gives 1000/9 = 111, then 111*4 = 444,
        // a little under 4/9 of the width.
        int viewPagerHeight = screenWidth / 9 * 4;

        bannerHelper = new AdvertSliderController(getActivity(), getView(), 1, viewPagerHeight);
        bannerHelper.setAutoScrollListener(this);
        bannerHelper.load();

        DividerLinearLayout dividerLayout = (DividerLinearLayout) view.findViewById(R.id.recommend);
        RelativeLayout giftLayout = (RelativeLayout) view.findViewById(R.id.recommend_gift_center_layout);
        RelativeLayout topUpLayout = (RelativeLayout) view.findViewById(R.id.recommend_top_up_layout);
        RelativeLayout activityCenterLayout = (RelativeLayout) view
                .findViewById(R.id.recommend_activity_center_layout);
        RelativeLayout makeMoneyLayout = (RelativeLayout) view.findViewById(R.id.recommend_make_money_layout);
        topUpFavorableLayout = (LinearLayout) view.findViewById(R.id.top_up_favorable_layout);
        // Kept hidden until a query returns at least one tip.
        topUpFavorableLayout.setVisibility(View.GONE);
        dividerLayout.setShowDividers(6);
        dividerLayout.setOnSureDivider(new DividerLinearLayout.OnSureDividerListener() {
            @Override
            public boolean isSureDivider(int index) {
                // Only index 1 gets no divider; every other index keeps one.
                return 1 != index;
            }
        });
        scrollText1 = (TextView) view.findViewById(R.id.text_scrollbar);
        scrollText2 = (TextView) view.findViewById(R.id.text_scrollbar2);

        dividerLayout.setDividerDrawable(new DividerDrawable(ViewUtils.dp2px(10.0f)));
        refreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.recommend_whole);
        refreshLayout.setOnRefreshListener(this);
        CompatibleScrollView cRefreshableView = (CompatibleScrollView) refreshLayout.getRefreshableView();
        cRefreshableView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        cRefreshableView.setOnScrollListener(this);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isMain", false);
        // Tag "1" is checked so that the four child fragments are added only once, even when this
        // view is built again while they still exist in the activity's manager.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("1") == null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.recommend, FragmentFactory.createFragment(getActivity(), 6), "1")
                    .add(R.id.recommend, FragmentFactory.createFragment(getActivity(), 5), "2")
                    .add(R.id.recommend, FragmentFactory.createFragment(getActivity(), 7, mBundle), "3")
                    .add(R.id.recommend, FragmentFactory.createFragment(getActivity(), 8), "4").commit();
        }
        // Must match the tags used in the transaction above, or onPageInit will not find the
        // children.
        tabTags = new ArrayList<String>();
        tabTags.add("1");
        tabTags.add("2");
        tabTags.add("3");
        tabTags.add("4");
        giftLayout.setOnClickListener(this);
        topUpLayout.setOnClickListener(this);
        activityCenterLayout.setOnClickListener(this);
        makeMoneyLayout.setOnClickListener(this);
        topUpFavorableLayout.setOnClickListener(this);

        initTipData();

        // Asks for the first page of 100 records; onSuccess then fills tipTexts and starts the
        // ticker.
        dataCallback.queryWinRecords(1, 100);

    }

    private void startTipAnimation() {
        if (upAnimation == null) {
            // Before layout the height can be 0. For example, a 50 px line gives (int)(50*1.2) =
            // 60 px of travel.
            if (scrollDistance <= 0) {
                scrollDistance = (int) (scrollText1.getHeight() * 1.2f);
            }
            // If the height was still 0, a fixed 40 dp travel is used instead.
            upAnimation = new TranslateAnimation(0, 0, 0,
                    scrollDistance <= 0 ? -ViewUtils.dp2px(40.0f) : -scrollDistance);
            upAnimation.setDuration(800);// 执行的时间
            // Keeps the outgoing line at its end position during the 1500 ms pause, so it does not
            // jump back into view.
            upAnimation.setFillAfter(true);
            upAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Waits 1500 ms, then gives the outgoing line the next tip and calls start()
                    // on the same animation to run it again.
                    scrollText1.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Wraps the index around. The emptiness check below guards the get()
                            // when a later query returned no tips.
                            if (tipIndex >= tipTexts.size()) {
                                tipIndex = 0;
                            }
                            if (!tipTexts.isEmpty()) {
                                scrollText1.setText(tipTexts.get(tipIndex++));
                            }
                            animation.start();
                        }
                    }, 1500);

                }
            });

            // Moves the second line from the travel distance below down to its resting place, in
            // step with the first line moving up.
            downAnimation = new TranslateAnimation(0, 0,
                    scrollDistance <= 0 ? ViewUtils.dp2px(40.0f) : scrollDistance, 0);
            downAnimation.setDuration(800);// 执行的时间
            downAnimation.setFillAfter(true);
            downAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Reads the tip at tipIndex without advancing it, so the incoming line shows
                    // the tip after the one the outgoing line just used.
                    if (tipIndex >= tipTexts.size()) {
                        tipIndex = 0;
                    }
                    if (!tipTexts.isEmpty()) {
                        scrollText2.setText(tipTexts.get(tipIndex));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollText2.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            animation.start();
                        }
                    }, 1500);

                }
            });

            // Both lines start together so that the outgoing and incoming movements overlap.
            scrollText1.startAnimation(upAnimation);
            scrollText2.startAnimation(downAnimation);
        }
    }

    @Override
    public void onPageInit() {
        // The null checks cover calls made before initViews has created these objects.
        if (bannerHelper != null) {
            bannerHelper.load();
        }
        if (dataCallback != null) {
            dataCallback.queryWinRecords(1, 100);
        }
        if (tabTags != null && tabTags.size() > 0) {
            FragmentManager fm = getFragmentManager();
            for (String tag : tabTags) {
                Fragment f = fm.findFragmentByTag(tag);
                // The instanceof test also rejects null; children that are not BaseFragment are
                // skipped.
                if (f != null && f instanceof BaseFragment) {
                    ((BaseFragment) f).onPageInit();
                }
            }
        }
        super.onPageInit();
    }

    @Override
    public void onDestroy() {
        if (bannerHelper != null) {
            // The slider is stopped before the fragment is destroyed by super.
            bannerHelper.stop();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root view's layout_ attributes are
        // ignored. The view is kept in rootView for initViews.
        rootView = inflater.inflate(R.layout.fg_recommend, null);
        return rootView;
    }

    @Override
    public void onAutoScroll() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is deferred to this point because initViews uses the activity's fragment manager
        // and getView().
        initViews(rootView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recommend_gift_center_layout:
                startActivity(new Intent(getActivity(), GiftCenterActivityNew.class));
                break;
            case R.id.recommend_top_up_layout:
                CommonActivity.start(getActivity(), 19);
                break;
            case R.id.recommend_activity_center_layout:
                startActivity(new Intent(getActivity(), ActivityCenterActivity.class));
                break;
            case R.id.recommend_make_money_layout:
                CommonTransActivity.start(getActivity(), 20);
                break;
            case R.id.top_up_favorable_layout:
                AdLinkRouter.dispatchAdLink(getActivity(), 30, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The refresh is closed after a fixed 1200 ms, without waiting for the reloads started in
        // onPageInit.
        onPageInit();
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The refresh is reported as successful when getNetworkType returns anything other
                // than -1.
                boolean b = DeviceUtils.getNetworkType() != -1;
                refreshLayout.onRefreshComplete(b);

            }
        }, 1200);
    }

    @Override
    public void onScroll() {
        // Scrolling down lowers alpha and scrolling up raises it. An unchanged scrollY falls into
        // the else branch with a distance of 0.
        int distance = 0;
        int scrollY = refreshLayout.getRefreshableView().getScrollY();
        if (scrollY > lastScrollY) {
            distance = scrollY - lastScrollY;
            // The multiplier depends on lastScrollY. For example, with screenHeight 1920,
            // lastScrollY 100 and scrollY 120, the 20 px move down is outside the 200 px band, so
            // alpha drops by 20*4 = 80, from 255 to 175.
            if (screenHeight - lastScrollY < 200) {
                alpha = alpha - distance * 10;
            } else {
                alpha = alpha - distance * 4;
            }
        } else {
            distance = lastScrollY - scrollY;
            if (screenHeight - lastScrollY < 200) {
                alpha = alpha + distance * 4;
            } else {
                alpha = alpha + distance * 10;
            }
        }
        lastScrollY = scrollY;
        // The step size can overshoot the range, so the value is clamped after each update.
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }
        setTitleAlpha(0, false);
    }

}
