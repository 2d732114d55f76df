/*
 * Hosts two swipeable tabs in a ViewPager: downloaded tasks at index 0 and downloading tasks at
 * index 1, under a title bar with a sliding indicator line. onCreate sets the layout, registers as
 * DownloadManager2's data listener, and sets the title and image loader. initPager then builds the
 * pager, picks the start page from the intent's "pageIndex" or from the task counts, and
 * highlights it. currentIndex is shared by tab clicks, page callbacks and the indicator math.
 * updateTabState reloads only the visible fragment, while onDataChanged reloads both. Both
 * fragments are also published in static fields so their adapters can reload them.
 */
package com.privara.activity.more.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.tools.Analytics;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.image.SafeBitmapDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：已下载 / 下载中两个选项卡
 */
public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener, DownloadManager2.DataChangeListener {

    // 两个默认选项卡 已经切换的下标 左边/第一个(0)
    private static final int TAB_LEFT = 0;
    // 第二个(1)
    private static final int TAB_RIGHT = 1;
    /**
     * Index of the page shown and the tab highlighted: 0 is the downloaded tab, 1 the downloading
     * tab. chooseStartPage and onNewIntent can set it to -1 when the intent has no "pageIndex".
     */
    private int currentIndex = 0;

    // 选项卡里的文字
    private TextView[] tabTitles;
    // 选项卡下方的指示线
    private TextView tabLine;
    // 控 制view
    private ViewPager viewPager;
    // 分页切换
    private TabPagerAdapter pagerAdapter;
    // 每个选项卡的宽度
    private int tabWidth;

    /**
     * Static so the adapters can refresh the lists after removing or pausing a task. createDoneFragment
     * and createDoingFragment take the fragments the pager restored, or create new ones, so each
     * instance of this activity refers to its own fragment objects.
     */
    public static DoneDownloadFragment doneFragment;

    public static DoingDownloadFragment doingFragment;

    // ===================================================
    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages by position; after initFragments, index 0 is the downloaded fragment and index 1
         * the downloading one.
         */
        List<Fragment> fragments;

        /**
         * A null list starts the adapter empty; initFragments supplies the real fragments right
         * after.
         */
        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            setFragments(fragments);
        }

        @Override
        public Fragment getItem(int position) {
            // Indexes straight into the list, so the pager must never ask beyond getCount.
            return fragments.get(position);
        }

        /**
         * 配置tabpagerAdapter的Fragment，传入null时使用空列表
         */
        public void setFragments(List<Fragment> fragments) {
            if (fragments == null)
                this.fragments = new ArrayList<Fragment>();
            else
                this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    // ===================================================

    public static void start9(Activity mActivity, int gid, int entry, int index, int enterAnim, int exitAnim) {

        // A null caller starts nothing.
        if (mActivity == null) {
            return;
        }

        // Of these extras, this class reads only "pageIndex", in chooseStartPage and onNewIntent.
        Intent intent = new Intent(mActivity, DownloadManagerActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("entry", entry);
        intent.putExtra("pageIndex", index);
        mActivity.startActivity(intent);

        // Passing -1 for either animation keeps the default transition.
        if (enterAnim != -1 && exitAnim != -1) {
            mActivity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Order matters. The adapter must exist before initFragments fills it. tabTitles and tabLine
     * must be found before initTabLine and bindPageListeners use them. The start page must be
     * chosen before setCurrentItem and updateTabState.
     */
    private void initPager() {

        // 首先初始化控件
        viewPager = (ViewPager) findViewById(R.id.download_manager_main_viewpager);
        // 生成一个adapter
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), null);
        // 绑定最终的数据到view
        viewPager.setAdapter(pagerAdapter);

        // 加载Fragment和选项卡控件
        initFragments();

        // 选项卡下方的线
        initTabLine();
        // 绑定翻页和点击监听
        bindPageListeners();

        // 确定初始页
        chooseStartPage();
        // 放到初始位置
        viewPager.setCurrentItem(currentIndex);
        // 设置 选中状态
        updateTabState();
    }

    /**
     * Both fragments go through the restore lookups, so the static fields point at the pages the
     * pager will actually show. The title and line views are found here because initTabLine and
     * bindPageListeners use them next.
     */
    private void initFragments() {

        // 此要添加了 Fragment需要重新加载一下
        List<Fragment> freshFragments = new ArrayList<Fragment>();
        // 添加
        freshFragments.add(createDoneFragment());
        freshFragments.add(createDoingFragment());
        // 设置
        pagerAdapter.setFragments(freshFragments);
        // 发出通知，通知viewpager
        pagerAdapter.notifyDataSetChanged();

        // tab标题
        tabTitles = new TextView[] { (TextView) findViewById(R.id.tv_tabtitle_left), (TextView) findViewById(R.id.tv_tabtitle_right) };
        // tab下面的线
        tabLine = (TextView) findViewById(R.id.download_manage_text_line);
    }

    /**
     * Splits the screen width between the two tabs with integer division, so 1080 px gives 540 and
     * 1081 px also gives 540.
     */
    private void initTabLine() {

        // 设置线的长度===========================================================
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // 屏幕宽度分为两个选项卡
        tabWidth = metrics.widthPixels / 2;

        // 可以动态改变一个控件的样式。第一步，取出布局 样式
        ViewGroup.LayoutParams cursor_Params = tabLine.getLayoutParams();
        // 第二步，赋值
        cursor_Params.width = tabWidth;
        // 第三步，给控件予以重新设置
        tabLine.setLayoutParams(cursor_Params);
    }

    // 翻页时移动指示线并刷新对应的Fragment
    private void bindPageListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            // 当发生滚动的时候调用的方法
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

                // 滑动指示线
                LinearLayout.LayoutParams animation = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                // The sum reduces to (arg0 + arg1) * tabWidth, the page position plus the swipe
                // offset. With tabWidth 540, halfway from page 0 to page 1 (arg0 0, arg1 0.5)
                // gives a left margin of 270.
                animation.leftMargin = (int) (currentIndex * tabWidth + (arg0 + arg1 - currentIndex) * tabWidth);
                tabLine.setLayoutParams(animation);
            }

            // 对应的fragment 在下载完成和下载中两个fragment转变的时刷新数据
            @Override
            public void onPageSelected(int index) {
                // Keeps currentIndex in step with swipes as well as tab clicks, then recolours the
                // titles and reloads the newly shown list.
                currentIndex = index;
                updateTabState();
            }
        });

        // Both titles share this activity's onClick, which tells them apart by view id.
        for (TextView item : tabTitles)
            item.setOnClickListener(this);
    }

    // 点击对应的tab时跳转到对应的fragment（左）默认为0
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_tabtitle_left:
                try {
                    // When the page actually changes, ViewPager then calls onPageSelected, which
                    // updates the tab colours and data.
                    currentIndex = 0;
                    viewPager.setCurrentItem(currentIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_tabtitle_right:
                try {
                    currentIndex = 1;
                    viewPager.setCurrentItem(currentIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the selected title and refreshes only the fragment for that tab. Both static
     * fragment fields must be set, which initFragments does before the first call.
     */
    private void updateTabState() {
        // Any index other than 0 is treated as the right tab.
        if (currentIndex == 0) {
            tabTitles[0].setTextColor(getResources().getColor(R.color.blue_38));
            tabTitles[1].setTextColor(getResources().getColor(R.color.gray_6c6));
            // 刷新已下载的数据

            doneFragment.refreshData();
        } else {
            tabTitles[1].setTextColor(getResources().getColor(R.color.blue_38));
            tabTitles[0].setTextColor(getResources().getColor(R.color.gray_6c6));

            // 刷新下载中的数据
            doingFragment.refreshData();
        }
    }

    /**
     * A missing "pageIndex" reads as -1, and any negative value lets the task counts choose the
     * tab.
     */
    private void chooseStartPage() {
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra("pageIndex", -1);
        }

        if (currentIndex < 0) {
            // Any active download opens the downloading tab. Otherwise that tab opens when nothing
            // is downloaded but downloading tasks exist, and the downloaded tab opens in every
            // other case. For example, 0 active, 0 downloaded and 2 downloading gives index 1.
            if (DownloadManager2.getInstance().countDownloading() > 0) {
                currentIndex = TAB_RIGHT;
            } else if (DownloadManager2.getInstance().getDownloadedTasks().size() == 0 &&
                    DownloadManager2.getInstance().getDownloadingTasks().size() > 0) {
                currentIndex = TAB_RIGHT;
            } else {
                currentIndex = TAB_LEFT;
            }
        }
    }

    // ==================================================================================================

    /*
     * 第一个选项卡（已下载）加载类
     */
    private DoneDownloadFragment createDoneFragment() {
        // After a configuration change the fragment manager restores the pager's earlier
        // fragments. Reusing them keeps the static field and the displayed page the same object,
        // instead of creating a second instance that the pager would not display.
        Fragment restored = findRestoredPage(TAB_LEFT);
        if (restored instanceof DoneDownloadFragment) {
            doneFragment = (DoneDownloadFragment) restored;
        } else {
            doneFragment = new DoneDownloadFragment();
        }
        return doneFragment;
    }

    /*
     * 第二个选项卡（下载中） 加载类
     */
    private DoingDownloadFragment createDoingFragment() {
        Fragment restored = findRestoredPage(TAB_RIGHT);
        if (restored instanceof DoingDownloadFragment) {
            doingFragment = (DoingDownloadFragment) restored;
        } else {
            doingFragment = new DoingDownloadFragment();
        }
        return doingFragment;
    }

    // FragmentPagerAdapter 恢复的页面，按其默认标签查找
    private Fragment findRestoredPage(int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager view id>:<position>".
        // viewPager must already be assigned, which initPager does before initFragments.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    // ==================================================================================================

    @Override
    public void onDataChanged() {
        // refreshData updates adapters and views, so both reloads are posted to the UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 刷新所有的fragment
                doneFragment.refreshData();
                doingFragment.refreshData();
            }
        });
    }

    // =========================================================================================================
    @Override
    public void onBackPressed() {
        finish();
        // The slide animations replace the default transition of the finish.
        overridePendingTransition(R.anim.pushin_fromleft, R.anim.pushout_toright);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initPager looks up the pager and tab views.
        setContentView(R.layout.at_download_manager);
        // 1.下载监听
        DownloadManager2.getInstance().setListener(this);
        // 2.初始化页面的一些基本参数
        initTitleAndLoader();
        // 3.加载fragment到viewpager
        initPager();
        // 4.统计
        Analytics.trackModuleClick("我的下载");
    }

    @Override
    protected void onDestroy() {
        // 关闭监听
        DownloadManager2.getInstance().setListener(null);
        // 父类的销毁方法
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing "pageIndex" gives -1, and the page then stays where it is.
        if (intent != null) {
            // pageIndex：0=已下载，1=下载中
            currentIndex = intent.getIntExtra("pageIndex", -1);
        }

        if (currentIndex >= 0) {
            viewPager.setCurrentItem(currentIndex);
        }

        super.onNewIntent(intent);
    }

    // ==================================================================================================
    @Override
    protected void onResume() {

        super.onResume();
        // 检查下载任务
        DownloadManager2.getInstance().checkTasks();
    }

    // ===========================================================

    // 设置标题，并在图片加载器未初始化时进行初始化
    private void initTitleAndLoader() {
        this.setTitle(R.string.download_manage);
        // Initialises the singleton only once per process; both adapters display their icons
        // through it. LIFO starts the newest requests first, the memory cache keeps one size per
        // image, and the disk cache names files by an MD5 of the image address.
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this).threadPriority(3).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).imageDecoder(new SafeBitmapDecoder(false)).build();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        }
    }

}
