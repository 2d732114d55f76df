/*
 * Binds Questionnaire items into rows of lv_gift_item, reusing each inflated row through a
 * ViewHolder stored in its tag. getView sets the claim button from the item's percent string and
 * multi-choice flag, loads the icon with rounded-corner options built once in the constructor, and
 * fills name, title, remaining percent and cost. The mode passed at construction selects the
 * layout in bindAction and bindCardText: MODE_CARD shows a card number with a copy action,
 * MODE_REMAINING shows a status, an arrow and a remaining percent. Any other mode makes bindAction
 * change nothing and bindCardText set only the key colour.
 */
package com.privara.activity.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.SystemUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Questionnaire;
import com.privara.tools.image.ImageLoaderHelper;

public class GiftListAdapter extends Adapter<Questionnaire> {

    private final static int MODE_REMAINING = 1;
    private final static int MODE_CARD = 2;
    private final Context context;
    private final ImageLoader imageLoader;

    private final DisplayImageOptions imageOptions;
    /**
     * Fixed for the adapter's lifetime, so every row is bound in the same mode.
     */
    private final int mode;

    public GiftListAdapter(Context context, int mode) {
        super(context);
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.mode = mode;
        // Corner radius of 10dp converted to pixels; the options are built once and shared by
        // every row's image load.
        int radius = ViewUtils.dp2px(10.0F);
        this.imageOptions = ImageLoaderHelper.radiusOptions(radius);
    }

    /**
     * Holds the views found in a freshly inflated row; getView stores it as the row's tag so a
     * recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView icon;
        TextView gameName;
        TextView title;
        TextView left;
        TextView needCurrency;
        TextView btnGet;
        TextView btnMix;
        RelativeLayout layout;
    }

    /**
     * Each view is checked on its own, so a row lacking any of the three still gets the others
     * set.
     */
    private void setVisibilities(TextView tvStatus, int tvStatusVisibility, ImageView imgArrow, int imgArrowVisibility, TextView tvCardCopy, int tvCardCopyVisibility) {
        if (tvStatus != null) {
            tvStatus.setVisibility(tvStatusVisibility);
        }
        if (imgArrow != null) {
            imgArrow.setVisibility(imgArrowVisibility);
        }
        if (tvCardCopy != null) {
            tvCardCopy.setVisibility(tvCardCopyVisibility);
        }
    }

    /**
     * Resolves the colour resource id through the context's resources before applying it; a null
     * view is skipped.
     */
    private void setStatus(TextView tvStatus, int color, String statusText) {
        if (tvStatus != null) {
            tvStatus.setTextColor(getContext().getResources().getColor(color));
            tvStatus.setText(statusText);
        }
    }

