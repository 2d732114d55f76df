/*
 * Forwards the title-bar calls of the TitleBar interface to a delegate, normally the host
 * BaseActivity picked up in onAttach. It also reports each page to MobclickAgent under its runtime
 * class name from onStart and onResume, treats the left title item as a back action, and plays a
 * slide-in transition after starting an activity. A few search-bar helpers skip the delegate and
 * find the host's view by id. Subclasses change behaviour by overriding the empty click callbacks,
 * needsPageTracking and dispatchVisibility.
 */
package com.privara.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.base.TitleBar;
import com.privara.base.activity.BaseActivity;
import com.privara.base.widget.TitleBarView;

/**
 * The class implements both the TitleBar it forwards and the TitleBarView.TitleBarListener click
 * callbacks, so one instance can drive a title bar and also listen to it.
 */
public class BaseFragment extends Fragment implements TitleBar, TitleBarView.TitleBarListener {

    /**
     * Set in onAttach(Context) only when getActivity() yields a BaseActivity, so it stays null for other hosts.
     */
    private TitleBar delegate = null;

    /**
     * Returning false skips the MobclickAgent calls in both trackPageStart and trackPageEnd; by
     * default every subclass is reported.
     */
    protected boolean needsPageTracking() {
        return true;
    }

    /**
     * Replaces the target of all forwarded title-bar calls, and passing null turns them into
     * no-ops. onAttach calls this again on each attach to a BaseActivity host.
     */
    public void setDelegate(TitleBar delegate) {
        this.delegate = delegate;
    }

    @Override
    public void hideNetError() {
        if (delegate != null) {
            delegate.hideNetError();
        }
    }

    /**
     * Empty hook for subclasses; this class never calls it.
     */
    public void onPageInit() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the superclass call and before trackPageStart in onResume(); the hosts that
        // show a hidden page call trackPageEnd too (HomeFragment, TaskCenterFragment2).
        trackPageEnd(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is started under getClass().getName(), so each subclass is reported as its own
        // page.
        trackPageStart(true);
    }

