/*
 * Pager adapter that lays out Config entries three to a page, building each page from one inflated
 * layout with three fixed slots for name, limit label and icon. setData supplies the list and the
 * page count computed by the caller. With more than one page, getCount reports Integer.MAX_VALUE
 * and instantiateItem maps each position back with position % pageCount, so swiping keeps cycling
 * through the same pages. Tapping a filled slot passes the entry's getPageSize() and getValue() to
 * AdLinkRouter, which needs the context to be an Activity.
 */
package com.privara.fragment.benefits;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.model2.Config;
import com.privara.module.advert.AdLinkRouter;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

class FreeBenefitPagerAdapter extends PagerAdapter {
    private List<Config> items;
    /**
     * Set only through setData and never recomputed from items, so it can cover fewer entries than
     * items holds.
     */
    private int pageCount;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions defaultOptions;
    private final Context context;

    public FreeBenefitPagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<Config>();
        pageCount = 0;
        imageLoader = ImageLoader.getInstance();
        // Stub image shown for icons while they load or when they cannot be shown.
        defaultOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_game_default);
    }

    // 取出一页的数据并生成视图
    private View buildPage(int page) {
        // Page p covers indices 3p to 3p+2, and end is clipped to the list size. With 7 items,
        // page 2 takes only index 6.
        int start = page * 3;
        int end = page * 3 + 3;
        if (items.size() <= end) {
            end = items.size();
        }
        List<Config> pageItems = new ArrayList<Config>();
        for (int idx = start; idx < end; idx++) {
            pageItems.add(items.get(idx));
        }
        return createPageView(pageItems);
    }

    // 根据数据生成每一页的视图
    private View createPageView(final List<Config> items) {
        // 单条界面元素
        // 第一条
        View temp = View.inflate(context, R.layout.fg_benefit_free_item,
                null);
        TextView title1 = (TextView) temp.findViewById(R.id.text_benefit1);
        TextView limit1 = (TextView) temp
                .findViewById(R.id.text_coin_privara1);
        ImageView image1 = (ImageView) temp.findViewById(R.id.image_game_icon1);

        LinearLayout layout1 = (LinearLayout) temp
                .findViewById(R.id.layout1_benefit_free);

        // 第二条
        TextView title2 = (TextView) temp.findViewById(R.id.text_benefit2);
        TextView limit2 = (TextView) temp
                .findViewById(R.id.text_coin_privara2);
        ImageView image2 = (ImageView) temp.findViewById(R.id.image_game_icon2);
        LinearLayout layout2 = (LinearLayout) temp
                .findViewById(R.id.layout2_benefit_free);

        //第三条
        TextView title3 = (TextView) temp.findViewById(R.id.text_benefit3);
        TextView limit3 = (TextView) temp
                .findViewById(R.id.text_coin_privara3);
        ImageView image3 = (ImageView) temp.findViewById(R.id.image_game_icon3);
        LinearLayout layout3 = (LinearLayout) temp
                .findViewById(R.id.layout3_benefit_free);


        // A slot is filled only when the page has an item for it. On a short last page, slots two
        // and three keep whatever state the inflated layout gives them.
        int size = items.size();
        if (size > 0) {
            Config config1 = items.get(0);
            title1.setText(config1.getName());
            // A getLines() of zero or less gets the fixed label. A positive value is formatted
            // into the limit label, so 2 puts 2 after the colon.
            if (config1.getLines() <= 0) {
                limit1.setText("不限领");

            } else {
                limit1.setText(String.format("限领：%d", config1.getLines()));
            }
            imageLoader.displayImage(config1.getIcon(), image1, defaultOptions);
            // Copied into a final local so the click listener can capture it.
            final Config item = config1;
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casting context to Activity requires the adapter to be built with an
                    // Activity, as FreeBenefitFragment does with getActivity().
                    AdLinkRouter.dispatchAdLink((Activity) context,item.getPageSize(),item.getValue());
                }
            });
        }

        if (size > 1) {
            Config config2 = items.get(1);
            title2.setText(config2.getName());
            if (config2.getLines() <= 0) {
                limit2.setText("不限领");
            } else {
                limit2.setText(String.format("限领：%d", config2.getLines()));
            }
            imageLoader.displayImage(config2.getIcon(), image2, defaultOptions);
            // Unlike slot one, slots two and three are made visible explicitly once they are
            // filled.
            layout2.setVisibility(View.VISIBLE);
            final Config item = config2;
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdLinkRouter.dispatchAdLink((Activity) context,item.getPageSize(), item.getValue());
                }
            });
        }


        if (size > 2) {
            Config config3 = items.get(2);
            title3.setText(config3.getName());
            if (config3.getLines() <= 0) {
                limit3.setText("不限领");
            } else {
                limit3.setText(String.format("限领：%d", config3.getLines()));
            }
            imageLoader.displayImage(config3.getIcon(), image3, defaultOptions);
            layout3.setVisibility(View.VISIBLE);
            final Config item = config3;
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdLinkRouter.dispatchAdLink((Activity) context,item.getPageSize(), item.getValue());
                }
            });
        }
        // Zero width with weight 1 shares the width equally with siblings inside a horizontal
        // LinearLayout.
        temp.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return temp;
    }

    /**
     * Keeps the given list reference rather than a copy and takes the page count as given. The
     * fragment passes at most three pages.
     */
    public void setData(List<Config> data, int pages) {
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
        // Zero or one page gives the real count. More pages give an effectively endless range,
        // which instantiateItem folds back with the modulo.
        return pageCount <= 1 ? pageCount : Integer.MAX_VALUE;
    }

    /**
     * When set value to the UI component, we also need to add it into it parent
     * view.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // With no pages nothing is built and null is returned.
        if (pageCount != 0) {
            view = buildPage(position % pageCount);
            container.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the key object returned by instantiateItem.
        return view == object;
    }

}
