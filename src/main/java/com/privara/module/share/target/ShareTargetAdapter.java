/*
 * Binds GuideStep items to share-target rows that show an icon and a title. A row's view holder is
 * created once, when the row is first inflated, and stored as its tag. Later calls for a recycled
 * row read the holder back and skip the view lookups.
 */
package com.privara.module.share.target;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.model.GuideStep;
import com.privara.libs.base.adapter.Adapter;

public class ShareTargetAdapter extends Adapter<GuideStep> {

    private final LayoutInflater inflater;

    public ShareTargetAdapter(final Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ShareTargetViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.it_shared_to, null);
            holder = new ShareTargetViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.shared_to_item_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.shared_to_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ShareTargetViewHolder) convertView.getTag();
        }

        // getItem comes from the base Adapter, which gets its list through setData. getIcon must
        // return a drawable resource id, because it goes straight to setImageResource.
        final GuideStep data = getItem(position);
        holder.icon.setImageResource(data.getIcon());
        holder.title.setText(data.getTitle());
        return convertView;
    }

    /**
     * Holds the two child views of one row, so that binding a recycled row needs no findViewById
     * calls.
     */
    public static class ShareTargetViewHolder {
        public TextView title;
        public ImageView icon;
    }
}
