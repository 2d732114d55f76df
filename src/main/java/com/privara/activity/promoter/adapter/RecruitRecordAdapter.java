/*
 * Binds PromoterOrder records to rows of recruited users, keeping a view holder in each row's tag.
 * A row shows the avatar loaded with Universal Image Loader and the default avatar drawable, plus
 * the record's title, recruit time and income. A tap starts PromoterRecruitPersonRecord with that
 * record.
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
import com.privara.activity.promoter.PromoterRecruitPersonRecord;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.libs.base.adapter.Adapter;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * Rows of the users a promoter recruited: avatar, name, recruit time and the rebate earned from
 * them. A tap opens that user's trade records.
 */
public class RecruitRecordAdapter extends Adapter<PromoterOrder> {

    /**
     * Kept so a row tap can start the person-record screen.
     */
    private final Activity activity;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once for all rows, so getView does not create new options on each call.
     */
    private final DisplayImageOptions avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);

    public RecruitRecordAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row looks up its views once and keeps them in the Holder; a recycled row reads the
        // Holder back from its tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.at_recruit_quantity_item, null);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.tv_subtime);
            holder.income = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // final so the listener below captures this row's record.
        final PromoterOrder item = getItem(position);
        imageLoader.displayImage(item.getAvatarUrl(), holder.avatar, avatarOptions);
        holder.name.setText(item.getTitle());
        holder.time.setText(item.getRecruitTime());
        holder.income.setText(item.getIncome());
        // The listener is set on every call, so a recycled row opens the record it shows now, not
        // the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoterRecruitPersonRecord.start(activity, item);
            }
        });
        return convertView;
    }

    /**
     * Static so the holder keeps no reference to the adapter.
     */
    static class Holder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView income;
    }
}
