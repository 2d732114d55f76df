/*
 * Renders a list of Track entries as selectable award rows for the award popup. Each row shows a
 * selected or unselected mark from favorite, an icon chosen by url, and the artist field as its
 * title. Both image option sets are built once in the constructor: a rounded one for normal icons
 * and a bordered one for disabled rows. The adapter keeps the caller's list, so favorite flags
 * changed on those tracks appear on the next redraw.
 */
package com.privara.module.share2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.model.Playlist.Track;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

class AwardAdapter extends BaseAdapter {

    private final List<Track> awards;
    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;
    private final DisplayImageOptions roundedOptions;
    private final DisplayImageOptions disabledOptions;

    public AwardAdapter(List<Track> awards, Context context) {
        this.awards = awards;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // These are built once here rather than in getView, which runs for every visible row. Both
        // sets take a 12dp value converted to pixels.
        roundedOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(12.0F), 0);
        disabledOptions = ImageLoaderHelper.borderedOptions(0.0F, ViewUtils.dp2px(12.0F));
    }

    @Override
    public int getCount() {
        return awards.size();
    }

    @Override
    public Object getItem(int position) {
        return awards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Track data = awards.get(position);
        // Every call inflates a new row and holder; convertView is not reused, and the tag set
        // below is never read back here.
        AwardViewHolder holder = new AwardViewHolder();
        View item_view = inflater.inflate(R.layout.pp_select_award_item, null);
        holder.layout = (RelativeLayout) item_view.findViewById(R.id.reward_layout);
        holder.selectIcon = (ImageView) item_view.findViewById(R.id.select_award_btn);
        holder.rewardIcon = (ImageView) item_view.findViewById(R.id.select_award_img);
        holder.title = (TextView) item_view.findViewById(R.id.select_award_title);
        item_view.setTag(holder);
        // favorite is the selection flag. AwardPopup sets it so that at most the default index
        // starts selected.
        if (data.favorite)
            holder.selectIcon.setImageResource(R.drawable.ic_award_selected);
        else
            holder.selectIcon.setImageResource(R.drawable.ic_award_unselect);

        if (data.url != null) {
            // Two fixed url codes map to local drawables. Any other url, and a null url, load the
            // image whose address is in name.
            switch (data.url) {
                case "rmbb":
                    holder.rewardIcon.setImageResource(R.drawable.ic_rmb);
                    break;
                case "youb":
                    holder.rewardIcon.setImageResource(R.drawable.ic_currency);
                    break;
                default:
                    imageLoader.displayImage(data.name, holder.rewardIcon, roundedOptions);
                    break;
            }
        } else {
            imageLoader.displayImage(data.name, holder.rewardIcon, roundedOptions);
        }

        // Only image-loaded rows can be disabled. When duration minus size is zero or less (for
        // example duration 5 and size 5), the row stops taking clicks, shows as unselected and
        // reloads its image with the bordered options. A null url skips this check.
        if (data.url != null && !data.url.equals("rmbb") && !data.url.equals("youb")) {
            if (data.duration - data.size <= 0) {
                holder.layout.setEnabled(false);
                holder.layout.setClickable(false);
                holder.layout.setFocusable(false);
                holder.selectIcon.setImageResource(R.drawable.ic_award_unselect);
                imageLoader.displayImage(data.name, holder.rewardIcon, disabledOptions);
            }
        }

        // The title comes from artist; name holds the image address.
        holder.title.setText(data.artist);
        return item_view;
    }


    class AwardViewHolder {
        RelativeLayout layout;
        ImageView rewardIcon;
        ImageView selectIcon;
        TextView title;
    }
}
