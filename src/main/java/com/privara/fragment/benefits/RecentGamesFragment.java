/*
 * Shows the user's recent games four to a page, up to three pages, with a total count, a page
 * indicator and an entry for editing the game list. It uses the game2 GameListLoader, whose result
 * callback recomputes pageCount, rebuilds a GameBenefitPagerAdapter and broadcasts
 * "mygame.success". A first load runs from onActivityCreated, and onPageInit loads with true as
 * the second argument. Each of the local broadcasts "benefit.freebenefit", "benefit.giftact" and
 * "benefit.discount" triggers another load, so a refresh in FreeBenefitFragment also refreshes
 * this list. Returning from the edit screen with RESULT_OK reloads through onPageInit.
 */
package com.privara.fragment.benefits;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.games.mygames.MyGameEditActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.base.widget.PagerIndicatorII;
import com.privara.game.state.GameRecord;
import com.privara.module.game2.GameListLoader;
import com.privara.module.user.UserCenter;
import com.privara.tools.ActionReceiver;
import com.privara.tools.LocalBroadcastHelper;

import java.util.List;

public class RecentGamesFragment extends BaseFragment implements
        View.OnClickListener {

    private List<GameRecord> games;
    private GameListLoader gamesLoader;
    private View rootView;
    private ViewPager pager;
    private PagerIndicatorII pageIndicator;
    /**
     * Shared by the loader callback and the page-change listener, in the range 0 to 3.
     */
    private int pageCount = 0;
    private GameBenefitPagerAdapter adapter;
    private TextView gameCountView;
    private TextView titleView;

    /**
     * Every registered action triggers the same reload, and the action name is not inspected.
     */
    private final ActionReceiver eventListener = new ActionReceiver() {

        @Override
        public void onAction(String action) {
            gamesLoader.load(false, false);
        }
    };

    @Override
    public void onPageInit() {
        // Relies on gamesLoader having been created in initViews.
        gamesLoader.load(false, true);
    }

    @Override
    public void onDestroy() {
        // Paired with the register call in initViews so the receiver does not outlive the
        // fragment.
        LocalBroadcastHelper.unregister(eventListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_benefit_game_pager, null);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1024 must match the request code used in onClick.
        if (Activity.RESULT_OK == resultCode && 1024 == requestCode) {
            onPageInit();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        pager = (ViewPager) rootView.findViewById(R.id.pager_game);
        gameCountView = (TextView) rootView.findViewById(R.id.tv_gamenum);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        pageIndicator = (PagerIndicatorII) rootView.findViewById(R.id.pi2);

        rootView.findViewById(R.id.rl_addmore).setOnClickListener(this);

        pager.setOnPageChangeListener(pageChangeListener);
        initLoader();
        // The loader is created before this first load and before the receiver is registered,
        // because the receiver calls gamesLoader.
        gamesLoader.load(false, false);

        LocalBroadcastHelper.register(eventListener, "benefit.freebenefit",
                "benefit.giftact", "benefit.discount");
    }

    private void initLoader() {
        gamesLoader = new GameListLoader() {
            @Override
            protected void onResult(List<GameRecord> gameIds) {
                // Results that arrive after the activity is gone are dropped.
                if (BaseActivity.isActivityAlive(getActivity())) {
                    titleView.setText("最近在玩");
                    games = gameIds;
                    if (games != null) {
                        gameCountView.setVisibility(View.VISIBLE);
                        int gameCount = games.size();
                        // The label shows the full count even when pages are capped. 14 games show
                        // 14, but 14/4 = 3 plus one for the remainder gives 4 pages, capped to 3,
                        // so only twelve games appear.
                        gameCountView.setText(String.format("共%d款游戏", gameCount));
                        pageCount = gameCount / 4;
                        if (gameCount % 4 > 0) {
                            pageCount++;
                        }
                    } else {
                        gameCountView.setVisibility(View.GONE);
                        pageCount = 0;
                    }
                    if (pageCount > 3) {
                        pageCount = 3;
                    }
                    if (pageCount <= 1) {
                        pageIndicator.setVisibility(View.GONE);
                    } else {
                        pageIndicator.setVisibility(View.VISIBLE);
                        pageIndicator.setPageNums(pageCount);
                        pageIndicator.setCurrentPage(0);
                    }
                    // Reverses the INVISIBLE set by onFailure.
                    pager.setVisibility(View.VISIBLE);
                    adapter = new GameBenefitPagerAdapter(getActivity());
                    adapter.setData(games, pageCount);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(0);

                    LocalBroadcastHelper.sendAction("mygame.success");
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                // On failure the pager keeps its layout space and its previous adapter. A later
                // successful result makes it visible again.
                pageIndicator.setVisibility(View.GONE);
                pager.setVisibility(View.INVISIBLE);
            }
        };
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (pageCount != 0) {
                // Folds the endless adapter position back onto 0 to pageCount-1. The guard avoids
                // a division by zero.
                int page = position % pageCount;
                pageIndicator.setCurrentPage(page);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //添加游戏到我的游戏库
            case R.id.rl_addmore:
                // Signed-out users go to login instead. The edit screen's result comes back
                // through onActivityResult under code 1024.
                if (UserCenter.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), MyGameEditActivity.class);
                    startActivityForResult(intent, 1024);
                } else {
                    LoginActivity.start2(getActivity());
                }
                break;
            default:
                break;
        }

    }

}
