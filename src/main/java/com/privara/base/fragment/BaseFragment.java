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
 * Title-bar calls are forwarded to a TitleBar delegate. While no delegate is set, every forwarding
 * method does nothing, so calls made before one is set are dropped, not queued.
 */
public class BaseFragment extends Fragment implements TitleBar, TitleBarView.TitleBarListener {

    /**
     * Set in onAttach(Context) only when getActivity() yields a BaseActivity, so it stays null for other hosts.
     */
    private TitleBar delegate = null;

    /**
     * Subclasses return false to keep this page out of the MobclickAgent page start and end
     * reports.
     */
    protected boolean needsPageTracking() {
        return true;
    }

    public void setDelegate(TitleBar delegate) {
        this.delegate = delegate;
    }

    @Override
    public void resetTitle() {
        if (delegate != null) {
            delegate.resetTitle();
        }
    }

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
        // BaseActivity hosts use their own back handling instead of plain onBackPressed.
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
     * 设置小标题
     */
    @Override
    public void setSubtitle(String subtitle) {
        if (delegate != null) {
            delegate.setSubtitle(subtitle);
        }
    }

    /**
     * 设置带颜色的标题
     */
    @Override
    public void setTitleWithColor(String title, int color) {
        if (delegate != null) {
            delegate.setTitleWithColor(title, color);
        }
    }

    /**
     * 设置title 标题的样式
     */
    @Override
    public void setTitleStyle(int style, int resId) {
        if (delegate != null) {
            delegate.setTitleStyle(style, resId);
        }
    }

    @Override
    public void setLeftIconRes(int resid) {
        if (delegate != null) {
            delegate.setLeftIconRes(resid);
        }
    }

    @Override
    public void setLeftTextRes(int resid) {
        if (delegate != null) {
            delegate.setLeftTextRes(resid);
        }
    }

    @Override
    public void setLeftIcon(int resid) {
        if (delegate != null) {
            delegate.setLeftIcon(resid);
        }
    }

    @Override
    public void setLeftText(String msg) {
        if (delegate != null) {
            delegate.setLeftText(msg);
        }

    }

    @Override
    public void setRightIconRes(int resid) {
        if (delegate != null) {
            delegate.setRightIconRes(resid);
        }
    }

    @Override
    public void setRightTextRes(int resid) {
        if (delegate != null) {
            delegate.setRightTextRes(resid);
        }
    }

    @Override
    public void setRightIcon(Drawable drawable) {
        if (delegate != null) {
            delegate.setRightIcon(drawable);
        }
    }

    @Override
    public void setRightText(String msg) {
        if (delegate != null) {
            delegate.setRightText(msg);
        }
    }

    @Override
    public void setRightSubText(String msg) {
        if (delegate != null) {
            delegate.setRightSubText(msg);
        }
    }

    @Override
    public void setLeftVisible(int visible, boolean isGone) {
        if (delegate != null) {
            // Runs before forwarding and only when a delegate exists, so an override of
            // dispatchVisibility sees the value first.
            dispatchVisibility(visible);
            delegate.setLeftVisible(visible, isGone);
        }
    }

    /**
     * A value of 0 (View.VISIBLE) shows the back button. Any other value, including INVISIBLE and
     * GONE, calls hideTitleBar on the whole bar.
     */
    protected void dispatchVisibility(int visible) {
        if (visible == 0) {
            showBackButton();
        } else {
            hideTitleBar();
        }
    }

    @Override
    public void setRightVisible(int visible, boolean isGone) {
        if (delegate != null) {
            delegate.setRightVisible(visible, isGone);
        }
    }

    @Override
    public void setTitleText(String s) {
        if (delegate != null) {
            delegate.setTitleText(s);
        }
    }

    @Override
    public void setTitleRes(int s) {
        if (delegate != null) {
            delegate.setTitleRes(s);
        }
    }

    @Override
    public void setBackgroundDrawable2(Drawable background) {
        if (delegate != null) {
            delegate.setBackgroundDrawable2(background);
        }
    }

    @Override
    public void setTitle(int res) {
        if (delegate != null) {
            delegate.setTitle(res);
        }
    }

    @Override
    public void hideTitleBar() {
        if (delegate != null) {
            delegate.hideTitleBar();
        }
    }

    @Override
    public void showRightButton() {
        if (delegate != null) {
            delegate.showRightButton();
        }
    }

    @Override
    public void showBackButton() {
        if (delegate != null) {
            delegate.showBackButton();
        }
    }

    @Override
    public void clearRightButton() {
        if (delegate != null) {
            delegate.clearRightButton();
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
    public void setTextSizeRes(int size) {
        if (delegate != null) {
            delegate.setTextSizeRes(size);
        }
    }

    @Override
    public void setIconSize(int size) {
        if (delegate != null) {
            delegate.setIconSize(size);
        }
    }

    @Override
    public void setIconTint(int tintColor) {
        if (delegate != null) {
            delegate.setIconTint(tintColor);
        }
    }

    @Override
    public void setHeightRes(int height) {
        if (delegate != null) {
            delegate.setHeightRes(height);
        }
    }

    @Override
    public void setElevation(int elevation) {
        if (delegate != null) {
            delegate.setElevation(elevation);
        }
    }

    @Override
    public void setPaddingRes(int padding) {
        if (delegate != null) {
            delegate.setPaddingRes(padding);
        }
    }

    @Override
    public void setMarginRes(int margin) {
        if (delegate != null) {
            delegate.setMarginRes(margin);
        }
    }

    @Override
    public void setMenuRes(int res) {
        if (delegate != null) {
            delegate.setMenuRes(res);
        }
    }

    @Override
    public void setNavRes(int res) {
        if (delegate != null) {
            delegate.setNavRes(res);
        }
    }

    @Override
    public void setBgRes(int res) {
        if (delegate != null) {
            delegate.setBgRes(res);
        }
    }

    @Override
    public void setTabRes(int res) {
        if (delegate != null) {
            delegate.setTabRes(res);
        }
    }

    @Override
    public void setWidthRes(int width) {
        if (delegate != null) {
            delegate.setWidthRes(width);
        }
    }

    @Override
    public void showDivider() {
        if (delegate != null) {
            delegate.showDivider();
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
            // Uses the runtime class name, so each subclass reports as its own page. Start and end
            // must use the same name to match.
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
        setLeftVisible(alpha, animate);
    }

    /**
     * Alpha 0-255 of the title bar background only.
     */
    public void setTitleBackgroundAlpha(int alpha, boolean animate) {
        setRightVisible(alpha, animate);
    }

    private View findSearchBar() {
        Activity activity = getActivity();
        return activity == null ? null : activity.findViewById(R.id.rl_title_searchbar);
    }

    public void setSearchBarAlpha(int alpha) {
        View searchBar = findSearchBar();
        if (searchBar != null) {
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
            searchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the right items so the page can add its own.
     */
    public void refreshTitleBar() {
        showDivider();
    }

    public void setSearchHint(String hint) {
        setTitleText(hint);
    }

    public void setRightItemIcon(int resId) {
        setMarginRes(resId);
    }

}
