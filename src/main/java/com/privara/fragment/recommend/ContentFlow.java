/*
 * Shows the recommendation feed as a pull-to-refresh list with a floating tip bar that reports new
 * or unchanged content. onListReady builds the tip bar, a scroll proxy and two schedulers.
 * RssListScheduler loads pages, sorts them by priority and hands them to the list base class,
 * while NewNumScheduler asks how many items are newer than the version kept in VersionStore. The
 * hosting HomeFragment receives refresh-animation and pending-refresh calls, so it must be
 * supplied through the constructor or setCallback before pages load. Touch and scroll events are
 * forwarded to listeners the host registers.
 */
package com.privara.fragment.recommend;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.fragment.PullListFragment;
import com.privara.fragment.home.HomeFragment;
import com.privara.model2.RecommendItem;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.game2.GameManager;
import com.privara.module.mall.RssListScheduler;
import com.privara.module.mall.NewNumScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.PrefsManager;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.TraceMotion;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContentFlow extends PullListFragment implements TraceMotion.OnTouchMotionListener, GameManager.OnDataChangeListener {

    /**
     * Host that is told to start its refresh animation on cached loads and to mark a pending
     * refresh after each load result; it stays null with the no-argument constructor until
     * setCallback is called.
     */
    private HomeFragment callback;
    private RssListScheduler loadListener;

    /**
     * Floating bar added over the list by setupTipView; every show path fades it in and later
     * fades it out, and the fade-out listener hides it.
     */
    private TextView tipView;

    /**
     * Outside scroll listener that the proxy installed in onListReady forwards to; it may be set
     * before or after the list is ready.
     */
    private AbsListView.OnScrollListener scrollListener;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private TraceMotion.OnTouchMotionListener touchListener;

    private SharedPreferences prefs;
    /**
     * Checker for the count of new items; onListReady always replaces it, and onResume creates one
     * only when it is still null.
     */
    private NewNumScheduler updateCallback;

    @Override
    public void onDataChanged() {
        hasNetwork();
    }

    /**
     * Process-wide cache of the last content version: the static field is filled lazily from the
     * records preferences under content_lastv, with an empty string when nothing was stored.
     */
    public static class VersionStore {

        private static String version = null;

        public static String getVersion() {
            if (version == null)
                version = PrefsManager.getRecordsPrefs().getString("content_lastv", "");
            return version;
        }

        /**
         * Updates memory and preferences together, so later getVersion calls and later processes
         * read the same value.
         */
        public static void setVersion(String ver) {
            version = ver;
            PrefsManager.getRecordsPrefs().edit().putString("content_lastv", ver).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses the checker from onListReady when that has already run; otherwise this simpler
        // one reacts only to positive counts and fades out after 1500 ms.
        if (updateCallback == null)
            updateCallback = new NewNumScheduler() {
                protected void showCount(Integer successVals, boolean cache) {

                    if (successVals > 0) {
                        tipView.setText(String.format(Locale.CHINA, "%d条新的福利推荐", successVals));
                        tipView.setVisibility(View.VISIBLE);

                        tipView.clearAnimation();
                        fadeInAnimation.reset();
                        tipView.startAnimation(fadeInAnimation);

                        tipView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipView.clearAnimation();
                                fadeOutAnimation.reset();
                                tipView.startAnimation(fadeOutAnimation);
                            }
                        }, 1500);
                    }
                }

                @Override
                protected void onFailed(int status, String message) {

                }

                @Override
                protected void onSuccess(Object result, boolean cache) {
                    showCount((Integer) result, cache);
                }
            };
        // Each resume asks for the number of items newer than the stored version for the current
        // user; showCount relies on tipView and the animations already created by setupTipView.
        updateCallback.checkNewNum(UserCenter.getCurrentUid(), VersionStore.getVersion());
    }

    public ContentFlow() {

    }

    public ContentFlow(HomeFragment callback) {
        this.callback = callback;
    }

    /**
     * Builds the tip bar once; the fade animations are created before tipView is assigned, so
     * hideTip can use both whenever tipView is non-null.
     */
    private void setupTipView() {
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        // Once fading out ends, the bar is set invisible so it stays hidden.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        PullToRefreshListView pullView = getListView();
        pullView.getRefreshableView().setVerticalScrollBarEnabled(false);

        TextView tv = new TextView(getContext());
        tv.setBackgroundResource(R.drawable.sp_contentbar_bg);
        tv.setGravity(Gravity.CENTER);

        int gapV = ViewUtils.dp2px(10);
        tv.setTextSize(14);
        tv.setTextColor(0xFF68502A);
        tv.setAlpha(0.9411765f);
        tv.setPadding(gapV * 2, 0, gapV * 2, 0);
        // The bar is 32 dp tall and as wide as its text, centered horizontally and placed 50 dp
        // below the top of the pull view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(32));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, ViewUtils.dp2px(50), 0, 0);
        tv.setVisibility(View.INVISIBLE);
        tipView = tv;
        // Added into the pull view's own layout and positioned by these RelativeLayout rules,
        // instead of becoming a list row.
        pullView.addViewInternal(tipView, layoutParams);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onListReady() {
        setupTipView();
        getListView().getRefreshableView().setVerticalScrollBarEnabled(false);
        // The proxy is installed once here, and setOnScrollListener only swaps its target, so a
        // listener set later still receives events.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null)
                    scrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null)
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        prefs = PrefsManager.getRecordsPrefs();

        // This checker replaces any checker set by onResume and also records when it last showed a
        // result.
        updateCallback = new NewNumScheduler() {
            protected void showCount(Integer successVals, boolean cache) {
                long now = System.currentTimeMillis();
                // A positive count is shown for 2500 ms and stamps lastCheckContentflow with the
                // current time.
                if (successVals > 0) {
                    prefs.edit().putLong("lastCheckContentflow", now).apply();
                    tipView.setText(String.format(Locale.CHINA, "%d条新的福利推荐", successVals));
                    tipView.setVisibility(View.VISIBLE);

                    tipView.clearAnimation();
                    fadeInAnimation.reset();
                    tipView.startAnimation(fadeInAnimation);

                    tipView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipView.clearAnimation();
                            fadeOutAnimation.reset();
                            tipView.startAnimation(fadeOutAnimation);
                        }
                    }, 2500);
                } else {
                    // With no new items, the no-update text appears only when DateUtils.subDate
                    // reports a nonzero difference between now and the stored stamp, which is -1
                    // when none was stored. Showing it stamps the time again, so a repeat check
                    // with a zero difference stays silent.
                    if (DateUtils.subDate(now, prefs.getLong("lastCheckContentflow", -1)) != 0) {

                        prefs.edit().putLong("lastCheckContentflow", now).apply();

                        tipView.setText("暂无更新");
                        tipView.setVisibility(View.VISIBLE);

                        tipView.clearAnimation();
                        fadeInAnimation.reset();
                        tipView.startAnimation(fadeInAnimation);

                        tipView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipView.clearAnimation();
                                fadeOutAnimation.reset();
                                tipView.startAnimation(fadeOutAnimation);
                            }
                        }, 2500);
                    }

                }

            }

            @Override
            protected void onFailed(int status, String message) {

            }

            @Override
            protected void onSuccess(Object result, boolean cache) {
                showCount((Integer) result, cache);
            }
        };

        // Page loader: version information and item results arrive through the three callbacks
        // below.
        loadListener = new RssListScheduler() {
            @Override
            protected void onUpdateInfo(String version, int updateCount, boolean hasUpdate) {
                // Only a first-page load that reports an update saves the new version and
                // schedules a tip; later pages and no-update results leave both alone.
                if (getPageIndex() == 1 && hasUpdate) {
                    VersionStore.setVersion(version);
                    if (updateCount > 0) {
                        tipView.setText("更新成功");
                    } else {
                        tipView.setText("暂无更新");
                    }
                    // The bar stays hidden for 1200 ms, then fades in, then fades out 1500 ms
                    // later; hideTip can cancel either pending step.
                    tipView.setVisibility(View.INVISIBLE);
                    // The show runnable is made once and reused, while a fresh hide runnable is
                    // stored each time it runs, so hideTip can remove the latest one.
                    if (showTipRunnable == null) {
                        showTipRunnable = new Runnable() {
                            @Override
                            public void run() {
                                tipView.setVisibility(View.VISIBLE);
                                tipView.clearAnimation();
                                fadeInAnimation.reset();
                                tipView.startAnimation(fadeInAnimation);

                                hideTipRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        tipView.clearAnimation();
                                        fadeOutAnimation.reset();
                                        tipView.startAnimation(fadeOutAnimation);
                                    }
                                };
                                tipView.postDelayed(hideTipRunnable, 1500);
                            }
                        };
                    }
                    tipView.postDelayed(showTipRunnable, 1200);
                }
            }

            @Override
            protected void onSuccess(List<RecommendItem> results, boolean cache, boolean hasNext) {
                // Sorted in place before the base class sees the list, so rows appear in ascending
                // priority.
                Collections.sort(results, itemComparator);
                onDataLoaded(results, cache, false);
                // Both success and failure notify the host, so callback must be set by the time a
                // result arrives.
                callback.markPendingRefresh();
            }

            @Override
            protected void onFailed(int status, String message) {
                onLoadError(status, message);
                callback.markPendingRefresh();
            }
        };
    }

    /**
     * Orders by ascending priority through subtraction: priorities 3 and 1 give 2, which places
     * the priority-1 item first.
     */
    private final Comparator<RecommendItem> itemComparator = new Comparator<RecommendItem>() {
        @Override
        public int compare(RecommendItem left, RecommendItem right) {
            return left.getPriority() - right.getPriority();
        }
    };

    /**
     * 加载数据
     */
    @Override
    protected void loadPage(int pageIndex, boolean cache) {
        // Only cached loads start the host's refresh animation.
        if (cache)
            callback.startRefreshAnimation();
        // Requests 20 items per page, passing the stored version along with the current uid and
        // page index.
        loadListener.requestDetail(UserCenter.getCurrentUid(), pageIndex, 20, VersionStore.getVersion(), cache);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        this.scrollListener = l;
    }

    /**
     * Type 7 items also log an analytics click with position 11; every item is then routed by its
     * target id and url.
     */
    protected void openItem(RecommendItem item) {
        //点击广告位事件
        if (7 == item.getType()) {
            Analytics.trackEventWithAttribute(getActivity(), "newAdsClick", "位置", "11");
        }
        AdLinkRouter.dispatchAdLink(getActivity(), item.getTargetId(), item.getUrl());
    }

    public void setCallback(HomeFragment callback) {
        this.callback = callback;
    }

    @Override
    protected Adapter<RecommendItem> createAdapter() {
        return new ContentAdapter(getActivity());
    }

    public void setTouchMotionListener(TraceMotion.OnTouchMotionListener touchMotionListener) {
        this.touchListener = touchMotionListener;
    }

    /**
     * Returning this routes list touch moves through onDownMove and onUpMove, which pass them to
     * the listener from setTouchMotionListener when one is set.
     */
    @Override
    protected TraceMotion.OnTouchMotionListener createTouchListener() {
        return this;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return new DividerDrawable(ViewUtils.dp2px(0.5f), 0xFFF0EFF5);
    }

    @Override
    protected void onItemSelected(Object data) {
        openItem((RecommendItem) data);
    }

    @Override
    protected boolean isPaddingLayout() {
        return true;
    }

    /**
     * An empty 42 dp row at the top of the list.
     */
    @Override
    protected View createHeaderView() {
        View header = new View(getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(42)));
        return header;
    }

    @Override
    public void onDownMove(float distance) {
        if (touchListener != null)
            touchListener.onDownMove(distance);
    }

    @Override
    public void onUpMove(float distance) {
        if (touchListener != null)
            touchListener.onUpMove(distance);
    }

    /**
     * Starts a pull refresh and jumps to the first row only when hasNetwork reports a connection;
     * the return value tells the caller whether the refresh started.
     */
    public boolean tryRefresh() {
        if (hasNetwork()) {
            getListView().setRefreshing();
            getListView().getRefreshableView().setSelection(0);
            return true;
        }
        return false;
    }

    /**
     * Pending tip steps from onUpdateInfo, kept so hideTip can remove them from tipView's queue.
     */
    private Runnable showTipRunnable, hideTipRunnable;

    /**
     * Cancels queued show and hide steps and both animations, then hides the bar; does nothing
     * before setupTipView has run.
     */
    public void hideTip() {
        if (tipView != null) {
            if (showTipRunnable != null)
                tipView.removeCallbacks(showTipRunnable);
            if (hideTipRunnable != null)
                tipView.removeCallbacks(hideTipRunnable);
            tipView.clearAnimation();
            fadeOutAnimation.cancel();
            fadeOutAnimation.reset();
            fadeInAnimation.cancel();
            fadeInAnimation.reset();
            tipView.setVisibility(View.INVISIBLE);
        }
    }
}
