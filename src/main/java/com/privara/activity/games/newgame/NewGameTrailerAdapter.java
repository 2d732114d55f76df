/*
 * Feeds the pinned-header list of NewGameFragment, where every row is a TagItem drawn either by
 * TagHolder as a tag row or by TrailerHolder as a game row. Tag rows and the floating header both
 * go through bindTagHeader, which shows the tag string in the date label and hides the six other
 * labels. getPinnedHeaderState compares the tag strings of a row and the row above it to tell the
 * list how the pinned header behaves, and configurePinnedHeader takes its text from the row above.
 * Each holder saves its views into fields in createItemView and reads them in setItemData, so that
 * call order on one holder is required.
 */
package com.privara.activity.games.newgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.ListTag;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.game.state.Game;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * Adapter for {@link NewGameFragment}<br>
 *
 */
public class NewGameTrailerAdapter extends HolderPinnedAdapter implements CompatiblePinnedHeaderListView.PinnedHeaderAdapter {

    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;

    public NewGameTrailerAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Built once here and reused for every icon this adapter loads.
        displayOptions = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(12.0F), 0);
    }

    /**
     * 初始化tag
     */
    private void bindTagHeader(String tagStr, TextView dateView, TextView hotView,
            TextView todayView, TextView tomorrowView, TextView nextWeekView,
            TextView yesterdayView, TextView preWeekView) {
        // Every label but the date label is set to GONE, so a header view that earlier showed
        // another label ends up showing only the date.
        dateView.setVisibility(View.VISIBLE);
        dateView.setBackgroundResource(R.drawable.tg_tomorrow);
        dateView.setText(tagStr);
        hotView.setVisibility(View.GONE);
        todayView.setVisibility(View.GONE);
        tomorrowView.setVisibility(View.GONE);
        nextWeekView.setVisibility(View.GONE);
        yesterdayView.setVisibility(View.GONE);
        preWeekView.setVisibility(View.GONE);
    }

    /**
     * 获取tag标记的方式
     */
    public TagItem<Game> createTagItem(String tag) {
        // Uses the same tag rule as NewGameFragment.createTagItem but starts from a tag string.
        // getListTag returns this item.
        return new TagItem(tag) {
            protected String tagOf(Game game) {
                return game.getTagStr();
            }

            @Override
            protected String getTagStr(Object t) {
                return tagOf((Game) t);
            }
        };
    }

    /**
     * 设置顶部悬浮头部数据
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Position 0 leaves the header as it is. Later positions show the tag of row position - 1,
        // and each call looks up the seven labels by id again.
        if (position > 0) {
            TextView hotView = (TextView) header.findViewById(R.id.tag_hot);
            TextView dateView = (TextView) header.findViewById(R.id.tag_date);
            TextView todayView = (TextView) header.findViewById(R.id.tag_today);
            TextView tomorrowView = (TextView) header.findViewById(R.id.tag_tomorrow);
            TextView nextWeekView = (TextView) header.findViewById(R.id.tag_nextweek);
            TextView yesterdayView = (TextView) header.findViewById(R.id.tag_yesterday);
            TextView preWeekView = (TextView) header.findViewById(R.id.tag_preweek);

            TagItem tag = (TagItem) getItem(position - 1);
            String tagStr = tag.getTagStr();

            bindTagHeader(tagStr, dateView, hotView, todayView, tomorrowView, nextWeekView,
                    yesterdayView, preWeekView);

        }
    }

    @Override
    protected Holder createDataHolder() {
        return new TrailerHolder();
    }

    @Override
    protected Holder createTagHolder() {
        return new TagHolder();
    }

    @Override
    public ListTag getListTag(String tag) {
        return createTagItem(tag);
    }

    /**
     * 获取悬浮头部状态
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for an empty list, for position 0 or below, and for a position at or past the
        // count. Otherwise it returns 1 when rows position - 1 and position share a tag string,
        // and 2 when they differ. For example, with tags "A","A","B", position 1 gives 1, position
        // 2 gives 2, and position 3 gives 0.
        if (getCount() == 0) {
            return 0;
        }

        if (position <= 0) {
            return 0;
        }

        if (position < getCount()) {
            TagItem tagItem1 = (TagItem) getItem(position - 1);
            TagItem tagItem2 = (TagItem) getItem(position);
            String section1 = tagItem1.getTagStr();
            String section2 = tagItem2.getTagStr();
            if (section1.equals(section2)) {
                return 1;
            }
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * 判断是不是数据项
     */
    @Override
    public boolean isEnabled(int position) {
        // Rows of view type 0 are never clickable; every other row defers to the base adapter.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            return false;
        }
        boolean flag = super.isEnabled(position);
        return flag;
    }

    class TrailerHolder implements Holder {

        ImageView icon;
        TextView titleView;
        TextView typeView;

        @Override
        public View createItemView(int position) {

            // Inflated with a null parent; the row's view fields are filled here and used by
            // setItemData.
            View v = inflater.inflate(R.layout.it_newgame_trailer, null);

            icon = (ImageView) v.findViewById(R.id.newgame_trailer_list_item_icon);
            titleView = (TextView) v.findViewById(R.id.newgame_trailer_list_item_title);
            typeView = (TextView) v.findViewById(R.id.newgame_trailer_list_item_type);

            return v;
        }

        @Override
        public void setItemData(int position) {

            // The row's TagItem wraps the Game that supplies the icon, title and type text.
            TagItem item = (TagItem) getItem(position);
            Game game = (Game) item.getT();

            // Loads the icon with the shared displayOptions and a FirstLoadFadeListener.
            imageLoader.displayImage(game.getIconUrl(), icon, displayOptions,
                    new ImageLoaderHelper.FirstLoadFadeListener());
            titleView.setText(game.getTitle());
            // The type label shows the game's language value.
            typeView.setText(game.getLanguage());
        }

    }

    class TagHolder implements Holder {

        TextView dateView;
        TextView hotView;
        TextView todayView;
        TextView tomorrowView;
        TextView nextWeekView;
        TextView yesterdayView;
        TextView preWeekView;

        @Override
        public View createItemView(int position) {
            // Tag rows reuse the pinned-header layout, so bindTagHeader fills both with the same
            // label ids.
            View v = inflater.inflate(R.layout.pt_list_pinne, null);

            dateView = (TextView) v.findViewById(R.id.tag_date);
            hotView = (TextView) v.findViewById(R.id.tag_hot);
            todayView = (TextView) v.findViewById(R.id.tag_today);
            tomorrowView = (TextView) v.findViewById(R.id.tag_tomorrow);
            nextWeekView = (TextView) v.findViewById(R.id.tag_nextweek);
            yesterdayView = (TextView) v.findViewById(R.id.tag_yesterday);
            preWeekView = (TextView) v.findViewById(R.id.tag_preweek);
            // These two settings apply only to tag rows; configurePinnedHeader does not repeat
            // them for the floating header.
            v.setBackgroundResource(R.color.transparent);
            v.findViewById(R.id.tv_tag_timeline).setVisibility(View.VISIBLE);
            return v;
        }

        @Override
        public void setItemData(int position) {

            TagItem item = (TagItem) getItem(position);
            // The tag row shows the tag string of its own position, while the floating header
            // shows the tag of the row above the given position.
            String tagHeader = item.getTagStr();
            bindTagHeader(tagHeader, dateView, hotView, todayView, tomorrowView, nextWeekView,
                    yesterdayView, preWeekView);
        }

    }
}
