/*
 * Binds an article card in the recommend list: a title, a time line and a row of three equally
 * tall images. The constructor computes one image height from the display width. createItemView
 * inflates the layout, caches the views and applies that height. setItemData fills them for items
 * of type 5 from a Contact, and because it relies on the fields set by createItemView, that order
 * is required.
 */
package com.privara.fragment.recommend.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.fragment.recommend.ContentAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Contact;
import com.privara.model2.RecommendItem;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 推荐页面列表，Article Item
 */
public class ArticleHolder implements Holder {
    private final ContentAdapter adapter;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    /**
     * This is the shared height in pixels for the three thumbnails, computed once per holder.
     */
    private final int imageHeight;
    private TextView titleText;
    private TextView timeText;
    private LinearLayout imgsLayout;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;

    public ArticleHolder(ContentAdapter adapter) {
        this.adapter = adapter;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderHelper.defaultRoundedOptions();
        int sypx = adapter.getContext().getResources().getDisplayMetrics().widthPixels;
        int dp = ViewUtils.dp2px(12 * 3);
        // The width less dp2px(36) is split into three columns, then scaled by 0.73333335 and
        // truncated: at 1080 px wide with dp2px(36) = 108, (1080 - 108) / 3 = 324 and 324 *
        // 0.73333335 ≈ 237.6, giving 237.
        imageHeight = (int) (((sypx - dp) / 3) * 0.73333335f);
    }

    @Override
    public View createItemView(int position) {
        View convertView = View.inflate(adapter.getContext(), R.layout.it_recommend_article, null);
        titleText = (TextView) convertView.findViewById(R.id.tv_article_title);
        timeText = (TextView) convertView.findViewById(R.id.article_item_time);
        imgsLayout = (LinearLayout) convertView.findViewById(R.id.article_imgs_layout);
        img1 = (ImageView) convertView.findViewById(R.id.article_item_img1);
        img2 = (ImageView) convertView.findViewById(R.id.article_item_img2);
        img3 = (ImageView) convertView.findViewById(R.id.article_item_img3);
        img1.getLayoutParams().height = imageHeight;
        img2.getLayoutParams().height = imageHeight;
        img3.getLayoutParams().height = imageHeight;
        return convertView;
    }

    @Override
    public void setItemData(int position) {
        RecommendItem item = adapter.getItem(position);
        // Items of any other type leave all views untouched.
        if (item.getType() == 5) {
            Contact table = (Contact) item.getData();
            titleText.setText(table.getName());
            timeText.setText("2016-6-28");
            // The image row is made visible before loading, and all three slots load the same URI
            // from getPhone().
            imgsLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(table.getPhone(), img1, options);
            imageLoader.displayImage(table.getPhone(), img2, options);
            imageLoader.displayImage(table.getPhone(), img3, options);
        }
    }
}
