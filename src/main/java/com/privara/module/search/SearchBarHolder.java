/*
 * Connects an activity's search bar to a SearchPanel popup, and maps an integer search type to a
 * hint text, an analytics label and a result adapter. Building the holder registers it as the
 * activity's back handler and creates the panel, which reads the type and adapter back from the
 * holder at once. Tapping the bar moves the activity's title bar up by the bar's window offset and
 * shows the panel. Closing the panel calls refresh, and back presses close the panel first.
 */
package com.privara.module.search;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.widget.TitleBarView;
import com.privara.module.p.adapter.BaseSearchAdapter;
import com.privara.module.p.adapter.ContactAdapter;
import com.privara.module.p.adapter.CommunityAdapter;
import com.privara.module.p.adapter.GameAdapter;
import com.privara.module.p.adapter.GiftAdapter;
import com.privara.module.p.adapter.GiftSearchAdapter;
import com.privara.module.p.adapter.MessageAdapter;
import com.privara.module.p.adapter.SearchAllAdapter;
import com.privara.module.p.adapter.ShopAdapter;

public class SearchBarHolder implements View.OnClickListener, BaseActivity.BackHandler {

    /**
     * Bar position in the window, measured on the first enabled click and cached afterwards; it
     * stays null until then.
     */
    private int[] location = null;
    /**
     * Vertical window offset of the search bar, used as the distance the title bar slides.
     */
    private int scrollOffset;
    private SearchPanel panel = null;
    private View searchBar = null;
    /**
     * Activity title bar moved while the panel is open. It is null when built without an action
     * bar, and then all sliding is skipped.
     */
    private TitleBarView floatingBar = null;
    private int searchType = TYPE_NONE;
    /**
     * Adapter passed in by a caller. When set, it is returned for every type instead of building a
     * new one.
     */
    private BaseSearchAdapter<?> adapter = null;
    private boolean clickEnabled = true;
    private final BaseActivity activity;

    public static final int TYPE_NONE = -1;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PLAYER = 1;
    private static final int TYPE_CHAT = 2;
    public static final int TYPE_GAME = 3;
    public static final int TYPE_GOODS = 5;
    private static final int TYPE_FORUM = 6;
    public static final int TYPE_GIFT = 7;
    public static final int TYPE_ACTIVITY = 8;

    /**
     * The type must be stored before bindSearchBar, because the SearchPanel built there calls
     * getSearchType and getAdapter during its own construction.
     */
    public SearchBarHolder(Activity context, int searchType) {
        this.searchType = searchType;
        this.activity = (BaseActivity) context;
        this.bindSearchBar(true);
    }

    public SearchBarHolder(Activity context, int searchType, boolean hasActionBar) {
        this.searchType = searchType;
        this.activity = (BaseActivity) context;
        this.bindSearchBar(hasActionBar);
    }

    /**
     * searchType stays TYPE_NONE here, so the hint is the generic default and the panel runs with
     * TYPE_NONE, while results come from the given adapter.
     */
    public SearchBarHolder(Activity context, BaseSearchAdapter<?> adapter) {
        this.activity = (BaseActivity) context;
        this.adapter = adapter;
        this.bindSearchBar(true);
    }

    private void bindSearchBar(boolean hasActionBar) {
        this.activity.setBackHandler(this);

        View root = this.activity.getRootView();
        this.floatingBar = hasActionBar ? this.activity.getTitleBar() : null;
        // A layout without this view gets no click handler or hint, but the panel is still
        // created.
        this.searchBar = root.findViewById(R.id.searchbar);
        if (this.searchBar != null) {
            this.searchBar.setOnClickListener(this);
            // Assumes the hint TextView exists whenever the bar itself is found.
            TextView tvSearchHint = (TextView) this.searchBar.findViewById(R.id.tv_search_hint);
            tvSearchHint.setEnabled(false);
            tvSearchHint.setText(this.hintOf(this.searchType));
        }
        this.panel = new SearchPanel(this, this.activity, root);
    }

