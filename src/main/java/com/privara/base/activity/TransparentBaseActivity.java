/*
 * Base screen built on the at_base_trans frame. The title bar starts fully transparent, and the
 * background and title alpha setters are forwarded to it, which BaseActivity ignores.
 */
package com.privara.base.activity;

import android.view.View;
import android.view.ViewGroup;

import com.privara.R;
import com.privara.base.TitleBar;
import com.privara.base.widget.TitleBarView;

public class TransparentBaseActivity extends BaseActivity implements TitleBar, TitleBarView.TitleBarListener {

    @Override
    protected void initLayout() {
        rootView = View.inflate(this, R.layout.at_base_trans, null);
        // The root itself is the content slot, so screen content goes straight into it at index 0.
        contentContainer = (ViewGroup) rootView;
        titleBar = new TitleBarView(rootView);
        titleBar.setBackgroundAlpha(0, false);
        titleBar.setListener(this);
        addLeftIcon(R.drawable.wellezo_ic_back_selected);
        rootView.setBackgroundResource(R.color.bg_main);
    }

    @Override
    public void setBackgroundAlpha(int alpha, boolean animate) {
        titleBar.setBackgroundAlpha(alpha, animate);
    }

    @Override
    public void setTitleAlpha(int alpha, boolean animate) {
        titleBar.setTitleAlpha(alpha, animate);
    }
}
