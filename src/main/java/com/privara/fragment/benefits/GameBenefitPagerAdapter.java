/*
 * Pager adapter that shows GameRecord entries four to a page, building each page in code as a
 * horizontal LinearLayout with one inflated item per game. The caller passes the list and page
 * count through setData. As in FreeBenefitPagerAdapter, more than one page yields
 * Integer.MAX_VALUE positions, which instantiateItem folds back with position % pageCount. Each
 * item shows the game name, a gift count, an optional tag and a rounded icon. A tap opens
 * WelfareDetail with the game id in the "gid" extra.
 */
package com.privara.fragment.benefits;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.utils.ViewUtils;
import com.privara.game.state.GameRecord;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

class GameBenefitPagerAdapter extends PagerAdapter {
    private List<GameRecord> items;
    private int pageCount;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private final Context context;
    private final int itemWidth;

    public GameBenefitPagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<GameRecord>();
        pageCount = 0;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderHelper.stubImageRadiusOptions(R.drawable.ic_game_default, ViewUtils.dp2px(8f));
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Fixed width that fits four items across, minus a gap. A 1080-pixel-wide screen gives 270
        // minus dp2px(5f) pixels per item.
        itemWidth = screenWidth / 4 - ViewUtils.dp2px(5f);
    }

    // 取出一页的游戏并生成视图
    private View buildPage(int page) {
        LinearLayout pageContainer = new LinearLayout(context);
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        // 多页时最后一页居左显示，其余居中
        if (1 != pageCount && page == pageCount - 1) {
            pageContainer.setGravity(Gravity.CENTER_VERTICAL
                    | Gravity.LEFT);
        } else {
            pageContainer.setGravity(Gravity.CENTER_VERTICAL
                    | Gravity.CENTER_HORIZONTAL);
        }

        // Page p takes indices 4p to 4p+3, clipped to the list size. With 10 items, page 2 holds
        // only indices 8 and 9.
        int start = page * 4;
        int end = page * 4 + 4;
        if (items.size() <= end) {
            end = items.size();
        }
        for (int idx = start; idx < end; idx++) {
            addGameItem(items.get(idx), pageContainer);
        }
        return pageContainer;
    }

    private View addGameItem(final GameRecord record, final LinearLayout container) {
        View item = View.inflate(context, R.layout.fg_benefit_game_pager_item, null);
        TextView gameNameText = (TextView) item
                .findViewById(R.id.text_game_name);
        TextView benefitQuantityText = (TextView) item
                .findViewById(R.id.text_benefit_quantity);
        ImageView gameIcon = (ImageView) item.findViewById(R.id.image_game_icon);
        ImageView livRecomandedFlag = (ImageView) item.findViewById(R.id.have_smoe_new);
        // This flag is hidden for every item built here.
        livRecomandedFlag.setVisibility(View.GONE);
        gameNameText.setVisibility(View.VISIBLE);
        benefitQuantityText.setVisibility(View.VISIBLE);
        gameNameText.setText(record.getGameInfo().getName());
        // Formats the gift count from getGiftInfo() into the benefit label.
        benefitQuantityText.setText(String.format("%d个福利",record.getGiftInfo().getCount()));
        // The tag view is set either way because each item is freshly inflated and takes no state
        // from another record.
        if (record.getActivityInfo().isTagged()) {
            item.findViewById(R.id.iv_tag).setVisibility(View.VISIBLE);
        } else {
            item.findViewById(R.id.iv_tag).setVisibility(View.GONE);
        }
        imageLoader.displayImage(record.getGameInfo().getIconUrl(), gameIcon, options);
        // Weight 0 keeps every item at itemWidth, so a short page does not stretch its items
        // across the row.
        item.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WelfareDetail.class);
                intent.putExtra("gid", record.getGameInfo().getId());
                context.startActivity(intent);
            }
        });
        container.addView(item);
        // Returns the container rather than the new item, and buildPage ignores the result.
        return container;
    }

    public void setData(List<GameRecord> data, int pages) {
        items = data;
        pageCount = pages;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Same scheme as FreeBenefitPagerAdapter: the real count for zero or one page, otherwise
        // an effectively endless range.
        return pageCount <= 1 ? pageCount : Integer.MAX_VALUE;
    }

    /**
     * When set value to the UI component, we also need to add it into it parent
     * view.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (pageCount != 0) {
            // Folds the endless position onto a real page. With 3 pages, position 5 builds page 2.
            view = buildPage(position % pageCount);
            container.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
