/*
 * List adapter that shows Config entries two per row, so row p holds raw items 2p and 2p+1.
 * getCount halves the raw count, rounding up. getView binds both halves of a row through a
 * ShopPairHolder kept in the row view's tag. The holder's click handler maps the clicked half back
 * to its raw item and passes getPageSize() and getValue() to AdLinkRouter. Each half shows a tag
 * image chosen by priority, a sale-off overlay when getMaxLength() is below 1, the name,
 * getWidth() as a number and a per-person limit label.
 */
package com.privara.fragment.benefits;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.model2.Config;
import com.privara.module.advert.AdLinkRouter;
import com.privara.tools.image.ImageLoaderHelper;

public class ShopPairAdapter extends Adapter<Config> {
    /**
     * Chosen per item by getMaxLength(): normalOptions when it is at least 1, soldOutOptions
     * otherwise.
     */
    private final DisplayImageOptions normalOptions;
    private final DisplayImageOptions soldOutOptions;
    private final Context context;
    private final ImageLoader imageLoader;

    public ShopPairAdapter(Context context) {
        super(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        normalOptions = ImageLoaderHelper.plainOptions();
        soldOutOptions = ImageLoaderHelper.roundedOptions(0.0f);
    }

    /**
     * Number of raw items, as opposed to the row count that getCount returns.
     */
    private int getRawCount() {
        return super.getCount();
    }

    @Override
    public int getCount() {
        // Rounds up. 5 items give 5 % 2 + 5 / 2 = 1 + 2 = 3 rows, 4 items give 2 rows, and 0 items
        // give 0 rows.
        int count = super.getCount();
        return count % 2 + count / 2;
    }

    @Override
    public View getView(int position, View v, ViewGroup container) {

        int left = position * 2;
        Config itLeft = getItem(left);
        Config itRight;
        // The right item exists only when index left+1 is below the raw count. With 5 items, row 2
        // has left 4, and 6 <= 5 fails, so the right half is empty.
        if (left + 2 <= getRawCount()) {
            itRight = getItem(left + 1);
        } else {
            itRight = null;
        }

        ShopPairHolder holder;
        // A new row view gets its holder, with every child looked up once and the click listeners
        // bound once. Recycled rows reuse the holder stored in the tag.
        if (v == null) {
            v = View.inflate(getContext(), R.layout.it_list_shop_good, null);
            holder = new ShopPairHolder();
            RelativeLayout rl;

            // Both halves use the same child ids, so each lookup is scoped to its own
            // RelativeLayout to get the right view.
            rl = (RelativeLayout) v.findViewById(R.id.rl_item_left);
            holder.leftContainer = rl;
            holder.leftImage = (ImageView) rl.findViewById(R.id.shop_image);
            holder.leftTitle = (TextView) rl.findViewById(R.id.shop_title);
            holder.leftValue = (TextView) rl.findViewById(R.id.shop_value);
            holder.leftCondition = (TextView) rl.findViewById(R.id.tv_shop_condition);
            holder.leftSaleOff = (ImageView) rl.findViewById(R.id.iv_saleoff);
            holder.leftTag = (ImageView) rl.findViewById(R.id.iv_shop_tag);

            rl = (RelativeLayout) v.findViewById(R.id.rl_item_right);
            holder.rightContainer = rl;
            holder.rightImage = (ImageView) rl.findViewById(R.id.shop_image);
            holder.rightTitle = (TextView) rl.findViewById(R.id.shop_title);
            holder.rightValue = (TextView) rl.findViewById(R.id.shop_value);
            holder.rightCondition = (TextView) rl.findViewById(R.id.tv_shop_condition);
            holder.rightTag = (ImageView) rl.findViewById(R.id.iv_shop_tag);
            holder.rightSaleOff = (ImageView) rl.findViewById(R.id.iv_saleoff);

            holder.bindClickListeners();
            v.setTag(holder);
        } else {
            holder = (ShopPairHolder) v.getTag();
        }

        // Must be refreshed on every bind, because recycled row views keep their holder and its
        // listener reads this position at click time.
        holder.position = position;

        // Tag priority: isRequired() wins over isSecure(), which wins over a positive getLines().
        // When none of these holds, the tag is hidden.
        if (itLeft.isRequired()) {
            holder.leftTag.setVisibility(View.VISIBLE);
            holder.leftTag.setImageResource(R.drawable.tg_hot);
        } else if (itLeft.isSecure()) {
            holder.leftTag.setVisibility(View.VISIBLE);
            holder.leftTag.setImageResource(R.drawable.tg_recomand);
        } else if (itLeft.getLines() > 0) {
            holder.leftTag.setVisibility(View.VISIBLE);
            holder.leftTag.setImageResource(R.drawable.tg_limit);
        } else {
            holder.leftTag.setVisibility(View.GONE);
        }
        // A getMaxLength() below 1 shows the sale-off overlay and loads the icon with
        // soldOutOptions. Both branches set the overlay because the row view may be recycled.
        if (itLeft.getMaxLength() < 1) {
            holder.leftSaleOff.setVisibility(View.VISIBLE);
            imageLoader.displayImage(itLeft.getIcon(),holder.leftImage, soldOutOptions);
        } else {
            holder.leftSaleOff.setVisibility(View.GONE);
            imageLoader.displayImage(itLeft.getIcon(),holder.leftImage, normalOptions);
        }


        holder.leftTitle.setText(itLeft.getName());
        holder.leftValue.setText(String.format("%d",itLeft.getWidth()));
        // A positive getLines() is formatted into the per-person limit label. Zero or less gets
        // the fixed label.
        if (itLeft.getLines() > 0) {
            holder.leftCondition.setText(String.format("每人限领%d件",itLeft.getLines()));
        } else {
            holder.leftCondition.setText("每人领取数不限");
        }

        if (itRight != null) {
            holder.rightContainer.setVisibility(View.VISIBLE);

            if (itRight.isRequired()) {
                holder.rightTag.setVisibility(View.VISIBLE);
                holder.rightTag.setImageResource(R.drawable.tg_hot);
            } else if (itRight.isSecure()) {
                holder.rightTag.setVisibility(View.VISIBLE);
                holder.rightTag.setImageResource(R.drawable.tg_recomand);
            } else if (itRight.getLines() > 0) {
                holder.rightTag.setVisibility(View.VISIBLE);
                holder.rightTag.setImageResource(R.drawable.tg_limit);
            } else {
                holder.rightTag.setVisibility(View.GONE);
            }

            if (itRight.getMaxLength() < 1) {
                holder.rightSaleOff.setVisibility(View.VISIBLE);
                imageLoader.displayImage(itRight.getIcon(),holder.rightImage, soldOutOptions);
            } else {
                holder.rightSaleOff.setVisibility(View.GONE);
                imageLoader.displayImage(itRight.getIcon(),holder.rightImage, normalOptions);
            }

            holder.rightTitle.setText(itRight.getName());
            holder.rightValue.setText(String.format("%d",itRight.getWidth()));
            if (itRight.getLines() > 0) {
                holder.rightCondition.setText(String.format("每人限领%d件",itRight.getLines()));
            } else {
                holder.rightCondition.setText("每人领取数不限");
            }

        } else {
            // INVISIBLE keeps the empty half's space in the row, unlike GONE. It also resets a
            // recycled row that last showed two items.
            holder.rightContainer.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    /**
     * Acts as the click listener for both halves of its row, so its position must match the row
     * last bound.
     */
    class ShopPairHolder implements View.OnClickListener {
        ImageView leftImage;
        TextView leftTitle;
        TextView leftValue;
        ImageView leftTag;
        ImageView leftSaleOff;
        TextView leftCondition;
        RelativeLayout leftContainer;

        ImageView rightImage;
        TextView rightTitle;
        TextView rightValue;
        TextView rightCondition;
        ImageView rightTag;
        ImageView rightSaleOff;
        RelativeLayout rightContainer;

        int position;

        public void bindClickListeners() {
            leftContainer.setOnClickListener(this);
            rightContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_item_left: {
                    // Maps the row back to its raw item: the left half of row 2 is raw index 4.
                    Config itLeft = getItem(position * 2);
                    AdLinkRouter.dispatchAdLink((Activity) context,itLeft.getPageSize(), itLeft.getValue());
                    break;
                }
                case R.id.rl_item_right: {
                    // Same bound check as in getView, so tapping the empty half of an odd last row
                    // does nothing.
                    if (position * 2 + 2 <= getRawCount()) {
                        Config itRight = getItem(position * 2 + 1);
                        AdLinkRouter.dispatchAdLink((Activity) context,itRight.getPageSize(), itRight.getValue());
                    }
                    break;
                }

            }
        }
    }
}
