/*
 * Binds Album items to subject rows with a title, a text line, a cover image, a game count and up
 * to six game icons. getView fills the holder, then loads icons for the first six entries of the
 * album's sections through loadGameImage, which maps an index to one of six image slots.
 * setGameImageVisibility then hides the slots beyond the section count. Rows are reused through a
 * SubjectHolder in the view tag, so every bind rewrites each text, image and slot visibility.
 */
package com.privara.activity.games;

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
import com.privara.libs.view.RotatedTextView;
import com.privara.model.Album;
import com.privara.game.state.Game;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class SubjectListAdapter extends Adapter<Album> {
    /**
     * Used for the large cover view; coverOptions is used for the small game icons.
     */
    private final DisplayImageOptions displayOptions = ImageLoaderHelper.defaultOptions();
    private final DisplayImageOptions coverOptions = ImageLoaderHelper.stubImageRadiusOptions(
            -1, ViewUtils.dp2px(15.0F));
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public SubjectListAdapter(Context context) {
        super(context);
    }

    /**
     * Slot 1 is never hidden here; slot n (2 to 6) is shown only when size is at least n. For size
     * 3, slots 1 to 3 show and 4 to 6 are gone; sizes above 6 show all six.
     */
    private void setGameImageVisibility(int size, SubjectHolder holder) {
        holder.gameImage6.setVisibility(size < 6 ? View.GONE : View.VISIBLE);
        holder.gameImage5.setVisibility(size < 5 ? View.GONE : View.VISIBLE);
        holder.gameImage4.setVisibility(size < 4 ? View.GONE : View.VISIBLE);
        holder.gameImage3.setVisibility(size < 3 ? View.GONE : View.VISIBLE);
        holder.gameImage2.setVisibility(size < 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Indexes 0 to 5 select slots 1 to 6; any other index loads nothing, which matches the caller
     * stopping at 6.
     */
    private void loadGameImage(int position, String iconUrl, SubjectHolder holder) {
        switch (position) {
            case 0:
                imageLoader.displayImage(iconUrl, holder.gameImage1, coverOptions, new ImageLoaderHelper.FirstLoadFadeListener());
                break;

            case 1:
                imageLoader.displayImage(iconUrl, holder.gameImage2, coverOptions, new ImageLoaderHelper.FirstLoadFadeListener());
                break;

            case 2:
                imageLoader.displayImage(iconUrl, holder.gameImage3, coverOptions, new ImageLoaderHelper.FirstLoadFadeListener());
                break;

            case 3:
                imageLoader.displayImage(iconUrl, holder.gameImage4, coverOptions, new ImageLoaderHelper.FirstLoadFadeListener());
                break;

            case 4:
                imageLoader.displayImage(iconUrl, holder.gameImage5, coverOptions, new ImageLoaderHelper.FirstLoadFadeListener());
                break;

            case 5:
                imageLoader.displayImage(iconUrl, holder.gameImage6, coverOptions, new ImageLoaderHelper.FirstLoadFadeListener());
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Album subject = getItem(position);
        SubjectHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.it_subject_list, null);
            holder = new SubjectHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.list_subject_item_title);
            holder.dateView = (TextView) convertView.findViewById(R.id.list_subject_item_date);
            holder.coverView = (ImageView) convertView.findViewById(R.id.list_subject_item_image);
            holder.gameNumView = (RotatedTextView) convertView.findViewById(R.id.list_subject_item_gamenum);
            holder.gameImage1 = (ImageView) convertView.findViewById(R.id.list_subject_item_game_image1);
            holder.gameImage2 = (ImageView) convertView.findViewById(R.id.list_subject_item_game_image2);
            holder.gameImage3 = (ImageView) convertView.findViewById(R.id.list_subject_item_game_image3);
            holder.gameImage4 = (ImageView) convertView.findViewById(R.id.list_subject_item_game_image4);
            holder.gameImage5 = (ImageView) convertView.findViewById(R.id.list_subject_item_game_image5);
            holder.gameImage6 = (ImageView) convertView.findViewById(R.id.list_subject_item_game_image6);
            convertView.setTag(holder);
        } else {
            holder = (SubjectHolder) convertView.getTag();
        }
        holder.titleView.setText(subject.getTitle());
        // Builds "<getCoverUrl>(<formatPlayCount>浏览)"; the cover view below is loaded from
        // getSubtitle.
        holder.dateView.setText(String.format("%s(%s浏览)", subject.getCoverUrl(), subject.formatPlayCount()));
        imageLoader.displayImage(subject.getSubtitle(), holder.coverView, displayOptions, new ImageLoaderHelper.FirstLoadFadeListener());
        // The count comes from getEpisodeCount, independent of how many sections are listed or
        // shown.
        holder.gameNumView.setText(String.format("共%d款", subject.getEpisodeCount()));
        List<Game> sections = subject.getSections();
        int size = sections.size();
        // Stops at six because there are only six icon slots; a list of 9 games loads icons for
        // the first 6 only.
        for (int i = 0; i < size && i < 6; i++) {
            Game game = sections.get(i);
            loadGameImage(i, game.getIconUrl(), holder);
        }
        // Called after loading so that slots beyond the current size on a recycled row are hidden
        // even though their old images remain.
        setGameImageVisibility(size, holder);
        return convertView;
    }

    class SubjectHolder {
        TextView titleView;
        TextView dateView;
        ImageView coverView;
        RotatedTextView gameNumView;
        ImageView gameImage1;
        ImageView gameImage2;
        ImageView gameImage3;
        ImageView gameImage4;
        ImageView gameImage5;
        ImageView gameImage6;
    }
}
