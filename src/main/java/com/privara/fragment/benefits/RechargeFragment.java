/*
 * Shows up to four recharge offers in a row of equal-width tiles, plus a "more" entry that opens
 * the recharge site in a web page. onActivityCreated calls initViews, which creates the banner
 * loader and starts a load with the flag false; onPageInit loads again with the flag true. Each
 * success stores the list in rechargeItems, sets the discount to 1.0 for each matching installed
 * game, rebuilds the tiles and sends the "benefit.discount" local broadcast. Tile clicks use the
 * position stored in each tile's tag to find their banner in rechargeItems, so the tiles and that
 * list must come from the same load.
 */
package com.privara.fragment.benefits;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.more.HtmlActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.libs.network.NetworkUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.Banner;
import com.privara.game.state.GameRecord;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.game2.GameManager;
import com.privara.config.ApiConstants;
import com.privara.module.mall.AdBannerScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.LocalBroadcastHelper;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class RechargeFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout rechargeList;
    private RelativeLayout moreLayout;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Holds the most recent banner list; the tile tags index into it, so it is replaced in the
     * same step that rebuilds the tiles.
     */
    private List<Banner> rechargeItems;

    /**
     * Inflates one tile with the banner's label and rounded image. A width of 0 with weight 1
     * makes the tiles share the row equally, so four tiles each take a quarter.
     */
    private void addItemView(Banner recItem, int index) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View itemView = inflater.inflate(R.layout.fg_benefit_game_pager_item, null);

        TextView tvGameName = (TextView) itemView.findViewById(R.id.text_game_name);
        ImageView ivGameIcon = (ImageView) itemView.findViewById(R.id.image_game_icon);

        tvGameName.setVisibility(View.VISIBLE);
        tvGameName.setTextColor(getResources().getColor(R.color.black_404));
        tvGameName.setText(recItem.getLabel());
        imageLoader.displayImage(recItem.getImageUrl(), ivGameIcon, displayOptions);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        itemView.setLayoutParams(lp);
        itemView.setOnClickListener(this);
        // Item views share id -1; the tag holds the position in rechargeItems
        itemView.setId(-1);
        itemView.setTag(index);

        rechargeList.addView(itemView);
    }

    /**
     * Skips work once the hosting activity is gone, then clears the old tiles so a reload does not
     * append duplicates. Only the first four banners become tiles: six banners give tiles 0 to 3,
     * two give tiles 0 and 1, and an empty list leaves the row empty.
     */
    private void showItems(List<Banner> gameList) {
        if (!BaseActivity.isActivityAlive(getActivity())) {
            return;
        }
        rechargeList.removeAllViews();
        if (gameList.size() > 0) {
            if (gameList.size() <= 4) {
                for (int i = 0; i < gameList.size(); i++) {
                    addItemView(gameList.get(i), i);
                }
            } else {
                for (int i = 0; i < 4; ++i) {
                    addItemView(gameList.get(i), i);
                }
            }
        }
    }

    private void initViews() {
        rechargeList = (LinearLayout) rootView.findViewById(R.id.list_recharges);
        moreLayout = (RelativeLayout) rootView.findViewById(R.id.layout_more);

        // This uses the package CSV, while the gift and welfare screens in this package load with
        // the id CSV.
        String packageCsv = GameManager.getInstance().getPackagesCsv();
        // The loader is built here, just before its first use, so onPageInit relies on initViews
        // having run first.
        initLoader();
        loader.loadBanner(packageCsv, false);
    }

    private void bindListeners() {
        moreLayout.setOnClickListener(this);
    }

    private AdBannerScheduler loader;

    private void initLoader() {
        loader = new AdBannerScheduler() {
            @Override
            protected void onSuccess(List<Banner> list, boolean cached, boolean loadMore) {
                rechargeItems = list;
                GameManager gameManager = GameManager.getInstance();
                for (Banner banner : rechargeItems) {
                    final String gamePackage = banner.getLabel();
                    if (!TextUtils.isEmpty(gamePackage)) {
                        GameRecord gameInfo = gameManager.getGameByPackage(gamePackage);

                        if (gameInfo != null) {
                            gameInfo.getGiftInfo().setDiscount(1.0F);
                        }
                    }
                }
                showItems(rechargeItems);
                LocalBroadcastHelper.sendAction("benefit.discount");
            }
        };
    }

    @Override
    public void onPageInit() {
        String packageCsv = GameManager.getInstance().getPackagesCsv();
        loader.loadBanner(packageCsv, true);
        super.onPageInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and sets up image options; finding views waits for
        // onActivityCreated.
        rootView = inflater.inflate(R.layout.fg_benefit_recharge, null);
        imageLoader = ImageLoader.getInstance();
        // Rounded-corner image options with a 10dp radius, converted to pixels for the current
        // screen density.
        displayOptions = ImageLoaderHelper.stubImageRadiusOptions(-1, ViewUtils.dp2px(10.0F));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must run before bindListeners because it assigns moreLayout, which
        // bindListeners uses.
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logged-in users get the site URL with the current session appended as
            // override_session_id; others get the bare site URL with a different page title.
            case R.id.layout_more:
                Analytics.trackModuleClick("365充值平台");
                if (UserCenter.getInstance().isLoggedIn()) {
                    String session = NetworkUtils.getSession();
                    HtmlActivity.startWithTitle(getActivity(),
                            ApiConstants.withHost("http://www.365jiaoyi.com?override_session_id=" + session),
                            "充值折扣");
                } else {
                    HtmlActivity.startWithTitle(getActivity(),
                            ApiConstants.withHost("http://www.365jiaoyi.com/"), "365手游充值");
                }

                break;
            // Matches the tiles, which all share id -1. The tag is the tile's position from
            // showItems, used to fetch its banner from rechargeItems.
            case -1:

                Analytics.trackModuleClick("365充值平台");

                int index = (Integer) v.getTag();
                Banner recItem = rechargeItems.get(index);
                // Only banners whose sort order is 13 open anything; other tiles log the click and
                // do nothing more. A banner with an empty link also does nothing.
                if (13 == recItem.getSortOrder()) {
                    String adLink = recItem.getLinkUrl();
                    if (!TextUtils.isEmpty(adLink)) {
                        String sessionId = NetworkUtils.getSession();
                        // Picks the separator so the session joins the link's query string:
                        // "a?x=1" becomes "a?x=1&override_session_id=…", while "a" becomes
                        // "a?override_session_id=…".
                        if (adLink.contains("?")) {
                            adLink += "&override_session_id=" + sessionId;
                        } else {
                            adLink += "?override_session_id=" + sessionId;
                        }
                        // The banner's sort order is passed along as the routing type together
                        // with the extended link.
                        AdLinkRouter.dispatchAdLink(getActivity(),
                                recItem.getSortOrder(), adLink);
                    }

                }

                break;

            default:
                break;
        }
    }
}
