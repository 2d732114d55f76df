/*
 * Shows a paged, pull-to-refresh list of Questionnaire items under the title "活动中心". onListReady
 * sets the title bar and logs a module click. It also creates the ActivityListScheduler, whose
 * callbacks feed onDataLoaded or onLoadError. loadPage requests pages of 10 through that
 * scheduler, so it needs onListReady to have run first. Items are drawn by ActivityListAdapter,
 * and selections are routed to onItemClicked.
 */
package com.privara.fragment.activity;

import com.privara.R;
import com.privara.base.fragment.PullListFragment;
import com.privara.model2.Questionnaire;
import com.privara.libs.base.adapter.Adapter;
import com.privara.module.activity.ActivityListScheduler;
import com.privara.tools.Analytics;

import java.util.List;

public class ActivityCenterFragment extends PullListFragment {
    private ActivityListScheduler activityLoader;

    @Override
    protected void onListReady() {
        setTitleText("活动中心");
        clearRightItems();
        Analytics.trackModuleClick("活动中心");
        addRightIcon(R.drawable.ic_search_gift);
        addRightIcon(R.drawable.ic_share);
        this.activityLoader = new ActivityListScheduler() {
            @Override
            protected void onFailed(int httpStatusCode, String msg) {
                onLoadError(httpStatusCode, msg);
            }

            @Override
            protected void onSuccess(List<Questionnaire> data, boolean isCache, boolean needRefresh) {
                // Compares against the page size of 10 requested in loadPage. A page of 7 items
                // passes false, and a full page of 10 passes true.
                if(data.size()<10){
                    onDataLoaded(data,false,needRefresh);
                }else {
                    onDataLoaded(data,true,needRefresh);
                }
            }

        };
    }

    @Override
    protected void loadPage(int page, boolean needRefresh) {
        // The needRefresh argument is not forwarded. The flag that reaches onDataLoaded is the one
        // the scheduler hands to onSuccess.
        activityLoader.requestActivities(-1, page, 10);
    }

    protected void onItemClicked(Questionnaire item){

    }

    @Override
    protected Adapter<Questionnaire> createAdapter() {
        return new ActivityListAdapter(getActivity());
    }

    @Override
    protected void onItemSelected(Object item) {
        // The cast holds because createAdapter supplies an adapter of Questionnaire items.
        onItemClicked((Questionnaire) item);
    }
}
