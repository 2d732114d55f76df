/*
 * Lays out a detail page as a RelativeLayout holding a progress bar and a message view, with a
 * subclass's content view placed beneath them. Subclasses switch between a loading state and the
 * shown content with the protected calls.
 */
package com.privara.base.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;

public class DetailFragment extends BaseFragment {
    private View progressBar;
    private View contentView;
    private TextView messageView;
    private RelativeLayout rootView = null;

    private void initViews() {
        progressBar = rootView.findViewById(R.id.pg_bar);
        messageView = (TextView) rootView.findViewById(R.id.tv_msg);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private RelativeLayout.LayoutParams createContentParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return layoutParams;
    }

    /**
     * Subclasses must return a non-null view here, because ViewGroup.addView rejects a null child.
     */
    protected View createContentView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params from the XML are dropped; the
        // fragment attaches the returned view itself.
        rootView = (RelativeLayout) inflater.inflate(R.layout.fg_game_detail_item, null);
        initViews();
        contentView = createContentView(inflater);
        // Index 0 makes the content the first child, so the progress bar and message draw above
        // it. MATCH_PARENT on both axes makes it fill the root.
        rootView.addView(contentView, 0, createContentParams());
        return rootView;
    }

    /**
     * Clearing the background uncovers the content; hideContent restores bg_main. Neither may run
     * before onCreateView() has set rootView and contentView.
     */
    protected void showContent() {
        // setBackground exists only from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackgroundDrawable(null);
        } else {
            rootView.setBackground(null);
        }
        contentView.setVisibility(View.VISIBLE);
    }

    protected void hideContent() {
        rootView.setBackgroundResource(R.color.bg_main);
        contentView.setVisibility(View.INVISIBLE);

    }

    protected void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setMessageRes(int id) {
        messageView.setText(id);
    }

    protected void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
