/*
 * Lists the activities of one game, whose id and name arrive as Intent extras. onCreate builds the
 * adapter and the scheduler, then requests the first batch. On failure the scheduler's callback
 * hides the loading view and shows the empty state; on success it sorts the result by descending
 * sequence and hands it to the adapter. A tapped row goes through the ad-link router or opens
 * ActivityDetail, and each tap is reported to Analytics.
 */
package com.privara.activity.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.model2.Questionnaire;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.activity.ActivityListScheduler;
import com.privara.tools.Analytics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 查看游戏活动
 */
public class GameActsActivity extends DataLoadActivity implements AdapterView.OnItemClickListener {
    private ActivityListAdapter adapter;
    /**
     * 查看游戏活动请求器
     */
    private ActivityListScheduler loader = null;

    /**
     * 活动比较器，按权重从大到小排列
     */
    private final Comparator<Questionnaire> comparator = new Comparator<Questionnaire>() {
        /**
         * 按权重比较
         */
        private int compareByWeight(Questionnaire lhs, Questionnaire rhs) {
            // Subtracting lhs from rhs puts the higher sequence first: for sequences 3 and 7,
            // compare(3, 7) returns 7 - 3 = 4, which is above 0, so 7 sorts ahead.
            return rhs.getSequence() - lhs.getSequence();
        }

        @Override
        public int compare(Questionnaire lhs, Questionnaire rhs) {
            return compareByWeight(lhs, rhs);
        }
    };

    private void createActivityLoader() {
        loader = new ActivityListScheduler() {
            @Override
            protected void onFailed(int code, String message) {
                GameActsActivity.this.hideLoading();
                GameActsActivity.this.showEmpty();
            }

            @Override
            protected void onSuccess(List<Questionnaire> data,
                                     boolean hasNext, boolean refresh) {
                GameActsActivity.this.hideLoading();
                // The sort reorders the delivered list in place; null or empty data skips the sort
                // but is still passed to setData.
                if (data != null && data.size() > 0) {
                    Collections.sort(data, comparator);
                }
                GameActsActivity.this.adapter.setData(data);
            }
        };
    }

    /**
     * 设置内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_game_gifts);
        Intent intent = getIntent();
        // A missing gameId extra yields -1, and that value is still sent in the request.
        int gameId = intent.getIntExtra("gameId", -1);
        String name = intent.getStringExtra("gameName");
        this.setPageTitle(name + "活动");

        CompatibleListView listView = (CompatibleListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);

        // The adapter must exist before the request is made, because onSuccess writes straight
        // into it.
        this.adapter = new ActivityListAdapter(this);
        listView.setAdapter(adapter);

        // 创建活动请求器
        createActivityLoader();
        // 开始获取活动
        loader.requestActivities(gameId,1,20);
    }

    /**
     * 当点击列表
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Questionnaire acts = this.adapter.getItem(position);
        // A positive type sends the answer text to the ad-link router with that type; zero or a
        // negative type opens the detail screen for the parent id.
        if(acts.getType()>0){
            AdLinkRouter.dispatchAdLink(this, acts.getType(), acts.getAnswerText());
        }else{
            ActivityDetail.start(this,acts.getParentId());
        }
        // The event fires after either branch and carries the activity name as its attribute
        // value.
        Analytics.trackEventWithAttribute(this,"activityClickEvent","活动+ID",acts.getName());
    }
}
