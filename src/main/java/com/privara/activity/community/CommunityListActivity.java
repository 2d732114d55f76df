/*
 * Shows a pull-to-refresh list of UserInfo2 rows, loaded page by page in the mode taken from the
 * "type" extra (all, my or tops). loadPage drops a call while the loading flag is set, otherwise
 * dispatches by mode; in my mode it first fetches a comma-joined id string through gidsCallback
 * and keeps it in joinedFids so later loads skip that lookup. Pull-down refresh, onCreate and an
 * OK result for request 1024 reset page and noMoreData before loading, while reaching the last
 * item asks for the next page unless noMoreData is set. The forumsCallback handlers clear loading,
 * advance page and swap between a "more" footer and an empty-state footer based on the adapter
 * count.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privara.R;
import com.privara.activity.community.adapter.CommunityAdapter;
import com.privara.base.activity.DataLoadActivity;
import com.privara.game.state.UserInfo2;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.forum.ForumIdListScheduler;
import com.privara.module.forum.ForumSearchScheduler;
import com.privara.module.game2.GameManager;
import com.privara.tools.ToastUtils;
import com.wellezo.activity.debug.DebugLogger;

import java.util.List;

/**
 * Paged community list in one of three modes, chosen by the "type" extra. All three modes deliver
 * their rows through forumsCallback.
 */
public class CommunityListActivity extends DataLoadActivity {
    /**
     * Mode values compared with the "type" extra; any other value matches no case in onCreate or
     * loadPage.
     */
    private static final int   TYPE_ALL                 = 0x01;
    private static final int   TYPE_MY                  = 0x02;
    private static final int   TYPE_TOPS                = 0x03;
    private int                listType                 = TYPE_ALL;
    /**
     * Set by onSuccess on a short page or in TYPE_MY mode, and cleared only by refresh, onCreate
     * and the 1024 result, so scrolling to the end stops requesting once it is true.
     */
    private boolean            noMoreData               = false;
    private boolean            loading                  = false;  // 标记上拉或则下拉Listview正在加载数据
    /**
     * One-based page number, advanced after each non-cache success; after the first 20-row page it
     * is 2, so the next searchForums or loadHotForums call asks for page 2.
     */
    private int                page                     = 1;
    private final int          pageSize                 = 20;
    private CommunityAdapter   adapter;
    private PullToRefreshListView listView;
    private View               emptyFooterView;
    private View               footerView;
    private ForumSearchScheduler forumsCallback = null;
    private ForumIdListScheduler gidsCallback      = null;
    /**
     * Comma-joined ids built by gidsCallback, e.g. "3" and "7" become "3,7"; while non-empty,
     * TYPE_MY loads go straight to searchForumById.
     */
    private String joinedFids    = null;

    public static void start(Activity activity, int communityType) {
        Intent intent = new Intent(activity, CommunityListActivity.class);
        intent.putExtra("type", communityType);
        activity.startActivity(intent);
    }

    /**
     * Builds forumsCallback. Every mode calls it, so this must run before the first loadPage.
     */
    private void createForumsCallback() {
        forumsCallback = new ForumSearchScheduler() {
            @Override
            protected void onFailed(int status, String message) {
                ToastUtils.showShort(message);
                hideLoading();
                listView.onRefreshComplete(false);
                loading = false;
                // With rows already shown the list stays and the "more" footer appears only if
                // more data is expected; with none, the empty-state footer replaces it.
                if (adapter.getCount() > 0) {
                    ViewUtils.removeEmptyFooterView((ListView) listView.getRefreshableView(), emptyFooterView);
                    if (!noMoreData) {
                        footerView = ViewUtils.addFooterView(listView.getContext(), (ListView) listView
                                .getRefreshableView(), footerView, R.layout.wellezo_pt_public_list_footer);
                    } else {
                        footerView = ViewUtils.removeFooterView((ListView) listView.getRefreshableView(),
                                footerView);
                    }
                } else {
                    emptyFooterView = ViewUtils.addEmptyFooterView(listView.getContext(),
                            (ListView) listView.getRefreshableView(), emptyFooterView, R.layout.pt_single_image_empty,
                            R.id.public_single_image_parent, 280);
                    footerView = ViewUtils.removeFooterView((ListView) listView.getRefreshableView(),
                            footerView);
                }
            }

            @Override
            protected void onSuccess(List<UserInfo2> data, boolean refresh, boolean fromCache) {
                hideLoading();
                listView.onRefreshComplete();
                loading = false;

                // Cache deliveries only stop the spinner and clear loading; the adapter, page and
                // footers change only for network data.
                if (!fromCache) {
                    // Page 1 means a fresh load or refresh, so the rows are replaced; later pages
                    // are appended.
                    if (0 == adapter.getCount() || 1 == page) {
                        adapter.setData(data);
                    } else {
                        adapter.addData(data);
                    }
                    page++;

                    // A short page marks the end, e.g. 13 rows against pageSize 20 sets noMoreData
                    // while exactly 20 keeps paging; TYPE_MY fetches all ids in one call, so it
                    // always marks the end.
                    if (data.size() < pageSize || TYPE_MY == listType) {
                        noMoreData = true;
                    }
                    // Same footer choice as onFailed, now based on the updated adapter count.
                    if (adapter.getCount() > 0) {
                        ViewUtils.removeEmptyFooterView((ListView) listView.getRefreshableView(),
                                emptyFooterView);
                        if (!noMoreData) {
                            footerView = ViewUtils.addFooterView(listView.getContext(), (ListView) listView
                                    .getRefreshableView(), footerView, R.layout.wellezo_pt_public_list_footer);
                        } else {
                            footerView = ViewUtils.removeFooterView((ListView) listView.getRefreshableView(),
                                    footerView);
                        }
                    } else {
                        emptyFooterView = ViewUtils.addEmptyFooterView(listView.getContext(),
                                (ListView) listView.getRefreshableView(), emptyFooterView,
                                R.layout.pt_single_image_empty, R.id.public_single_image_parent, 280);
                        footerView = ViewUtils.removeFooterView((ListView) listView.getRefreshableView(),
                                footerView);
                    }
                }
            }
        };
    }

