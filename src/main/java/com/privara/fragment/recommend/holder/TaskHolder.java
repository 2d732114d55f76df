/*
 * Binds a task row from an Order: the description as title, the game image, an optional remaining
 * count and an optional type label. createItemView inflates the row and caches its views.
 * setItemData casts the item's data to Order and writes into those views, so createItemView must
 * have run first. Every branch sets visibility explicitly, so no label survives from an earlier
 * binding.
 */
package com.privara.fragment.recommend.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.fragment.recommend.ContentAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.game.order.Order;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 推荐页面列表，*Task Item
 */
public class TaskHolder implements Holder {
    private final ContentAdapter adapter;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private TextView titleText;
    private TextView leftNumText;
    private TextView typeText;
    private ImageView icon;

    public TaskHolder(ContentAdapter adapter) {
        this.adapter = adapter;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderHelper.defaultOptions();
    }

    @Override
    public View createItemView(int position) {
        View rootView = LayoutInflater.from(adapter.getContext()).inflate(
                R.layout.list_task_item, null);
        titleText = (TextView) rootView.findViewById(R.id.list_task_item_title);
        leftNumText = (TextView) rootView.findViewById(R.id.task_tv_leftnum);
        typeText = (TextView) rootView.findViewById(R.id.rask_tv_type);
        icon = (ImageView) rootView.findViewById(R.id.item_task_img);
        return rootView;
    }

    @Override
    public void setItemData(int position) {
        Order order = (Order) adapter.getItem(position).getData();
        titleText.setText(order.getDesc());
        imageLoader.displayImage(order.getGameInfo().getImageUrl(), icon, options);

        // The remaining count shows only for status 0 with remaining at least 0. Status 0 with
        // remaining 5 gives "剩余：5", while remaining -1 or any other status hides it.
        if (order.getStatus() == 0 && order.getRemaining() >= 0) {
            leftNumText.setVisibility(View.VISIBLE);
            leftNumText.setText(String.format("剩余：%d", order.getRemaining()));
        } else {
            leftNumText.setVisibility(View.GONE);
        }
        // The amount field picks the label: 11 to 13 give trial play, 14 screenshot, 15 share, and
        // 10 continuous or non-continuous by isActive(). Any other value hides the label.
        if (11 == order.getAmount()
                || 12 == order.getAmount()
                || 13 == order.getAmount()) {
            typeText.setVisibility(View.VISIBLE);
            typeText.setText("类型：试玩");
        } else if (14 == order.getAmount()) {
            typeText.setVisibility(View.VISIBLE);
            typeText.setText("类型：截图");
        } else if (15 == order.getAmount()) {
            typeText.setVisibility(View.VISIBLE);
            typeText.setText("类型：分享");
        } else if (10 == order.getAmount()) {
            typeText.setVisibility(View.VISIBLE);
            if (order.isActive()) {
                typeText.setText("类型：连续");
            } else {
                typeText.setText("类型：非连续");
            }
        } else {
            typeText.setVisibility(View.GONE);
        }
    }

}
