package com.privara.fragment.home;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.main.MainPageBase;
import com.privara.activity.msg.MsgBundleActivity;
import com.privara.base.TitleBar;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.config.PerformanceConfig;
import com.privara.libs.utils.DateUtils;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.search.SearchBarHolder;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.SignedHistoryDb;

import java.util.Locale;

/**
 * Hosts four tabs in fl_main_content. Each tab fragment is created on first visit, cached in
 * tabFragments at indexes 0 to 3, and afterwards only hidden and shown again.
 */
public class HomeFragment extends MainPageBase implements View.OnClickListener, PageListener {

    private RelativeLayout tabOne;
    private RelativeLayout tabTwo;
    private RelativeLayout tabThree;
    private RelativeLayout tabFour;

    private TextView refreshText;
    private ImageView refreshIcon;
    private ImageView hintOne;
    private ImageView hintTwo;
    private ImageView hintThree;
    private TextView hintFour;

    private View rootView = null;
    private int currentTab = -1;
    private BaseFragment currentFragment = null;
    private BaseFragment[] tabFragments = null;
    private SearchBarHolder searchPopup = null;
    private SignedHistoryDb dailyCache = null;
    Animation refreshAnimation;
    private boolean refreshing = false;
    boolean pendingRefresh;

    /**
     * Drives the check-in hint on tab index 0. The static cachedDate and loaded fields cache the
     * answer for the current day. A matching date uses the cached flag without a lookup. Any other
     * date runs the lookup on a background thread. A logged-out user clears the cache so the next
     * login checks again.
     */
    private void loadDailyInfo() {
        if (UserCenter.getInstance().isLoggedIn()) {
            String dateString = DateUtils.getDateOfToday("yyyy-MM-dd");
            if (dateString.equals(SignedHistoryDb.cachedDate)) {
                if (SignedHistoryDb.loaded) {
                    hideCheckinHint(0);
                } else {
                    showCheckinHint(0);
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int tableIndex = UserCenter.getCurrentUid();
                        // The store is reused only while the current uid matches its table index.
                        // A user switch opens a new one.
                        if (dailyCache == null || dailyCache.getTableIndex() != tableIndex) {
                            dailyCache = new SignedHistoryDb(tableIndex);
                        }
                        String date = DateUtils.getDateOfToday("yyyy-MM-dd");
                        SignedHistoryDb.cachedDate = date;
                        SignedHistoryDb.loaded = dailyCache.isSigned(date);
                        // The local record is checked first. hasCheckin is asked only when the
                        // local record says not signed.
                        if (!SignedHistoryDb.loaded) {
                            SignedHistoryDb.loaded = SignedHistoryDb.hasCheckin(tableIndex, date);
                        }
                        if (getHostActivity() != null) {
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The lookup can finish after the fragment is gone, so the
                                    // views are touched only if the host activity is still alive.
                                    if (BaseActivity.isActivityAlive( getHostActivity() ))
                                        if (SignedHistoryDb.loaded) {
                                            hideCheckinHint(0);
                                        } else {
                                            showCheckinHint(0);
                                        }
                                }
                            });
                        }
                    }
                }).start();
            }
        } else {
            SignedHistoryDb.loaded = false;
            SignedHistoryDb.cachedDate = null;
            hideCheckinHint(0);
        }
    }

    /**
     * The icon turns a full circle about its centre every 600ms and repeats without end. It is
     * stopped only at a repeat boundary while pendingRefresh is set, so it always comes to rest at
     * 0°.
     */
    private void setupRefreshAnimation() {
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (pendingRefresh) {
                    refreshIcon.clearAnimation();
                    refreshAnimation.cancel();
                    refreshAnimation.reset();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(600);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * refreshIcon and refreshText are assigned only when PerformanceConfig is enabled. They are
     * used only while a ContentFlowFragment is current, and that fragment is created only in that
     * mode. With the flag on, the app opens on tab 0; otherwise it opens on tab 1.
     */
    private void initTabs() {
        currentFragment = null;
        tabFragments = new BaseFragment[]{null, null, null, null};
        setupTitleBar();
        tabOne = (RelativeLayout) rootView.findViewById(R.id.main_tab_1);
        tabTwo = (RelativeLayout) rootView.findViewById(R.id.main_tab_2);
        tabThree = (RelativeLayout) rootView.findViewById(R.id.main_tab_3);
        tabFour = (RelativeLayout) rootView.findViewById(R.id.main_tab_4);
        hintOne = (ImageView) rootView.findViewById(R.id.iv_hint1);
        hintTwo = (ImageView) rootView.findViewById(R.id.iv_hint2);
        hintThree = (ImageView) rootView.findViewById(R.id.iv_hint3);
        hintFour = (TextView) rootView.findViewById(R.id.tv_hint4);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        //修改背景效果
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            tabOne.setBackgroundResource(R.drawable.rp_normal_btn);
            tabTwo.setBackgroundResource(R.drawable.rp_normal_btn);
            tabThree.setBackgroundResource(R.drawable.rp_normal_btn);
            tabFour.setBackgroundResource(R.drawable.rp_normal_btn);
        }

        if (PerformanceConfig.isEnabled()) {
            refreshIcon = (ImageView) rootView.findViewById(R.id.iv_icon2);
            refreshText = (TextView) rootView.findViewById(R.id.tv_txt2);
            refreshIcon.setImageResource(R.drawable.sl_tabicon_recommends);
            refreshText.setText("推荐");
            setupRefreshAnimation();
            this.switchTab(0);
        } else {
            this.switchTab(1);
        }
    }

    private void clearTabSelection() {
        tabOne.setSelected(false);
        tabTwo.setSelected(false);
        tabThree.setSelected(false);
        tabFour.setSelected(false);
    }

    /**
     * Does nothing when the target is already current. Leaving tab 1 while it holds the content
     * flow restores the "推荐" label and marks a pending refresh, so any spin stops at its next full
     * turn.
     */
    private void switchTab(int targetIndex) {
        BaseFragment currentFragmentInDate = null;
        if (currentTab != targetIndex) {
            if (currentTab == 1 && currentFragment instanceof ContentFlowFragment) {
                markPendingRefresh();
                refreshIcon.setImageResource(R.drawable.sl_tabicon_recommends);
                refreshText.setText("推荐");
            }

            currentTab = targetIndex;
            clearTabSelection();

            if (currentFragment != null) {
                this.getFragmentHelper().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
                currentFragment.setDelegate(null);
                currentFragment.trackPageStart(false);
            }

            // try to get a cached fragment
            currentFragmentInDate = tabFragments[currentTab];
            if (currentFragmentInDate == null) {
                switch (targetIndex) {
                    case 0:
                        currentFragmentInDate = new RecommendFragment();
                        break;
                    case 1:
                        if (PerformanceConfig.isEnabled()) {
                            currentFragmentInDate = new ContentFlowFragment(this);
                        } else {
                            currentFragmentInDate = new BenefitMainFragment();
                        }
                        break;
                    case 2:
                        currentFragmentInDate = new FindFragment();
                        break;
                    case 3:
                        currentFragmentInDate = new MineFragment(this);
                        break;
                }
                tabFragments[currentTab] = currentFragmentInDate;
                currentFragment = currentFragmentInDate;
                //把新fragment加入到界面中
                if (currentFragment != null) {
                    this.getFragmentHelper().beginTransaction()
                            .add(R.id.fl_main_content, currentFragment)
                            .commitAllowingStateLoss();
                    currentFragment.setDelegate(null);
                }
            } else {
                currentFragment = currentFragmentInDate;
                this.getFragmentHelper().beginTransaction().show(currentFragment).commitAllowingStateLoss();
                // Only a fragment shown again gets the host activity as its TitleBar delegate; a
                // new one starts with null. The cast throws if the host activity is not a
                // TitleBar.
                currentFragment.setDelegate((TitleBar) getHostActivity());
                currentFragment.trackPageEnd(false);
            }
            switch (targetIndex) {
                case 0:
                    tabOne.setSelected(true);
                    break;
                case 1:
                    tabTwo.setSelected(true);
                    break;
                case 2:
                    tabThree.setSelected(true);
                    break;
                case 3:
                    tabFour.setSelected(true);
                    break;
            }
        }
    }

    @Override
    public void onPageInit() {
        if (tabFragments != null) {
            // Forwards to every tab fragment created so far, before this page's own handling.
            for (BaseFragment fragment : tabFragments) {
                if (fragment != null) {
                    fragment.onPageInit();
                }
            }
        }
        super.onPageInit();
    }

    @Override
    public void onResume() {
        reset();
        if (currentFragment != null) {
            currentFragment.trackPageEnd(false);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_main_tabpages, null);
        return rootView;
    }

    @Override
    public void refresh() {
        if (tabFragments != null) {
            try {
                // Only tabs 3 and 0 are refreshed, and only once they have been created. An
                // exception is caught and printed; one thrown by tab 3 skips tab 0.
                if (tabFragments[3] != null && tabFragments[3] instanceof MainPageBase) {
                    //我的页面的刷新
                    ((MainPageBase) tabFragments[3]).refresh();
                }
                if (tabFragments[0] != null && tabFragments[0] instanceof MainPageBase) {
                    ((MainPageBase) tabFragments[0]).refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSearchTextChanged(String text) {
        if (currentFragment != null) {
            currentFragment.onSearchTextChanged(text);
        }
    }

    /**
     * Ignored unless the content flow is the current fragment. True turns the tab into a "刷新"
     * button. False restores "推荐" and lets the spin end at its next full turn.
     */
    public void setRefreshing(boolean refreshing) {
        if (currentFragment instanceof ContentFlowFragment) {
            this.refreshing = refreshing;
            if (refreshing) {
                refreshIcon.setImageResource(R.drawable.ic_content_refresh);
                refreshText.setText("刷新");
            } else {
                markPendingRefresh();
                refreshIcon.setImageResource(R.drawable.sl_tabicon_recommends);
                refreshText.setText("推荐");
            }
        }
    }

    @Override
    protected boolean needsPageTracking() {
        return false;
    }

    @Override
    public void reset() {
        // Position 4 is the count badge on the fourth tab: it shows the unread count when above
        // zero, otherwise it is hidden. The check-in state is reloaded on every call, including
        // each onResume.
        int unread = MsgBundleManager.getInstance().computeUnreadCount();
        if (unread > 0) {
            this.onPageScrolled(4, unread);
        } else {
            this.onPageSelected(4);
        }
        loadDailyInfo();
    }

    @Override
    public void onPageScrolled(int position, int hintCount) {
        switch (position) {
            case 1:
                hintOne.setVisibility(View.VISIBLE);
                break;
            case 2:
                hintTwo.setVisibility(View.VISIBLE);
                break;
            case 3:
                hintThree.setVisibility(View.VISIBLE);
                break;
            case 4:
                hintFour.setVisibility(View.VISIBLE);
                // With a fixed locale, the badge digits do not follow the device locale's digit
                // shapes.
                hintFour.setText(String.format(Locale.CHINA, "%d", hintCount));
                break;
        }
    }

    /**
     * Only runs while refreshing. reset restarts the turn from 0°.
     */
    public void startRefreshAnimation() {
        if (refreshing) {
            refreshAnimation.reset();
            refreshIcon.startAnimation(refreshAnimation);
        }
    }

    @Override
    public void onLeftItemClick(int leftFlag) {
        CommonActivity.start(this.getHostActivity(), 19);
    }

    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it needs both rootView and the host
        // activity.
        this.initTabs();
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 1:
                // INVISIBLE hides the hint but keeps its layout space. Positions other than 1 to 4
                // are ignored, as in onPageScrolled.
                hintOne.setVisibility(View.INVISIBLE);
                break;
            case 2:
                hintTwo.setVisibility(View.INVISIBLE);
                break;
            case 3:
                hintThree.setVisibility(View.INVISIBLE);
                break;
            case 4:
                hintFour.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onRightItemClick(int rightFlag) {
        MsgBundleActivity.launch(getHostActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_1:
                this.switchTab(0);
                break;
            case R.id.main_tab_2:
                // While refreshing on the content flow, a tap spins the icon and clears
                // pendingRefresh. If the flow cannot scroll yet, it shows a toast instead. While
                // refreshing on another tab, it switches to tab 1 already labelled "刷新".
                if (refreshing) {
                    if (currentFragment instanceof ContentFlowFragment) {
                        if (((ContentFlowFragment) currentFragment).isFlowScrollable()) {
                            pendingRefresh = false;
                            refreshIcon.startAnimation(refreshAnimation);
                        } else {
                            ToastUtils.showShort("数据加载中");
                        }
                    } else {
                        refreshIcon.setImageResource(R.drawable.ic_content_refresh);
                        refreshText.setText("刷新");
                        this.switchTab(1);
                    }
                } else {
                    this.switchTab(1);
                }

                break;
            case R.id.main_tab_3:
                this.switchTab(2);
                break;
            case R.id.main_tab_4:
                this.switchTab(3);
                break;
        }
    }

    @Override
    public void onSearchBarClick() {
        // Created on first use and reused.
        if (null == searchPopup)
            searchPopup = new SearchBarHolder(this.getHostActivity(), 0);
        searchPopup.show();
    }

    /**
     * Title bar of the main page: left item 0 opens the task centre (onLeftItemClick) and carries
     * the check-in red dot; right item 0 opens the messages (onRightItemClick); the search bar
     * opens SearchBarHolder (onSearchBarClick).
     */
    private void setupTitleBar() {
        addLeftIcon(R.drawable.ic_sign);
        addRightIcon(R.drawable.ic_group_message);
        showSearchBar();
    }

    /** Shows the red dot on the title bar's left item at this index. */
    private void showCheckinHint(int index) {
        showLeftHint(index);
    }

    /** Hides the red dot on the title bar's left item at this index. */
    private void hideCheckinHint(int index) {
        hideLeftHint(index);
    }
}
