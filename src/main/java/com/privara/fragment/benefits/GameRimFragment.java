/*
 * Fills a ListView with a game's entries from GameListLoader, merged with two product sets held in
 * static fields that later fragment instances reuse. The two sets are a single recharge item
 * placed first and a list of game rim items appended at the end. onActivityCreated loads the list
 * at once when both statics are set. Otherwise it queries each missing piece, and pendingQueries
 * lets the last callback to finish call loadGameList. preloadGameRim can fill the game rim list
 * before any fragment exists. Both game loader callbacks build the merged list and hand it to a
 * new ShopPairAdapter only while the activity is alive.
 */
package com.privara.fragment.benefits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.LoadingFragment;
import com.privara.model2.Config;
import com.privara.model2.Task;
import com.privara.module.mall.GameListLoader;
import com.privara.module.mall2.ProductQueryScheduler;
import com.privara.module.user.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class GameRimFragment extends LoadingFragment {
    private View rootView;
    private ListView gameListView;
    private GameListLoader gameLoader;
    private ProductQueryScheduler rechargeLoader;
    private ProductQueryScheduler gameRimLoader;
    private ShopPairAdapter gameAdapter;
    /**
     * Counts outstanding product queries. Each success or failure callback decrements it. If both
     * statics are missing it starts at 2; the first callback brings it to 1 and the second brings
     * it to 0, which triggers loadGameList exactly once.
     */
    private int pendingQueries = 0;
    /**
     * Static, so once filled these survive the fragment and are reused by every later instance
     * instead of being queried again.
     */
    private static Config rechargeItem = null;
    private static List<Config> gameRimItems = null;

    public static void preloadGameRim() {
        // Queries only while the list is unset. A null or empty result, or a failure, leaves it
        // null, so a later call or fragment will query again.
        if (gameRimItems == null) {
            ProductQueryScheduler gameRimLoader = new ProductQueryScheduler() {
                @Override
                protected void onSuccess(List<Task> tasks, boolean first, boolean fromCache) {
                    if (tasks != null && tasks.size() > 0) {
                        gameRimItems = new ArrayList<Config>();
                        for (Task one : tasks) {
                            Config item = toGameRimItem(one);
                            gameRimItems.add(item);
                        }
                    }
                }

                @Override
                protected void onFailed(int code, String msg) {
                }
            };
            gameRimLoader.queryProductsByCategory(1, 50, "8a2135d64c46f349014c4a687bc30025");
        }
    }

    private void loadGameList() {
        gameListView = (ListView) rootView.findViewById(R.id.game_rim_listview);
        // Reads gid from the fragment arguments, defaulting to -1, so the fragment must be created
        // with an arguments Bundle. hasNetwork repeats the same load.
        int gid = getArguments().getInt("gid", -1);
        gameLoader.load(UserCenter.getCurrentUid(), gid);
    }

    private void createGameLoader() {
        gameLoader = new GameListLoader() {
            @Override
            protected void onGamesLoaded(List<Config> configs, boolean fromCache) {
                onRetry();
                // The shared recharge item is renamed on every load to the gname argument plus the
                // "代充" suffix, so gname "X" gives "X代充". It is then inserted at index 0 of the
                // loader's list, which is modified in place.
                if (rechargeItem != null) {
                    String gname = getArguments().getString("gname", "");
                    rechargeItem.setName(gname + "代充");
                    configs.add(0,rechargeItem);
                }
                if (gameRimItems != null) {
                    configs.addAll(gameRimItems);
                }

                // With no rows at all, the branch below runs instead of building an adapter.
                if (configs.size() > 0) {
                    finishPage();
                    showNetworkError();
                    // When the activity is no longer alive, no adapter is built, so a late
                    // callback leaves the list untouched.
                    if(BaseActivity.isActivityAlive(getActivity())) {
                        gameAdapter = new ShopPairAdapter(getActivity());
                        gameAdapter.setData(configs);
                        gameListView.setAdapter(gameAdapter);
                    }
                } else {
                    hideLoading();
                    showLoading();
                }
            }

            @Override
            protected void onFailed(int code, String msg) {
                onRetry();
                // On failure there are no game entries, so the list holds only the static items,
                // with the recharge item first when it exists.
                List<Config> configs = new ArrayList<Config>();
                if (rechargeItem != null) {
                    String gname = getArguments().getString("gname", "");
                    rechargeItem.setName(gname + "代充");
                    configs.add(rechargeItem);
                }
                if (gameRimItems != null) {
                    configs.addAll(gameRimItems);
                }

                if (configs.size() > 0) {
                    finishPage();
                    showNetworkError();
                    if(BaseActivity.isActivityAlive(getActivity())) {
                        gameAdapter = new ShopPairAdapter(getActivity());
                        gameAdapter.setData(configs);
                        gameListView.setAdapter(gameAdapter);
                    }
                } else {
                    hideLoading();
                    showLoading();
                }
            }
        };
    }

    private void createRechargeLoader() {
        rechargeLoader = new ProductQueryScheduler() {
            @Override
            protected void onSuccess(List<Task> tasks, boolean first, boolean fromCache) {
                if (tasks != null && tasks.size() > 0) {
                    // Only the first returned task becomes the recharge item. Its page size is
                    // then overwritten with 16, replacing the product id that toGameRimItem stored
                    // there.
                    rechargeItem = toGameRimItem(tasks.get(0));
                    rechargeItem.setPageSize(16);
                }

                // The list loads once every started query has finished, whatever its result.
                if (--pendingQueries == 0) {
                    loadGameList();
                }
            }

            @Override
            protected void onFailed(int code, String msg) {
                // A failed query still counts down, so the list still loads with whatever pieces
                // are already known.
                if (--pendingQueries == 0) {
                    loadGameList();
                }
            }
        };
    }

    private void createGameRimLoader() {
        gameRimLoader = new ProductQueryScheduler() {
            @Override
            protected void onSuccess(List<Task> tasks, boolean first, boolean fromCache) {
                if (tasks != null && tasks.size() > 0) {
                    // A non-empty result replaces the whole static list; an empty or null one
                    // leaves the previous value in place.
                    gameRimItems = new ArrayList<Config>();
                    for (Task one : tasks) {
                        Config item = toGameRimItem(one);
                        gameRimItems.add(item);
                    }
                }

                if (--pendingQueries == 0) {
                    loadGameList();
                }
            }

            @Override
            protected void onFailed(int code, String msg) {
                if (--pendingQueries == 0) {
                    loadGameList();
                }
            }
        };
    }

    /**
     * setName runs twice, so the code (the product title) is the name that remains. Page size
     * takes the product id.
     */
    private static Config toGameRimItem(Task task) {
        // Maps one Task into a Config by copying id, code, price and icon.
        Config item = new Config();
        item.setId(task.getId());
        item.setCode(task.getCode());
        item.setName(task.getName());
        item.setPrice(task.getPrice());
        item.setName(task.getCode());
        item.setPageSize(task.getId());
        item.setIcon(task.getIcon());
        return item;
    }

    /**
     * Returns 0 until a game rim query has produced a non-empty result.
     */
    public static int getRimItemCount() {
        return gameRimItems != null ? gameRimItems.size() : 0;
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fg_welfare_game_rim, null);
        return rootView;
    }

    /**
     * Returns 0 until a game loader callback has set an adapter.
     */
    public int getRowCount() {
        return gameAdapter != null ? gameAdapter.getCount() : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These view-state calls run before any loader is created, so the first callback always
        // starts from this state.
        showEmpty();
        hideLoading();
        showNetworkError();
        createGameLoader();

        // the list is loaded once both the recharge item and the game rim items are known
        if (rechargeItem != null && gameRimItems != null) {
            loadGameList();
        } else {
            // Each missing piece is fetched on its own, and whichever callback finishes last
            // loads the list.
            pendingQueries = (rechargeItem == null ? 1 : 0) + (gameRimItems == null ? 1 : 0);
            // The recharge item is fetched by product code and the game rim items by category.
            // Each loader object is created only when its own query is needed.
            if (rechargeItem == null) {
                createRechargeLoader();
                rechargeLoader.queryProductByCode("5bfb3cb418ee24d70c962390749d7613");
            }
            if (gameRimItems == null) {
                createGameRimLoader();
                gameRimLoader.queryProductsByCategory(1, 100, "8a2135d64c46f349014c4a687bc30025");
            }
        }
    }

    @Override
    public boolean hasNetwork() {
        // Reloads the game list with the current uid and the gid argument, and always reports
        // true.
        int gid = getArguments().getInt("gid", -1);
        gameLoader.load(UserCenter.getCurrentUid(), gid);
        return true;
    }
}
