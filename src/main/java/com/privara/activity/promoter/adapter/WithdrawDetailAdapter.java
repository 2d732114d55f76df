/*
 * Binds PromoterOrder records to withdraw-request rows, reusing views through a Holder in each
 * row's tag. The record's int status picks one of three fixed labels, with a generic label for any
 * other value. The create time and withdraw amount fill the other two views, and a tap starts
 * PromoterAccountWithDrawDetail with the record.
 */
package com.privara.activity.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.promoter.PromoterAccountWithDrawDetail;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.libs.base.adapter.Adapter;

/**
 * Rows of the promoter's withdraw requests: state, request time and amount. A tap opens the
 * request's detail.
 */
public class WithdrawDetailAdapter extends Adapter<PromoterOrder> {

    /**
     * Kept so a row tap can start the withdraw detail screen.
     */
    private final Activity activity;

    public WithdrawDetailAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row looks up its three views once; a recycled row takes them from the tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.lv_promoter_account_item, null);
            holder = new Holder();
            holder.state = (TextView) convertView.findViewById(R.id.tv_type_tag);
            holder.time = (TextView) convertView.findViewById(R.id.tv_subtime);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final PromoterOrder item = getItem(position);
        // The same states as the detail screen: 0 pending, 1 submitted, 2 failed.
        if (item.getStatus() == 0) {
            // A record whose status was never set also reads 0, the int default, so it shows this
            // pending text.
            holder.state.setText("提现申请正在提交");
        } else if (item.getStatus() == 1) {
            holder.state.setText("提现申请提交成功");
        } else if (item.getStatus() == 2) {
            holder.state.setText("提现申请提交失败");
        } else {
            // Any status other than 0, 1 or 2 falls through to the plain 提现 label.
            holder.state.setText("提现");
        }
        // Uses the withdraw-specific createTime and withdrawAmount fields, not the time and amount
        // fields that the earnings rows show.
        holder.time.setText(item.getCreateTime());
        holder.amount.setText(item.getWithdrawAmount());
        // The listener is set on every call so a recycled row opens its current record.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoterAccountWithDrawDetail.start(activity, item);
            }
        });
        return convertView;
    }

    static class Holder {
        TextView state;
        TextView time;
        TextView amount;
    }
}
