/*
 * Builds a subject block in the recommend list: a title, an "all" button and a gallery that is
 * refilled with one row per entry of a Category. setItemData reads the block type from
 * category.getTotal() and stores it in the type field. For types 1 to 4 it then inflates one row
 * per element of a type-specific list. onClick later reads that same field to choose what the
 * "all" button and each row button do. createItemView must run before setItemData, since the
 * gallery and the button listener are set up there.
 */
package com.privara.fragment.recommend.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.CommonTransActivity;
import com.privara.fragment.recommend.ContentAdapter;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivityNew;
import com.privara.libs.base.adapter.Holder;
import com.privara.model.Category;
import com.privara.game.state.Game;
import com.privara.model2.Questionnaire;
import com.privara.model2.Task;
import com.privara.game.order.Order;
import com.privara.tools.ToastUtils;

import java.util.List;

/**
 * 推荐页面列表，Subject Item
 */
public class SubjectHolder implements View.OnClickListener, Holder {
    // 游戏
    public static final int TYPE_GAME = 1;
    // 礼品
    public static final int TYPE_GIFT = 2;
    // 任务
    public static final int TYPE_TASK = 3;
    // 兑换
    public static final int TYPE_EXCHANGE = 4;
    /**
     * These views are found once in createItemView and reused by every setItemData call.
     */
    private final SubjectViews views = new SubjectViews();
    private final ContentAdapter adapter;
    /**
     * This is the block type last bound by setItemData. onClick depends on it, so taps act on the
     * most recently bound category. Before any binding it is 0, which matches no branch.
     */
    private int type;

