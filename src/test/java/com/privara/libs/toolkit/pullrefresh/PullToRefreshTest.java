/*
 * Exercises the pull-to-refresh widgets inside a bare Activity under Robolectric: the list's pull
 * threshold, header reset after completion, disabled mode, the last-item listener, the refresh row
 * at index 0, the scroll-view wrapper taking a directly added child, and a pinned-header list
 * whose adapter groups rows by ten. Pulls go through AppDriver.pull, and the main looper is idled
 * afterwards so posted layout, scroll and animation work runs before assertions. Counters are
 * instance fields, so each test starts from zero.
 */
package com.privara.libs.toolkit.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshScrollView;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    private Activity activity;
    private int refreshes;
    private int lastItemCalls;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a list of the given size labelled "item i" and hooks both counters to it. The fixed
     * 480x800 size makes layout repeatable, and the idle lets that layout run.
     */
    private PullToRefreshListView showList(int items) {
        PullToRefreshListView view = new PullToRefreshListView(activity);
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < items; i++) {
            data.add("item " + i);
        }
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CompatibleListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
                refreshes++;
            }
        });
        view.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                lastItemCalls++;
            }
        });
        view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data));
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        idle();
        return view;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Child 0 of the inner list is the refresh row, whose height is 0 while it is hidden.
     */
    private static int refreshRowHeight(PullToRefreshListView view) {
        return view.getRefreshableView().getChildAt(0).getHeight();
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesAndCompletionHidesTheHeader() {
        PullToRefreshListView view = showList(3);
        // A 300 px pull passes the threshold; the row stays open while refreshing.
        AppDriver.pull(view, 300);
        idle();
        assertEquals(1, refreshes);
        assertTrue(refreshRowHeight(view) > 0);

        view.onRefreshComplete(true);
        idle();
        // One second of looper time lets the closing animation finish, collapsing the row to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, refreshRowHeight(view));
    }

    @Test
    public void shortPullOrDisabledModeDoesNotRefresh() {
        PullToRefreshListView view = showList(3);
        // 60 px is short of the threshold, so there is no refresh and the row springs back to 0.
        AppDriver.pull(view, 60);
        idle();
        assertEquals(0, refreshes);
        assertEquals(0, refreshRowHeight(view));

        // In DISABLED mode even a full 300 px pull neither refreshes nor opens the row.
        view.setMode(PullToRefreshBase.Mode.DISABLED);
        AppDriver.pull(view, 300);
        idle();
        assertEquals(0, refreshes);
        assertEquals(0, refreshRowHeight(view));
    }

    @Test
    public void reachingTheLastItemCallsTheListenerOnlyWhenThereAreItems() {
        // An empty list never calls the last-item listener, even after layout.
        showList(0);
        assertEquals(0, lastItemCalls);

        PullToRefreshListView longList = showList(100);
        assertEquals(0, lastItemCalls);
        // Data rows sit at list positions 1 to 100 behind the refresh row, so position 100 is the
        // last item.
        longList.getRefreshableView().setSelection(100);
        idle();
        assertEquals(1, lastItemCalls);
    }

    @Test
    public void listRowZeroIsTheRefreshRow() {
        PullToRefreshListView view = showList(3);
        // The refresh row is the one header view, which puts data row 0 at child index 1.
        assertEquals(1, view.getRefreshableView().getHeaderViewsCount());
        assertEquals("item 0", ((TextView) view.getRefreshableView().getChildAt(1)).getText().toString());
    }

    @Test
    public void scrollViewTakesXmlChildrenAndRefreshesFromTheTop() {
        PullToRefreshScrollView view = new PullToRefreshScrollView(activity);
        TextView content = new TextView(activity);
        // The child is added to the wrapper, yet the assertion shows it ends up inside the inner
        // ScrollView.
        view.addView(content);
        final List<Object> calls = new ArrayList<Object>();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                calls.add(refreshView);
            }
        });
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        idle();
        assertEquals(content.getParent(), view.getRefreshableView());
        AppDriver.pull(view, 300);
        // Checked straight after the pull, with no looper idle in between.
        assertEquals(1, calls.size());
    }

    /** Adapter of 100 rows in groups of ten, answering like the app's pinned adapters. */
    static class GroupAdapter extends ArrayAdapter<String> implements CompatiblePinnedHeaderListView.PinnedHeaderAdapter {
        /**
         * List positions passed to configurePinnedHeader, in call order.
         */
        final List<Integer> configured = new ArrayList<Integer>();

        /**
         * 100 rows labelled "group 0" to "group 9", ten per group.
         */
        GroupAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1);
            for (int i = 0; i < 100; i++) {
                add("group " + (i / 10));
            }
        }

        /**
         * Returns 0 at the first position or past the end, 1 inside a group and 2 where a group
         * starts; for example, position 10 compares group 0 with group 1 and gives 2, while 25
         * compares two group 2 rows and gives 1.
         */
        @Override
        public int getPinnedHeaderState(int position) {
            if (position <= 0 || position >= getCount()) {
                return 0;
            }
            return getItem(position - 1).equals(getItem(position)) ? 1 : 2;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // position - 1 indexes the adapter because list position 0 is the refresh row.
            configured.add(position);
            ((TextView) header).setText(getItem(position - 1));
        }
    }

    @Test
    public void pinnedHeaderShowsTheGroupOfTheFirstVisibleRowBelowTheRefreshRow() {
        PullToRefreshPinnedHeaderListView view = new PullToRefreshPinnedHeaderListView(activity);
        TextView header = new TextView(activity);
        view.getRefreshableView().setPinnedHeaderView(header);
        GroupAdapter adapter = new GroupAdapter(activity);
        view.setAdapter(adapter);
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        idle();
        // At the top, before any scroll, the adapter is never asked to configure the header.
        assertTrue(adapter.configured.isEmpty());

        // Position 25 becomes the first visible row, so the header takes adapter item 24, "group
        // 2".
        view.getRefreshableView().setSelection(25);
        idle();
        int last = adapter.configured.get(adapter.configured.size() - 1);
        assertEquals(25, last);
        assertEquals("group 2", header.getText().toString());
    }
}
