/*
 * Binds each Config item to a welfare row: a title, an icon, the remaining stock, a number shown
 * in the currency slot and a fixed "查看" action label. HolderAdapter asks for a new
 * WelfareItemHolder, calls createItemView to inflate and cache the views, then calls setItemData
 * to fill them for a position.
 */
package com.privara.fragment.benefits;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderAdapter;
import com.privara.model2.Config;
import com.privara.tools.image.ImageLoaderHelper;

public class WelfareAdapter extends HolderAdapter<Config> {
    /**
     * The image loader and its options are created once per adapter and shared by every row.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions displayOptions = ImageLoaderHelper.stubImageOptions(-1);

    public WelfareAdapter(Context context) {
        super(context);
    }

    @Override
    protected Holder createHolder() {
        return new WelfareItemHolder();
    }

    /**
     * Caches the row's views in createItemView so setItemData can fill them without looking them
     * up again.
     */
    class WelfareItemHolder implements Holder {
        TextView title;
        ImageView icon;
        TextView lastNum;
        TextView currency;
        TextView exchange;


        @Override
        public View createItemView(int position) {
            View viewItem = View.inflate(getContext(), R.layout.lv_welfare_all_item, null);
            title = (TextView) viewItem.findViewById(R.id.welfare_all_item_title);
            icon = (ImageView) viewItem.findViewById(R.id.welfare_all_item_icon);
            lastNum = (TextView) viewItem.findViewById(R.id.welfare_all_item_last_num);
            currency = (TextView) viewItem.findViewById(R.id.welfare_all_item_currency);
            exchange = (TextView) viewItem.findViewById(R.id.welfare_all_item_exchange);
            // The action label is made visible once, when the row is created.
            exchange.setVisibility(View.VISIBLE);
            return viewItem;
        }

        @Override
        public void setItemData(int position) {
            Config data = getItem(position);
            title.setText(data.getName());
            int number = data.getMaxLength();
            if (number > 0) {
                lastNum.setText(String.format("剩余：%d份", number));
            } else {
                lastNum.setText("没有库存");
            }
            exchange.setText("查看");
            currency.setText(String.format("%d", data.getWidth()));
            imageLoader.displayImage(data.getIcon(), icon, displayOptions);
        }
    }
}
