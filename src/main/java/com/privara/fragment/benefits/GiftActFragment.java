/*
 * Shows a banner plus up to five gift or activity rows, built by hand into a LinearLayout. The
 * rows come from GiftActListCallback, queried with the ids of the user's games held by
 * GameManager. When the result starts with an activity record (id 0), that record becomes topItem
 * and fills the banner. The remaining gifts are given their game's activity weight as sequence,
 * sorted heaviest first and cut to five. Tapping a row or its button opens GiftDetail, the banner
 * routes topItem to an ad link or ActivityDetail, and the more row opens GiftActAllActivity.
 * onActivityCreated must run before onPageInit, because the loader is created in initViews.
 */
package com.privara.fragment.benefits;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.acts.ActivityDetail;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Questionnaire;
import com.privara.game.state.GameRecord;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.game2.GameManager;
import com.privara.module.mall.GiftActListCallback;
import com.privara.module.user.UserCenter;
import com.privara.tools.LocalBroadcastHelper;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftActFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ImageView picture;
    private LinearLayout listContainer;
    private RelativeLayout moreLayout;
    private GiftActListCallback giftActLoader;
    private ImageLoader imageLoader;
    private DisplayImageOptions iconOptions, bannerOptions, itemOptions;
    /**
     * Starts as an empty record so a banner tap never dereferences null. A later result only
     * replaces it when it begins with an activity record.
     */
    private Questionnaire topItem = new Questionnaire();

    private final Comparator<Questionnaire> weightComparator = new Comparator<Questionnaire>() {
        @Override
        public int compare(Questionnaire lhs, Questionnaire rhs) {
            // Sorts by descending sequence. Comparing a record of sequence 3 with one of sequence
            // 7 returns 7 - 3 = 4, so the 7 sorts first.
            return rhs.getSequence() - lhs.getSequence();
        }
    };

    private void addItemView(final Questionnaire item) {
        // Each call appends one row, but only while the activity is alive; otherwise the record is
        // silently dropped.
        if(BaseActivity.isActivityAlive(getActivity())) {
            View itemView = View.inflate(getActivity(), R.layout.fg_benefit_gift_act_item, null);
            TextView nameText = (TextView) itemView.findViewById(R.id.name_game);
            TextView desText = (TextView) itemView.findViewById(R.id.des_text);
            TextView compensation = (TextView) itemView.findViewById(R.id.left_no);
            TextView research = (TextView) itemView.findViewById(R.id.text_has_left);
            TextView deadLine = (TextView) itemView.findViewById(R.id.date_validity);
            ImageView imgGame = (ImageView) itemView.findViewById(R.id.pic_game);
            if (item.isAnonymous()){
                itemView.findViewById(R.id.iv_tag).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.iv_tag).setVisibility(View.GONE);
            }
            TextView tvType = (TextView) itemView.findViewById(R.id.tv_type_tag);
            Button btn = (Button) itemView.findViewById(R.id.btn);
            // Id 0 gets the activity style, ids 1 and 3 the gift style. Any other id keeps the
            // layout's defaults and receives only the percent, image and click listeners set after
            // the switch.
            switch (item.getId()) {
                case 0:
                    tvType.setBackgroundResource(R.drawable.sp_bg_blue);
                    tvType.setText("活动");

                    btn.setBackgroundResource(R.drawable.sl_btn_line_blue_5dp);
                    btn.setTextColor(0xFF0E9AFE);
                    btn.setText("参与");
                    compensation.setVisibility(View.GONE);
                    research.setVisibility(View.GONE);
                    nameText.setText(item.getPicUrl());
                    desText.setText(item.getName());
                    break;
                case 1:
                case 3:
                    String answerText = item.getResultText();
                    tvType.setBackgroundResource(R.drawable.sp_red_3dp);
                    tvType.setText("礼包");
                    // A vote count below 1 on a multi-choice record takes the yellow style first,
                    // ahead of the claimed check.
                    if (item.getVotedCount() < 1 && item.isMultiChoice()) {
                        btn.setBackgroundResource(R.drawable.sl_btn_line_yellow_5dp);
                        btn.setTextColor(0xFFFFBC00);
                        btn.setText("淘号");
                    } else {
                        // Uses the same claimed rule as the list adapter: non-empty result text,
                        // position 1 and rank 4.
                        if (!TextUtils.isEmpty(answerText) && item.getPosition() == 1 && item.getRank() == 4) {
                            btn.setBackgroundResource(R.drawable.sl_btn_line_gray_5dp);
                            btn.setTextColor(getResources().getColor(R.color.gray_ffd));
                            btn.setText("已领取");
                        } else {
                            btn.setBackgroundResource(R.drawable.sl_btn_line_blue_5dp);
                            btn.setTextColor(getResources().getColor(R.color.main_blue_background));
                            btn.setText("领取");
                        }
                    }
                    compensation.setVisibility(View.VISIBLE);
                    research.setVisibility(View.VISIBLE);

                    nameText.setText(item.getPicUrl());
                    desText.setText(item.getName());
                    compensation.setText(String.format("%s%%",item.getPercent()));

                    // A positive sortOrder shows as the cost, so 20 gives "消耗：20"; zero or less
                    // shows the free label.
                    if (item.getSortOrder() > 0) {
                        compensation.setText(String.format("消耗：%d",item.getSortOrder()));
                    } else {
                        compensation.setText("消耗：免费");
                    }
                    break;
                default:
                    break;
            }

            // Runs for every id, including ids that match neither case above.
            deadLine.setText(String.format("%s%%",item.getPercent()));
            // The title field is the image URI, shown with 8dp rounding and the default game icon
            // as stub.
            imageLoader.displayImage(item.getTitle(), imgGame, iconOptions);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(item);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(item);
                }
            });
            listContainer.addView(itemView);
        }
    }

    /**
     * All old rows are cleared first, so each load replaces the list rather than appending to it.
     */
    private void showItems(List<Questionnaire> data) {
        listContainer.removeAllViews();
        if (data.size() > 0) {
            // Caps the rows at five, so six records show only the first five.
            if (data.size() <= 5) {
                for (int i = 0; i < data.size(); i++) {
                    addItemView(data.get(i));
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    addItemView(data.get(i));
                }
            }


        }
    }

    private void initViews() {
        picture = (ImageView) rootView.findViewById(R.id.pic_frag_gift_act);
        ViewGroup.LayoutParams layoutParams = picture.getLayoutParams();
        // The banner height is two fifths of the screen width, so 1080px gives 432px.
        layoutParams.height = ViewUtils.getScreenWidthPixels() * 2 / 5;
        listContainer = (LinearLayout) rootView.findViewById(R.id.list_frag_gift_act);
        moreLayout = (RelativeLayout) rootView.findViewById(R.id.layout_more);

        // With a null URI, the banner shows whatever bannerOptions supplies for an empty image
        // until a result arrives.
        imageLoader.displayImage(null, picture, bannerOptions);
        createLoader();
        String ids = GameManager.getInstance().getIdsCsv();

        // The first load passes false; onPageInit later reloads with true.
        giftActLoader.load(UserCenter.getCurrentUid(), ids, false);
    }

    private void openDetail(final Questionnaire item) {
        Intent intent = new Intent(getActivity(), GiftDetail.class);
        intent.putExtra("gift",item);
        // Passes the record under the same "gift" key the list adapter uses for GiftDetail.
        getActivity().startActivity(intent);
    }

    private void bindListeners() {
        moreLayout.setOnClickListener(this);
        picture.setOnClickListener(this);
    }

    private void createLoader() {
        giftActLoader = new GiftActListCallback() {
            @Override
            protected void onGiftsLoaded(List<Questionnaire> gifts, boolean fromCache) {
                // A null or empty result skips all view updates, but the broadcast below is still
                // sent.
                if (gifts != null && gifts.size() > 0) {
                    // a leading activity item is shown as the banner picture
                    if (gifts.get(0).getId() != 0) {
                        // When the list does not start with an activity record, the banner is
                        // hidden and topItem keeps its earlier value.
                        picture.setVisibility(View.GONE);
                    } else {
                        topItem = gifts.get(0);
                        picture.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(topItem.getTitle(), picture, itemOptions);
                        // From here on gifts excludes the banner item.
                        gifts = gifts.subList(1, gifts.size());
                    }
                    List<Questionnaire> topData = new ArrayList<Questionnaire>();
                    // Counts every id-0 record left in the list. That many entries are later
                    // dropped from the front, which matches the activity records only when they
                    // lead the list.
                    int index = 0;
                    GameManager gameManager = GameManager.getInstance();
                    for (Questionnaire one : gifts) {
                        if (one.getId() == 0) {
                            index++;
                        } else {
                            String packageName = one.getPicUrl();
                            // A record with an empty package name keeps whatever sequence it
                            // already had.
                            if (!TextUtils.isEmpty(packageName)){
                                GameRecord gameRecord = gameManager.getGameByPackage(packageName);
                                if (gameRecord != null) {
                                    // Sequence takes the installed game's activity weight; a
                                    // package GameManager does not know gets 0.
                                    one.setSequence(gameRecord.getActivityInfo().getWeight());
                                } else {
                                    one.setSequence(0);
                                }
                            }
                        }
                    }
                    // skip the remaining activity items and show the five heaviest gifts
                    List<Questionnaire> data = gifts.subList(index,gifts.size());
                    // Sorting a subList reorders the matching section of the backing list as well.
                    Collections.sort(data, weightComparator);
                    // Takes at most five, so eight records yield five and three yield three.
                    int rsize = data.size() > 5 ? 5 : data.size();
                    for (int i = 0;i < rsize; i++){
                        topData.add(data.get(i));
                    }
                    showItems(topData);
                }
                // Sent after every successful callback, including empty ones.
                LocalBroadcastHelper.sendAction("benefit.giftact");
            }

            @Override
            protected void onFailed(int code, String msg) {
            }
        };
    }

    @Override
    public void onPageInit() {
        String ids = GameManager.getInstance().getIdsCsv();
        // Depends on giftActLoader, which exists only after onActivityCreated has run initViews.
        giftActLoader.load(UserCenter.getCurrentUid(), ids, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_benefit_gift_act, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = ImageLoader.getInstance();
        // iconOptions serves the row images, itemOptions the loaded banner image of topItem, and
        // bannerOptions the banner's empty placeholder.
        iconOptions = ImageLoaderHelper.stubImageRadiusOptions(
                R.drawable.ic_game_default, ViewUtils.dp2px(8));
        itemOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(2), ViewUtils.dp2px(45));

        imageLoader = ImageLoader.getInstance();
        bannerOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(2), ViewUtils.dp2px(25));

        // initViews must come first, because bindListeners attaches to the views it looks up.
        initViews();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_more:
                startActivity(new Intent(getActivity(), GiftActAllActivity.class));
                break;
            case R.id.pic_frag_gift_act:
                // Uses the same routing as the list adapter's activity rows: level 1 with a
                // positive type goes to AdLinkRouter, otherwise ActivityDetail by parent id.
                if (1 == topItem.getLevel() && topItem.getType() > 0) {
                    AdLinkRouter.dispatchAdLink(this.getActivity(), topItem.getType(), topItem.getAnswerText());
                    break;
                }
                ActivityDetail.start(getActivity(), topItem.getParentId());
                break;
        }
    }
}
