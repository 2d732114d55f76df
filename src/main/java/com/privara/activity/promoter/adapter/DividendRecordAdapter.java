/*
 * Binds PromoterOrder records to trade-record rows. Views are reused through a Holder stored in
 * each row's tag. Each row shows an avatar loaded with Universal Image Loader and the default
 * avatar drawable, the record's title as the name, and its game name, order time and income.
 */
package com.privara.activity.promoter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.libs.base.adapter.Adapter;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * Rows of the promoter's dividend (trade) records: the user's avatar and name, the game, the
 * trade time and the income the promoter gets from it.
 */
public class DividendRecordAdapter extends Adapter<PromoterOrder> {

    /**
     * One shared loader instance, and one options object built around the default avatar drawable,
     * are reused for every row instead of being rebuilt in getView.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);

    public DividendRecordAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row looks up its views once and keeps them in a Holder; a recycled row reads the
        // Holder back from its tag, so findViewById runs only once per row view.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.at_divident_record_item, null);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.game = (TextView) convertView.findViewById(R.id.tv_type_tag);
            holder.time = (TextView) convertView.findViewById(R.id.tv_subtime);
            holder.income = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        PromoterOrder item = getItem(position);
        // Every field is set on each call, so a recycled row never keeps the previous item's text;
        // displayImage also points the reused ImageView at the new URL.
        imageLoader.displayImage(item.getAvatarUrl(), holder.avatar, avatarOptions);
        holder.name.setText(item.getTitle());
        holder.game.setText(item.getGameName());
        holder.time.setText(item.getOrderTime());
        holder.income.setText(item.getIncome());
        return convertView;
    }

    /**
     * Static so the holder keeps no reference to the adapter.
     */
    static class Holder {
        ImageView avatar;
        TextView name;
        TextView game;
        TextView time;
        TextView income;
    }
}
