/*
 * Binds a topic article row from a Detail, with one fixed-size image, a title, a source line, and
 * praise and comment counts. The constructor derives the image size from the display width.
 * createItemView inflates the row, caches its views and applies that size, and setItemData fills
 * them. Because setItemData depends on the cached fields, it must come after createItemView.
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
public class TopicArticleHolder implements Holder {
    private final ContentAdapter adapter;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private final int imgHeight;
    private final int imgWidth;
    private TextView titleText;
    private TextView sourceText;
    private TextView praiseText;
    private TextView commentText;
    private ImageView img;

    public TopicArticleHolder(ContentAdapter adapter) {
        this.adapter = adapter;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderHelper.defaultOptions();
        int sypx = adapter.getContext().getResources().getDisplayMetrics().widthPixels;
        int dp = ViewUtils.dp2px(12 * 3);
        // The height is a third of the width less dp2px(36), times 0.6, and the width is that
        // height times 1.6666666, both truncated. With 1080 px and dp2px(36) = 108, the height is
        // 324 * 0.6 = 194 and the width is 194 * 1.6666666 ≈ 323.
        imgHeight = (int) (((sypx - dp) / 3) * 0.6f);
        imgWidth = (int) (imgHeight * 1.6666666f);
    }

    @Override
    public View createItemView(int position) {
        View rootView = View.inflate(adapter.getContext(), R.layout.it_recomment_topic2, null);
        img = (ImageView) rootView.findViewById(R.id.article_img);
        sourceText = (TextView) rootView.findViewById(R.id.article_praise_source);
        titleText = (TextView) rootView.findViewById(R.id.article_title_txt);
        praiseText = (TextView) rootView.findViewById(R.id.article_praise_count);
        commentText = (TextView) rootView.findViewById(R.id.article_comments_count);
        img.getLayoutParams().height = imgHeight;
        img.getLayoutParams().width = imgWidth;
        return rootView;
    }

    @Override
    public void setItemData(int position) {
            Detail detail = (Detail) adapter.getItem(position).getData();
            titleText.setText(detail.getAuthor());
            sourceText.setText(String.format("来自%s", detail.getThumbnailUrl()));
            praiseText.setText(String.format("%d赞", detail.getWeight()));
            commentText.setText(String.format("%d评论", detail.getSortIndex()));
            // Only the first entry of getExcludedTags is used as the image URI; an empty list
            // makes get(0) throw IndexOutOfBoundsException.
            imageLoader
                    .displayImage(detail.getExcludedTags().get(0), img, options);
    }
}
