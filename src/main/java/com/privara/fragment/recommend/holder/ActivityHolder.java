/*
 * Binds one recommend-list card with a cover image, a title and an optional right-hand tag, filled
 * from a questionnaire (item type 0) or a banner (item type 7). The adapter first calls
 * createItemView, which inflates the layout, caches the three views in fields and sizes the cover.
 * setItemData then reads the item at a position from the same adapter and writes into those cached
 * views, so it must not run before createItemView. Any other item type leaves the views as they
 * were.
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
import com.privara.model.Banner;
import com.privara.model2.Questionnaire;
import com.privara.model2.RecommendItem;
import com.privara.tools.image.ImageLoaderHelper;

public class ActivityHolder implements Holder {
    private final ContentAdapter adapter;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private TextView titleText;
    private TextView rightTagText;
    private ImageView coverImg;

    public ActivityHolder(ContentAdapter adapter) {
        this.adapter = adapter;
        imageLoader = ImageLoader.getInstance();
        // Image options are built once here and shared by every displayImage call of this holder.
        options = ImageLoaderHelper.stubImageOptions(-1);
    }

    @Override
    public View createItemView(int position) {
        View rootView = View.inflate(adapter.getContext(), R.layout.it_recommend_act, null);
        titleText = (TextView) rootView.findViewById(R.id.act_title_txt);
        coverImg = (ImageView) rootView.findViewById(R.id.act_content_img);
        rightTagText = (TextView) rootView.findViewById(R.id.act_title_right);
        // 设置图片高度
        int screenWidth = ViewUtils.getScreenWidthPixels();
        // The cover height is 45% of the screen width minus dp2px(20), in integer math: at 1080 px
        // wide with dp2px(20) = 60 it is (1080 - 60) * 45 / 100 = 459.
        coverImg.getLayoutParams().height = (screenWidth - ViewUtils.dp2px(20)) * 45 / 100;
        return rootView;
    }

    @Override
    public void setItemData(int position) {
        RecommendItem item = adapter.getItem(position);
        if (item.getType() == 0) {
            Questionnaire questionnaire = (Questionnaire) item.getData();
            // A null questionnaire skips every write, so the card keeps the image, title and tag
            // it showed before.
            if (questionnaire != null) {
                // The questionnaire's getTitle() value is passed as the image URI.
                imageLoader.displayImage(questionnaire.getTitle(), coverImg, options,
                        new ImageLoaderHelper.FirstLoadFadeListener());
                titleText.setText(questionnaire.getName());
                // Only status 2 (ended) shows the right-hand tag. Setting GONE otherwise clears a
                // tag shown for an earlier item.
                if (2 == questionnaire.getStatus()) {
                    rightTagText.setVisibility(View.VISIBLE);
                } else {
                    rightTagText.setVisibility(View.GONE);
                }
            }
        } else if (item.getType() == 7) {
            Banner banner = (Banner) item.getData();
            imageLoader.displayImage(banner.getImageUrl(), coverImg, options,
                    new ImageLoaderHelper.FirstLoadFadeListener());
            titleText.setText(banner.getLabel());
            // Banners never show the tag, so it is hidden here rather than left over from an
            // earlier questionnaire.
            rightTagText.setVisibility(View.GONE);
        }
    }

}
