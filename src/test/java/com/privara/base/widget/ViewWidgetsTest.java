/*
 * Checks custom widgets, each built by hand inside a plain Activity with no server. The widgets
 * are the progress dialog fragment, the divider layout's listener, the expand animation's open and
 * close, the tabs container kept in step with a ViewPager, and the video web view leaving full
 * screen. The main looper is idled wherever a widget posts work to it. The animation is stepped
 * through explicit times instead of real frames.
 */
package com.privara.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.widget.anims.ExpandAnimation;
import com.privara.base.widget.dialog.ProgressDialogFragment;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.view.FragmentViewPagerTab;
import com.privara.libs.view.TabsContainer;
import com.privara.libs.view.VideoEnabledWebChromeClient;
import com.privara.libs.view.VideoEnabledWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewWidgetsTest {
    /**
     * A bare Activity set up again before each test and used as the context for views.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Measures at an exact 480 px width with unbounded height, so the result is the children's
     * heights plus the drawn dividers.
     */
    private int measuredHeight(DividerLinearLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return layout.getMeasuredHeight();
    }

    @Test
    public void aSecondProgressWhileTheFirstIsShownChangesItsText() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgressDialogFragment progress = new ProgressDialogFragment(host);
        progress.showProgress("发送回复中...");
        // Idling runs the fragment's pending work, so the dialog exists before the second call.
        shadowOf(Looper.getMainLooper()).idle();
        progress.showProgress("帖子发布中...");
        shadowOf(Looper.getMainLooper()).idle();
        // The text is read from the same fragment's dialog, so the second call changed the shown
        // dialog's text.
        TextView text = (TextView) progress.getDialog().findViewById(R.id.tv_content);
        assertEquals("帖子发布中...", text.getText().toString());
    }

    @Test
    public void dividerLayoutDrawsOnlyTheDividersTheListenerAllows() {
        DividerLinearLayout layout = new DividerLinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        }
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layout.setDividerDrawable(new DividerDrawable(10));
        // Three 20 px children with two middle dividers of 10 px give 60 + 20 = 80.
        assertEquals(80, measuredHeight(layout));

        layout.setOnSureDivider(new DividerLinearLayout.OnSureDividerListener() {
            @Override
            public boolean isSureDivider(int index) {
                // Refusing index 1 leaves one divider, so the height becomes 60 + 10 = 70.
                return 1 != index;
            }
        });
        assertEquals(70, measuredHeight(layout));
    }

    @Test
    public void expandAnimationOpensAHiddenBarAndReportsItsRowThenClosesIt() {
        FrameLayout parent = new FrameLayout(activity);
        View bar = new View(activity);
        // The bar starts GONE, so the first animation run must open it.
        bar.setMinimumHeight(40);
        bar.setVisibility(View.GONE);
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        final List<Integer> expanded = new ArrayList<Integer>();
        ExpandAnimation.Listener listener = new ExpandAnimation.Listener() {
            @Override
            public void onExpandAnimation(int position) {
                expanded.add(position);
            }
        };

        // Position 4 is handed back to the listener when the bar opens.
        runToEnd(new ExpandAnimation(bar, 150, listener, 4));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A bottom margin of 0 means the bar is fully open.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).bottomMargin);
        assertEquals(1, expanded.size());
        assertEquals(4, (int) expanded.get(0));

        // A second animation on the now open bar closes it. The listener is not called on closing,
        // so the count stays 1.
        runToEnd(new ExpandAnimation(bar, 150, listener, 4));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, expanded.size());
    }

    /**
     * Steps the animation at 0 ms, at 75 ms (halfway), and at 1000 ms (well past its 150 ms). Its
     * end state is applied without a real frame clock.
     */
    private static void runToEnd(ExpandAnimation animation) {
        animation.initialize(0, 0, 0, 0);
        Transformation t = new Transformation();
        animation.getTransformation(0, t);
        animation.getTransformation(75, t);
        animation.getTransformation(1000, t);
    }

    @Test
    public void tabsFollowThePagerAndMoveIt() {
        ViewPager pager = new ViewPager(activity);
        List<TextView> texts = new ArrayList<TextView>();
        // The adapter makes three plain pages, so the pager accepts positions 0 to 2.
        TabsContainer tabs = new TabsContainer(null, pager, 2, new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        List<RelativeLayout> layouts = new ArrayList<RelativeLayout>();
        for (int i = 0; i < 3; i++) {
            RelativeLayout layout = new RelativeLayout(activity);
            TextView text = new TextView(activity);
            layouts.add(layout);
            texts.add(text);
            tabs.addTabViews(new FragmentViewPagerTab(activity, layout, text, new ImageView(activity),
                    android.R.color.white, android.R.color.white, android.R.color.darker_gray,
                    android.R.color.holo_blue_dark, android.R.color.white, android.R.color.holo_blue_dark));
        }
        // Colours are resolved from platform resources to compare with the text colours. Tab 0 is
        // selected at the start.
        int selected = activity.getResources().getColor(android.R.color.holo_blue_dark);
        int normal = activity.getResources().getColor(android.R.color.darker_gray);
        assertEquals(selected, texts.get(0).getCurrentTextColor());

        // Tapping a tab's layout moves the pager and recolours the texts.
        layouts.get(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(selected, texts.get(2).getCurrentTextColor());
        assertEquals(normal, texts.get(0).getCurrentTextColor());

        // Moving the pager directly also recolours the tabs, so the two stay in step both ways.
        pager.setCurrentItem(1, false);
        assertEquals(selected, texts.get(1).getCurrentTextColor());
        assertEquals(normal, texts.get(2).getCurrentTextColor());
    }

    @Test
    public void theEndOfAnHtml5VideoReportedByThePageLeavesFullScreen() {
        VideoEnabledWebView webView = new VideoEnabledWebView(activity);
        View page = new View(activity);
        List<View> nonVideo = new ArrayList<View>();
        nonVideo.add(page);
        FrameLayout videoContainer = new FrameLayout(activity);
        VideoEnabledWebChromeClient client = new VideoEnabledWebChromeClient(nonVideo, videoContainer, null, webView);
        webView.setWebChromeClient(client);
        // The web view turns JavaScript on by itself once it is built.
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        final boolean[] hidden = new boolean[1];
        // Showing a custom view enters full screen and hides the listed non-video views.
        client.onShowCustomView(new FrameLayout(activity), new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertTrue(client.isVideoFullscreen());
        assertEquals(View.GONE, page.getVisibility());

        ((VideoEnabledWebView.JavascriptInterfaceBridge) shadowOf(webView)
                .getJavascriptInterface("_VideoEnabledWebView")).notifyVideoEnd();
        // The bridge's notifyVideoEnd posts its work, and idling the main looper runs it before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.isVideoFullscreen());
        assertEquals(View.VISIBLE, page.getVisibility());
        // Leaving full screen also calls the callback that was given to onShowCustomView.
        assertTrue(hidden[0]);
    }
}
