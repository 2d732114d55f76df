/*
 * Two-page pager of the user's own topics and replies, with a sliding underline below the two tab
 * titles. Tab clicks and swipes both go through the ViewPager: onPageScrolled moves the underline
 * by its left margin, and onPageSelected recolors the titles and records currentPage. onCreate
 * calls initViews before initIndicatorWidth, because the width step needs indicatorLine, then logs
 * a module click.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.community.adapter2.FragmentListAdapter;
import com.privara.activity.community.mine.MyRepliesFragment;
import com.privara.activity.community.mine.MyTopicsFragment;
import com.privara.base.activity.BaseActivity;
import com.privara.tools.Analytics;

import java.util.ArrayList;
import java.util.List;

public class MyTopics extends BaseActivity implements View.OnClickListener {
    private       ViewPager viewPager       = null;
    private       TextView  topicsTab       = null;
    private       TextView  repliesTab      = null;
    private       TextView  indicatorLine   = null;
    /**
     * Index of the selected page, written by onPageSelected.
     */
    private int currentPage = 0;
    /**
     * Underline width in pixels, zero until initIndicatorWidth runs.
     */
    private int indicatorWidth = 0;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyTopics.class);
        activity.startActivity(intent);
    }

    /**
     * The indicator is half the screen width, one slot per tab. This needs indicatorLine, so it
     * must run after initViews.
     */
    private void initIndicatorWidth() {
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // For example, a 1080-pixel-wide screen gives a 540-pixel underline.
        indicatorWidth = metrics.widthPixels / 2;
        ViewGroup.LayoutParams layoutParams = indicatorLine.getLayoutParams();
        layoutParams.width = indicatorWidth;
        indicatorLine.setLayoutParams(layoutParams);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.my_topics_pager);
        topicsTab = (TextView) findViewById(R.id.tx_my_topics);
        repliesTab = (TextView) findViewById(R.id.tx_my_replies);
        indicatorLine = (TextView) findViewById(R.id.my_topics_text_line);

        List<Fragment> fragmentList = new ArrayList<Fragment>();

        // Page 0 holds MyTopicsFragment and page 1 MyRepliesFragment, as onClick and
        // onPageSelected map tx_my_topics to 0 and tx_my_replies to 1.
        MyRepliesFragment replies = new MyRepliesFragment();
        MyTopicsFragment topics = new MyTopicsFragment();

        fragmentList.add(topics);
        fragmentList.add(replies);

        // The adapter keeps the list order, which fixes the page indexes used by onClick and
        // onPageSelected.
        FragmentListAdapter myFragmentAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentList);

        viewPager.setAdapter(myFragmentAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        topicsTab.setOnClickListener(this);
        repliesTab.setOnClickListener(this);

        // Opens on the topics page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_my_topics:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tx_my_replies:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int index, float arg1, int arg2) {
            // The cast needs indicatorLine to sit in a LinearLayout, since its layout params must
            // be LinearLayout.LayoutParams.
            LinearLayout.LayoutParams set = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
            // The currentPage terms cancel, so the margin is (index + offset) * indicatorWidth;
            // with width 540, halfway from page 0 gives 270 and page 1 at rest gives 540.
            set.leftMargin = (int) (currentPage * indicatorWidth + (index + arg1 - currentPage)
                    * indicatorWidth);
            indicatorLine.setLayoutParams(set);
        }

        @Override
        public void onPageSelected(int index) {
            // The selected tab title turns blue and the other gray; indexes other than 0 and 1
            // leave both colors as they are.
            switch (index) {
                case 0:
                    topicsTab.setTextColor(getResources().getColor(R.color.blue_0f));
                    repliesTab.setTextColor(getResources().getColor(R.color.gray_6c6));
                    break;
                case 1:
                    topicsTab.setTextColor(getResources().getColor(R.color.gray_6c6));
                    repliesTab.setTextColor(getResources().getColor(R.color.blue_0f));
                    break;
            }
            currentPage = index;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_my_topics);
        initViews();
        initIndicatorWidth();
        Analytics.trackModuleClick("我的帖子");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on each resume, not only at creation.
        setHeaderTitle("我的帖子");
    }
}
