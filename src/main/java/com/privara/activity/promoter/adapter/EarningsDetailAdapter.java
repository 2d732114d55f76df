/*
 * Feeds PromoterOrder records to a RecyclerView through BaseListAdapter. onCreateViewHolder
 * inflates an account row and wraps it in an EarningsHolder. The holder's bind fills in the type
 * text, time and amount, and sets a tap that opens PromoterAccountEarningsDetail for that record.
 */
package com.privara.activity.promoter.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellezo.base.recycler.adapter.BaseListAdapter;
import com.wellezo.base.recycler.adapter.BaseViewHolder;
import com.privara.R;
import com.privara.activity.promoter.PromoterAccountEarningsDetail;
import com.privara.activity.promoter.model.PromoterOrder;

/**
 * Rows of the promoter's account operations: description, time and the balance after it. A tap
 * opens the operation's detail.
 */
public class EarningsDetailAdapter extends BaseListAdapter<PromoterOrder> {

    /**
     * Kept so a row tap can start the detail screen.
     */
    private final Activity activity;

    public EarningsDetailAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(getContext(), R.layout.lv_promoter_account_item, null);
        // Inflating with no parent leaves the view without layout params, so they are supplied
        // here before the holder is built.
        view.setLayoutParams(createLayoutParams());
        return new EarningsHolder(view);
    }

    /**
     * An inner class, not a static one, so bind can reach the adapter's getItem and activity.
     */
    class EarningsHolder extends BaseViewHolder {
        private final TextView type;
        private final TextView time;
        private final TextView amount;

        EarningsHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.tv_type_tag);
            time = (TextView) itemView.findViewById(R.id.tv_subtime);
            amount = (TextView) itemView.findViewById(R.id.tv_money);
        }

        @Override
        public void bind(RecyclerView.Adapter adapter, int position) {
            // final so the click listener captures this position's record; because the listener is
            // replaced on every bind, a recycled row opens its current item.
            final PromoterOrder item = getItem(position);
            type.setText(item.getTypeText());
            time.setText(item.getTime());
            amount.setText(item.getAmount());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromoterAccountEarningsDetail.start(activity, item);
                }
            });
        }
    }
}
