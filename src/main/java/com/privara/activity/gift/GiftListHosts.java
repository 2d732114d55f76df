/*
 * Hosts three pages in a ViewPager, gifts, prizes and reservations, with a tab row above them and
 * an underline that slides under the current tab. The start position from the intent picks the
 * first page shown. onPageSelected recolours the tabs, reports an analytics click and records
 * currentPage, which onPageScrolled uses to move the underline and onRightItemClick uses to
 * forward right-item clicks only to the reservation fragment. Tab clicks switch pages and set the
 * right item; on the reservation tab it is rebuilt from the fragment's current menu text so its
 * edit state is shown again after switching away.
 */
package com.privara.activity.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.community.adapter2.FragmentListAdapter;
import com.privara.activity.shop.MyPrizeFragment;
import com.privara.base.activity.DataLoadActivity;
import com.privara.tools.Analytics;

import java.util.ArrayList;
import java.util.List;

public class GiftListHosts extends DataLoadActivity implements View.OnClickListener {

    // 对应的fragment
    private ViewPager viewPager;
    /**
     * Pixel width of one tab, a third of the screen width; zero until initTabLine runs.
     */
    private int tabWidth;
    /**
     * Last page reported by onPageSelected; starts at 0.
     */
    private int currentPage;
    private TextView tabLine;
    private TextView myGiftTab, myShopTab, myOrderTab;
    private GiftReservationFragment orderFragment;

    /**
     * The position extra is read by initPager: 0 gifts, 1 prizes, 2 reservations; a missing extra
     * means 0.
     */
    public static void start(Context context, int pos) {
        Intent intent = new Intent();
        intent.setClass(context, GiftListHosts.class);
        intent.putExtra("position", pos);
        context.startActivity(intent);
    }
    
    /**
     * Must run after initPager, because tabLine is assigned there. On a 1080px-wide screen
     * each tab and the underline are 360px wide.
     */
    private void initTabLine() {
        Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        tabWidth = dm.widthPixels / 3;// 每个标签占屏幕宽度的三分之一

        android.view.ViewGroup.LayoutParams layoutParams = tabLine.getLayoutParams();
        layoutParams.width = tabWidth;
        tabLine.setLayoutParams(layoutParams);
    }
    
    private void initPager(){
        int pos = getIntent().getIntExtra("position", 0);

        setTitle(R.string.mygifts);

        GiftListFragment giftListFragment = new GiftListFragment();
        viewPager = (ViewPager) findViewById(R.id.my_gift_pager);
        myGiftTab = (TextView) findViewById(R.id.tx_my_gift);
        myShopTab = (TextView) findViewById(R.id.tx_my_shop);
        myOrderTab = (TextView) findViewById(R.id.tx_my_order);
        // With three pages, a limit of two keeps every page attached whichever one is shown.
        viewPager.setOffscreenPageLimit(2);// 当前页之外缓存两个
        tabLine = (TextView) findViewById(R.id.my_topics_text_line);
        List<Fragment> list = new ArrayList<Fragment>();
        MyPrizeFragment myShopFragment = new MyPrizeFragment();
        // Kept in a field because onRightItemClick and the reservation tab click talk to it
        // directly; the delegate is this activity.
        orderFragment = new GiftReservationFragment();
        orderFragment.setDelegate(GiftListHosts.this);
        list.add(giftListFragment);
        list.add(myShopFragment);
        list.add(orderFragment);
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Registered before setCurrentItem so a start position of 1 or 2 is delivered to
        // onPageSelected and currentPage matches it.
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Only the reservation page starts with an 编辑 right item; positions outside 0 to 2 leave
        // the pager on its first page without setting one.
        switch (pos) {
        case 0:
            viewPager.setCurrentItem(0);
            setActionMode(0);
            break;
        case 1:
            viewPager.setCurrentItem(1);
            setActionMode(0);
            break;
        case 2:
            viewPager.setCurrentItem(2);
            addRightText("编辑");
            break;
        default:
            break;
        }

        myGiftTab.setOnClickListener(this);
        myShopTab.setOnClickListener(this);
        myOrderTab.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView comes first because initPager finds all its views in this layout.
        setContentView(R.layout.at_my_gift);
        initPager();
        initTabLine();

        showSearchText("福利背包");
        Analytics.trackModuleClick("福利背包");
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
            // The currentPage terms cancel, so the margin is tabWidth times position plus offset:
            // with 360px tabs, halfway from page 0 to 1 gives 0.5 × 360 = 180px.
            mLayoutParams.leftMargin = (int) ((currentPage * tabWidth) + (tabWidth * (position + positionOffset - currentPage)));
            tabLine.setLayoutParams(mLayoutParams);
        }

        @Override
        public void onPageSelected(int position) {
            // Highlights only the selected tab in blue, greys the other two and reports a module
            // click named after that page.
            switch (position) {
            case 0:
                myGiftTab.setTextColor(getResources().getColor(R.color.blue_0f));
                myShopTab.setTextColor(getResources().getColor(R.color.gray_6c6));
                myOrderTab.setTextColor(getResources().getColor(R.color.gray_6c6));
                
                Analytics.trackModuleClick("我的礼包");
                break;
            case 1:
                myGiftTab.setTextColor(getResources().getColor(R.color.gray_6c6));
                myShopTab.setTextColor(getResources().getColor(R.color.blue_0f));
                myOrderTab.setTextColor(getResources().getColor(R.color.gray_6c6));

                Analytics.trackModuleClick("我的商品");
                break;
            case 2:
                myGiftTab.setTextColor(getResources().getColor(R.color.gray_6c6));
                myShopTab.setTextColor(getResources().getColor(R.color.gray_6c6));
                myOrderTab.setTextColor(getResources().getColor(R.color.blue_0f));
                
                Analytics.trackModuleClick("我的预约");
                break;
            }
            // Updated after the tab colours; onPageScrolled and onRightItemClick read it.
            currentPage = position;
        }
    };

    @Override
    public void onRightItemClick(int item) {
        // Only the reservation page handles right-item clicks; on the other pages they are
        // dropped.
        if (currentPage == 2 && orderFragment != null) {
            orderFragment.onRightItemClick(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tx_my_gift: {
            // The right item is set only by tab clicks and initPager. A swipe goes through
            // onPageSelected, which does not touch it.
            viewPager.setCurrentItem(0);
            setActionMode(0);
            break;
        }
        case R.id.tx_my_shop: {
            viewPager.setCurrentItem(1);
            setActionMode(0);
            break;
        }
        // The right item is rebuilt from the fragment's menu text: empty or 编辑 turns edit mode off
        // and shows 编辑, while 取消编辑 or 删除预约 turns it on and shows that text again. Any other text
        // leaves no right item after clearRightItems.
        case R.id.tx_my_order: {

            viewPager.setCurrentItem(2);
            clearRightItems();
            if (TextUtils.isEmpty(orderFragment.getMenuText())) {

                orderFragment.setEditMode(false);
                addRightText("编辑");
            } else if (orderFragment.getMenuText().equals("取消编辑")) {

                orderFragment.setEditMode(true);
                addRightText(orderFragment.getMenuText());
            } else if (orderFragment.getMenuText().equals("编辑")) {

                orderFragment.setEditMode(false);
                addRightText("编辑");
            } else if (orderFragment.getMenuText().equals("删除预约")) {

                orderFragment.setEditMode(true);
                addRightText(orderFragment.getMenuText());
            }
            break;
        }
        }
    }
}
