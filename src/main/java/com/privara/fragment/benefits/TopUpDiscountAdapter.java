/*
 * Binds Banner records to rows of a discount list, showing each label as the title and hiding the
 * price view.
 */
package com.privara.fragment.benefits;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.model.Banner;

class TopUpDiscountAdapter extends Adapter<Banner> {
    public TopUpDiscountAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows look up their views once and keep them in a holder in the tag; recycled rows
        // read that holder back.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.lv_top_up_discount_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.top_up_discount_item_title);
            holder.price = (TextView) convertView.findViewById(R.id.top_up_discount_item_price);
            holder.buyText = (TextView) convertView.findViewById(R.id.top_up_discount_buy);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.top_up_discount_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Banner bean = getItem(position);
        holder.title.setText(bean.getLabel());
        // The price is hidden on every bind, so recycled rows stay consistent.
        holder.price.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Holds the looked-up row views; the fields are assigned only when a row is first inflated.
     */
    class ViewHolder {
        TextView title, price, buyText;
        RelativeLayout layout;
    }
}
