/*
 * Runs the lucky wheel screen: it loads the prize list onto the wheel, shows the user's win
 * records in a paged list under the wheel, cycles a two-line broadcast of wins, and performs
 * draws. Each server call goes through its own scheduler, and onCreate builds every scheduler
 * callback before it sends any request. A successful prize load starts the broadcast and the first
 * record page, while the balance and cost queries feed updateDrawState. canDraw is cleared while a
 * draw request or spin is in progress, and the back, title-bar and button handlers consult it.
 */
package com.privara.activity.turntable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.gift.GiftListHosts;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Task;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.mall2.BalanceQueryScheduler;
import com.privara.module.mall2.LotteryDetailListScheduler;
import com.privara.module.mall2.LotteryRunScheduler;
import com.privara.module.mall2.WheelFreeScheduler;
import com.privara.module.mall2.WinRecordScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：幸运大转盘抽奖页面
 */
public class LuckyDrawActivity extends DataLoadActivity implements
        View.OnClickListener, TurntableController.OnSpinFinishListener {

    // --- UI 控件 ---
    private TextView drawButtonText;   // 抽奖按钮文字
    private TextView chanceCountText;  // 免费次数或单次费用标签
    private LinearLayout turntableButton;       // 转盘抽奖按钮区域
    private PullToRefreshListView listView;     // 中奖记录列表
    private View footerView;                    // 列表底部视图
    private RecordAdapter adapter;              // 中奖记录适配器

    // --- 数据加载调度器 ---
    private LotteryDetailListScheduler initialLoader;   // 首次加载奖品详情列表（同时加载中奖记录）
    private WinRecordScheduler recordLoader;             // 加载分页中奖记录
    private WheelFreeScheduler drawCostLoader;           // 查询抽奖费用（免费次数 + 单次积分）
    private LotteryRunScheduler drawRequester;           // 发起抽奖请求
    /**
     * Stays null until initPointsCallback runs, so balance queries must come after it.
     */
    private BalanceQueryScheduler pointsLoader = null;    // 查询用户积分
    private WinRecordScheduler scrollLoader;             // 加载中奖跑马灯数据

    private RelativeLayout broadcastLayout;     // 跑马灯轮播容器

    // --- 用户信息 ---
    private int userId;                 // 当前用户 id
    private String userName;            // 当前用户名

    // --- 分页与状态标志 ---
    private List<Task> records;         // 转盘奖品列表
    /**
     * Also kept true during the first prize load and after it fails, which blocks bottom-of-list
     * paging then.
     */
    private boolean loading = false;    // 是否正在加载更多
    private boolean noMoreData = false; // 是否已无更多数据
    private int page = 1;               // 当前分页页码
    private final int pageSize = 20;    // 每页加载条数
    private final int scrollPageSize = 100;  // 跑马灯每次拉取条数
    /**
     * Integer.MAX_VALUE marks a cost that has not been received yet; canDrawNow and
     * updateDrawState treat it as unknown, not as a price.
     */
    private int pointsPerDraw = Integer.MAX_VALUE;  // 每次抽奖所需积分
    private int scrollIndex = 0;        // 跑马灯当前轮播索引
    private int freeDrawCount = 0;      // 免费抽奖剩余次数
    /**
     * Cleared when a draw is requested and while the wheel spins; the back, right-icon and system
     * back handlers read it.
     */
    private boolean canDraw = true;     // 当前是否允许发起抽奖
    private int userPoints = 0;         // 用户当前积分

    // --- 抽奖结果 ---
    private String lastPrizeName;       // 上次抽中的奖品名称
    private int lastPrizeType;          // 上次抽中的奖品类型
    /**
     * Built in onDrawResult and inserted once at the top of the list in onSpinFinished, then reset
     * to null.
     */
    private Task pendingRecord;         // 抽中后待添加到列表头部的记录

    // --- 跑马灯动画相关 ---
    private List<String> scrollMessages;         // 跑马灯消息文本列表
    private TextView scrollTextTop;              // 跑马灯上方文本（向上滚动出屏）
    private TextView scrollTextBottom;           // 跑马灯下方文本（从下方滚入屏）
    private TranslateAnimation scrollUpAnim;     // 上方文本向上平移动画
    private TranslateAnimation scrollDownAnim;   // 下方文本从下方移入动画
    /**
     * -1 means the height has not been measured yet.
     */
    private int scrollHeight = -1;               // 跑马灯动画位移距离（文本高度 * 1.2）
    private TurntableController wheelController;     // 转盘控制器

    // --- 页面生命周期标志 ---
    private boolean exiting = false;    // 是否正在退出页面
    private TextView emptyView;         // 空数据提示文字

    // --------------------------------------------------
    // 初始化：中奖记录列表数据回调
    // --------------------------------------------------
    private void initRecordCallback() {
        // Handles pages of the user's own win records: page 1 replaces the adapter contents and
        // later pages are appended. page is read when the response arrives.
        recordLoader = new WinRecordScheduler() {

            // 分页加载中奖记录成功回调
            @Override
            protected void onSuccess(List<Task> serverRecords,
                                     boolean fromCache, boolean hasMore) {
                dismissLoading();
                hideErrorView();
                // Clearing loading lets the next bottom-of-list event request another page.
                loading = false;
                if (serverRecords.size() <= 0) {
                    noMoreData = true;
                } else {
                    // A short page ends paging. With pageSize 20, a reply of 12 records sets
                    // noMoreData, while exactly 20 leaves it false, so one more request may come
                    // back empty.
                    if (serverRecords.size() < pageSize) {
                        noMoreData = true; // 返回条数不足一页，视为无更多数据
                    }
                    if (page == 1) {
                        adapter.setData(serverRecords); // 首页直接设置数据
                    } else {
                        adapter.addData(serverRecords); // 追加分页数据
                    }
                    // page only advances on a non-empty reply, so an empty or failed reply asks
                    // for the same page number next time.
                    page++; // 加载下一页
                }
                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The footer is attached while more pages are expected and removed once paging has
                // ended; the helper returns the view reference to keep for the next call.
                if (!noMoreData) {
                    footerView = ViewUtils.addFooterView(listView.getContext(),
                            (ListView) listView.getRefreshableView(),
                            footerView, R.layout.at_lucky_no_data_footer);
                } else {
                    footerView = ViewUtils.removeFooterView(
                            (ListView) listView.getRefreshableView(), footerView);
                }
            }

            // 分页加载中奖记录失败回调
            @Override
            protected void onFailed(int resultCode, String message) {
                // A failure leaves page and noMoreData untouched, so reaching the bottom again
                // retries the same page.
                dismissLoading();
                loading = false;
                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    // --------------------------------------------------
    // 初始化：抽奖费用查询回调
    // --------------------------------------------------
    private void initDrawCostCallback() {
        drawCostLoader = new WheelFreeScheduler() {
            // 抽奖费用与免费次数查询成功回调
            @Override
            protected void onWheelInfo(int costPerDraw, int remaining) {
                // Stores the cost and the remaining free draws, replacing the Integer.MAX_VALUE
                // sentinel, then redraws the button and the label.
                pointsPerDraw = costPerDraw; 
                freeDrawCount = remaining;
                updateDrawState();
                // 驱动按钮状态 & 次数标签
            }
            // A failed cost query keeps the previous values; while the sentinel is still in place,
            // canDrawNow keeps allowing draws.
            @Override
            protected void onFailed(int resultCode, String message) {
            }
        };
    }

    // --------------------------------------------------
    // 初始化：发起抽奖请求回调
    // --------------------------------------------------
    private void initDrawCallback() {
        drawRequester = new LotteryRunScheduler() {
            @Override
            protected void onSuccess(Object result, boolean fromCache) {
                // The scheduler hands back the winning prize id as an Object, which is cast to
                // String before matching.
                onDrawResult((String) result, fromCache);
            }

            // 抽奖请求成功回调
            protected void onDrawResult(String prizeId, boolean success) {
                // Hides the loading dialog, allows drawing again and refreshes the balance. It
                // then scans the prize list stored at the first load for the entry whose
                // getProductId equals the returned id, and the first match wins.
                setLoadingState(View.GONE);
                canDraw = true;
                // 刷新积分余额
                pointsLoader.queryBalance(userId);
                // 在当前快照 records 中查找中奖奖品，动画停在对应槽位
                for (int i = 0; i < records.size(); i++) {
                    // The returned id is compared with getProductId() of each prize; the first
                    // match wins.
                    if (records.get(i).getProductId().equals(prizeId)) {
                        // A match starts the stop animation, so drawing is blocked until
                        // onSpinFinished. If nothing matches, canDraw stays true and the wheel is
                        // not stopped.
                        canDraw = false;  // 动画播放期间禁止再次抽奖

                        // 将转盘停在中奖格（格子索引 = value - 1）
                        int prizeValue = records.get(i).getId();
                        // Slots are zero-based while prize ids start at 1: a prize whose getId is
                        // 3 stops on slot 2.
                        wheelController.stopAt(prizeValue - 1);

                        // 构建待插入列表的记录对象（含时间戳）
                        pendingRecord = records.get(i);
                        // Name and type are kept for onSpinFinished, which uses the type to adjust
                        // free draws and to choose between the result screen and a toast.
                        lastPrizeName = pendingRecord.getCode();
                        lastPrizeType = pendingRecord.getCount();
                        // A fresh Task carries only the name and the current time, so the record
                        // later put at the top of the list is a separate object from the prize
                        // bound to the wheel.
                        pendingRecord = new Task();
                        pendingRecord.setCode(lastPrizeName);
                        pendingRecord.setRecordTime(DateUtils.getDateTimeFromTimeStamp(
                                System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

                        // The button stays disabled until updateDrawState runs again after the
                        // spin.
                        turntableButton.setEnabled(false);
                        break;
                    }
                }
            }

            // 抽奖请求失败回调
            @Override
            protected void onLotteryResult(int resultCode, String message) {
                // Runs when the server rejects a draw: the wheel animation is cancelled,
                // highlights are cleared, the labels are refreshed and the server message is shown
                // as a toast.
                setLoadingState(View.GONE);
                canDraw = false;
                wheelController.cancel();        // 取消当前动画
                wheelController.clearHighlights(); // 清除格子高亮
                updateDrawState();
                ToastUtils.showShort(message);
            }
        };
    }

    // --------------------------------------------------
    // 启动跑马灯动画：向上滚动 + 向下滚动 交替轮播
    // --------------------------------------------------
    private void startScrollAnimations() {
        // 动画位移距离 = 消息文本高度 * 1.2（首次读取时计算并缓存）
        if (scrollHeight <= 0) {
            // Measured once and cached; for example, a text height of 40 px gives a 48 px shift.
            // Before layout the height is 0, so the cache stays unset and both animations fall
            // back to 100 px.
            scrollHeight = (int) (1.2f * scrollTextTop.getHeight());
        }

        // 上方文本：原地 -> 向上移出屏幕
        scrollUpAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                (scrollHeight <= 0) ? -100f : -(float) scrollHeight);
        // fillAfter holds each text at its end position during the 1.5 s pause, so the top line
        // stays shifted out and the bottom line stays in place.
        scrollUpAnim.setDuration(800);
        scrollUpAnim.setFillAfter(true);
        scrollUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(final Animation animation) {
                // 延迟 1.5 秒后更新上方文本并重启动画
                scrollTextTop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The top line takes the next message while it is shifted out, and the
                        // index advances. The bottom animation's start handler wraps the index
                        // back to 0 at the end of the list.
                        scrollTextTop.setText(scrollMessages.get(scrollIndex++));
                        // Restarting the same Animation object runs the shift again from its start
                        // values, giving a cycle of 800 ms of motion plus a 1500 ms pause.
                        animation.start();
                    }
                }, 1500);
            }
        });

        // 下方文本：下方移入 -> 原地
        scrollDownAnim = new TranslateAnimation(0.0f, 0.0f,
                (scrollHeight <= 0) ? 100f : (float) scrollHeight, 0.0f);
        scrollDownAnim.setDuration(800);
        scrollDownAnim.setFillAfter(true);
        scrollDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 环绕检查：消息列表末尾则重置索引
                if (scrollIndex >= scrollMessages.size()) {
                    // The wrap happens before reading, so the get below stays inside the list.
                    scrollIndex = 0;
                }
                scrollTextBottom.setText(scrollMessages.get(scrollIndex));
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(final Animation animation) {
                // 延迟 1.5 秒后重启下行动画
                scrollTextBottom.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                }, 1500);
            }
        });

        // Both animations start together, so the old line leaves as the new one enters; after
        // that, each restarts from its own end handler.
        scrollTextTop.startAnimation(scrollUpAnim);
        scrollTextBottom.startAnimation(scrollDownAnim);
    }

    // --------------------------------------------------
    // 初始化：积分查询回调
    // --------------------------------------------------
    private void initPointsCallback() {
        // Balance results feed updateDrawState, which compares the balance with the per-draw cost.
        pointsLoader = new BalanceQueryScheduler() {
            @Override
            protected void onSuccess(Object result, boolean fromCache) {
                onBalanceLoaded((Integer) result, fromCache);
            }

            // 积分查询成功回调
            protected void onBalanceLoaded(Integer balance, boolean success) {
                userPoints = balance;
                updateDrawState();
            }

            // 积分查询失败回调：降级使用本地缓存积分
            @Override
            protected void onFailed(int resultCode, String message) {
                // On failure the balance falls back to BalanceManager's stored money value before
                // the button state is redrawn.
                userPoints = BalanceManager.getInstance().getMoney();
                updateDrawState();
            }
        };
    }

    // --------------------------------------------------
    // 加载更多中奖记录（触底 OnLastItemVisible 触发）
    // --------------------------------------------------
    private void loadMoreRecords() {
        // The flag stops a second request while one is in flight.
        if (loading) {
            return; // 防止重复加载
        }
        loading = true;
        // noMoreData is cleared before the request; the success handler sets it again if the reply
        // is short or empty.
        noMoreData = false;
        recordLoader.queryUserWinRecords(userId, page, pageSize);
    }

    // --------------------------------------------------
    // 判断是否允许发起抽奖（免费次数 > 0 或积分足够）
    // --------------------------------------------------
    private boolean canDrawNow() {
        // A draw is allowed when a free draw remains, when the cost is still the unknown sentinel,
        // or when the balance covers the cost. For example, 0 free draws, a cost of 50 and 30
        // points gives false.
        return freeDrawCount > 0
                || pointsPerDraw == Integer.MAX_VALUE
                || userPoints >= pointsPerDraw;
    }

    // --------------------------------------------------
    // 根据积分/免费次数刷新按钮文字与次数标签
    // --------------------------------------------------
    private void updateDrawState() {
        // Uses the same cost test as canDrawNow. With 0 free draws, a cost of 50 and 30 points,
        // the button shows string_no_pay and the label shows the earn-coins prompt. With 60
        // points, the button shows string_do_draw and the label shows the per-draw cost.
        boolean pointsInsufficient = (userPoints < pointsPerDraw
                && pointsPerDraw != Integer.MAX_VALUE);

        // 抽奖按钮文字
        if (pointsInsufficient) {
            if (freeDrawCount > 0) {
                drawButtonText.setText(getResources().getString(
                        R.string.string_do_draw));
            } else {
                drawButtonText.setText(getResources().getString(
                        R.string.string_no_pay));
            }
        } else {
            drawButtonText.setText(getResources().getString(
                    R.string.string_do_draw));
        }
        // Free draws take priority in the label; it is hidden only when no free draw is recorded
        // and the cost is still unknown.
        if (freeDrawCount > 0) {
            chanceCountText.setVisibility(View.VISIBLE);
            chanceCountText.setText(String.format("免费%d次", freeDrawCount));
        } else if (pointsPerDraw != Integer.MAX_VALUE) {
            chanceCountText.setVisibility(View.VISIBLE);
            if (pointsInsufficient) {
                chanceCountText.setText("去赚游币");
            } else {
                chanceCountText.setText(String.format("%d游币/次", pointsPerDraw));
            }
        } else {
            chanceCountText.setVisibility(View.GONE);
        }
        // The enabled state follows canDraw, not the cost check; onClick sends an unaffordable tap
        // to a link instead.
        turntableButton.setEnabled(canDraw);
    }

    // --------------------------------------------------
    // 启动入口
    // --------------------------------------------------
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LuckyDrawActivity.class);
        activity.startActivity(intent);
    }

    // --------------------------------------------------
    // 根据状态显示或隐藏加载框
    // --------------------------------------------------
    private void setLoadingState(int state) {
        // Only VISIBLE and GONE have an effect; any other value is ignored.
        switch (state) {
        case View.VISIBLE:
            showLoading();
            break;
        case View.GONE:
            dismissLoading();
            break;
        default:
            break;
        }
    }

    // --------------------------------------------------
    // 初始化 UI：inflate 并绑定所有控件，配置转盘与监听
    // --------------------------------------------------
    private void initViews() {
        // 加载主内容布局并手动添加到 ListView 头部
        View drawView = LayoutInflater.from(this).inflate(
                R.layout.ac_lucky_draw, null);
        // The wheel layout is inflated without a parent and becomes the list header below, so the
        // wheel scrolls together with the records.
        turntableButton = (LinearLayout) drawView.findViewById(R.id.lucky_turntable_btn);
        scrollTextTop = (TextView) drawView
                .findViewById(R.id.text_scrollbar);
        scrollTextBottom = (TextView) drawView
                .findViewById(R.id.text_scrollbar2);
        drawButtonText = (TextView) drawView.findViewById(R.id.tv_no_money1);
        emptyView = (TextView) drawView.findViewById(R.id.tv_no_data);
        chanceCountText = (TextView) drawView.findViewById(R.id.tv_no_money2);
        broadcastLayout = (RelativeLayout) drawView
                .findViewById(R.id.rl_broadcast);
        // Stays hidden until the broadcast loader returns at least one message.
        broadcastLayout.setVisibility(View.INVISIBLE);
        // 初始化转盘控制器
        wheelController = new TurntableController(drawView);
        // Highlights start cleared, and this activity receives onSpinFinished from the controller.
        wheelController.clearHighlights();
        wheelController.setListener(this);

        // 初始化中奖记录 ListView
        listView = (PullToRefreshListView) findViewById(R.id.list_winning_record);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.getRefreshableView().addHeaderView(drawView); // 转盘区域作为 ListView 头部
        // Pull gestures are off, so paging relies only on the last-item-visible listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);     // 禁用 PullToRefresh
        listView.setOnLastItemVisibleListener(new LoadMoreListener()); // 触底加载更多
        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
        chanceCountText.setVisibility(View.GONE);
    }

    // --------------------------------------------------
    // 绑定转盘点击事件
    // --------------------------------------------------
    private void setListeners() {
        turntableButton.setOnClickListener(this);
    }

    // --------------------------------------------------
    // 初始化：首次加载回调（奖品详情 -> 中奖记录列表）
    // --------------------------------------------------
    private void initRecordsLoader() {
        // 首次加载：获取转盘奖品详情
        initialLoader = new LotteryDetailListScheduler() {
            // Prize details arrive first; only then are the broadcast and the first record page
            // requested, both with page reset to 1.
            @Override
            protected void onSuccess(List<Task> result, boolean fromCache, boolean hasMore) {
                dismissLoading();
                showContent();
                hideErrorView();
                wheelController.bindPrizes(result);
                // The same list is kept in records, where onDrawResult later looks up the winning
                // prize.
                records = result;
                page = 1;
                // 触发跑马灯数据加载
                scrollLoader.queryWinRecords(page, scrollPageSize);
                // 触发个人中奖记录加载
                recordLoader.queryUserWinRecords(userId, page, pageSize);
            }

            @Override
            protected void onFailed(int resultCode, String message) {
                // loading stays true after a failed first load, so scrolling cannot request record
                // pages until a retry loads the first page.
                loading = true;
                dismissLoading();
                hideContent();
                showErrorView();
            }
        };
    }

    // --------------------------------------------------
    // 初始化：跑马灯广播消息回调，并在成功时启动滚动动画
    // --------------------------------------------------
    private void initScrollCallback() {
        // Builds one broadcast line per record by joining getPicUrlAlt and getCode around a fixed
        // connecting word.
        scrollLoader = new WinRecordScheduler() {
            @Override
            protected void onSuccess(List<Task> result, boolean fromCache, boolean hasMore) {
                // 有消息数据时显示跑马灯容器
                if (result != null && result.size() > 0) {
                    broadcastLayout.setVisibility(View.VISIBLE);
                    // Each successful reply replaces the message list and restarts from the first
                    // entry.
                    scrollIndex = 0;
                    scrollMessages = new ArrayList<String>();
                    for (int i = 0; i < result.size(); i++) {
                        scrollMessages.add(result.get(i).getPicUrlAlt()
                                + "抽到" + result.get(i).getCode());
                    }
                    if (scrollMessages.size() > 0) {
                        scrollTextBottom.setVisibility(View.VISIBLE);
                        // Both lines start on message 0 and the index moves to 1, so the first
                        // change brings in message 1.
                        scrollTextTop.setText(scrollMessages
                                .get(scrollIndex));
                        scrollTextBottom.setText(scrollMessages
                                .get(scrollIndex++));
                        // Each call builds new animation objects and starts them.
                        startScrollAnimations();
                    }
                } else {
                    broadcastLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void onFailed(int resultCode, String message) {
                broadcastLayout.setVisibility(View.INVISIBLE);
            }
        };
    }

    // --------------------------------------------------
    // 转盘动画结束回调：处理减免费次数、插入中奖记录、弹出结果提示
    // --------------------------------------------------
    @Override
    public void onSpinFinished(int prizeValue) {
        // A prizeValue of 9999 only re-enables drawing; any other value shows the result of the
        // last draw.
        if (9999 == prizeValue) {
            // 特殊值 9999：仅恢复抽奖状态
            canDraw = true;
            updateDrawState();
        } else {
            // No result is shown once the user has started to leave the screen.
            if (!exiting) {
                // The result is handled 700 ms after the spin ends, through a Handler on the
                // thread that created it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Free draws are counted by prize type. A prize of a type other than 3
                        // with 2 free draws leaves 1. A type-3 prize with 0 free draws gives 1,
                        // and with free draws left it changes nothing.
                        canDraw = true;
                        // 奖品类型不为 3 且有免费次数：扣减一次免费次数
                        if (lastPrizeType != 3 && freeDrawCount > 0) {
                            freeDrawCount--;
                        }
                        // 奖品类型为 3 且免费次数耗尽：增加一次免费次数
                        if (lastPrizeType == 3 && freeDrawCount <= 0) {
                            freeDrawCount++;
                        }
                        updateDrawState();
                        // Type 5 only shows the prize name as a toast and adds no record. Every
                        // other type puts the pending record at the top of the list once and opens
                        // the result screen with no transition.
                        if (5 != lastPrizeType) {
                            if (pendingRecord != null) {
                                adapter.addData(0, pendingRecord);
                                pendingRecord = null;
                            }
                            LuckyResultDialog.start(LuckyDrawActivity.this,lastPrizeName,lastPrizeType);
                            overridePendingTransition(0, 0);
                        } else {
                            ToastUtils.showShort(lastPrizeName);
                        }
                    }
                }, 700);
            }
        }
    }

    // --------------------------------------------------
    // 标题栏返回键：先检查抽奖状态，动画中弹出提示，空闲时允许退出
    // --------------------------------------------------
    @Override
    public void onLeftItemClick(int id) {
        // While a draw request or spin is in progress, back opens the LuckyBack prompt instead of
        // leaving. exiting stops a pending result from being shown after the user leaves.
        if (canDraw) {
            exiting = true;
            super.onLeftItemClick(id);
        } else {
            LuckyBack.start(this);
            overridePendingTransition(0, 0);
        }
    }

    // --------------------------------------------------
    // 标题栏右侧按钮：跳转礼品列表
    // --------------------------------------------------
    @Override
    public void onRightItemClick(int id) {
        // Same guard as back: the gift list only opens when no draw is in progress.
        if (canDraw) {
            GiftListHosts.start(this,0);
        } else {
            LuckyBack.start(this);
            overridePendingTransition(0, 0);
        }
    }

    // --------------------------------------------------
    // 系统返回键处理
    // --------------------------------------------------
    @Override
    public void onBackPressed() {
        // System back follows the same rule as the title-bar back.
        if (canDraw) {
            exiting = true;
            super.onBackPressed();
        } else {
            LuckyBack.start(this);
            overridePendingTransition(0, 0);
        }
    }

    // --------------------------------------------------
    // 转盘按钮点击：可抽奖时发起抽奖，否则跳转链接页面
    // --------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // If no free draw remains and the known cost is above the balance, the tap is routed
        // through AdLinkRouter and no draw is sent.
        case R.id.lucky_turntable_btn:
            // 1. 检查是否允许发起抽奖
            if (!canDrawNow()) {
                // 免费次数耗尽且积分不足
                AdLinkRouter.dispatchAdLink(this, 25, null);
                return;
            }
            // 2. 发起抽奖请求
            setLoadingState(View.VISIBLE);
            // canDraw is cleared before the request so that back and the other handlers wait for
            // the result; onDrawResult sets it back to true.
            canDraw = false;
            drawRequester.runLottery(userId, userName);
            turntableButton.setEnabled(false);
            break;
        }
    }

    // --------------------------------------------------
    // 生命周期：onCreate
    // --------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, as the platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.at_lucky_record);
        // 初始化标题栏
        showSearchText("幸运大转盘");
        showTitleBar();
        // 右侧礼品按钮
        addRightIcon(R.drawable.ic_backbag);
        // 依次初始化各模块
        initViews();   // 布局 + 控件绑定
        // Every scheduler callback is created before the first query, because initialLoader's
        // success handler calls scrollLoader and recordLoader.
        setListeners();           // 点击事件绑定
        initRecordsLoader();       // 奖品详情加载回调
        initScrollCallback();      // 跑马灯数据回调
        initRecordCallback();      // 中奖记录列表回调
        initDrawCostCallback();    // 抽奖费用查询回调
        initDrawCallback();        // 抽奖请求回调
        initPointsCallback();      // 积分查询回调
        // 发起首次数据加载：先展示加载动画
        showLoading();
        hideContent();
        // Setting loading stops the bottom listener from paging before the first load finishes.
        loading = true;
        initialLoader.queryLotteryDetails(true, true, 1);
        // 检查登录状态
        userId = UserCenter.getCurrentUid();
        // A user id of 0 or below counts as logged out: the login page opens and this screen
        // finishes, after the prize request above has already been sent.
        if (userId <= 0) {
            // 未登录：跳转登录页
            ToastUtils.showShort("请先登录");
            LoginActivity.start2(LuckyDrawActivity.this);
            finish();
            overridePendingTransition(R.anim.pushin_fromright,
                    R.anim.pushout_toleft);
        } else {
            // 已登录：获取用户信息 + 查询积分 + 查询抽奖费用
            userName = UserCenter.getInstance().getCurrentUser().getUserName();
            // Balance and cost requests only run for a logged-in user, and both end in
            // updateDrawState.
            pointsLoader.queryBalance(userId);
            drawCostLoader.requestFree(userId);
        }
        Analytics.trackModuleClick("幸运大转盘");
    }

    // --------------------------------------------------
    // 生命周期：onDestroy — 取消动画避免内存泄漏
    // --------------------------------------------------
    @Override
    protected void onDestroy() {
        // Both broadcast animations are cancelled and released before the base class tears down.
        if (scrollUpAnim != null) {
            scrollUpAnim.cancel();
            scrollUpAnim = null;
        }
        if (scrollDownAnim != null) {
            scrollDownAnim.cancel();
            scrollDownAnim = null;
        }
        super.onDestroy();
    }

    /**
     * Retry repeats the startup loads. page is reset, so the record list restarts at page 1 and
     * its first reply replaces the adapter data.
     */
    @Override
    public void onRetry() {
        loading = true;
        page = 1;
        initialLoader.queryLotteryDetails(true, true, 1);
        if (userId > 0) {
            pointsLoader.queryBalance(userId);
            drawCostLoader.requestFree(userId);
        }
    }

    // --------------------------------------------------
    // 触底监听器：加载更多中奖记录
    // --------------------------------------------------
    private class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // At the bottom of the list, a request in flight or finished paging only ends the
            // refresh indicator; otherwise the next page is fetched.
            if (loading || noMoreData) {
                listView.onRefreshComplete();
            } else {
                loadMoreRecords();
            }
        }
    }
}
