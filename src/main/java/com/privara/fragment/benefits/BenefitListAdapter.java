/*
 * Binds a list of Questionnaire records to two row layouts. Records with id 0 become activity rows
 * with a banner image, a date range and a join button; every other record becomes a gift row with
 * an icon, a percent, a cost line and a claim or alternate button. The view type from
 * getItemViewType drives three things in getView: which layout is inflated, which holder is read
 * back from the view tag, and which binding runs. Those three switches must stay in step. Each
 * holder rewrites its row position on every bind, and its click listener reads that position back
 * to find the record to open.
 */
package com.privara.fragment.benefits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.acts.ActivityDetail;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Questionnaire;
import com.privara.module.advert.AdLinkRouter;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * showIcon is fixed for the adapter's lifetime, so every gift row takes the same icon branch and
 * the tag badge is gated the same way for all rows.
 */
class BenefitListAdapter extends Adapter<Questionnaire> {
    private final ImageLoader imageLoader;
    private final Context context;
    /**
     * Both option sets are built once and shared by all rows: cornerOptions for activity banners,
     * roundedOptions for gift icons when showIcon is set.
     */
    private final DisplayImageOptions cornerOptions;
    private final DisplayImageOptions roundedOptions;
    private final boolean showIcon;
    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns (0 and 1), because the list only hands
        // back a convertView produced for the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Questionnaire questionnaire = getItem(position);
        // Only id 0 maps to the activity type; every other id, negative ones included, maps to the
        // gift type.
        return questionnaire.getId() == 0 ? 0 : 1;
    }

    public BenefitListAdapter(Context context, boolean showIcon) {
        super(context);
        this.context = context;
		imageLoader = ImageLoader.getInstance();
        roundedOptions = ImageLoaderHelper.stubImageRadiusOptions(-1, ViewUtils.dp2px(10));
        cornerOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(2), ViewUtils.dp2px(45));
        this.showIcon = showIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type is assigned; the other stays null and is never read
        // in the matching switch branch.
        GiftHolder giftHolder = null;
        ActivityHolder activityHolder = null;
        Questionnaire questionnaire = getItem(position);
        int type = getItemViewType(position);
        // A new row inflates the layout for its type and stores the holder in the tag, so recycled
        // rows skip the findViewById lookups.
        if(convertView == null) {
            switch (type){
                case 0:
                    convertView = View.inflate(getContext(),R.layout.lv_activity_item,null);
                    convertView.setBackgroundResource(R.color.white);
                    activityHolder = new ActivityHolder(convertView);
                    convertView.setTag(activityHolder);
                    break;
                case 1:
                    convertView = View.inflate(getContext(),R.layout.lv_gift_item,null);
                    giftHolder = new GiftHolder(convertView);
                    convertView.setTag(giftHolder);
                    break;
            }

        } else {
            // The cast is sound only because recycling respects the view type, so a type 0 row
            // always carries an ActivityHolder.
            switch (type){
                case 0:
                    activityHolder = (ActivityHolder) convertView.getTag();
                    break;
                case 1:
                    giftHolder = (GiftHolder) convertView.getTag();
                    break;
            }

        }
        switch (type){
            case 0:
                // The record's title field is used as the image URI here. The next lines fill the
                // range text from code and unit, so "A" and "B" render as "A 至 B".
                imageLoader.displayImage(questionnaire.getTitle(), activityHolder.image, cornerOptions);
                activityHolder.position = position;
                activityHolder.title.setText(questionnaire.getName());
                activityHolder.time.setText(String.format("%s 至 %s",questionnaire.getCode(),questionnaire.getUnit()));
                // Rank 2 selects the gray ended style; any other rank gets the red join style.
                // Both branches set text, color and background because a recycled view still
                // carries the previous row's styling.
                if (2 == questionnaire.getRank()) {
                    activityHolder.joinButton.setText("已结束");
                    activityHolder.joinButton.setTextColor(context.getResources().getColor(R.color.gray_ffd));
                    activityHolder.joinButton.setBackgroundResource(R.drawable.sl_btn_line_gray_5dp);
                } else {
                    activityHolder.joinButton.setText("参加");
                    activityHolder.joinButton.setTextColor(context.getResources().getColor(R.color.red_ff6));
                    activityHolder.joinButton.setBackgroundResource(R.drawable.sl_btn_line_red_5dp);
                }
                break;
            case 1:
                // Updated before binding, so a tap on a recycled row opens the record now shown
                // rather than the one it was created for.
                giftHolder.position = position;

                String answerText = questionnaire.getResultText();
                // When showIcon is false, the icon gets a local drawable and its layout params are
                // shrunk to 30dp in place. Because showIcon never changes, recycled rows never
                // need these values restored.
                if (showIcon){
                    imageLoader.displayImage(questionnaire.getTitle(), giftHolder.icon, roundedOptions);
                } else {
                    giftHolder.icon.setBackgroundResource(R.drawable.icon_welfare_gift);
                    giftHolder.icon.getLayoutParams().width = ViewUtils.dp2px(30);
                    giftHolder.icon.getLayoutParams().height = ViewUtils.dp2px(30);
                }
                giftHolder.gameName.setText(questionnaire.getPicUrl());
                giftHolder.title.setText(questionnaire.getName());
                // The percent string gets a literal percent sign appended, so "35.5" shows as
                // "35.5%".
                giftHolder.left.setText(String.format("%s%%",questionnaire.getPercent()));
                // The tag badge needs both the anonymous flag and showIcon; otherwise it is
                // removed from layout with GONE.
                if(questionnaire.isAnonymous() && showIcon) {
                    giftHolder.tag.setVisibility(View.VISIBLE);
                } else {
                    giftHolder.tag.setVisibility(View.GONE);
                }
                // A positive sortOrder is shown as the cost, so 20 gives "消耗：20". Zero or a
                // negative value shows the free label.
                if (questionnaire.getSortOrder() > 0){
                    giftHolder.needCurrency.setText(String.format("消耗：%d",questionnaire.getSortOrder()));
                } else {
                    giftHolder.needCurrency.setText("消耗：免费");
                }
                // This is an exact string match: only "0.0" swaps the get button for the mix
                // button, so "0" or "0.00" keeps the get button.
                if (questionnaire.getPercent().equals("0.0")){
                    giftHolder.getButton.setVisibility(View.GONE);
                    giftHolder.mixButton.setVisibility(View.VISIBLE);
                } else {
                    giftHolder.getButton.setVisibility(View.VISIBLE);
                    giftHolder.mixButton.setVisibility(View.GONE);
                    // The claimed style needs a non-empty result text, position 1 and rank 4 all
                    // together. Any other combination falls back to the blue claim style.
                    if (!TextUtils.isEmpty(answerText) && questionnaire.getPosition() == 1 && questionnaire.getRank() == 4) {
                        giftHolder.getButton.setBackgroundResource(R.drawable.sl_btn_line_gray_5dp);
                        giftHolder.getButton.setTextColor(context.getResources().getColor(R.color.gray_ffd));
                        giftHolder.getButton.setText("已领取");
                    } else {
                        giftHolder.getButton.setBackgroundResource(R.drawable.sl_btn_line_blue_5dp);
                        giftHolder.getButton.setTextColor(context.getResources().getColor(R.color.main_blue_background));
                        giftHolder.getButton.setText("领取");
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches the gift row's views. position is the only mutable field and is rewritten on every
     * bind.
     */
    class GiftHolder {
        final TextView title,gameName,left,needCurrency;
        final RelativeLayout layout;
        final ImageView icon,tag;
        final TextView getButton,mixButton;
        int position;

        GiftHolder(View view) {
            tag = (ImageView) view.findViewById(R.id.iv_tag);
            layout = (RelativeLayout) view.findViewById(R.id.gift_item_layout);
            icon = (ImageView) view.findViewById(R.id.gift_item_icon);
            gameName = (TextView) view.findViewById(R.id.gift_item_game_name);
            title = (TextView) view.findViewById(R.id.gift_item_title);
            left = (TextView) view.findViewById(R.id.gift_item_left);
            needCurrency = (TextView) view.findViewById(R.id.gift_item_need_currency);
            getButton = (TextView) view.findViewById(R.id.gift_item_btn_get);
            mixButton = (TextView) view.findViewById(R.id.gift_item_btn_mix);
            // Registered once per inflated row. At tap time it reads the holder's current position
            // and passes the record to GiftDetail under the "gift" extra key.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Questionnaire questionnaire = getItem(position);
                    Intent intent = new Intent(context, GiftDetail.class);
                    intent.putExtra("gift",questionnaire);
                    context.startActivity(intent);
                }
            });
        }
    }

    class ActivityHolder {
        final RelativeLayout layout;
        final TextView title;
        final TextView time;
        final TextView joinButton;
        final ImageView image;
        int position;

        ActivityHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.activity_item_layout);
            image = (ImageView) view.findViewById(R.id.activity_item_img);
            title = (TextView) view.findViewById(R.id.activity_item_title);
            time = (TextView) view.findViewById(R.id.activity_item_time);
            joinButton = (TextView) view.findViewById(R.id.activity_item_btn_join);

            // The banner height is two fifths of the screen width, so a 1080px screen gives 432px.
            // It is set once per holder because the layout params persist when the view is
            // recycled.
            image.getLayoutParams().height = ViewUtils.getScreenWidthPixels() * 2 / 5;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Questionnaire questionnaire = getItem(position);
                    // Level 1 with a positive type routes through AdLinkRouter using the type and
                    // answer text. Everything else opens ActivityDetail by parent id. Both paths
                    // cast the adapter's context to Activity.
                    if (1 == questionnaire.getLevel() && questionnaire.getType() > 0) {
                        AdLinkRouter.dispatchAdLink((Activity) getContext(), questionnaire.getType(), questionnaire.getAnswerText());
                        return;
                    }
                    ActivityDetail.start((Activity) getContext(), questionnaire.getParentId());

                }
            });
        }
    }
}
