/*
 * Binds Questionnaire items as activity rows and keeps the list ordered by rank, highest first, in
 * both setData and addData. getView reuses rows through ActivityViewHolder. Each row gets an image
 * loaded from getTitle, the name, a start-to-end time span from getCode and getUnit, and a join
 * button styled by rank. The holder also handles clicks on the whole row: it sends the user either
 * to AdLinkRouter or to ActivityDetail, then records an analytics event.
 */
package com.privara.fragment.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.acts.ActivityDetail;
import com.privara.model2.Questionnaire;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.advert.AdLinkRouter;
import com.privara.tools.Analytics;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityListAdapter extends Adapter<Questionnaire>  {
    private final Context context;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;

    public ActivityListAdapter(Context context) {
        super(context);
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        // The display options are built once here and shared by every row's image request.
        this.imageOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(2.0F), ViewUtils.dp2px(45.0F));
    }

    /**
     * A 19-character value in the form yyyy-MM-dd HH:mm:ss keeps its first 16 characters, giving
     * yyyy-MM-dd HH:mm. Any other length, or null, comes back unchanged, and String.format later
     * prints null as "null".
     */
    private String trimToMinute(String dateString) {
        if(dateString != null && dateString.length() == 19) {
            dateString = dateString.substring(0, 16);
        }
        return dateString;
    }

    @Override
    public void addData(List<Questionnaire> data) {
        if(data != null && data.size() > 0) {
            if(getCount() > 0) {
                // Merges by putting the current items ahead of the incoming ones in the caller's
                // own list, which is mutated. The merged list is then sorted and set as the whole
                // data set. Collections.sort is stable, so among equal ranks the existing items
                // stay ahead of the new ones. Null or empty input skips the merge and goes to
                // super.setData unchanged.
                data.addAll(0, getDataList());
                Collections.sort(data, statusComparator);
            }else{
                Collections.sort(data, statusComparator);
            }
        }
        super.setData(data);
    }

    @Override
    public void setData(List<Questionnaire> data) {
        if(data != null && data.size() > 0) {
            // Sorts the caller's list in place before handing it to the base adapter.
            Collections.sort(data, statusComparator);
        }
        super.setData(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Questionnaire item = getItem(position);
        ActivityViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(getContext(), R.layout.lv_activity_item, null);
            holder = new ActivityViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.activity_item_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.activity_item_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.activity_item_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.activity_item_time);
            holder.joinButton = (TextView)convertView.findViewById(R.id.activity_item_btn_join);
            // The image is 2/5 of the screen width tall; a 1080-pixel-wide screen gives 432
            // pixels.
            holder.icon.getLayoutParams().height = ViewUtils.getScreenWidthPixels() * 2 / 5;
            holder.bindClickListener();

            convertView.setTag(holder);
        }else{
            holder = (ActivityViewHolder) convertView.getTag();
        }

        // Must be refreshed on every bind because a recycled holder moves between rows, and
        // onClick reads this field to find its item.
        holder.position = position;

        imageLoader.displayImage(item.getTitle(), holder.icon, imageOptions);
        holder.titleView.setText(item.getName());
        // 截取到分钟数
        String start = trimToMinute(item.getCode());
        String end = trimToMinute(item.getUnit());
        holder.timeView.setText(String.format("%s 至 %s", start, end));

        // Rank 2 gets the gray "已结束" style. Every other rank gets the red "参加" style.
        if (2 != item.getRank()) {
            holder.joinButton.setText("参加");
            holder.joinButton.setTextColor(context.getResources().getColor(R.color.red_ff6));
            holder.joinButton.setBackgroundResource(R.drawable.sl_btn_line_red_5dp);
        }else {
            holder.joinButton.setText("已结束");
            holder.joinButton.setTextColor(context.getResources().getColor(R.color.gray_ffd));
            holder.joinButton.setBackgroundResource(R.drawable.sl_btn_line_gray_5dp);
        }



        return convertView;
    }

    /**
     * Only the row layout receives this listener. The join button has none of its own.
     */
    class ActivityViewHolder implements View.OnClickListener {
        RelativeLayout layout;
        ImageView icon;
        TextView titleView;
        TextView timeView;
        TextView joinButton;

        int position;

        public void bindClickListener() {
            layout.setOnClickListener(ActivityViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            final Questionnaire item = getItem(position);
            // Items whose isTag() is true ignore the click entirely, including the analytics
            // event.
            if(!item.isTag()) {
                // Level 1 with a positive type goes through AdLinkRouter using the type and answer
                // text. Anything else opens ActivityDetail by parent id. Both casts need the
                // adapter to have been built with an Activity context.
                if (1 == item.getLevel() && item.getType() > 0 ) {
                    AdLinkRouter.dispatchAdLink(((Activity)getContext()),
                            item.getType(), item.getAnswerText());
                }else {
                    ActivityDetail.start(((Activity) getContext()),
                            item.getParentId());
                }

                Analytics.trackEventWithAttribute(getContext(), "activityClickEvent","活动+ID", item.getName());
            }


        }
    }
    /**
     * 将活动按照状态进行排序
     */
    private final Comparator<Questionnaire> statusComparator = new Comparator<Questionnaire>() {
        @Override
        public int compare(Questionnaire lhs, Questionnaire rhs) {
            // Sorts by rank, highest first: ranks 2 and 0 put the rank-2 item before the rank-0
            // item. Equal ranks return 0, so a stable sort keeps their current order.
            int order = 0;
            if(lhs.getRank()>rhs.getRank()){
                order = -1;
            } else if (lhs.getRank()!=rhs.getRank()&&lhs.getRank()<rhs.getRank()){
                order = 1;
            }
            return order;
        }
    };


}