    /**
     * In MODE_CARD only the copy button shows, and tapping it copies the gift's result text, the
     * value bindCardText labels as the card number, to the clipboard and shows a confirmation
     * toast.
     */
    private void bindAction(TextView tvStatus, ImageView imgArrow, TextView tvCardCopy, final Questionnaire gift) {
        if (mode == MODE_CARD) {
            // 显示复制卡号
            setVisibilities(tvStatus, View.GONE, imgArrow, View.GONE, tvCardCopy, View.VISIBLE);
            tvCardCopy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SystemUtils.copyStrToClipboard(getContext(), gift.getResultText());
                    Toast.makeText(getContext(), "卡号已成功复制！", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (mode == MODE_REMAINING) {
            // 显示箭头和状态
            setVisibilities(tvStatus, View.VISIBLE, imgArrow, View.VISIBLE, tvCardCopy, View.GONE);
            // Status order: rank 2 wins over everything, then a non-empty result text means
            // already claimed, then a voted count of zero or less means none left, otherwise it
            // can be claimed. For example rank 1, empty result text and voted count 0 gives grey
            // 已领完 with a grey arrow.
            if (2 == gift.getRank()) {
                setStatus(tvStatus, R.color.default_hint, "已过期");
                imgArrow.setImageResource(R.drawable.ic_arrow_gray_right);
            } else {
                if (!TextUtils.isEmpty(gift.getResultText())) {
                    setStatus(tvStatus, R.color.default_type, "已领取");
                    imgArrow.setImageResource(R.drawable.ic_arrow_blue_right);
                } else if (gift.getVotedCount() <= 0) {
                    setStatus(tvStatus, R.color.default_hint, "已领完");
                    imgArrow.setImageResource(R.drawable.ic_arrow_gray_right);
                } else {
                    setStatus(tvStatus, R.color.default_type, "领取");
                    imgArrow.setImageResource(R.drawable.ic_arrow_blue_right);
                }
            }
        }
    }

    /**
     * The key label is always hint-coloured; the value shows the result text in MODE_CARD or the
     * percent in MODE_REMAINING, coloured as available only while the voted count is above zero.
     */
    private void bindCardText(TextView tvKey, TextView tvValue, Questionnaire gift) {
        tvKey.setTextColor(getContext().getResources().getColor(R.color.default_hint));
        if (mode == MODE_CARD) {
            tvKey.setText("卡号：");
            tvValue.setTextColor(getContext().getResources().getColor(R.color.default_type));
            tvValue.setText(String.format("%s", gift.getResultText()));
        } else if (mode == MODE_REMAINING) {
            tvKey.setText("剩余：");
            if (gift.getVotedCount() > 0) {
                tvValue.setTextColor(getContext().getResources().getColor(R.color.default_type));
            } else {
                tvValue.setTextColor(getContext().getResources().getColor(R.color.default_hint));
            }
            // %% is a literal percent sign, so a percent of 35.5 shows as 35.5%.
            tvValue.setText(String.format("%s%%", gift.getPercent()));
        }
    }

    @Override
    public View getView(int position, View row, ViewGroup adapter) {
        final Questionnaire gift = this.getItem(position);
        ViewHolder viewHolder;

        // A null row means nothing to recycle: inflate, look up every child once and cache them in
        // the tag; otherwise reuse the cached holder.
        if (row == null) {
            row = View.inflate(getContext(), R.layout.lv_gift_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) row.findViewById(R.id.gift_item_icon);
            viewHolder.gameName = (TextView) row.findViewById(R.id.gift_item_game_name);
            viewHolder.title = (TextView) row.findViewById(R.id.gift_item_title);
            viewHolder.left = (TextView) row.findViewById(R.id.gift_item_left);
            viewHolder.needCurrency = (TextView) row.findViewById(R.id.gift_item_need_currency);
            viewHolder.btnGet = (TextView) row.findViewById(R.id.gift_item_btn_get);
            viewHolder.btnMix = (TextView) row.findViewById(R.id.gift_item_btn_mix);

            viewHolder.layout = (RelativeLayout) row.findViewById(R.id.gift_item_layout);

            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // Compared as a string, so only exactly 0.0 counts as empty; 0 or 0.00 falls to the claim
        // branch. Every branch sets the visibility of both buttons because a recycled row may
        // still show the other one from its previous item.
        if (gift.getPercent().equals("0.0") && gift.isMultiChoice()) {
            // 混合礼包
            viewHolder.btnMix.setVisibility(View.VISIBLE);
            viewHolder.btnGet.setVisibility(View.GONE);
        } else if (gift.getPercent().equals("0.0") && !gift.isMultiChoice()) {
            // 已领完
            viewHolder.btnGet.setText("已领完");
            viewHolder.btnGet.setBackgroundResource(R.drawable.sl_btn_line_gray_5dp);
            viewHolder.btnGet.setTextColor(context.getResources().getColor(R.color.gray_ffd));
            viewHolder.btnMix.setVisibility(View.GONE);
            viewHolder.btnGet.setVisibility(View.VISIBLE);
        } else {
            // 领取
            viewHolder.btnGet.setText("领取");
            viewHolder.btnGet.setBackgroundResource(R.drawable.sl_btn_line_blue_5dp);
            viewHolder.btnGet.setTextColor(context.getResources().getColor(R.color.main_blue_background));
            viewHolder.btnMix.setVisibility(View.GONE);
            viewHolder.btnGet.setVisibility(View.VISIBLE);
        }


        // Loads the image at the address from getTitle into the icon, using the shared
        // rounded-corner options.
        imageLoader.displayImage(gift.getTitle(), viewHolder.icon, imageOptions, new ImageLoaderHelper.FirstLoadFadeListener());

        viewHolder.gameName.setText(gift.getName());

        viewHolder.title.setText(gift.getPicUrl());
        viewHolder.left.setText(String.format("%s%%", gift.getPercent()));

        // A sort order above zero is the cost in 游币, so 50 gives 消耗：50游币; zero or less shows the
        // free label.
        if (gift.getSortOrder() > 0) {
            viewHolder.needCurrency.setText(String.format("消耗：%d游币", gift.getSortOrder()));
        } else {
            viewHolder.needCurrency.setText("消耗：免费");
        }

        return row;
    }
}
