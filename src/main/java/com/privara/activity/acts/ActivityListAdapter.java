/*
 * Renders each Questionnaire as a list row with an image, a colored status tag and a title. Rows
 * are reused through a ViewHolder kept in the view's tag. The constructor computes one image
 * height from the screen width, and getView applies it only when it inflates a new row, so
 * recycled rows keep their first height.
 */
package com.privara.activity.acts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Questionnaire;
import com.privara.tools.image.ImageLoaderHelper;

class ActivityListAdapter extends Adapter<Questionnaire> {
    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;

    public ActivityListAdapter(Context ctx) {
        super(ctx);
        this.imageLoader = ImageLoader.getInstance();
        this.imageOptions = ImageLoaderHelper.radiusOptions(ViewUtils.dp2px(15.0F));
        // The image height is two fifths of the screen width in pixels, using integer division: a
        // 1080-pixel-wide screen gives 1080*2/5 = 432.
        int w = ctx.getResources().getDisplayMetrics().widthPixels;
        imageHeight=w*2/5;
    }
    /**
     * The initializer to 0 runs right after super(ctx) and before the constructor body, so getView
     * sees the value computed in the constructor.
     */
    private int imageHeight=0;

    class ViewHolder {
        ImageView imageView;
        TextView tagView;
        TextView titleView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Questionnaire acts = getItem(position);

        ViewHolder holder=null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.it_acts_list, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            
            // The existing params object is changed in place before the row is attached, so its
            // first layout uses this height.
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.height = imageHeight;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 装载图片
        imageLoader.displayImage(acts.getTitle(),holder.imageView,imageOptions,null);

        // 设置标签
        try {
            // If compareDates throws, the catch logs the exception and the tag keeps the text and
            // background it already had. A state matching none of the three constants also leaves
            // the tag unchanged.
            int state = Questionnaire.compareDates(acts.getCode(), acts.getUnit());
            if(state == Questionnaire.STATE_UPCOMING){
                holder.tagView.setText("未开始");
                holder.tagView.setBackgroundResource(R.drawable.tg_green);
            }else if(state == Questionnaire.STATE_ENDED){
                holder.tagView.setText("已结束");
                holder.tagView.setBackgroundResource(R.drawable.tg_gray);
            }else if(state == Questionnaire.STATE_ACTIVE){
                holder.tagView.setText("正在进行");
                holder.tagView.setBackgroundResource(R.drawable.tg_red);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 设置标题
        holder.titleView.setText(acts.getName());

        return convertView;
    }
}
