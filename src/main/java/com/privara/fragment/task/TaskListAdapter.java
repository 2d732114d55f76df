/*
 * Feeds a pinned-header list of Order tasks grouped under start-date tags. When the sign header is
 * on, two synthetic rows take the place of the first underlying row: a today tag and a sign-in
 * card. Every later position therefore shifts by one. getCount and getItem carry that offset.
 * getDataView draws either the sign-in card or a task row with labels, status and a collapsible
 * reward list. getTagView draws tag rows with a reminder switch. Click handlers change shared
 * state (remindEnabled, the sign counts and each Order's completed flag) and then call
 * notifyDataSetChanged or notifyDataSetInvalidated to redraw.
 */
package com.privara.fragment.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.accout.LoginActivity;
import com.privara.game.order.Order;
import com.privara.game.order.Reward;
import com.privara.libs.base.adapter.ListTag;
import com.privara.libs.base.adapter.PinnedAdapter;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.network.NetworkUtils;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.callback.CheckinRewardScheduler;
import com.privara.module.task.TaskReminderScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.SignedHistoryDb;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListAdapter extends PinnedAdapter implements CompatiblePinnedHeaderListView.PinnedHeaderAdapter{
    private final Activity activity;
    /**
     * Host fragment that runs check-in requests and opens the sign calendar for the sign-in card.
     */
    private final TaskCenterFragment callback;
    private final ImageLoader imageLoader;
    /**
     * One options set, built in the constructor, is reused for every game icon and reward icon.
     */
    private final DisplayImageOptions imageOptions;

    public TaskListAdapter(Activity activity, TaskCenterFragment callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;

        imageLoader = ImageLoader.getInstance();
        // Options are built from white and a 6 dp size, converted to pixels for the screen
        // density.
        imageOptions = ImageLoaderHelper.stubImageRadiusOptions(Color.WHITE, ViewUtils.dp2px(6));
    }

    /**
     * Click handler for the reminder switch on tag rows; it reads the adapter's remindEnabled flag
     * and flips it.
     */
    private class ReminderClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            boolean checkNet;
            // Guests get a prompt and are sent to login instead of any request.
            if (UserCenter.getInstance().isLoggedIn()) {
                checkNet = NetworkUtils.checkNet();
                // Without a network nothing further happens here, and the switch keeps its state.
                if (checkNet) {
                    ToastUtils.showShort(remindEnabled ? "关闭更新提醒" : "开启更新提醒");
                    // Requests the opposite of the current flag; the toast text is also chosen
                    // from the current flag, before any reply.
                    new TaskReminderScheduler() {
                        @Override
                        protected void onSuccess(Object result, boolean isCache) {
                            handleResult((Boolean) result, isCache);
                        }

                        @Override
                        protected void onFailed(int code, String error) {
                            // Failures are only logged, so the flag and contact entry stay
                            // unchanged.
                            DebugLogger.logError(error);
                        }

                        // On success the flag and the new_task_reminder contact entry are flipped
                        // together, so getTagView, which reads isContact on each bind, shows the
                        // same state; setRemindEnabled then redraws.
                        protected void handleResult(Boolean result, boolean isCache) {
                            if (remindEnabled) {
                                UserCenter.getInstance().removeContact("new_task_reminder");
                                remindEnabled = false;
                            } else {
                                UserCenter.getInstance().addContact("new_task_reminder");
                                remindEnabled = true;
                            }
                            setRemindEnabled(remindEnabled);
                        }
                    }.setTaskReminder(UserCenter.getCurrentUid(), !remindEnabled);
                }
            } else {
                ToastUtils.showShort("请先登录");
                LoginActivity.start2(activity);
            }
        }
    }

    /**
     * Sign-in button handler; it keeps the button so it can disable it while a check-in is
     * pending.
     */
    private class SignInClickListener implements OnClickListener {
        public final TextView signButton;

        public SignInClickListener(TextView signButton) {
            this.signButton = signButton;
        }

        @Override
        public void onClick(View v) {
            if (UserCenter.getInstance().isLoggedIn()) {
                // Disabling blocks repeat taps; getDataView re-enables the button each time the
                // sign-in card is bound.
                signButton.setEnabled(false);
                ToastUtils.showLong("正在签到..");
                callback.requestCheckIn();
            } else {
                // Guests are sent to the sign calendar rather than checking in.
                callback.openCalendarSign();
            }
        }
    }

    /**
     * True while the two synthetic top rows are part of the list; getCount, getItem and
     * getDataView all shift positions by it.
     */
    private boolean signHeaderShown = false;

    /**
     * Month sign-in day count and today's coin reward from the last check-in status reply; -1
     * means no reply yet, and the sign-in card then shows placeholder text.
     */
    private int monthSignDays = -1;
    private int todaySignReward = -1;

    /**
     * Shows the sign header when no user is logged in or SignedHistoryDb is not loaded, and hides
     * it otherwise; each hidden-to-shown switch requests today's check-in status once, with
     * today's date as both ends of the range.
     */
    public void toggleSignHeader() {
        if (!UserCenter.getInstance().isLoggedIn() || !SignedHistoryDb.loaded) {
            if (!signHeaderShown) { // show如果已经显示, 则不再触发回调
                new CheckinRewardScheduler() {
                    @Override
                    protected void onCheckinStatus(int status, int monthDays, int todayReward) {
                        // Stored for the sign-in card, which reads them on the next redraw in
                        // getDataView.
                        monthSignDays = monthDays;
                        todaySignReward = todayReward;
                        // 刷新数据
                        if (getCount() > 1) {
                            // Redrawn only when the base list has more than one row, because
                            // getCount adds the sign-in row only then.
                            notifyDataSetInvalidated();
                        }
                    }

                    // A failed status request keeps the -1 placeholders.
                    @Override
                    protected void onFailed(int code, String error) {
                    }
                }.requestCheckins(UserCenter.getCurrentUid(),
                        DateUtils.getDateOfToday("yyyy-MM-dd"), DateUtils.getDateOfToday("yyyy-MM-dd"));

                // Set right after the request is issued, so repeated calls while the header is
                // shown skip a second request.
                signHeaderShown = true;
                if (getCount() > 1) {
                    notifyDataSetInvalidated(); // request仅在show时
                }
            }
        } else {
            // Hiding redraws only when the header was actually shown.
            if (signHeaderShown) {
                signHeaderShown = false;
                if (getCount() > 1) {
                    notifyDataSetInvalidated();
                }
            }
        }

    }

    /**
     * Whether the new-task reminder is on; getTagView overwrites it from UserCenter on every tag
     * bind, and ReminderClickListener flips it after a successful request.
     */
    private boolean remindEnabled;

    /**
     * Stores the flag and triggers a full redraw so the switch icon is refreshed.
     */
    public void setRemindEnabled(boolean newVal) {
        remindEnabled = newVal;
        notifyDataSetChanged();
    }

    public boolean isSignHeaderShown() {
        return signHeaderShown;
    }

    /**
     * With the header shown, position 0 returns the today tag item and position 1 the plain item
     * behind the sign-in card. Any later position p reads base position p-1, so 3 reads base 2 and
     * base position 0 is never returned. Without the header, positions pass through unchanged.
     */
    public TagItem<Order> getItem(int position) {
        if (signHeaderShown) {
            if (position == 0) {
                return todayTagItem;
            } else if (1 == position) {
                return plainTagItem;
            } else if (position > 1) {
                position -= 1;
            }
        }

        return (TagItem<Order>) super.getItem(position);
    }

    /**
     * Tag items for real groups use the order's start date as their text.
     */
    public TagItem<Order> createTagItem(String tag) {
        return new TagItem(tag) {
            protected String buildTagText(Order item) {
                return item.getStartDate();
            }

            @Override
            protected String getTagStr(Object item) {
                return buildTagText((Order) item);
            }
        };
    }

    /**
     * Synthetic tag for position 0; building its text also calls setTag(true) on itself, which the
     * plain item below does not. Its text is the one getTagView matches to show the reminder
     * switch.
     */
    private final TagItem<Order> todayTagItem = new TagItem(new Order()) {
        protected String buildTagText(Order item) {
            setTag(true);
            return "今日任务";
        }

        @Override
        protected String getTagStr(Object item) {
            return buildTagText((Order) item);
        }
    };

    /**
     * Synthetic item for position 1, which getDataView draws as the sign-in card; its text equals
     * the today tag's.
     */
    private final TagItem<Order> plainTagItem = new TagItem(new Order()) {
        protected String buildTagText(Order item) {
            return "今日任务";
        }

        @Override
        protected String getTagStr(Object item) {
            return buildTagText((Order) item);
        }
    };

    /**
     * No header adjustment is done; position and alpha are ignored.
     */
    @Override
    public void configurePinnedHeader(View view, int position, int alpha) {
    }

    @Override
    public int getCount() {
        // One row is added for the sign-in card only when the base list has more than one row and
        // the header is shown, so 5 becomes 6 while 1 stays 1.
        int count = super.getCount();
        return count > 1 && signHeaderShown ? count + 1 : count; // 偏移一位( 第2位为自定义header
        // )
    }

    /**
     * One reward row; its arrow inverts the owning task's completed flag and redraws. getDataView
     * passes that flag to bindRewards as the expand-all switch.
     */
    public class RewardHolder implements OnClickListener {
        ImageView rewardIcon;
        TextView describeText;
        ImageView arrowView;
        Order task;

        public void bindClick() {
            arrowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (task.isCompleted()) { // 收缩
                task.setCompleted(false);
            } else {
                task.setCompleted(true);
            }

            notifyDataSetChanged();
        }

    }

    /**
     * Views of one list row, shared by task rows and the sign-in card, plus the task currently
     * bound.
     */
    class TaskHolder implements OnClickListener {
        ImageView iconView;
        TextView titleView;
        TextView statusView;

        RelativeLayout signInLayout;
        RelativeLayout personInfoLayout;
        TextView signInButton;

        TextView signContinuousView;
        TextView signRewardView;

        ImageView arrowView;
        LinearLayout rewardsLayout;

        TextView label1View;
        TextView label2View;
        TextView label3View;

        RelativeLayout notifyLayout;
        Order task;

        public void initViews() {

        }

        /**
         * Fills rewardsLayout with the task's rewards: all of them when showAll is true, only the
         * first otherwise. notifyLayout is hidden when there are none.
         */
        public void bindRewards(Order task, boolean showAll) {
            rewardsLayout.removeAllViews();
            List<Reward> prices = task.getPrices();
            // A task without its own reward list gets one built from its children; with neither,
            // the reward area is hidden.
            if (prices == null) {
                List<Order> children = task.getChildren();
                if (children == null) {
                    notifyLayout.setVisibility(View.GONE);
                    return;
                }

                prices = new ArrayList<Reward>();
                int coins = 0;
                float cash = 0;
                for (Order child : children) {
                    List<Reward> childPrices = child.getPrices(); // 包括游币 >
                    // 现金
                    if (childPrices == null || childPrices.size() <= 0) {
                        continue;
                    }

                    // Kind 1 values are summed as coins and kind 4 values as cash; any other kind
                    // is kept as its own entry, in child order.
                    for (Reward p : childPrices) {
                        if (1 == p.getKind()) {
                            coins += p.getCoinValue();
                        } else if (4 == p.getKind()) {
                            cash += p.getCashValue();
                        } else {
                            prices.add(p);
                        }
                    }
                }

                // The coin total is inserted at the front and the cash total then goes ahead of
                // it. Sums of 150 coins and 1.5 cash give [1.50 cash, 150 coins, other
                // rewards...].
                if (coins > 0) {
                    Reward reward = new Reward();
                    reward.setKind(1);
                    reward.setCoinText(coins + "游币");
                    prices.add(0, reward);
                }

                if (cash > 0) {
                    Reward reward = new Reward();
                    reward.setKind(4);
                    reward.setCashText(String.format("%.2f现金", cash));
                    prices.add(0, reward);
                }

                // Cached on the task so later binds skip the aggregation.
                task.setPrices(prices);
            }

            // An aggregated list can still be empty when the children carry no rewards.
            if (prices.size() > 0) {
                notifyLayout.setVisibility(View.VISIBLE);
            } else {
                notifyLayout.setVisibility(View.GONE);
                return ;
            }

            int showCount = 0;
            // Collapsed rows show one reward; the size check above guarantees index 0 exists.
            if (showAll) {
                showCount = prices.size();
            } else {
                showCount = 1;
            }

            for (int i = 0; i < showCount; i++) {
                final Reward p = prices.get(i);
                View rewardItem = rewardsLayout.getChildAt(i);
                RewardHolder holder = null;
                // A row without an existing child view is inflated, with its own RewardHolder kept
                // in the view's tag.
                if (rewardItem == null) {
                    rewardItem = View.inflate(getContext(), R.layout.it_taskreward, null);
                    holder = new RewardHolder();
                    holder.arrowView = (ImageView) rewardItem.findViewById(R.id.iv_arrow);
                    holder.rewardIcon = (ImageView) rewardItem.findViewById(R.id.iv_rewardicon);
                    holder.describeText = (TextView) rewardItem.findViewById(R.id.tv_reward_describe);
                    holder.bindClick();
                    rewardItem.setTag(holder);
                    rewardsLayout.addView(rewardItem, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    rewardItem.setVisibility(View.VISIBLE);
                    holder = (RewardHolder) rewardItem.getTag();
                }

                // Each holder points at the task so its arrow click toggles the right task.
                holder.task = task;
                holder.describeText.setText(p.toString());
                // Kinds 1 and 4 use bundled icons; other kinds load their image from the reward
                // source URL.
                if (1 == p.getKind()) {
                    holder.rewardIcon.setImageResource(R.drawable.ic_currency);
                } else if (4 == p.getKind()) {
                    holder.rewardIcon.setImageResource(R.drawable.ic_rmb);
                } else {
                    imageLoader.displayImage(p.getRewardSource().getImageUrl(), holder.rewardIcon,
                            imageOptions);
                }

                switch (task.getStatus()) {
                    case 0:
                        holder.arrowView.setImageResource(R.drawable.ic_arrows_down_blue);
                        break;
                    case 101:
                        holder.arrowView.setImageResource(R.drawable.ic_arrows_down_blue);
                        break;
                    case 1: // 任务重做
                        holder.arrowView.setImageResource(R.drawable.ic_arrows_down_blue);
                        break;
                    case -5: // 已下线
                        holder.arrowView.setImageResource(R.drawable.ic_down_arrow);
                        break;
                    case -3: // 已结束
                        holder.arrowView.setImageResource(R.drawable.ic_down_arrow);
                        break;
                    case -2:
                        holder.arrowView.setImageResource(R.drawable.ic_down_arrow);
                        break;
                    case -1: // 未开始
                        holder.arrowView.setImageResource(R.drawable.ic_down_arrow);
                        break;
                    case 1000: // 已完成
                        holder.arrowView.setImageResource(R.drawable.ic_down_arrow);
                        break;
                    case 1001: // 任务失败
                        holder.arrowView.setImageResource(R.drawable.ic_down_arrow);
                        break;
                }

                // With several rewards, the arrow sits on the last row pointing up when expanded
                // and on the first row pointing down when collapsed; a single reward shows no
                // arrow. These calls replace the status-based image set above.
                if (prices.size() > 1) {
                    if (showAll) { // 展开
                        if (i == showCount - 1) {
                            holder.arrowView.setVisibility(View.VISIBLE);
                            holder.arrowView.setImageResource(R.drawable.ic_arrows_up);
                        } else {
                            holder.arrowView.setVisibility(View.GONE);
                        }
                    } else { // 收缩
                        if (0 == i) {
                            holder.arrowView.setVisibility(View.VISIBLE);
                            holder.arrowView.setImageResource(R.drawable.ic_arrows_down_blue);
                        }
                    }
                } else {
                    holder.arrowView.setVisibility(View.GONE);
                }
            }

            // Child views beyond the shown count are hidden rather than removed.
            if (showCount < rewardsLayout.getChildCount()) {
                for (int i = showCount; i < rewardsLayout.getChildCount(); i++) {
                    rewardsLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        /**
         * A click on the task-info area opens CommonActivity, passing 16 and the task name under
         * taskId.
         */
        @Override
        public void onClick(View v) {
            Map<String, String> params;
            switch (v.getId()) {
                case R.id.rl_taskinfo:
                    params = new HashMap<String, String>();
                    params.put("taskId", task.getName());
                    CommonActivity.start((Activity) getContext(), 16, params);
                    break;
            }
        }
    }

    /**
     * Views of a tag row: tag text, reminder label and reminder switch.
     */
    class TagHolder {
        TextView dotView;
        TextView newTaskRemindView;
        ImageView switchView;
    }

    /**
     * Builds or reuses a row holder. Position 1 is drawn as the sign-in card when the header is
     * shown; any other position draws the task from getItem with title, icon, labels, status and
     * rewards.
     */
    @SuppressLint("NewApi")
    @Override
    public View getDataView(int position, View convertView) {
        TaskHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.it_task_item, null);
            holder = new TaskHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);

            holder.rewardsLayout = (LinearLayout) convertView.findViewById(R.id.ll_rewards);
            // Reward rows are separated by a 0.5 dp divider in a light gray colour.
            holder.rewardsLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            holder.rewardsLayout.setDividerDrawable(new DividerDrawable(ViewUtils.dp2px(0.5f), 0xFFE3E3E3));

            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.personInfoLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_personinfo);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.notifyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_notify);

            holder.signInLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_personinfo1);
            holder.signInButton = (TextView) convertView.findViewById(R.id.tv_status1);

            holder.label1View = (TextView) convertView.findViewById(R.id.tv_label1);
            holder.label2View = (TextView) convertView.findViewById(R.id.tv_label2);
            holder.label3View = (TextView) convertView.findViewById(R.id.tv_label3);
            holder.signContinuousView = (TextView) convertView
                    .findViewById(R.id.tv_sign_continuous);
            holder.signRewardView = (TextView) convertView.findViewById(R.id.tv_sign_reward);

            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.statusView.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
            holder.statusView.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.white));

            holder.initViews();
            convertView.setTag(holder);
        } else {
            holder = (TaskHolder) convertView.getTag();
        }
        // The sign-in card reuses the task row layout by hiding the task and reward parts and
        // showing the sign-in part.
        if (signHeaderShown && 1 == position) { // 偏移
            // While the -1 sentinels from toggleSignHeader remain, placeholder text is shown;
            // otherwise the reply values are formatted in.
            if (monthSignDays < 0) {
                holder.signRewardView.setText("已累计签到*天");
            } else {
                holder.signRewardView.setText(String.format("本月已累计签到%d天", monthSignDays));
            }
            if (todaySignReward < 0) {
                holder.signContinuousView.setText("今日签到可获得游币");
            } else {
                holder.signContinuousView.setText(String.format("今日签到可获得%d游币", todaySignReward));
            }

            holder.personInfoLayout.setVisibility(View.GONE);
            holder.signInLayout.setVisibility(View.VISIBLE);
            holder.notifyLayout.setVisibility(View.GONE);
            // Listeners are set on every bind because a recycled view may have served another row.
            holder.signInLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.openCalendarSign();
                }
            });
            holder.signInButton.setOnClickListener(new SignInClickListener(holder.signInButton));
            holder.signInButton.setText("签到");
            // Re-enabled here after SignInClickListener disabled it for a pending check-in.
            holder.signInButton.setEnabled(true);

            holder.label3View.setVisibility(View.GONE); // 签到信息
            return convertView;
        }

        Order task = getItem(position).getT();
        holder.task = task;
        // Task rows undo the sign-in card's visibility changes, because a recycled view may have
        // been that card.
        holder.personInfoLayout.setVisibility(View.VISIBLE);
        holder.signInLayout.setVisibility(View.GONE);
        holder.notifyLayout.setVisibility(View.VISIBLE);
        holder.titleView.setText(task.getDesc());
        // The completed flag serves as the expand state that RewardHolder toggles.
        holder.bindRewards(task, task.isCompleted());

        imageLoader.displayImage(task.getGameInfo().getIconUrl(), holder.iconView, imageOptions);

        // Amount 10 shows label3; its text is set further down.
        if (10 == task.getAmount()) {
            holder.label3View.setVisibility(View.VISIBLE);
        } else {
            holder.label3View.setVisibility(View.GONE);
        }

        // The remaining count is shown only for status 0 with a non-negative remaining value.
        if (0 == task.getStatus() && task.getRemaining() >= 0) {
            holder.label1View.setVisibility(View.VISIBLE);
            holder.label1View.setText(String.format("剩余%d份", task.getRemaining()));
        } else {
            holder.label1View.setVisibility(View.GONE);
        }

        // Amounts 11 to 15 pick a type label for label2; any other amount hides it.
        if (11 == task.getAmount() || 12 == task.getAmount() || 13 == task.getAmount()) {
            holder.label2View.setVisibility(View.VISIBLE);
            holder.label2View.setText("试玩");
        } else if (14 == task.getAmount()) {
            holder.label2View.setVisibility(View.VISIBLE);
            holder.label2View.setText("截图");
        } else if (15 == task.getAmount()) {
            holder.label2View.setVisibility(View.VISIBLE);
            holder.label2View.setText("分享");
        } else {
            holder.label2View.setVisibility(View.GONE);
        }

        if (10 == task.getAmount()) { // 签到信息
            holder.label3View.setVisibility(View.VISIBLE);
            // For amount 10, isActive picks between the two label3 texts.
            if (task.isActive()) {
                holder.label3View.setText("连续");
            } else {
                holder.label3View.setText("非连续");
            }
        } else {
            holder.label3View.setVisibility(View.GONE);
        }

        // Statuses -5, -3, -1, 1, 1000 and 1001 show a status text and make the arrow invisible
        // while keeping its space. Statuses -2, 0 and 101 hide the status text and show the arrow.
        // Other values leave both views as previously bound.
        switch (task.getStatus()) {
            case -5: // 已下线
                holder.statusView.setText("已下线");
                holder.statusView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                break;
            case -3: // 已结束
                holder.statusView.setText("已结束");
                holder.statusView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                break;
            case -2:
                holder.statusView.setVisibility(View.INVISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
                break;
            case -1: // 未开始
                holder.statusView.setText("未开始");
                holder.statusView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                break;
            case 0:
                holder.statusView.setVisibility(View.INVISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
                break;
            case 101:
                holder.statusView.setVisibility(View.INVISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
                break;
            case 1: // 任务重做
                holder.statusView.setText("任务重做");
                holder.statusView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                break;
            case 1000: // 已完成
                holder.statusView.setText("已完成");
                holder.statusView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                break;
            case 1001: // 任务失败
                holder.statusView.setText("任务失败");
                holder.statusView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                break;
        }

        return convertView;
    }

    @Override
    public ListTag getListTag(String tag) {
        // Tag items for the base adapter's groups come from createTagItem.
        return createTagItem(tag);
    }

    @Override
    public int getPinnedHeaderState(int i) {
        // Every position reports header state 0.
        return 0;
    }

    /**
     * Draws a tag row and refreshes remindEnabled from the user's contacts on every bind. The
     * reminder label and switch are shown only for the today tag text.
     */
    @Override
    public View getTagView(int position, View convertView, String word) {
        TagHolder holder;
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.it_taskcenter_tag, null);
            holder = new TagHolder();
            holder.dotView = (TextView) convertView.findViewById(R.id.tv_dot);
            holder.newTaskRemindView = (TextView) convertView.findViewById(R.id.tag_new_task_remind);
            holder.switchView = (ImageView) convertView.findViewById(R.id.tag_notify_switch);

            convertView.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (TagHolder) convertView.getTag();
        }

        String tagText = getItem(position).getTagStr();
        holder.dotView.setText(tagText);

        // Without a current user the flag is forced off.
        if (null == UserCenter.getInstance().getCurrentUser()) { // unlogin
            holder.switchView.setImageResource(R.drawable.ic_float_chatoff);
            remindEnabled = false;
        } else {
            remindEnabled = UserCenter.getInstance().isContact("new_task_reminder");
        }
        // A fresh listener is set on each bind; it reads remindEnabled at click time.
        holder.switchView.setOnClickListener(new ReminderClickListener());
        if ("今日任务".equals(tagText)) {
            holder.newTaskRemindView.setVisibility(View.VISIBLE);
            holder.switchView.setVisibility(View.VISIBLE);
        } else {
            holder.newTaskRemindView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.GONE);
        }

        if (remindEnabled) {
            holder.switchView.setImageResource(R.drawable.ic_float_chaton);
        } else {
            holder.switchView.setImageResource(R.drawable.ic_float_chatoff);
        }

        return convertView;
    }

}