    /**
     * The default case covers TYPE_NONE and unknown values, so a type of -1 or 4 yields a
     * GiftAdapter. TYPE_ACTIVITY maps to GiftSearchAdapter.
     */
    private BaseSearchAdapter<?> createAdapter(int type) {
        BaseSearchAdapter<?> adapter = null;
        if (this.adapter != null) {
            adapter = this.adapter;
        } else {
            switch (type) {
                case TYPE_ALL:
                    adapter = new SearchAllAdapter(this.activity);
                    break;
                case TYPE_PLAYER:
                    adapter = new ContactAdapter(this.activity);
                    break;
                case TYPE_CHAT:
                    adapter = new MessageAdapter(this.activity);
                    break;
                case TYPE_GAME:
                    adapter = new GameAdapter(this.activity);
                    break;
                case TYPE_GOODS:
                    adapter = new ShopAdapter(this.activity);
                    break;
                case TYPE_FORUM:
                    adapter = new CommunityAdapter(this.activity);
                    break;
                case TYPE_GIFT:
                    adapter = new GiftAdapter(this.activity);
                    break;
                case TYPE_ACTIVITY:
                    adapter = new GiftSearchAdapter(this.activity);
                    break;
                default:
                    adapter = new GiftAdapter(this.activity);
            }
        }
        return adapter;
    }

    public String hintOf(int type) {
        String hint = null;
        switch (type) {
            case TYPE_GAME:
                hint = "搜索你想要的游戏";
                break;
            case TYPE_PLAYER:
                hint = "搜索你想添加的好友";
                break;
            case TYPE_CHAT:
                hint = "搜索我的聊天";
                break;
            case TYPE_GOODS:
                hint = "搜索游币商品";
                break;
            case TYPE_FORUM:
                hint = "搜索游戏论坛";
                break;
            case TYPE_GIFT:
                hint = "搜索游戏礼包";
                break;
            case TYPE_ACTIVITY:
                hint = "搜索游戏活动";
                break;
            case TYPE_ALL:
                hint = "搜索游戏 礼包 活动";
                break;
            case TYPE_NONE:
            default:
                hint = "搜索";
        }
        return hint;
    }

    /**
     * Static counterpart of hintOf, giving a short label per type. SearchPanel sends it as the
     * analytics attribute, and unknown types give an empty string.
     */
    public static String labelOf(int type) {
        String label = null;
        switch (type) {
            case TYPE_GAME:
                label = "游戏";
                break;
            case TYPE_PLAYER:
                label = "玩家";
                break;
            case TYPE_CHAT:
                label = "聊天";
                break;
            case TYPE_GOODS:
                label = "商品";
                break;
            case TYPE_FORUM:
                label = "论坛";
                break;
            case TYPE_GIFT:
                label = "礼包";
                break;
            case TYPE_ACTIVITY:
                label = "活动";
                break;
            case TYPE_ALL:
                label = "综合";
                break;
            case TYPE_NONE:
            default:
                label = "";
        }
        return label;
    }

    /**
     * Only gates the measuring and title sliding in onClick; the panel still opens when this is
     * false.
     */
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    /**
     * Consumes the back press only while the panel is showing, by dismissing it. Otherwise it
     * returns false so the activity handles back itself.
     */
    @Override
    public boolean handleBack() {
        // back键的时候要怎么处理
        boolean isBackHandled = false;
        if (this.panel.isShowing()) {
            this.panel.dismiss();
            isBackHandled = true;
        }
        return isBackHandled;
    }

    /**
     * Builds a new adapter on every call unless one was supplied. SearchPanel calls it once, in
     * its constructor.
     */
    public BaseSearchAdapter<?> getAdapter() {
        return this.createAdapter(this.searchType);
    }

    /**
     * Moves the title bar to offset 0 before showing, unlike onClick, which moves it by the bar's
     * negative offset.
     */
    public void show() {
        if (this.floatingBar != null) {
            this.floatingBar.slideTitleTo(0);
        }
        this.panel.show();
    }

    /**
     * The panel copied the type when it was built, so a later change affects only getSearchType
     * and later getAdapter calls, not the open panel's hint or queries.
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void dismiss() {
        this.panel.dismiss();
    }

    /**
     * Called by SearchPanel when it closes; it calls slideTitleOut on the title bar if there is
     * one.
     */
    public void refresh() {
        if (this.floatingBar != null) {
            this.floatingBar.slideTitleOut();
        }
    }

    public int getSearchType() {
        return this.searchType;
    }

    @Override
    public void onClick(View v) {
        if (this.clickEnabled) {
            // Example: with the bar at y = 180 in the window, scrollOffset becomes 180 and the
            // title bar goes to -180. The value is kept for later clicks even if the bar moves.
            if (this.location == null && this.searchBar != null) {
                int[] location = new int[2];
                this.location = location;
                this.searchBar.getLocationInWindow(location);
                this.scrollOffset = location[1];
            }
            if (this.floatingBar != null) {
                this.floatingBar.slideTitleTo(-this.scrollOffset);
            }
        }
        this.panel.show();
    }

}
