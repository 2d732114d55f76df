/*
 * Builds a discovery screen with a grid of fixed entry tiles and a list of banner entries below
 * them. onCreateView inflates the layout and calls initViews. initViews wires every tile and the
 * search bar to onClick, picks tile backgrounds by API level, creates the advert loader and starts
 * a load with key "3014". When banners arrive, the loader reveals the list, sizes it to fit every
 * row and binds them through EnterAdapter. A click on a row routes that banner's link through
 * AdLinkRouter. Once the host activity exists, a child fragment from FragmentFactory is added into
 * fg_container.
 */
package com.privara.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.App;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.games.category.CategoryPageActivity;
import com.privara.activity.games.newgame.NewGameActivity;
import com.privara.activity.games.video.VideoActivity;
import com.privara.activity.shop.RanksActivity;
import com.privara.activity.turntable.LuckyDrawActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.fragment.FragmentFactory;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderAdapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.Banner;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.advert.AdvertScheduler;
import com.privara.module.search.SearchBarHolder;
import com.privara.tools.Analytics;

import java.util.List;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in initLoader; it must exist before loadAdverts is called at the end of initViews.
     */
    private AdvertScheduler listLoader;
    private ImageLoader imageLoader;
    /**
     * Built lazily on the first non-empty banner result and reused for later results, so the
     * ListView keeps a single adapter.
     */
    private EnterAdapter adapter;
    private ListView gameList;
    /**
     * Only made visible in onSuccess, and only when at least one banner is returned.
     */
    private TextView divider1, divider2;

    /**
     * Built on the first search bar click and reused after that, so repeated taps show the same
     * popup.
     */
    private SearchBarHolder searchPopup;

    /**
     * onSuccess reads gameList, divider1 and divider2, so this must run after initViews has
     * assigned those fields.
     */
    private void initLoader() {
        listLoader = new AdvertScheduler() {
            @Override
            protected void onSuccess(List<Banner> ads,
                                     boolean fromCached, boolean fromInitial) {
                // A null or empty result returns without changing anything, so a list that is
                // already showing keeps its earlier data.
                if (ads != null && ads.size() > 0) {
                    gameList.setVisibility(View.VISIBLE);
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    // Fixes the list height to fit all rows, so the list does not scroll inside
                    // the page. Each row is 40dp tall, as set in createItemView. For example, 3
                    // banners give 3 × 40dp = 120dp, converted to pixels.
                    gameList.getLayoutParams().height = ads.size() * ViewUtils.dp2px(40f);
                    if (adapter == null) {
                        adapter = new EnterAdapter(App.getAppContext());
                        gameList.setAdapter(adapter);
                    }
                    // Runs on every non-empty result, including the first one, after the adapter
                    // is attached.
                    adapter.setData(ads);
                }
            }
        };
    }

    private void initViews(View view) {
        LinearLayout findGameLayout = (LinearLayout) view.findViewById(R.id.find_game_layout);
        LinearLayout newGameLayout = (LinearLayout) view.findViewById(R.id.new_game_layout);
        LinearLayout outInformationLayout = (LinearLayout) view.findViewById(R.id.out_information_layout);
        RelativeLayout luckyTurntableLayout = (RelativeLayout) view.findViewById(R.id.lucky_turntable_layout);
        RelativeLayout tyrantBillboardLayout = (RelativeLayout) view.findViewById(R.id.tyrant_billboard_layout);
        RelativeLayout hotGameForumLayout = (RelativeLayout) view.findViewById(R.id.hot_game_forum_layout);
        RelativeLayout mytasks_layout = (RelativeLayout) view.findViewById(R.id.mytasks_layout);

        view.findViewById(R.id.ll_searchbar).setOnClickListener(this);

        findGameLayout.setOnClickListener(this);
        newGameLayout.setOnClickListener(this);
        outInformationLayout.setOnClickListener(this);
        luckyTurntableLayout.setOnClickListener(this);
        tyrantBillboardLayout.setOnClickListener(this);
        hotGameForumLayout.setOnClickListener(this);
        mytasks_layout.setOnClickListener(this);
        //分割线
        divider1 = (TextView) view.findViewById(R.id.tv_divider1);
        divider2 = (TextView) view.findViewById(R.id.tv_divider2);
        //修改背景效果
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            findGameLayout.setBackgroundResource(R.drawable.rp_normal_btn);
            newGameLayout.setBackgroundResource(R.drawable.rp_normal_btn);
            outInformationLayout.setBackgroundResource(R.drawable.rp_normal_btn);
            luckyTurntableLayout.setBackgroundResource(R.drawable.rp_normal_btn);
            tyrantBillboardLayout.setBackgroundResource(R.drawable.rp_normal_btn);
            hotGameForumLayout.setBackgroundResource(R.drawable.rp_normal_btn);
            mytasks_layout.setBackgroundResource(R.drawable.rp_normal_btn);
        } else {
            findGameLayout.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
            newGameLayout.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
            outInformationLayout.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
            luckyTurntableLayout.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
            tyrantBillboardLayout.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
            hotGameForumLayout.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
            mytasks_layout.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
        }
        // Shared with EnterHolder.setItemData, which uses it to load each row's icon.
        imageLoader = ImageLoader.getInstance();
        gameList = (ListView) view.findViewById(R.id.enters_container);
        // Must come after gameList and the dividers are assigned, because the success callback
        // uses them.
        initLoader();
        listLoader.loadAdverts("3014", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_* attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fg_find, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The child fragment is added here, not in onCreateView, because it needs the host
        // activity that FragmentFactory.createFragment is given.
        super.onActivityCreated(savedInstanceState);

        // add the child fragment into fg_container
        this.getFragmentHelper().beginTransaction()
                .add(R.id.fg_container, FragmentFactory.createFragment(this.getHostActivity(), 23))
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Only ids registered in initViews reach this method,
        // and any other id falls through to default with no effect.
        switch (v.getId()) {
            case R.id.find_game_layout: //游戏分类
                CategoryPageActivity.start(this.getHostActivity());
                break;
            case R.id.new_game_layout: //新游表
                // Opens NewGameActivity with the int extra "type" set to 1.
                Intent intent = new Intent(this.getHostActivity(), NewGameActivity.class);
                intent.putExtra("type", 1);
                getHostActivity().startActivity(intent);
                // Only some branches record a module click with Analytics; the category, lucky
                // draw, forum, search and tasks entries record nothing here.
                Analytics.trackModuleClick("新游表");
                break;
            case R.id.out_information_layout: //美女视频
                // Reuses the Intent variable declared in the new_game_layout case, which is legal
                // because all cases share one switch scope.
                intent = new Intent(this.getHostActivity(), VideoActivity.class);
                getHostActivity().startActivity(intent);
                Analytics.trackModuleClick("美女视频");
                break;
            case R.id.lucky_turntable_layout: //幸运大转盘
                LuckyDrawActivity.start(this.getHostActivity());
                break;
            case R.id.tyrant_billboard_layout: //土豪排行榜
                intent = new Intent(this.getHostActivity(), RanksActivity.class);
                getHostActivity().startActivity(intent);
                Analytics.trackModuleClick("土豪排行榜");
                break;
            case R.id.hot_game_forum_layout: //热门游戏论坛
                CommonActivity.start(this.getHostActivity(), 22);
                break;
            case R.id.ll_searchbar:
                if (null == searchPopup)
                    searchPopup = new SearchBarHolder(getHostActivity(), 0, false);
                searchPopup.show();
                break;
            case R.id.mytasks_layout:
                //跳转手赚界面
                CommonActivity.start(this.getHostActivity(), 19);
                break;
            default:
                break;
        }
    }

    /**
     * Binds one Banner per row. HolderAdapter supplies getItem and getContext, and calls
     * createHolder for each row view.
     */
    class EnterAdapter extends HolderAdapter<Banner> {

        public EnterAdapter(Context context) {
            super(context);
        }

        @Override
        protected Holder createHolder() {
            return new EnterHolder();
        }

        /**
         * Keeps one row's views and the position last bound to them, so a click resolves to the
         * banner currently shown in that row.
         */
        class EnterHolder implements Holder, View.OnClickListener {

            private TextView titleView;
            private ImageView iconView;
            private int position;

            @Override
            public View createItemView(int position) {
                View convertViews = View.inflate(getContext(), R.layout.it_h5_enteritem, null);
                // The 40dp height must match the per-row height used to size the list in
                // onSuccess. Otherwise rows would be clipped or leave gaps.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(40f));
                convertViews.setLayoutParams(lp);
                titleView = (TextView) convertViews.findViewById(R.id.tv_title);
                iconView = (ImageView) convertViews.findViewById(R.id.iv_icon);
                convertViews.setOnClickListener(this);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    // Same API-level background choice as the tiles in initViews.
                    convertViews.setBackgroundResource(R.drawable.rp_normal_btn);
                } else {
                    convertViews.setBackgroundResource(R.drawable.sl_item_wihte_gray_e3);
                }
                return convertViews;
            }

            @Override
            public void setItemData(int position) {
                // Saved because a holder can be rebound to a different position. onClick reads
                // this field instead of the position given at creation.
                this.position = position;
                Banner enter = getItem(position);
                titleView.setText(enter.getLabel());
                imageLoader.displayImage(enter.getImageUrl(), iconView);
            }

            @Override
            public void onClick(View v) {
                Banner item = getItem(position);
                // Passes the banner's sort order and link URL to AdLinkRouter, which decides where
                // the tap leads. The host activity is the launch context.
                AdLinkRouter.dispatchAdLink(getHostActivity(), item.getSortOrder(), item.getLinkUrl());
            }
        }
    }
}
