/*
 * Builds the shop tab: a pull-to-refresh list of on-shelf goods under a header with category
 * shortcuts, the user's currency balance, an advert slider and three recommended goods, the first
 * of which can show a live countdown. initViews, run from onActivityCreated, wires the header,
 * registers a balance broadcast receiver and sends the first product and recommendation queries.
 * Results come back through the two scheduler callbacks, which fill the adapter and the header
 * slots. The loading flag is set before a product query and cleared only when that query answers.
 * Touch gestures reported by the list drive the title bar's alpha through headerAlpha.
 */
package com.privara.fragment.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.gift.GiftListHosts;
import com.privara.activity.more.MyGameCurrency;
import com.privara.activity.CommonActivity;
import com.privara.activity.shop.ShopGoodDetail;
import com.privara.activity.shop.ShopGoodRowAdapter;
import com.privara.activity.shop.ShopListActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.core.TraceMotion;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Detail;
import com.privara.model2.Task;
import com.privara.module.advert.AdvertSliderController;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.mall2.ProductQueryScheduler;
import com.privara.module.mall2.RecommendListScheduler;
import com.privara.module.search.SearchBarHolder;
import com.privara.module.share2.ShareMenu;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShopFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnLastItemVisibleListener, TraceMotion.OnTouchMotionListener, AdvertSliderController.Callback {
    private PullToRefreshListView listView;
    private ShopGoodRowAdapter goodAdapter;

    /**
     * Queries the on-shelf product list; its callbacks fill goodAdapter and clear the loading
     * flag. Created in setupGoodCallback, so it is null until initViews has run.
     */
    private ProductQueryScheduler goodCallback;
    /**
     * Fetches the recommended goods; its callback fills the three header slots and may start the
     * countdown. onResume, pull-to-refresh, the stale check and a finished countdown all call
     * requestRecommend on it.
     */
    private RecommendListScheduler itemCallback;

    private ImageView goodImage1, goodImage2, goodImage3;
    private ImageView currencyIcon1, currencyIcon2, currencyIcon3;
    private ImageView timeIcon;
    private TextView conditionText1, conditionText2, conditionText3;
    private TextView titleText1, titleText2, titleText3;
    private TextView valueText1, valueText2, valueText3;
    private DisplayImageOptions mainImageOptions;
    private DisplayImageOptions subImageOptions;
    private ImageLoader imageLoader;
    private BalanceManager currencyManager;

    private AdvertSliderController banner = null;
    private TextView currencyText;
    private LinearLayout countDownLayout;
    private TextView hourText, minuteText, secondText;
    /**
     * The score-1 recommendation whose sort order and timestamp decide the countdown; it is
     * replaced on every successful recommendation load.
     */
    private Detail firstItem;

    /**
     * Set to 1 in initViews, and no method here changes it, so every product query asks for page 1
     * with pageSize 10.
     */
    private int page = 1;
    /**
     * True while a product query is in flight; only the two goodCallback handlers reset it to
     * false.
     */
    private boolean loading = false;
    private final int pageSize = 10;

    private View emptyFooterView;
    private View loadingFooterView;

    /**
     * Title bar alpha in the range 0 to 255, changed by onDownMove and onUpMove and reapplied in
     * trackPageEnd.
     */
    private int headerAlpha = 0;
    /**
     * The running countdown for the first recommended good, or null; it is cancelled before a
     * replacement is created and in onPause.
     */
    private CountDown countDown = null;
    /**
     * Copied from the first item's published flag; when false the countdown area stays hidden.
     */
    private boolean countDownEnabled = true;
    /**
     * Tasks of the three recommendation slots; a click on a slot opens the detail screen only when
     * its task is non-null.
     */
    private Task firstGood;
    private Task secondGood;
    private Task thirdGood;
    /**
     * Time in milliseconds of the last full reload, compared against five minutes in
     * refreshIfStale; initViews sets it before it is first read.
     */
    private long lastRefreshTime = -1;

    private SearchBarHolder promoDialog = null;

    public ShopFragment() {
    }

    /**
     * Fills one recommendation slot from a Detail. A type of 1 (the large first slot) loads the
     * image with mainImageOptions, and any other type uses subImageOptions. The condition and
     * value texts are written only when the Detail carries a Task, so a slot without one keeps its
     * earlier texts.
     */
    private void bindGoodView(int type, Detail task, TextView conditionText, TextView titleText, TextView valueText, ImageView image, ImageView currencyIcon) {
        currencyIcon.setVisibility(View.VISIBLE);
        if (1 == type) {
            imageLoader.displayImage(task.getSubject(), image, mainImageOptions);
        } else {
            imageLoader.displayImage(task.getSubject(), image, subImageOptions);
        }

        titleText.setText(task.getContent());
        Task good = null;
        good = task.getTask();
        if (null != good) {
            conditionText.setText(task.getAuthor());
            // The value shown is the Task's progress, formatted as a plain decimal.
            valueText.setText(String.format("%d", good.getProgress()));
        }
    }

    /**
     * Chooses the countdown icon from the sort order: 0 shows the clock icon and 1 the countdown
     * icon, each only when updatedAt is positive. Any other case hides the layout and returns
     * null. On a non-null result the first three elements are shown as hours, minutes and seconds,
     * and the caller reads the fourth element as the remaining milliseconds.
     */
    private long[] bindCountDown(Detail item) {
        long[] hms = null;
        if (item.getSortOrder() == 0 && item.getUpdatedAt() > 0) {
            countDownLayout.setVisibility(View.VISIBLE);
            timeIcon.setBackgroundResource(R.drawable.ic_shop_time);
            hms = DateUtils.getHMS(item.getUpdatedAt());
        } else if (item.getSortOrder() == 1 && item.getUpdatedAt() > 0) {
            countDownLayout.setVisibility(View.VISIBLE);
            timeIcon.setBackgroundResource(R.drawable.ic_shop_count_down);
            hms = DateUtils.getHMS(item.getUpdatedAt());
        } else if (item.getSortOrder() == 2) {
            countDownLayout.setVisibility(View.GONE);
        } else {
            countDownLayout.setVisibility(View.GONE);
        }

        if (null != hms) {
            hourText.setText(String.format("%d", hms[0]));
            minuteText.setText(String.format("%d", hms[1]));
            secondText.setText(String.format("%d", hms[2]));
        }

        return hms;
    }

    /**
     * Must run after the activity's view exists, because it looks up the list in the activity and
     * passes getView() to the banner. It also registers moneyChangedReceiver, which onDestroyView
     * unregisters.
     */
    private void initViews() {//初始化view
        // Starts the title bar fully opaque; scrolling then moves it between 0 and 255.
        headerAlpha = 255;

        imageLoader = ImageLoader.getInstance();// 图片加载器
        mainImageOptions = ImageLoaderHelper.stubImageSizeOptions(Color.WHITE, 0, ViewUtils.dp2px(10));
        subImageOptions = ImageLoaderHelper.defaultOptions();
        currencyManager = BalanceManager.getInstance();
        
        View headerView = View.inflate(getActivity(), R.layout.pt_shop_main_header, null);//将一个布局文件的内容变成一个view返回
        
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.plv_listview);
        listView.setMotionListener(this);
        // The header is added before setAdapter, so it stays above every product row.
        listView.getRefreshableView().addHeaderView(headerView);//物品兑换区域

        listView.setOnRefreshListener(new RefreshListener());
        listView.setVisibility(View.VISIBLE);
        goodAdapter = new ShopGoodRowAdapter(getActivity());
        listView.setAdapter(goodAdapter);

        headerView.findViewById(R.id.shop_q_coins_charge_layout).setOnClickListener(this);
        headerView.findViewById(R.id.shop_top_up_layout).setOnClickListener(this);
        headerView.findViewById(R.id.shop_digital_life_layout).setOnClickListener(this);
        headerView.findViewById(R.id.shop_game_rim_layout).setOnClickListener(this);
        headerView.findViewById(R.id.my_currency_layout).setOnClickListener(this);
        headerView.findViewById(R.id.my_history).setOnClickListener(this);
        headerView.findViewById(R.id.earn_money_layout).setOnClickListener(this);

        currencyText = (TextView) headerView.findViewById(R.id.shop_my_currency);
        // The balance is read once here; later changes arrive through moneyChangedReceiver.
        currencyText.setText(String.format("%d", BalanceManager.getInstance().getMoney()));//兜币

        //顶部最热商品推荐区域,三个推荐商品
        RelativeLayout hot1 = (RelativeLayout) headerView.findViewById(R.id.rl_recommand_hot1);
        RelativeLayout hot2 = (RelativeLayout) headerView.findViewById(R.id.rl_recommand_hot2);
        RelativeLayout hot3 = (RelativeLayout) headerView.findViewById(R.id.rl_recommand_hot3);
        
        goodImage1 = (ImageView) headerView.findViewById(R.id.shop_recommand_good1);
        goodImage2 = (ImageView) headerView.findViewById(R.id.shop_recommand_good2);
        goodImage3 = (ImageView) headerView.findViewById(R.id.shop_recommand_good3);
        
        conditionText1 = (TextView) headerView.findViewById(R.id.tv_shop_condition1);
        conditionText2 = (TextView) headerView.findViewById(R.id.tv_shop_condition2);
        conditionText3 = (TextView) headerView.findViewById(R.id.tv_shop_condition3);
        
        titleText1 = (TextView) headerView.findViewById(R.id.shop_title1);
        titleText2 = (TextView) headerView.findViewById(R.id.shop_title2);
        titleText3 = (TextView) headerView.findViewById(R.id.shop_title3);
        
        valueText1 = (TextView) headerView.findViewById(R.id.shop_value1);
        valueText2 = (TextView) headerView.findViewById(R.id.shop_value2);
        valueText3 = (TextView) headerView.findViewById(R.id.shop_value3);
        
        currencyIcon1 = (ImageView) headerView.findViewById(R.id.recommand_ic_currency1);
        currencyIcon2 = (ImageView) headerView.findViewById(R.id.recommand_ic_currency2);
        currencyIcon3 = (ImageView) headerView.findViewById(R.id.recommand_ic_currency3);

        timeIcon = (ImageView) headerView.findViewById(R.id.time_img);
        hourText = (TextView) headerView.findViewById(R.id.time_hour);
        minuteText = (TextView) headerView.findViewById(R.id.time_minute);
        secondText = (TextView) headerView.findViewById(R.id.time_second);
        countDownLayout = (LinearLayout) headerView.findViewById(R.id.shop_count_down);

        // Banner height is one third of the screen width, rounded down to a multiple of 3: with a
        // width of 1080, 1080 / 9 = 120, times 3 gives 360 px; with 1000, 1000 / 9 = 111, times 3
        // gives 333.
        final int ratio = 9;
        int side = getResources().getDisplayMetrics().widthPixels / ratio * (ratio / 3);
        
        //初始化广告栏
        banner = new AdvertSliderController(getActivity(), getView() , 2, side);// 广告栏
        banner.load();
        // The callback is set after load() starts, so the controller sees it only if load() does
        // not finish synchronously.
        banner.setCallback(this);
        
        //设置物品点击事件
        hot1.setOnClickListener(this);
        hot2.setOnClickListener(this);
        hot3.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privara.moneychanged");
        getActivity().registerReceiver(moneyChangedReceiver, filter);

        // 加载商品列表的回调
        setupGoodCallback();
        // 刷新数据
        page = 1;
        goodCallback.queryOnshelfProducts(page, pageSize);

        setupItemCallback();
        itemCallback.requestRecommend();

        // Counts this first load as a refresh, so refreshIfStale waits five minutes from here.
        lastRefreshTime = System.currentTimeMillis();
    }
    
    /**
     * Refreshes the balance text whenever the balance-changed broadcast arrives, reading the
     * current value from BalanceManager rather than from the intent.
     */
    private final BroadcastReceiver moneyChangedReceiver = new BroadcastReceiver() {//广播接收者，兜币充值使用
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.privara.moneychanged")) {
                currencyText.setText(String.format("%d", BalanceManager.getInstance().getMoney()));
            }
        }
    };

    /**
     * Each recommended Detail is routed by its score: 1, 2 and 3 fill the first, second and third
     * header slots, and other scores are ignored. When two details share a score, the later one in
     * the list wins.
     */
    private void setupItemCallback() {
        itemCallback = new RecommendListScheduler() {
            @Override
            protected void onSuccess(List<Detail> data, boolean pullUp, boolean pullDown) {
                listView.onRefreshComplete();
                for (int i = 0; i < data.size(); i++) {
                    Detail detail = data.get(i);
                    if (detail.getScore() == 1) {
                        // firstGood is overwritten even when the task is null, which leaves the
                        // first slot unclickable.
                        firstGood = detail.getTask();
                        firstItem = detail;
                        if (firstGood != null) {
                            // Any running countdown is stopped before the new data decides whether
                            // a new one is needed, so two timers never update the same views.
                            if (null != countDown) {
                                countDown.cancel();
                            }
                            countDownEnabled = firstItem.isPublished();
                            if (countDownEnabled) {
                                countDownLayout.setVisibility(View.VISIBLE);
                                long[] hms  = bindCountDown(firstItem);
                                if (hms != null) {
                                    countDownLayout.setVisibility(View.VISIBLE);
                                    // The countdown starts only when the fourth element is
                                    // positive; zero or less hides the area at once.
                                    if (hms[3] > 0) {
                                        if (null != countDown) {
                                            countDown.cancel();
                                        }
                                        countDownLayout.setVisibility(View.VISIBLE);
                                        // Ticks every 1000 ms, starting from the remaining
                                        // milliseconds returned by bindCountDown.
                                        countDown = new CountDown(hms[3], 1000);
                                        countDown.start();
                                    } else {
                                        countDownLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    countDownLayout.setVisibility(View.GONE);
                                }
                            } else {
                                countDownLayout.setVisibility(View.GONE);
                            }
                            // The first slot is bound only when its task is non-null, unlike slots
                            // 2 and 3.
                            bindGoodView(detail.getScore(), detail, conditionText1, titleText1, valueText1, goodImage1, currencyIcon1);
                        }
                    } else if (detail.getScore() == 2) {
                        secondGood = detail.getTask();
                        bindGoodView(detail.getScore(), detail, conditionText2, titleText2, valueText2, goodImage2, currencyIcon2);
                    } else if (detail.getScore() == 3) {
                        thirdGood = detail.getTask();
                        bindGoodView(detail.getScore(), detail, conditionText3, titleText3, valueText3, goodImage3, currencyIcon3);
                    }
                }
            }

            @Override
            protected void onFailed(int code, String errMsg) {
                // On failure only the refresh indicator is closed; the header keeps its previous
                // data.
                listView.onRefreshComplete(false);
            }
        };
    }

    /**
     * On success a null list leaves the adapter unchanged. After either result, an empty adapter
     * shows the empty-state footer. The footer helpers return the view they added or removed, and
     * these fields keep it so the next call can remove it again.
     */
    private void setupGoodCallback() {
        goodCallback = new ProductQueryScheduler() {//物品展示区域刷新回调
            @Override
            protected void onSuccess(List<Task> data, boolean pullUp, boolean pullDown) {
                listView.onRefreshComplete();
                loading = false;
                if (null != data) {
                    goodAdapter.setData(data);
                }

                if (goodAdapter.getCount() == 0) {// 显示“空”提示页
                    // The footer view is created or reused from emptyFooterView and stored back
                    // for later removal.
                    emptyFooterView = ViewUtils.addEmptyFooterView(goodAdapter.getContext(), listView.getRefreshableView(), emptyFooterView,
                            R.layout.pt_single_image_empty, R.id.public_single_image_parent, 280);
                    loadingFooterView = ViewUtils.removeFooterView(listView.getRefreshableView(), loadingFooterView);
                } else {// 移除“空”提示页
                    ViewUtils.removeEmptyFooterView(listView.getRefreshableView(), emptyFooterView);
                }
            }

            @Override
            protected void onFailed(int code, String errMsg) {
                listView.onRefreshComplete(false);
                loading = false;
                DebugLogger.log(errMsg);
                if (goodAdapter.getCount() == 0) {
                    emptyFooterView = ViewUtils.addEmptyFooterView(goodAdapter.getContext(), listView.getRefreshableView(), emptyFooterView,
                            R.layout.pt_single_image_empty, R.id.public_single_image_parent, 280);
                }
                // The loading footer is removed whatever the adapter holds.
                loadingFooterView = ViewUtils.removeFooterView(listView.getRefreshableView(), loadingFooterView);
            }
        };

    }

    /**
     * Pull-down handler: it reloads the banner, the product page and the recommendations when no
     * product query is in flight. Otherwise it only closes the refresh indicator, so queries do
     * not stack.
     */
    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {
        @Override
        public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {//下拉刷新
            if (!loading) {
                loading = true;
                banner.load();
                goodCallback.queryOnshelfProducts(page, pageSize);
                itemCallback.requestRecommend();
                lastRefreshTime = System.currentTimeMillis();
            } else {
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * 这是一条逻辑就是：如果已经过了5分钟没有刷新，则刷新。
     */
    private void refreshIfStale() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime > 1000 * 60 * 5) { // 五分钟
            loading = true;
            banner.load();
            goodCallback.queryOnshelfProducts(page, pageSize);
            itemCallback.requestRecommend();
            lastRefreshTime = now;
        }
    }

    /**
     * Countdown driven by a java.util.Timer on a background thread. Each timer task posts an empty
     * Message to a Handler bound to the Looper of the thread that built this object, so tick(),
     * which touches views, runs on that thread.
     */
    class CountDown {

        public CountDown(long millisInFuture, long countDownInterval) {
            remainingMillis = millisInFuture;
            intervalMillis = countDownInterval;
            timer = new Timer();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    tick();
                }
            };
        }

        /**
         * The first tick comes after one interval, then one every interval, until cancel() or
         * finish() stops the Timer.
         */
        public void start() {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The flag stops new posts after cancel(); Timer.cancel also stops tasks from
                    // being scheduled.
                    if (!cancelled) {
                        handler.obtainMessage().sendToTarget();
                    }
                }
            }, intervalMillis, intervalMillis);
        }

        public void cancel() {
            cancelled = true;
            timer.cancel();
        }

        /**
         * Subtracts a fixed 1000 ms whatever intervalMillis is. Example: starting at 3500, the
         * ticks give 2500, 1500, 500, then -500, which calls finish and hides the layout.
         */
        public void tick() {
            remainingMillis = remainingMillis - 1000;
            if (remainingMillis > 0) {
                countDownLayout.setVisibility(View.VISIBLE);
                long[] hms = DateUtils.getHMS(remainingMillis);
                hourText.setText(String.format("%d", hms[0]));
                minuteText.setText(String.format("%d", hms[1]));
                secondText.setText(String.format("%d", hms[2]));
            } else {
                finish();
                countDownLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Re-requests the recommendations, so a finished countdown reloads the header, and that
         * may start a new countdown for the next period.
         */
        public void finish() {
            itemCallback.requestRecommend();
            timer.cancel();
        }

        private long remainingMillis;
        private final long intervalMillis;
        private final Timer timer;
        private final Handler handler;
        private boolean cancelled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onPause cancels the countdown, reloading the recommendations here is what builds
        // a new one on return.
        itemCallback.requestRecommend();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initViews, which must have run before this point.
        getActivity().unregisterReceiver(moneyChangedReceiver);
        if (null != banner) {
            banner.stop();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.at_main_shop, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1024 with RESULT_OK reloads the product list, and only when no product
        // query is already in flight.
        if (1024 == requestCode  && Activity.RESULT_OK == resultCode) {
            if (!loading) {
                loading = true;
                goodCallback.queryOnshelfProducts(page, pageSize);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * initViews assigns listView, so the null check covers calls made before it has run.
     */
    @Override
    public void onDataLoaded() {
        if (listView != null)
        listView.onRefreshComplete();
    }

    @Override
    public void trackPageEnd(boolean resumedPage) {
        super.trackPageEnd(resumedPage);
        currencyManager.refreshBalances();
        setTitleBackgroundAlpha(255,false);
        setTitleBarAlpha(headerAlpha,false);
        refreshTitleBar();
        // the title bar's search bar shows the text and opens the goods search (onSearchBarClick)
        showSearchText("商城");
        refreshTitleBar();
        setRightItemIcon(R.drawable.ic_share);
        refreshIfStale();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        Analytics.onEvent("商城");
    }
    @Override
    public void onRightItemClick(int count) {
         new ShareMenu(getActivity(), 19, "").show();
    
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.shop_q_coins_charge_layout:
            ShopListActivity.start(getActivity(), "虚拟点卡");
            break;
        case R.id.shop_top_up_layout:
            ShopListActivity.start(getActivity(), "授权商品");
            break;
        case R.id.shop_digital_life_layout:
            ShopListActivity.start(getActivity(), "数码生活");
            break;
        case R.id.shop_game_rim_layout:
            ShopListActivity.start(getActivity(), "游戏周边");
            break;
        case R.id.earn_money_layout:
            if (UserCenter.getInstance().isLoggedIn()) {
                CommonActivity.start(getActivity(), 19);
            } else {
                ToastUtils.show("请先登录哦~");
                LoginActivity.start2(getActivity());
            }
            break;
        case R.id.my_currency_layout:
            if (UserCenter.getInstance().isLoggedIn()) {
                Intent intent = new Intent(getActivity(), MyGameCurrency.class);
                getActivity().startActivity(intent);
            } else {
                ToastUtils.show("请先登录哦~");
                LoginActivity.start2(getActivity());
            }
            break;
        case R.id.my_history:
            if (UserCenter.getInstance().isLoggedIn()) {
                GiftListHosts.start(getActivity(),1);
            } else {
                LoginActivity.start2(getActivity());
            }
            break;
        case R.id.rl_recommand_hot1:
            if (firstGood != null) {
                Intent intent = new Intent(getActivity(), ShopGoodDetail.class);
                intent.putExtra("good", firstGood);
                intent.putExtra("restCurrency", currencyManager.getMoney());
                getActivity().startActivity(intent);
            }
            break;
        case R.id.rl_recommand_hot2:
            if (null != secondGood) {
                Intent intent = new Intent(getActivity(), ShopGoodDetail.class);
                intent.putExtra("good", secondGood);
                intent.putExtra("restCurrency", currencyManager.getMoney());
                getActivity().startActivity(intent);
            }
            break;
        case R.id.rl_recommand_hot3:
            if (null != thirdGood) {
                Intent intent = new Intent(getActivity(), ShopGoodDetail.class);
                intent.putExtra("good", thirdGood);
                intent.putExtra("restCurrency", currencyManager.getMoney());
                getActivity().startActivity(intent);
            }
            break;

        }
       
    }

    @Override
    public void onLastItemVisible() {
    }

    @Override
    public void onDownMove(float dY) {
        headerAlpha = (int) (headerAlpha * 1f + dY * 2);
        if (headerAlpha > 255)
            headerAlpha = 255;
        setTitleBarAlpha(headerAlpha,false);
        setSearchBarAlpha(headerAlpha);
    }

    @Override
    public void onUpMove(float dY) {
        if(listView.getRefreshableView().getFirstVisiblePosition()==0){
            setTitleBarAlpha(255,false);
        }else{
        headerAlpha = (int) (headerAlpha * 1f - dY / 2);
        if (headerAlpha < 0)
            headerAlpha = 0;
        setTitleBarAlpha(headerAlpha,false);
        setSearchBarAlpha(headerAlpha);
        }
    }
    
    @Override
    public void onSearchBarClick() {
        if (null == promoDialog) {
            promoDialog = new SearchBarHolder(getActivity(),5);
        }
        promoDialog.show();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer while the page is hidden; onResume's recommendation reload decides
        // whether to start a new one.
        if (null != countDown)
            countDown.cancel();
    }
    }