    public SubjectHolder(ContentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View createItemView(int position) {
        View rootView = View.inflate(adapter.getContext(), R.layout.it_recommend_subject, null);
        views.titleText = (TextView) rootView.findViewById(R.id.subject_title);
        views.allButton = (TextView) rootView.findViewById(R.id.subject_all);
        views.gallery = (LinearLayout) rootView.findViewById(R.id.subject_gallery);
        // Only the "all" button is wired here; row buttons are wired as their rows are inflated.
        views.allButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the "all" button and every row button, told apart by view id;
        // any other id does nothing.
        switch (v.getId()) {
        case R.id.subject_all:
            // Type 1 only shows a toast, types 4 and 3 open activities with fixed codes, and type
            // 2 opens the gift center; other types do nothing.
            if (type == TYPE_GAME) {
                ToastUtils.showShort("查看全部游戏");
            } else if (type == TYPE_EXCHANGE) {
                CommonTransActivity.start((Activity) adapter.getContext(),
                        20);
            } else if (type == TYPE_TASK) {
                CommonActivity.start((Activity) adapter.getContext(),
                        19);
            } else if (type == TYPE_GIFT) {
                Intent intent = new Intent(adapter.getContext(),
                        GiftCenterActivityNew.class);
                adapter.getContext().startActivity(intent);
            }
            break;
        case R.id.subject_item_btn:
            // Row buttons carry no record of their entry, so every row in a block shows the same
            // toast, chosen by type alone.
            if (type == TYPE_GAME) {
                ToastUtils.showShort("下载");
            } else if (type == TYPE_EXCHANGE) {
                ToastUtils.showShort("兑换");
            } else if (type == TYPE_TASK) {
                ToastUtils.showShort("去完成");
            } else if (type == TYPE_GIFT) {
                ToastUtils.showShort("领取");
            }
            break;
        }
    }

    @Override
    public void setItemData(int position) {
        Category category = (Category) adapter.getItem(position).getData();
        // The block type comes from the category's total field and selects which list feeds the
        // rows: sections for 1, tags for 4, banners for 3 and rankings for 2.
        type = category.getTotal();
        views.titleText.setText(category.getSubtitle());
        // Clearing first stops rows from a previous binding piling up. For a type outside 1 to 4
        // the gallery stays empty.
        views.gallery.removeAllViews();
        // game
        if (type == TYPE_GAME) {
            List<Game> games = category.getSections();
            for (int i = 0; i < games.size(); i++) {
                Game game = games.get(i);
                // Inflating with the gallery as parent but without attaching gives the row layout
                // params from the gallery; addView then attaches it.
                View itemView = LayoutInflater.from(adapter.getContext()).inflate(
                        R.layout.recommend_subject_item, views.gallery, false);
                TextView titleText = (TextView) itemView.findViewById(R.id.subject_item_title);
                TextView subtitleText = (TextView) itemView.findViewById(R.id.subject_item_subtitle);
                TextView btnView = (TextView) itemView.findViewById(R.id.subject_item_btn);
                btnView.setOnClickListener(this);
                titleText.setText(game.getTitle());
                // The subtitle joins language and developer with " | " and appends "M", so
                // language "中文" and developer "120" give "中文 | 120M".
                subtitleText.setText(game.getLanguage() + " | " + game.getDeveloper() + "M");
                btnView.setText("下载");
                views.gallery.addView(itemView);
            }
        } else if (type == TYPE_EXCHANGE) {
            List<Task> tasks = category.getTags();
            for (int i = 0; i < tasks.size(); i++) {
                Task task = tasks.get(i);
                View itemView = LayoutInflater.from(adapter.getContext()).inflate(
                        R.layout.recommend_subject_item, views.gallery, false);
                TextView titleText = (TextView) itemView.findViewById(R.id.subject_item_title);
                TextView subtitleText = (TextView) itemView.findViewById(R.id.subject_item_subtitle);
                TextView btnView = (TextView) itemView.findViewById(R.id.subject_item_btn);
                btnView.setOnClickListener(this);
                titleText.setText(task.getCode());
                // Exchange rows use the task code as the title and show its score followed by 游币,
                // so 50 becomes "50游币".
                subtitleText.setText(task.getScore() + "游币");
                btnView.setText("兑换");
                views.gallery.addView(itemView);
            }
        } else if (type == TYPE_TASK) {
            List<Order> orders = category.getBanners();
            for (int i = 0; i < orders.size(); i++) {
                Order order = orders.get(i);
                View itemView = LayoutInflater.from(adapter.getContext()).inflate(
                        R.layout.recommend_subject_item, views.gallery, false);
                TextView titleText = (TextView) itemView.findViewById(R.id.subject_item_title);
                TextView subtitleText = (TextView) itemView.findViewById(R.id.subject_item_subtitle);
                TextView btnView = (TextView) itemView.findViewById(R.id.subject_item_btn);
                btnView.setOnClickListener(this);
                // Task rows take the title from the order's game info and the subtitle from its
                // description.
                titleText.setText(order.getGameInfo().getTitle());
                subtitleText.setText(order.getDesc());
                btnView.setText("去完成");
                views.gallery.addView(itemView);
            }
        } else if (type == TYPE_GIFT) {
            List<Questionnaire> questionnaires = category.getRankings();
            for (int i = 0; i < questionnaires.size(); i++) {
                Questionnaire questionnaire = questionnaires.get(i);
                View itemView = LayoutInflater.from(adapter.getContext()).inflate(
                        R.layout.recommend_subject_item, views.gallery, false);
                TextView titleText = (TextView) itemView.findViewById(R.id.subject_item_title);
                TextView subtitleText = (TextView) itemView.findViewById(R.id.subject_item_subtitle);
                TextView btnView = (TextView) itemView.findViewById(R.id.subject_item_btn);
                btnView.setOnClickListener(this);
                titleText.setText(questionnaire.getPicUrl());
                subtitleText.setText(questionnaire.getName());
                // The button reads "领取" when isVisible() is false and "淘号" when it is true.
                if (!questionnaire.isVisible()) {
                    btnView.setText("领取");
                } else {
                    btnView.setText("淘号");
                }
                views.gallery.addView(itemView);
            }
        }
    }

    /**
     * Holds the three views of the block itself; rows in the gallery are not kept here.
     */
    class SubjectViews {
        TextView titleText;
        TextView allButton;
        LinearLayout gallery;
    }
}
