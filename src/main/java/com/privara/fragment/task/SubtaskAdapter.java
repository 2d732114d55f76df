/*
 * Binds a list of Order items to rows that show a numbered dot, a description, a status button,
 * three optional labels and a block of reward rows. getView inflates each row once, caches its
 * views in a SubtaskHolder stored as the view's tag, and then rebinds text, visibility and colors
 * from the item at that position, reading earlier items to decide the countdown label. Tapping the
 * task area opens a CommonActivity screen when isActionable accepts the item's status, passing the
 * item's name and the previous item's status. Tapping a reward arrow flips the Order's completed
 * flag, which bindRewards uses as its expanded switch, and then refreshes the whole list.
 */
package com.privara.fragment.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.base.widget.DividerLinearLayout;
import com.privara.game.order.Order;
import com.privara.game.order.Reward;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SubtaskAdapter extends Adapter<Order> {
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once per adapter and shared by every reward row that loads a remote icon, from an
     * opaque white color value and a 6dp length converted to pixels.
     */
    private final DisplayImageOptions imageOptions = ImageLoaderHelper.stubImageRadiusOptions(0xffffffff, ViewUtils.dp2px(6.0F));

    public SubtaskAdapter(Context context) {
        super(context);
    }

    /**
     * Decides whether a tap on the task area opens the detail screen: true for the ten listed
     * status codes, false for any other, including -1 and -2, which getView treats as not started,
     * so those rows ignore taps.
     */
    private boolean isActionable(Order task) {
        switch (task.getStatus()) {
            case -7: // 没有名额
            case -5: // 已下线
            case -3: // 已结束
            case -4:
            case 0:
            case 1:
            case 2:
            case 101: // 待发奖
            case 1000: // 已完成
            case 1001: // 失败
                return true;
            default:
                return false;
        }
    }

    /**
     * Chooses which earlier item gates the countdown label on not-started rows: when true, the
     * item just before it; when false, the first item in the list. Defaults to false.
     */
    private boolean fixedFirst;

    /**
     * Takes effect only on later getView calls, since it does not call notifyDataSetChanged
     * itself.
     */
    public void setFixedFirst(boolean fixed) {
        fixedFirst = fixed;
    }

    /**
     * A recycled view keeps its holder and every property set on it before, so each visibility
     * below is set on every branch, otherwise a previous row's label would stay visible.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SubtaskHolder holder;
        if (null == view) {
            view = View.inflate(getContext(), R.layout.it_subtask_item, null);
            holder = new SubtaskHolder();
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.status = (TextView) view.findViewById(R.id.tv_status);
            holder.dot = (TextView) view.findViewById(R.id.tv_dot);
            holder.taskInfo = (RelativeLayout) view.findViewById(R.id.rl_taskinfo);
            holder.rewards = (DividerLinearLayout) view.findViewById(R.id.ll_rewards);
            // SHOW_DIVIDER_MIDDLE draws the divider only between reward rows, not above the first
            // or below the last.
            holder.rewards.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            holder.rewards.setDividerDrawable(new DividerDrawable(ViewUtils.dp2px(0.5F), 0xffe3e3e3));
            holder.label1 = (TextView) view.findViewById(R.id.tv_label1);
            holder.label2 = (TextView) view.findViewById(R.id.tv_label2);
            holder.label3 = (TextView) view.findViewById(R.id.tv_label3);
            // Must come after taskInfo is found, because bindClick registers the listener on it.
            holder.bindClick();
            view.setTag(holder);
        } else {
            holder = (SubtaskHolder) view.getTag();
        }
        Order item = getItem(position);
        // The holder keeps the current item and position so its click handler acts on what this
        // row shows now, not on the row it was first inflated for.
        holder.item = item;
        holder.position = position;

        // The dot shows a 1-based index: position 0 shows 1.
        holder.dot.setText(String.format("%d", position + 1));
        holder.title.setText(item.getDesc());
        // The Order's completed flag doubles as the expanded state of the reward block;
        // RewardRowHolder.onClick toggles it.
        holder.bindRewards(item, item.isCompleted());

        // Worked case: with fixedFirst true, an item at position 3 with status -1 and
        // getDaysSinceStart of 2 shows label1 with 2 only when item 2 has status 1000; with
        // fixedFirst false it needs item 0 to have status 1000 instead. Position 0, a day count of
        // 0 or less, or any status other than -1 and -2 hides it.
        if (-1 == item.getStatus() || -2 == item.getStatus()) { // not started
            if (fixedFirst) {
                if (position > 0) {
                    if (1000 == getItem(position - 1).getStatus()) {
                        int days = item.getDaysSinceStart();
                        if (days > 0) {
                            holder.label1.setVisibility(View.VISIBLE);
                            holder.label1.setText(String.format("%d天后开启", days));
                        } else {
                            holder.label1.setVisibility(View.GONE);
                        }
                    } else {
                        holder.label1.setVisibility(View.GONE);
                    }
                } else {
                    holder.label1.setVisibility(View.GONE);
                }
            } else if (position > 0) {
                if (1000 == getItem(0).getStatus()) {
                    int days = item.getDaysSinceStart();
                    if (days > 0) {
                        holder.label1.setVisibility(View.VISIBLE);
                        holder.label1.setText(String.format("%d天后开启", days));
                    } else {
                        holder.label1.setVisibility(View.GONE);
                    }
                } else {
                    holder.label1.setVisibility(View.GONE);
                }
            } else {
                holder.label1.setVisibility(View.GONE);
            }
        } else {
            holder.label1.setVisibility(View.GONE);
        }

        // label3
        if (11 == item.getAmount() || 12 == item.getAmount() || 13 == item.getAmount()) {
            // Reached for amounts 11, 12 and 13, which share this text; 14 and 15 each get their
            // own, and any other amount hides label3.
            holder.label3.setVisibility(View.VISIBLE);
            holder.label3.setText("试玩");
        } else if (14 == item.getAmount()) {
            holder.label3.setVisibility(View.VISIBLE);
            holder.label3.setText("截图");
        } else if (15 == item.getAmount()) {
            holder.label3.setVisibility(View.VISIBLE);
            holder.label3.setText("分享");
        } else {
            holder.label3.setVisibility(View.GONE);
        }

        // remaining
        if ((0 == item.getStatus() || -4 == item.getStatus()) && item.getRemaining() >= 0) {
            // Shown only for status 0 or -4 with a non-negative remaining count; a negative count
            // hides it, as does every other status except -7, which the switch below forces to the
            // same text a zero count gives.
            holder.label2.setVisibility(View.VISIBLE);
            holder.label2.setText(String.format("剩余%d份", item.getRemaining()));
            // With zero remaining the row gets the same status text as -7 and returns early,
            // skipping the switch and the dot update below, which is why the dot background is set
            // here.
            if (item.getRemaining() == 0) {
                holder.status.setEnabled(false);
                holder.status.setText("没有名额");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.blue_background));
                holder.status.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                holder.dot.setBackgroundResource(R.drawable.ic_subtaskline_node);
                return view;
            }
        } else {
            holder.label2.setVisibility(View.GONE);
        }

        // Any status not listed leaves the status view's text, colors and enabled state as its
        // previous binding set them.
        switch (item.getStatus()) {
            case -1: // 未开始
                holder.status.setEnabled(false);
                holder.status.setText("未开始");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.blue_background));
                holder.status.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                break;
            case -2: // "未开启"
                holder.status.setEnabled(false);
                holder.status.setText("未开启");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.blue_background));
                holder.status.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                break;
            case -3: // 已结束
                holder.status.setEnabled(false);
                holder.status.setText("已结束");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
                holder.status.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                break;
            // These four share one enabled button, and isActionable accepts them too.
            case -4:
            case 0:
            case 1:
            case 2:
                holder.status.setEnabled(true);
                holder.status.setText("去完成");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.status.setBackgroundResource(R.drawable.sl_blue_btn_3dp);
                break;
            case 101: // 待发奖
                holder.status.setEnabled(true);
                holder.status.setText("待发奖");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.status.setBackgroundResource(R.drawable.sl_blue_btn_3dp);
                break;
            case -7: // 没有名额
                holder.status.setEnabled(false);
                holder.status.setText("没有名额");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.blue_background));
                // Overrides the label2 choice made above, which hid it because -7 is neither 0 nor
                // -4.
                holder.status.setBackgroundResource(R.color.white);
                holder.label2.setVisibility(View.VISIBLE);
                holder.label2.setText("剩余0份");
                break;
            case -5: // 已下线
                holder.status.setEnabled(false);
                holder.status.setText("已下线");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
                holder.status.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                break;
            case 1000: // 已完成
                holder.status.setEnabled(false);
                holder.status.setText("已完成");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.gray_b4));
                holder.status.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                break;
            // Drawn with the button background and white text like the active states, yet
            // disabled, so the dot below gets the plain node.
            case 1001: // 失败
                holder.status.setEnabled(false);
                holder.status.setText("任务失败");
                holder.status.setTextColor(getContext().getResources().getColor(R.color.white));
                holder.status.setBackgroundResource(R.drawable.sl_blue_btn_3dp);
                break;
        }

        // The dot follows the enabled flag from the switch: among the listed statuses only -4, 0,
        // 1, 2 and 101 get the highlighted node.
        if (holder.status.isEnabled()) {
            holder.dot.setBackgroundResource(R.drawable.ic_subtaskline_node_hl);
        } else {
            holder.dot.setBackgroundResource(R.drawable.ic_subtaskline_node);
        }

        return view;
    }

    /**
     * One per inflated row view, stored as its tag; getView overwrites item and position on every
     * bind.
     */
    class SubtaskHolder implements View.OnClickListener {
        TextView title;
        DividerLinearLayout rewards;
        TextView status;
        TextView dot;
        TextView label1, label2, label3;
        RelativeLayout taskInfo;

        int position;
        Order item;

        /**
         * Only the task-info area is wired; the holder itself is the listener, so a tap reads
         * whatever item was bound last.
         */
        public void bindClick() {
            taskInfo.setOnClickListener(this);
        }

        /**
         * Reward rows are child views of rewards, reused by index and inflated only when missing.
         * Surplus rows are hidden rather than removed. A null reward list hides them all.
         */
        public void bindRewards(Order task, boolean expanded) {
            List<Reward> list = task.getPrices();
            int i;
            // Ends as the number of rows made visible, 0 for a null list, and the hiding loop at
            // the end starts from it.
            int size = 0;
            if (list != null) {
                // Expanded shows every reward, with the arrow only on the last row, pointing up,
                // and only when there is more than one reward.
                if (expanded) {
                    size = list.size();
                    for (i = 0; i < size; i++) {
                        Reward reward = list.get(i);
                        RewardRowHolder rrhr;
                        // getChildAt returns null past the last child, so row i is reused when
                        // present and inflated and appended otherwise; rows are only ever added in
                        // order, so child i always matches reward i.
                        View rowView = rewards.getChildAt(i);
                        if (rowView != null) {
                            rrhr = (RewardRowHolder) rowView.getTag();
                            rowView.setVisibility(View.VISIBLE);
                        } else {
                            rowView = View.inflate(getContext(), R.layout.it_taskreward, null);
                            rrhr = new RewardRowHolder();
                            rrhr.arrow = (ImageView) rowView.findViewById(R.id.iv_arrow);
                            rrhr.rewardIcon = (ImageView) rowView.findViewById(R.id.iv_rewardicon);
                            rrhr.describe = (TextView) rowView.findViewById(R.id.tv_reward_describe);
                            rrhr.bindClick();
                            rowView.setTag(rrhr);
                            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                            rewards.addView(rowView, new LinearLayout.LayoutParams(-1, -2));
                        }

                        // Each row points at the task rather than the reward, so any row's arrow
                        // toggles the whole task's expanded state.
                        rrhr.item = task;
                        rrhr.describe.setText(reward.toString());
                        // Kinds 1 and 4 use bundled icons; any other kind dereferences
                        // getRewardSource(), so it needs a non-null source.
                        if (1 == reward.getKind()) {
                            rrhr.rewardIcon.setImageResource(R.drawable.ic_currency);
                        } else if (4 == reward.getKind()) {
                            rrhr.rewardIcon.setImageResource(R.drawable.ic_rmb);
                        } else
                            imageLoader.displayImage(reward.getRewardSource().getIconUrl(), rrhr.rewardIcon, imageOptions);

                        // Example: 3 rewards expanded give rows 0 and 1 no arrow and row 2 the up
                        // arrow; a single reward hides the arrow.
                        if (list.size() > 1) {
                            if (i == size - 1) {
                                rrhr.arrow.setVisibility(View.VISIBLE);
                                rrhr.arrow.setImageResource(R.drawable.ic_arrows_up);
                            } else {
                                rrhr.arrow.setVisibility(View.GONE);
                            }
                        } else {
                            rrhr.arrow.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Collapsed shows at most one row: an empty list gives size 0, any longer list
                    // gives 1.
                    size = Math.min(1, list.size());
                    for (i = 0; i < size; i++) {
                        Reward reward = list.get(i);
                        RewardRowHolder rrhr;
                        View rowView = rewards.getChildAt(i);
                        if (rowView != null) {
                            rrhr = (RewardRowHolder) rowView.getTag();
                            rowView.setVisibility(View.VISIBLE);
                        } else {
                            rowView = View.inflate(getContext(), R.layout.it_taskreward, null);
                            rrhr = new RewardRowHolder();
                            rrhr.arrow = (ImageView) rowView.findViewById(R.id.iv_arrow);
                            rrhr.rewardIcon = (ImageView) rowView.findViewById(R.id.iv_rewardicon);
                            rrhr.describe = (TextView) rowView.findViewById(R.id.tv_reward_describe);
                            rrhr.bindClick();
                            rowView.setTag(rrhr);
                            rewards.addView(rowView, new LinearLayout.LayoutParams(-1, -2));
                        }

                        rrhr.item = task;
                        rrhr.describe.setText(reward.toString());
                        if (1 == reward.getKind()) {
                            rrhr.rewardIcon.setImageResource(R.drawable.ic_currency);
                        } else if (4 == reward.getKind()) {
                            rrhr.rewardIcon.setImageResource(R.drawable.ic_rmb);
                        } else
                            imageLoader.displayImage(reward.getRewardSource().getIconUrl(), rrhr.rewardIcon, imageOptions);

                        // With more than one reward the only row shown gets the down arrow, so the
                        // block can be expanded; with one reward there is nothing to expand and
                        // the arrow is hidden.
                        if (list.size() > 1) {
                            if (i == 0) {
                                rrhr.arrow.setVisibility(View.VISIBLE);
                                rrhr.arrow.setImageResource(R.drawable.ic_arrows_down_blue);
                            }
                        } else {
                            rrhr.arrow.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Hides rows left over from a longer list. For example, with 3 children and a
            // collapsed size of 1, rows 1 and 2 become GONE; a null list hides them all.
            if (size < rewards.getChildCount()) {
                for (i = size; i < rewards.getChildCount(); i++) {
                    rewards.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The arguments carry the task name under taskId and, for every row but the first, the
            // previous item's status as a decimal string under preStatus; for example, position 2
            // after an item with status 1000 sends preStatus "1000".
            switch (v.getId()) {
                case R.id.rl_taskinfo:
                    if (isActionable(item)) {
                        Map<String, String> args = new HashMap<String, String>();
                        args.put("taskId", item.getName());
                        if (position > 0) {
                            args.put("preStatus", "" + getItem(position - 1).getStatus());
                        }
                        // The cast needs the adapter's context to be an Activity, otherwise it
                        // throws ClassCastException.
                        CommonActivity.start((Activity) getContext(), 16, args);
                    }
                    break;
            }
        }
    }

    /**
     * Stored as the tag of each reward row view and reused whenever that row is rebound for
     * another task.
     */
    public class RewardRowHolder implements View.OnClickListener {
        ImageView rewardIcon;
        ImageView arrow;
        TextView describe;

        Order item;

        /**
         * Only the arrow is clickable; the row's icon and text ignore taps.
         */
        public void bindClick() {
            arrow.setOnClickListener(this);
        }

        /**
         * Flips the task's completed flag, which getView passes to bindRewards as expanded, then
         * rebinds every row so this task's reward block expands or collapses.
         */
        @Override
        public void onClick(View v) {
            if (item.isCompleted()) {
                item.setCompleted(false);
            } else {
                item.setCompleted(true);
            }
            SubtaskAdapter.this.notifyDataSetChanged();
        }
    }
}
