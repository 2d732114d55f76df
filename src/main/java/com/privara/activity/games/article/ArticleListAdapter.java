/*
 * Binds each Feed to a recycled list row. The first use of a row inflates the layout and caches
 * its four views in a ViewHolder stored as the view's tag, and later uses read that holder back.
 * Each call then sets the title, the arrow icon and the visibility of the new and video markers
 * from the Feed at that position.
 */
package com.privara.activity.games.article;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.game.state.Feed;
import com.privara.libs.base.adapter.Adapter;

/**
 * One row per Feed: series rows get a different arrow icon, recent rows a new marker, and
 * video rows a video marker.
 */
class ArticleListAdapter extends Adapter<Feed> {

    public ArticleListAdapter(final Context context) {
    	super(context);
    }
    
    @Override
	public View getView(final int position, View itemView, final ViewGroup parent) {
		ViewHolder holder;

		if (itemView == null) {
			holder = new ViewHolder();
			
			itemView = View.inflate(getContext(), R.layout.it_game_articlelist, null);
			
			holder.titleText = (TextView) itemView.findViewById(R.id.tv_title);
			holder.arrowIcon = (ImageView) itemView.findViewById(R.id.iv_right);
			
			holder.newIcon = (ImageView) itemView.findViewById(R.id.iv_new);
			holder.videoIcon = (ImageView) itemView.findViewById(R.id.iv_video);
			
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
        
        Feed item = getItem(position);
        
        holder.titleText.setText(item.getTitle());
        
        // Every flag sets its view in both branches, because a recycled row still carries the icon
        // and visibility left by the Feed it showed before.
        if (item.isSeries()) {
            holder.arrowIcon.setImageResource(R.drawable.sl_game_article_ic_series);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.sl_arrow_right);
        }
        
        if (item.isRecent()) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }
        
        if (item.isVideo()) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }

        return itemView;
    }
	
    /**
     * Holds the row's views so that a reused row skips findViewById.
     */
    private class ViewHolder {
    	TextView titleText;
    	ImageView arrowIcon;
    	ImageView newIcon;
        ImageView videoIcon;
    }

}
