/*
 * Lists welfare items for the user's games and opens an item's link when it is tapped. initViews
 * wires the list and adapter, builds the loader, shows the loading state and starts a load with
 * the flag false; hasNetwork loads again with the flag true. Both success and failure choose
 * between content and the empty state by how many items the adapter holds.
 */
package com.privara.fragment.benefits;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.model2.Config;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.game2.GameManager;
import com.privara.module.mall.GameListLoader;
import com.privara.module.user.UserCenter;

import java.util.List;

public class WelfareActivity extends DataLoadActivity implements AdapterView.OnItemClickListener {

    private WelfareAdapter adapter;
    private GameListLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_welfare_all);

        initViews();
        showSearchText("游币福利");
    }

    /**
     * The click listener and adapter are set before the first load, so the first result has
     * somewhere to go.
     */
    private void initViews() {
        ListView lvWelfare = (ListView) findViewById(R.id.all_welfare_listview);
        lvWelfare.setOnItemClickListener(this);
        adapter = new WelfareAdapter(this);
        lvWelfare.setAdapter(adapter);

        initLoader();

        final String packagesCsv = GameManager.getInstance().getIdsCsv();
        showLoading();
        loader.load(UserCenter.getCurrentUid(), packagesCsv, false);
    }

    private void initLoader() {
        loader = new GameListLoader() {

            @Override
            protected void onGamesLoaded(List<Config> list, boolean cached) {
                adapter.setData(list);
                hideLoading();
                if (adapter.getCount() > 0) {
                    hideEmptyState();
                    showContent();
                } else {
                    showEmptyState();
                    showEmptyHint();
                }
            }

            @Override
            protected void onFailed(int code, String msg) {
                hideLoading();
                if (adapter.getCount() > 0) {
                    hideEmptyState();
                    showContent();
                } else {
                    showEmptyState();
                    showEmptyHint();
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Config ad = adapter.getItem(position);

        AdLinkRouter.dispatchAdLink(this, ad.getPageSize(), ad.getValue());
    }

    @Override
    public boolean hasNetwork() {
        final String packagesCsv = GameManager.getInstance().getIdsCsv();
        loader.load(UserCenter.getCurrentUid(), packagesCsv, true);
        return true;
    }
}