    /** 取得 id 列表后，以逗号拼接并按 id 查询论坛 */
    private void createGidsCallback() {
        // Failure leaves joinedFids unset, so the next TYPE_MY load repeats the id lookup.
        gidsCallback = new ForumIdListScheduler() {
            @Override
            protected void onFailed(int status, String message) {
                hideLoading();
                listView.onRefreshComplete();
                loading = false;
                DebugLogger.logErrorTagged("GidsTofids", message);
            }

            @Override
            protected void onSuccess(List<String> fids, boolean refresh, boolean fromCache) {
                // Joins the ids with commas and no trailing comma; an empty list gives "", which
                // TextUtils.isEmpty treats as unset, so the next TYPE_MY load fetches ids again.
                StringBuilder fidBuilder = new StringBuilder();
                for (int i = 0; i < fids.size(); i++) {
                    if (i == 0) {
                        fidBuilder.append(fids.get(i));
                    } else {
                        fidBuilder.append(",");
                        fidBuilder.append(fids.get(i));
                    }
                }
                joinedFids = fidBuilder.toString();
                // Hands off to forumsCallback; loading stays true until one of its handlers runs.
                forumsCallback.searchForumById(joinedFids);
            }
        };
    }

    private void loadPage() {
        // Overlapping triggers, such as the last item becoming visible during a refresh, are
        // dropped here rather than queued.
        if (!loading) {
            loading = true;
            switch (listType) {
                case TYPE_ALL:
                    forumsCallback.searchForums(page, pageSize);
                    break;

                case TYPE_MY:
                    // A new gidsCallback is built for each id lookup, so each lookup has its own
                    // scheduler.
                    if(TextUtils.isEmpty(joinedFids)) {
                        createGidsCallback();
                        String ids = getGameIds();
                        gidsCallback.loadForumIdsByGame(ids);
                    } else {
                        forumsCallback.searchForumById(joinedFids);
                    }
                    break;

                case TYPE_TOPS:
                    forumsCallback.loadHotForums(page, pageSize);
                    break;
            }
        }
    }

    /** 从 GameManager 取得游戏 id 串 */
    private String getGameIds() { return GameManager.getInstance().getIdsCsv(); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1024 is the request code PostTopicActivity.start uses, and that activity sets RESULT_OK
        // after a successful post, so the list reloads from page 1.
        if ((1024 == requestCode) && (Activity.RESULT_OK == resultCode)) {
            page = 1;
            noMoreData = false;
            loadPage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to TYPE_ALL.
        listType = getIntent().getIntExtra("type", TYPE_ALL);
        setContentView(R.layout.list_community_item_all);

        listView = (PullToRefreshListView) findViewById(R.id.list_all);
        listView.setVisibility(View.VISIBLE);
        listView.setOnLastItemVisibleListener(new LastItemVisibleListener());
        listView.setOnRefreshListener(new RefreshListener());
        listView.setOnItemClickListener(itemClickListener);

        this.adapter = new CommunityAdapter(this);
        listView.setAdapter(adapter);

        // The callback must exist before loadPage below.
        createForumsCallback();

        switch (listType) {
            case TYPE_ALL:
                setTitle(R.string.community_all);
                break;
            case TYPE_MY:
                setTitle(R.string.community_my);
                break;
            case TYPE_TOPS:
                setTitle(R.string.community_tops);
                break;
        }
        // The spinner is hidden again by whichever callback handler runs.
        showLoading();
        page = 1;
        noMoreData = false;
        loadPage();
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The click position is reduced by one before indexing the adapter, so list position 1
            // maps to adapter item 0.
            position--;
            if (adapter.getCount() > 0) {
                UserInfo2 vo = adapter.getItem(position);
                CommunityHome.start(CommunityListActivity.this, vo.getNickname(), vo.getPhone(), vo
                        .getEmail(),vo.getPosts());
            }
        }
    };

    private class RefreshListener implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {
        @Override
        public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
            // A refresh restarts from page 1, so onSuccess replaces the rows rather than
            // appending.
            page = 1;
            noMoreData = false;
            loadPage();
        }
    }

    private class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Once the last page has arrived, reaching the bottom makes no request.
            if (!noMoreData) {
                loadPage();
            }

        }
    }
}