    /**
     * title导航点击事件【左】
     */
    @Override
    public void onLeftItemClick(int actionId) {
        // If getActivity() returns null, instanceof is false and the else branch throws
        // NullPointerException.
        Activity activity = getActivity();
        // A BaseActivity host handles the press with its own handleBack; any other host gets the
        // standard back press.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).handleBack();
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * title导航点击事件【右】
     */
    @Override
    public void onRightItemClick(int actionId) {

    }

    /**
     * title 点击事件
     */
    @Override
    public void onTitleClick() {

    }

    /**
     * 搜索框text监听
     */
    @Override
    public void onSearchTextChanged(String text) {

    }

    @Override
    public void onSearchBarClick() {

    }

    /**
     * 左侧加一个文字项
     */
    @Override
    public void addLeftText(String text) {
        // Each forwarding method here follows the same rule: with no delegate, as before attach or
        // under a host that is not a BaseActivity, the call is dropped without error.
        if (delegate != null) {
            delegate.addLeftText(text);
        }
    }

    /**
     * 右侧加一个带颜色的文字项
     */
    @Override
    public void addRightText(String text, int color) {
        if (delegate != null) {
            delegate.addRightText(text, color);
        }
    }

    /**
     * 右侧加一个带颜色的文字项（字符串资源）
     */
    @Override
    public void addRightText(int resId, int color) {
        if (delegate != null) {
            delegate.addRightText(resId, color);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        if (delegate != null) {
            delegate.setTitleTextColor(color);
        }
    }

    @Override
    public void hideRightItem(int index) {
        if (delegate != null) {
            delegate.hideRightItem(index);
        }
    }

    @Override
    public void addRightLayout(int layoutResId) {
        if (delegate != null) {
            delegate.addRightLayout(layoutResId);
        }
    }

    @Override
    public void setCenteredTitle(String title) {
        if (delegate != null) {
            delegate.setCenteredTitle(title);
        }

    }

    @Override
    public void setCenteredTitle(int resId) {
        if (delegate != null) {
            delegate.setCenteredTitle(resId);
        }
    }

    @Override
    public void showLeftItem(int index) {
        if (delegate != null) {
            delegate.showLeftItem(index);
        }
    }

    @Override
    public void addRightIcon(Drawable drawable) {
        if (delegate != null) {
            delegate.addRightIcon(drawable);
        }
    }

    @Override
    public void setTitleText(String title) {
        if (delegate != null) {
            delegate.setTitleText(title);
        }
    }

    @Override
    public void addRightText(String text) {
        if (delegate != null) {
            delegate.addRightText(text);
        }
    }

    @Override
    public void setTitleAlpha(int alpha, boolean animate) {
        if (delegate != null) {
            // The bar is shown or hidden before the alpha is applied, so alpha 0 ends with
            // hideTitleBar followed by setTitleAlpha(0, animate). Without a delegate neither step
            // happens.
            dispatchVisibility(alpha);
            delegate.setTitleAlpha(alpha, animate);
        }
    }

    /**
     * An alpha of 0 hides the whole bar; any other value shows it.
     */
    protected void dispatchVisibility(int alpha) {
        // Only the exact value 0 hides the bar; an alpha of 1 still shows it.
        if (alpha == 0) {
            hideTitleBar();
        } else {
            showTitleBar();
        }
    }

    @Override
    public void setBackgroundAlpha(int alpha, boolean animate) {
        if (delegate != null) {
            delegate.setBackgroundAlpha(alpha, animate);
        }
    }

    @Override
    public void showSearchText(String text) {
        if (delegate != null) {
            delegate.showSearchText(text);
        }
    }

    @Override
    public void hideLeftItem(int index) {
        if (delegate != null) {
            delegate.hideLeftItem(index);
        }
    }

    @Override
    public void addLeftIcon(Drawable drawable) {
        if (delegate != null) {
            delegate.addLeftIcon(drawable);
        }
    }

    @Override
    public void setTitle(int resId) {
        if (delegate != null) {
            delegate.setTitle(resId);
        }
    }

    @Override
    public void showTitleBar() {
        if (delegate != null) {
            delegate.showTitleBar();
        }
    }

    @Override
    public void showNetError() {
        if (delegate != null) {
            delegate.showNetError();
        }
    }

    @Override
    public void hideTitleBar() {
        if (delegate != null) {
            delegate.hideTitleBar();
        }
    }

    @Override
    public void clearLeftItems() {
        if (delegate != null) {
            delegate.clearLeftItems();
        }
    }

    @Override
    public void addTitleRight(View view) {
        if (delegate != null) {
            delegate.addTitleRight(view);
        }
    }

    @Override
    public void addTitleLeft(View view) {
        if (delegate != null) {
            delegate.addTitleLeft(view);
        }
    }

    @Override
    public void addLeftText(int resId) {
        if (delegate != null) {
            delegate.addLeftText(resId);
        }
    }

    @Override
    public void addLeftIcon(int resId) {
        if (delegate != null) {
            delegate.addLeftIcon(resId);
        }
    }

    @Override
    public void hideRightHint(int index) {
        if (delegate != null) {
            delegate.hideRightHint(index);
        }
    }

    @Override
    public void setTitleLeftDrawable(int resId) {
        if (delegate != null) {
            delegate.setTitleLeftDrawable(resId);
        }
    }

    @Override
    public void setTitleRightDrawable(int resId) {
        if (delegate != null) {
            delegate.setTitleRightDrawable(resId);
        }
    }

    @Override
    public void addLeftLayout(int layoutResId) {
        if (delegate != null) {
            delegate.addLeftLayout(layoutResId);
        }
    }

    @Override
    public void addRightIcon(int resId) {
        if (delegate != null) {
            delegate.addRightIcon(resId);
        }
    }

    @Override
    public void showRightItem(int index) {
        if (delegate != null) {
            delegate.showRightItem(index);
        }
    }

    @Override
    public void showLeftHint(int index) {
        if (delegate != null) {
            delegate.showLeftHint(index);
        }
    }

    @Override
    public void hideLeftHint(int index) {
        if (delegate != null) {
            delegate.hideLeftHint(index);
        }
    }

    @Override
    public void showRightHint(int index) {
        if (delegate != null) {
            delegate.showRightHint(index);
        }
    }

    @Override
    public void addRightText(int resId) {
        if (delegate != null) {
            delegate.addRightText(resId);
        }
    }

    @Override
    public void clearRightItems() {
        if (delegate != null) {
            delegate.clearRightItems();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The delegate is picked up before super.onAttach(context). A host that is not a BaseActivity
        // leaves any earlier delegate in place.
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            setDelegate((TitleBar) activity);
        }
        super.onAttach(context);
    }

    public void trackPageEnd(boolean b) {
        if (needsPageTracking()) {
            // The name is the fully qualified runtime class name, the same one trackPageStart
            // passes to onPageStart, so the start and end reports pair up.
            MobclickAgent.onPageEnd(getClass().getName());
        }
    }

    public void trackPageStart(boolean b) {
        if (needsPageTracking()) {
            MobclickAgent.onPageStart(getClass().getName());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Called after super.startActivity(intent) returns, so overridePendingTransition applies to the
        // transition pending at that point. It throws if getActivity() returns null.
        getActivity().overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Same transition and the same null rule as startActivity(Intent).
        getActivity().overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
    }

    /**
     * The activity this fragment is attached to, or null when detached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }

    public View getContentView() {
        // Null before onCreateView has returned a view and after that view is destroyed.
        return getView();
    }

    /**
     * The manager this fragment is in (the activity's for the main screen's tabs), where the tabs
     * also put their sections and find them again by tag.
     */
    public FragmentManager getFragmentHelper() {
        return getFragmentManager();
    }

    /**
     * Alpha 0-255 of the whole title bar; 0 hides it (see dispatchVisibility).
     */
    public void setTitleBarAlpha(int alpha, boolean animate) {
        // Goes through setTitleAlpha, so it also shows or hides the bar and does nothing without a
        // delegate.
        setTitleAlpha(alpha, animate);
    }

    /**
     * Alpha 0-255 of the title bar background only.
     */
    public void setTitleBackgroundAlpha(int alpha, boolean animate) {
        // Unlike setTitleBarAlpha, this leaves the bar's visibility alone.
        setBackgroundAlpha(alpha, animate);
    }

    private View findSearchBar() {
        // Looks the view up among the host activity's views rather than going through the
        // delegate. It returns null when the fragment is detached or when the layout has no
        // rl_title_searchbar.
        Activity activity = getActivity();
        return activity == null ? null : activity.findViewById(R.id.rl_title_searchbar);
    }

    public void setSearchBarAlpha(int alpha) {
        View searchBar = findSearchBar();
        if (searchBar != null) {
            // View alpha runs from 0 to 1, so the 0-255 value is scaled: 255 gives 1.0 and 128
            // gives about 0.502.
            searchBar.setAlpha(alpha / 255f);
        }
    }

    public void showSearchBar() {
        View searchBar = findSearchBar();
        if (searchBar != null) {
            searchBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchBar() {
        View searchBar = findSearchBar();
        if (searchBar != null) {
            // GONE, unlike INVISIBLE, also gives up the bar's layout space. If there is no search
            // bar, nothing happens.
            searchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the right items so the page can add its own.
     */
    public void refreshTitleBar() {
        clearRightItems();
    }

    public void setSearchHint(String hint) {
        // Goes through showSearchText, so the hint also needs a delegate.
        showSearchText(hint);
    }

    public void setRightItemIcon(int resId) {
        addRightIcon(resId);
    }

}
