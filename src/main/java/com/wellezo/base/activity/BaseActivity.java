/*
 * Wraps whatever a subclass sets as content in a shared layout with a title bar on top. Each
 * setContentView call builds that frame anew, then adds the subclass content to its container; the
 * title calls then pass through to the controller. The controller reports clicks back here, where
 * a left click goes back and the other clicks do nothing until overridden.
 */
package com.wellezo.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.wellezo.base.TitleBarController;
import com.privara.R;

/**
 * Puts the screen content under a title bar driven by a TitleBarController. The bar starts with a
 * back icon on the left; a tap on it goes back. Title methods work only after setContentView.
 */
public class BaseActivity extends FragmentActivity implements TitleBarController.TitleClickListener {
    private TitleBarController titleBar = null;
    private ViewGroup contentContainer = null;

    /**
     * Runs on every setContentView, so a second call discards the old frame, content and
     * controller.
     */
    private void initLayout() {
        View rootView = View.inflate(this, R.layout.wellezo_at_base, null);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.wellezo_root);
        titleBar = new TitleBarController(rootView);
        titleBar.setListener(this);
        titleBar.addLeftIcon(R.drawable.wellezo_ic_back_selected);
        // Calls the superclass directly; calling this class's own setContentView here would loop
        // back into initLayout.
        super.setContentView(rootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so subclasses may call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        initLayout();
        // Passing the container as parent attaches the inflated layout to it.
        View.inflate(this, layoutResID, contentContainer);
    }

    @Override
    public void setContentView(View view) {
        initLayout();
        contentContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    public void addRightText(String text) {
        titleBar.addRightText(text);
    }

    public void clearRight() {
        titleBar.clearRight();
    }

    /**
     * Shows the title bar again.
     */
    public void show() {
        titleBar.show();
    }

    @Override
    public void onLeftItemClick(int position) {
        // The position is ignored: any left item acts as back.
        onBackPressed();
    }

    @Override
    public void onRightItemClick(int position) {
    }

    @Override
    public void onTitleCenterClick() {
    }
}
