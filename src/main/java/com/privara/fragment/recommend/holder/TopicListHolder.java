/*
 * Binds a topic row from a Detail, with a title, a source line, like and comment counts, and three
 * equally tall images. The constructor computes the shared image height. createItemView inflates
 * the row, stores its views in a TopicViews instance and applies that height, and setItemData
 * fills those views. setItemData must therefore follow createItemView.
 */
package com.privara.fragment.recommend.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.fragment.recommend.ContentAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.utils.ViewUtils;
import com.privara.game.state.Detail;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 推荐页面列表，Topic Item
 */
public class TopicListHolder implements Holder {
    private final ContentAdapter adapter;
    /**
     * This single view set for the holder is filled in createItemView and read by setItemData.
     */
    private final TopicViews views = new TopicViews();
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private final int imageHeight;

    public TopicListHolder(ContentAdapter adapter) {
        this.adapter = adapter;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderHelper.defaultRoundedOptions();
        int sypx = adapter.getContext().getResources().getDisplayMetrics().widthPixels;
        int dp = ViewUtils.dp2px(12 * 3);
        // Sizing matches the article card: with 1080 px and dp2px(36) = 108, each column is (1080
        // - 108) / 3 = 324 and the height is 324 * 0.73333335, truncated to 237.
        imageHeight = (int) (((sypx - dp) / 3) * 0.73333335f);
    }

    @Override
    public View createItemView(int position) {
        View rootView = View.inflate(adapter.getContext(), R.layout.list_topic_item, null);
        views.titleText = (TextView) rootView.findViewById(R.id.topic_item_title);
        views.img1 = (ImageView) rootView.findViewById(R.id.topic_item_img1);
        views.img2 = (ImageView) rootView.findViewById(R.id.topic_item_img2);
        views.img3 = (ImageView) rootView.findViewById(R.id.topic_item_img3);
        views.img1.getLayoutParams().height = imageHeight;
        views.img2.getLayoutParams().height = imageHeight;
        views.img3.getLayoutParams().height = imageHeight;
        views.gameNameText = (TextView) rootView.findViewById(R.id.topic_item_game_name);
        views.likeText = (TextView) rootView.findViewById(R.id.topic_item_like);
        views.commentText = (TextView) rootView.findViewById(R.id.topic_item_comment);
        return rootView;
    }

    @Override
    public void setItemData(int position) {
        Detail detail = (Detail) adapter.getItem(position).getData();
        views.titleText.setText(detail.getAuthor());
        views.gameNameText.setText("来自" + detail.getThumbnailUrl());
        // Counts are plain numbers with no unit text, unlike the topic article row.
        views.likeText.setText(String.format("%d", detail.getWeight()));
        views.commentText.setText(String.format("%d", detail.getSortIndex()));
        // The first three entries of getExcludedTags feed the three images in order; a list with
        // fewer than three entries makes get throw IndexOutOfBoundsException.
        imageLoader.displayImage(detail.getExcludedTags().get(0), views.img1, options);
        imageLoader.displayImage(detail.getExcludedTags().get(1), views.img2, options);
        imageLoader.displayImage(detail.getExcludedTags().get(2), views.img3, options);
    }


    /**
     * Groups the seven views of one topic row.
     */
    class TopicViews {
        TextView titleText;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        TextView gameNameText;
        TextView likeText;
        TextView commentText;
    }
}
