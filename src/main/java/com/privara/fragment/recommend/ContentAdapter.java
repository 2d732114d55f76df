/*
 * Turns each RecommendItem into a list row by its numeric type. getItemViewType folds type 7 into
 * 0, and createHolder builds the matching holder. getView then either builds a fresh row through
 * that holder or reuses the holder kept in a recycled row's tag, and binds the item at the
 * position. Types without a holder get a centered placeholder TextView instead.
 */
package com.privara.fragment.recommend;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.fragment.recommend.holder.ActivityHolder;
import com.privara.fragment.recommend.holder.ArticleHolder;
import com.privara.fragment.recommend.holder.CardVideoHolder;
import com.privara.fragment.recommend.holder.CommunityHolder;
import com.privara.fragment.recommend.holder.CommunityHolder2;
import com.privara.fragment.recommend.holder.GiftHolder;
import com.privara.fragment.recommend.holder.SubjectHolder;
import com.privara.fragment.recommend.holder.TaskHolder;
import com.privara.fragment.recommend.holder.TopicArticleHolder;
import com.privara.fragment.recommend.holder.TopicListHolder;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.RecommendItem;

public class ContentAdapter extends Adapter<RecommendItem> {

    public ContentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Covers view types 0 through 10; 7 is counted even though getItemViewType never returns
        // it.
        return 11;
    }

    /**
     * Maps a view type to its holder; 7 and any value outside 0 to 10 return null, which getView
     * turns into a placeholder row.
     */
    private Holder createHolder(int viewType) {
        Holder holder;
        switch (viewType) {
            case 0:// 活动 (type 7: 广告)
                holder = new ActivityHolder(ContentAdapter.this);
                break;
            case 1://礼包/商品
                holder = new GiftHolder(ContentAdapter.this);
                break;
            case 2://任务
                holder = new TaskHolder(ContentAdapter.this);
                break;
            case 3://视频
                holder = new CardVideoHolder(ContentAdapter.this);
                break;
            case 4://三图帖子
                holder = new TopicListHolder(ContentAdapter.this);
                break;
            case 5://文章
                holder = new ArticleHolder(ContentAdapter.this);
                break;
            case 6://单图帖子
                holder = new TopicArticleHolder(ContentAdapter.this);
                break;
            case 8://专题
                holder = new SubjectHolder(ContentAdapter.this);
                break;
            case 9://投票
                holder = new CommunityHolder2(ContentAdapter.this);
                break;
            case 10://竞猜
                holder = new CommunityHolder(ContentAdapter.this);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an item of type 7 reports view type 0 and so gets an ActivityHolder row; every
        // other type passes through unchanged.
        final int type = getItem(position).getType();
        // 类型 7 与类型 0 共用同一种布局
        return 7 == type ? 0 : type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);
        Holder holder;
        // A null convertView means there is no row to recycle, so one is built; otherwise the
        // holder comes back from the tag set when that row was first built.
        if (convertView == null) {
            holder = createHolder(type);
            convertView = holder == null ? null : holder.createItemView(position);

            // Reached when there is no holder or the holder produced no view.
            if (convertView == null) {
                TextView emptyView = new TextView(getContext());
                convertView = emptyView;
                emptyView.setGravity(Gravity.CENTER);
                emptyView.setPadding(0, ViewUtils.dp2px(20), 0, ViewUtils.dp2px(20));
                emptyView.setText("功能暂未完成");
            }

            // The tag links the row to its holder so that reusing this row skips creation; the tag
            // is null when no holder exists.
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        // Binding failures, including the call on the null holder of a placeholder row, are caught
        // and printed, and the row is still returned.
        try {
            holder.setItemData(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
