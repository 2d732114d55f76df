/*
 * Binds a gift or goods card in the recommend list for items of type 1, each backed by a
 * Questionnaire. createItemView inflates the layout and caches five views. setItemData writes the
 * price for every type-1 item, then picks one of two styles by the questionnaire's id: id 1 shows
 * a percentage left and a red "礼包" tag, and id 3 shows a count left and a yellow "商品" tag.
 * setItemData uses the cached fields, so it must follow createItemView.
 */
package com.privara.fragment.recommend.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.fragment.recommend.ContentAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.model2.Questionnaire;
import com.privara.model2.RecommendItem;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 推荐页面列表，Gift Item
 */
public class GiftHolder implements Holder {
    private final ContentAdapter adapter;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private TextView titleText;
    private TextView leftCountText;
    private TextView priceText;
    private TextView typeText;
    private ImageView shopImg;

    public GiftHolder(ContentAdapter adapter) {
        this.adapter = adapter;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderHelper.defaultOptions();
    }

    @Override
    public View createItemView(int position) {
        View rootView = View.inflate(adapter.getContext(), R.layout.it_recommend_gift, null);
        titleText = (TextView) rootView.findViewById(R.id.gift_title_txt);
        leftCountText = (TextView) rootView.findViewById(R.id.gift_left_count_txt);
        priceText = (TextView) rootView.findViewById(R.id.gift_price_txt);
        typeText = (TextView) rootView.findViewById(R.id.gift_type_txt);
        shopImg = (ImageView) rootView.findViewById(R.id.item_shop_img);
        return rootView;
    }

    /**
     * The NewApi lint suppression covers the View.setBackground calls below, which lint flags
     * against older minimum API levels.
     */
    @SuppressLint("NewApi")
    @Override
    public void setItemData(int position) {
        RecommendItem item = adapter.getItem(position);
        if (item.getType() == 1) {
            Questionnaire questionnaire = (Questionnaire) item.getData();
            // The price is set for any type-1 item before the id check, so it is filled even when
            // neither branch below matches.
            priceText.setText(String.format("消耗：%d游币", questionnaire.getSortOrder()));
            // Ids other than 1 and 3 leave the title, remaining count, type tag and image as they
            // were last set.
            if (questionnaire.getId() == 1) {
                // 礼包
                titleText.setText(questionnaire.getName());
                imageLoader.displayImage(questionnaire.getTitle(), shopImg, options);
                // The doubled percent sign prints a literal %, so a percent value of 40 shows as
                // "剩余：40%".
                leftCountText.setText(String.format("剩余：%s%%", questionnaire.getPercent()));
                typeText.setVisibility(View.VISIBLE);
                typeText.setText("礼包");
                typeText.setTextColor(adapter.getContext().getResources()
                        .getColor(R.color.red_ff6));
                typeText.setBackground(adapter.getContext().getResources()
                        .getDrawable(R.drawable.sl_btn_line_red_5dp));
            } else if (questionnaire.getId() == 3) {
                // 商品
                titleText.setText(questionnaire.getName());
                // Here the remaining amount is the voted count as a whole number, so 12 gives
                // "剩余：12份".
                leftCountText.setText(String.format("剩余：%d份", questionnaire.getVotedCount()));
                typeText.setVisibility(View.VISIBLE);
                typeText.setText("商品");
                typeText.setTextColor(adapter.getContext().getResources()
                        .getColor(R.color.yellow_ffb));
                typeText.setBackground(adapter.getContext().getResources()
                        .getDrawable(R.drawable.sl_btn_line_yellow_5dp));
                imageLoader.displayImage(questionnaire.getTitle(), shopImg, options);
            }
        }
    }
}
