/*
 * Shows up to three topics from one game's forum inside the game detail page, with a header that
 * opens the forum home. The host must call the setters before the view is created, because
 * onCreateView reads gameTitle for the header text and forumId for the topic request. The request
 * starts in onCreateView. Its callback fills the list only while the activity is alive, and each
 * row opens that topic's detail.
 */
package com.privara.activity.games.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.community.CommunityHome;
import com.privara.activity.community.TopicDetail;
import com.privara.base.activity.BaseActivity;
import com.privara.game.state.Detail;
import com.privara.module.forum.TopicListScheduler2;

import java.util.List;

/**
 * 游戏详情页中的论坛帖子：显示该游戏论坛最新的几条帖子，点击标题进入论坛主页
 */
public class TopicFragment extends Fragment {
    /**
     * Used both as the page size sent with the request and as the cap on rows drawn, so the two
     * stay in step.
     */
    private static final int TOPIC_COUNT = 3;

    private int gameId;
    private String forumId;
    private String gameTitle;
    private String iconUrl;

    private LinearLayout topicList;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getForumId() {
        return forumId;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_game_detail_topic, container, false);
        TextView more = (TextView) view.findViewById(R.id.game_topic_more);
        // With no title the header reads just 论坛; with a title the title is put in front, as in
        // title + 论坛.
        more.setText(gameTitle == null ? "论坛" : gameTitle + "论坛");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the tap happens, so values set after the view was built
                // still apply.
                CommunityHome.start(getActivity(), forumId, gameTitle, iconUrl);
            }
        });
        topicList = (LinearLayout) view.findViewById(R.id.game_topic_list);
        new TopicListScheduler2() {
            @Override
            protected void onTopicListLoaded(List<Detail> list, boolean top, boolean good, List<Detail> listPub) {
                // The response can arrive after the user has left the page; binding then would
                // touch views of a dead activity, so the result is dropped.
                if (BaseActivity.isActivityAlive(getActivity())) {
                    bindTopics(list);
                }
            }

            // Failures are ignored, so the list keeps whatever it already showed, which is nothing
            // on the first load.
            @Override
            protected void onFailed(int code, String msg) {
            }
        }.requestTopicListWithFlags(forumId, 1, TOPIC_COUNT, false, false);
        return view;
    }

    private void bindTopics(List<Detail> topics) {
        // The list is cleared before the null check, so a repeated callback replaces rows instead
        // of appending them, and a null list leaves it empty.
        topicList.removeAllViews();
        if (topics == null) {
            return;
        }
        // Both bounds apply: a list of 5 topics draws 3 rows, and a list of 2 draws 2.
        for (int i = 0; i < topics.size() && i < TOPIC_COUNT; i++) {
            final Detail topic = topics.get(i);
            View row = View.inflate(getActivity(), R.layout.list_topic_item, null);
            ((TextView) row.findViewById(R.id.topic_item_title)).setText(topic.getAuthor());
            ((TextView) row.findViewById(R.id.topic_item_game_name)).setText(gameTitle);
            ((TextView) row.findViewById(R.id.topic_item_like)).setText(String.valueOf(topic.getWeight()));
            ((TextView) row.findViewById(R.id.topic_item_comment)).setText(String.valueOf(topic.getSortIndex()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // topic is a final per-iteration local, so each row's listener opens its own
                    // topic rather than the last one in the loop.
                    TopicDetail.startWithTopic(getActivity(), topic);
                }
            });
            topicList.addView(row);
        }
    }
}
