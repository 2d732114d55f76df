/*
 * Drives a search screen list that mixes a hot-games section with stored search records. When the
 * game list is non-empty, the list leads with a header row and a grid of up to four games,
 * followed by a second header, one row per record and a clear-history footer. Without games, only
 * the record header, the records and the footer appear. getCount and getItemViewType encode this
 * layout, getView dispatches to one builder per row type, and the click handlers map positions
 * back to a game or a record before calling onSuggestionSelected or the ClearHistoryListener.
 * Games are changed through setGames, which recounts the rows.
 */
package com.privara.module.p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.game.state.Attachment;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.cache.SearchHistoryDb.SearchRecord;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class SearchHistoryAdapter extends BaseSearchAdapter<SearchRecord> implements View.OnClickListener {

    /**
     * Notified when the footer row is clicked; it may stay null, and then the click does nothing.
     */
    private ClearHistoryListener clearListener = null;
    /**
     * Null or empty hides the first header and the grid; hasHistory() reports whether it holds any
     * game.
     */
    private List<Attachment> games = null;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(12.0F), 0);
    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    private View getArticleView(int position, View view) {
        final ArticleHolder holder;
        if (view == null) {
            holder = new ArticleHolder();
            view = View.inflate(getContext(), R.layout.it_game_articlelist, null);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            // Hidden once at inflation; recycled rows keep these views hidden.
            view.findViewById(R.id.iv_new).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.iv_video).setVisibility(View.INVISIBLE);
            holder.arrow = (ImageView) view.findViewById(R.id.iv_right);

            view.setBackgroundResource(R.color.white);
            view.setTag(holder);
        } else {
            holder = (ArticleHolder) view.getTag();
        }
        // Converts the list position to a record index by skipping the rows above the records:
        // three with games (header, grid, header) and one without. E.g. with games, position 4 is
        // record 1.
        final int historyPosition;
        if (hasHistory()) {
            historyPosition = position - 3;
        } else {
            historyPosition = position - 1;
        }
        SearchRecord item = getItem(historyPosition);
        holder.title.setText(item.getKeyword());
        holder.arrow.setImageResource(R.drawable.sl_arrow_right);
        return view;
    }

    /**
     * The container is created only when no view is recycled; its cells are rebuilt on every call. At
     * most the first four games are shown. With weightSum 4 and weight 1 per cell, each cell takes
     * a quarter of the width even when fewer than four are shown.
     */
    private View getGameGridView(View view) {
        final LinearLayout container;
        if (view == null) {
            container = new LinearLayout(getContext());
            view = container;
            container.setBackgroundResource(R.color.white);
            container.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            container.setWeightSum(4);
        } else {
            container = (LinearLayout) view;
            // A recycled container still holds the previous cells, so they are dropped before the
            // current games are added.
            container.removeAllViews();
        }

        int size = games.size();
        if (size > 4) {
            size = 4;
        }

        for (int i = 0; i < size; i++) {
            Attachment game = games.get(i);
            View item = View.inflate(getContext(), R.layout.it_simple_game, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2);
            layoutParams.weight = 1;
            item.setLayoutParams(layoutParams);
            ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
            imageLoader.displayImage(game.getLabel(), icon, displayOptions);
            TextView title = (TextView) item.findViewById(R.id.tv_title);
            title.setText(game.getPath());

            // The tag carries the index into games that onClick reads back.
            item.setTag(i);
            item.setOnClickListener(this);

            container.addView(item);
        }

        return view;
    }

    private View getHeaderView(int position, View view) {
        TextView title;
        if (view == null) {
            title = new TextView(getContext());
            view = title;
            title.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            title.setTextColor(0xff6d6d6d);
            title.setTextSize(14);

            final int padding = ViewUtils.dp2px(10.0F);
            title.setPadding(padding, padding, padding, padding);
        } else {
            title = (TextView) view;
        }
        // At position 0 the text depends on whether games are shown; position 2 is a header only
        // when games are shown, and then it titles the records.
        if (position == 0) {
            if (hasHistory()) {
                title.setText("大家都在搜索");
            } else {
                title.setText("搜索历史");
            }
        } else if (2 == position) {
            title.setText("搜索历史");
        }
        return view;
    }

    private View getFooterView(View view) {
        // The content never changes, so text, padding and colour are set only when inflating; a
        // recycled footer is returned as is.
        final FooterHolder holder;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.it_search_footer, null);
            holder = new FooterHolder();
            holder.text = (TextView) view.findViewById(R.id.tv_text);
            holder.arrow = (ImageView) view.findViewById(R.id.iv_arrow);

            holder.arrow.setVisibility(View.GONE);
            holder.text.setTextColor(0xff555555);

            view.setPadding(0, ViewUtils.dp2px(12.0F), 0, ViewUtils.dp2px(12.0F));
            holder.text.setText("清空历史记录");

            view.setTag(holder);
        }
        return view;
    }

    private boolean hasHistory() {
        return games != null && games.size() > 0;
    }

    public void setClearListener(ClearHistoryListener listener) {
        this.clearListener = listener;
    }

    @Override
    public void search(String key, int page) {
        //do nothing
    }

    /**
     * Counts and row types depend on games, so the list is refreshed after every change.
     */
    public void setGames(List<Attachment> games) {
        this.games = games;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With n records: games and records give n + 4 rows (e.g. 5 records make 9, with the
        // footer at 8); games alone give 2 rows, a header and the grid; records alone give n + 2;
        // neither gives 0 rows.
        int count;
        if (hasHistory()) {
            if (super.getCount() > 0) {
                //hot search title
                //game list
                //history search title
                //clear history
                count = super.getCount() + 4;
            } else {
                count = 2;
            }
        } else {
            if (super.getCount() > 0) {
                //history search title
                //clear history
                count = super.getCount() + 2;
            } else {
                count = 0;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for headers, 1 for the grid, 2 for the footer and 3 for records. The values
        // must stay below getViewTypeCount so that recycling hands each builder its own kind of
        // view.
        int viewTpe;
        if (hasHistory()) {
            if (position < 2) {
                //hot search title or game list
                viewTpe = position;
            } else if (2 == position) {
                viewTpe = 0;
            } else {
                // The last row is the footer, and every row between the headers and it is a
                // record. E.g. without games and with 3 records, the count is 5, position 4 is the
                // footer and positions 1 to 3 are records.
                if (position == getCount()-1) {
                    viewTpe = 2;
                } else {
                    viewTpe = 3;
                }
            }
        } else {
            if (position == 0) {
                viewTpe = 0;
            } else {
                if (position == getCount()-1) {
                    viewTpe = 2;
                } else {
                    viewTpe = 3;
                }
            }
        }

        return viewTpe;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        switch (getItemViewType(position)) {
        case 0:
            v = getHeaderView(position, convertView);
            break;
        case 1:
            v = getGameGridView(convertView);
            break;
        case 2:
            v = getFooterView(convertView);
            break;
        case 3:
            v = getArticleView(position, convertView);
            break;
        default:
            v = null;
            break;
        }

        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four values getItemViewType returns.
        return 4;
    }

    @Override
    public void onClick(View v) {
        // In this class only grid cells register this listener, so the tag is the Integer set in
        // getGameGridView; the game's path is both the cell title and the suggestion.
        final int index = (Integer) v.getTag();
        Attachment game = games.get(index);
        String path = game.getPath();
        onSuggestionSelected(path);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and grid rows ignore row clicks; the grid's cells handle their own clicks through
        // onClick.
        int itemType = getItemViewType(position);
        switch (itemType) {
        case 0:
            //header
            break;
        case 1:
            //grid
            break;
        case 2:
            //footer
            if (clearListener != null) {
                clearListener.clearHistory();
            }
            break;
        case 3:
            //article
            int history;
            // Uses the same offsets as getArticleView; both must change with the layout in
            // getCount.
            if (hasHistory()) {
                history = position - 3;
            } else {
                history = position - 1;
            }
            SearchRecord item = getItem(history);
            onSuggestionSelected(item.getKeyword());
            break;
        }
    }

    public interface ClearHistoryListener {
        public void clearHistory();
    }

    private class ArticleHolder {
        ImageView arrow;
        TextView title;
    }

    class FooterHolder {
        TextView text;
        ImageView arrow;
    }
}
