/*
 * Runs a full-screen search popup: an edit box above one list that shows either search history or
 * search results. Typing filters the history. The keyboard search action or a chosen suggestion
 * switches the list to the result adapter and starts a query, and reaching the list end asks for
 * the next page. The result adapter reports back through the SearchListener callbacks, which set
 * the isSearchRunning and isNoMore flags and drive the loading and empty views. History is kept
 * both in SearchHistoryDb and in hisList, sorted most recent first.
 */
package com.privara.module.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.privara.R;
import com.privara.game.state.Attachment;
import com.privara.base.widget.SearchListView;
import com.privara.base.widget.TouchEventHandler;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase.Mode;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase.OnLastItemVisibleListener;
import com.privara.libs.utils.DeviceUtils;
import com.privara.module.game.RecommendFilterScheduler;
import com.privara.module.p.adapter.BaseSearchAdapter;
import com.privara.module.p.adapter.SearchHistoryAdapter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.SearchHistoryDb;
import com.privara.tools.cache.SearchHistoryDb.SearchRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchPanel implements TextWatcher, OnClickListener, AnimationListener, OnItemClickListener, PopupWindow.OnDismissListener, OnEditorActionListener, TouchEventHandler, OnLastItemVisibleListener, SearchListener, SearchHistoryAdapter.ClearHistoryListener {
    private EditText etSearch = null;
    private TextView tvCancel = null;
    private SearchListView elvSearch = null;
    private BaseSearchAdapter<?> adapter = null;
    private SearchHistoryAdapter hisAdapter = null;
    private PopupWindow popupWindow = null;
    private View rootView = null;
    private View searchBar = null;
    /**
     * Receives item clicks and is switched together with the list adapter between hisAdapter and
     * adapter. onLastItemVisible also checks it to tell whether results are on screen.
     */
    private OnItemClickListener innerListener = null;
    private Animation animFadeIn = null;
    private Animation animFadeOut = null;
    private RelativeLayout rlEmpty = null;
    private ImageView progressImage = null;
    private SearchBarHolder controller = null;
    /**
     * In-memory history, read once from the database. saveHistory and clearHistory keep it in step
     * with hisDb.
     */
    private List<SearchRecord> hisList = null;
    private SearchHistoryDb hisDb = null;
    private InputMethodManager imManager = null;
    private AnimationDrawable progressAnim = null;
    private boolean isNoMore = false;
    /**
     * Set by onSearchStarted and cleared by onSearchResult. It blocks new searches and paging
     * while a query is in flight.
     */
    private boolean isSearchRunning = false;
    /**
     * True between show and dismiss. onDismiss reads it to tell a close started here from one the
     * popup made on its own.
     */
    private boolean isShowed = false;
    private final Context context;
    private final View anchorView;
    private String keyword = null;
    private int type = SearchBarHolder.TYPE_NONE;

    public SearchPanel(SearchBarHolder controller, Context context, View anchorView) {
        this.controller = controller;
        // Runs inside the holder's bindSearchBar, so the holder must already have stored its type
        // and adapter.
        this.type = controller.getSearchType();
        this.context = context;
        this.imManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.anchorView = anchorView;
        this.animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        this.animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        this.animFadeIn.setAnimationListener(this);
        this.animFadeOut.setAnimationListener(this);
        // Keeps the faded-out state after the animation, so the view stays hidden during the short
        // delay before the popup closes.
        this.animFadeOut.setFillAfter(true);

        this.adapter = controller.getAdapter();
        // Registers for the adapter's search callbacks, which update isSearchRunning, isNoMore and
        // the loading views.
        this.adapter.setListener(this);
        this.hisAdapter = new SearchHistoryAdapter(this.context);
        this.hisAdapter.setClearListener(this);
        this.hisAdapter.setListener(this);
        this.initViews(this.context);

        this.hisDb = new SearchHistoryDb();
        // History is always read with TYPE_ALL, whatever this panel's type. recentFirst is already
        // assigned here because field initializers run before the constructor body.
        this.hisList = this.hisDb.getRecords(SearchBarHolder.TYPE_ALL);
        Collections.sort(hisList, recentFirst);
        this.hisAdapter.setData(hisList);
        // Only the combined search type fetches recommended games for the history view.
        if (this.type == SearchBarHolder.TYPE_ALL) {
            new RecommendFilterScheduler() {
                @Override
                protected void onSuccess(List<Attachment> games, boolean isEmpty, boolean isNoMore) {
                    hisAdapter.setGames(games);
                }
            }.requestFilteredRecommend();
        }
    }

    private void initViews(Context context) {
        this.rootView = View.inflate(context, R.layout.pp_search_v2, null);
        this.searchBar = this.rootView.findViewById(R.id.sb_searchbar);
        this.rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        this.etSearch = (EditText) this.rootView.findViewById(R.id.et_search);
        this.etSearch.setOnEditorActionListener(this);
        this.etSearch.addTextChangedListener(this);
        this.etSearch.setHint(this.controller.hintOf(this.type));
        this.etSearch.setOnClickListener(this);
        this.tvCancel = (TextView) this.rootView.findViewById(R.id.tv_cancel);

        this.elvSearch = (SearchListView) this.rootView.findViewById(R.id.lv_listview);
        // Pull-to-refresh is off; more results load through onLastItemVisible instead.
        this.elvSearch.setMode(Mode.DISABLED);
        this.elvSearch.setAdapter(this.hisAdapter);
        this.innerListener = this.hisAdapter;
        this.elvSearch.setOnLastItemVisibleListener(this);
        this.elvSearch.setEventHandler(this);
        this.tvCancel.setOnClickListener(this);
        this.elvSearch.setOnItemClickListener(this);

        this.popupWindow = new PopupWindow(this.rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so that the edit box inside the popup can take keyboard input.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOnDismissListener(this);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.rootView.findViewById(R.id.iv_sharebg).setOnClickListener(this);
        this.rlEmpty = (RelativeLayout) this.rootView.findViewById(R.id.rl_empty);
        this.progressImage = (ImageView) this.rootView.findViewById(R.id.progress_image);
        this.progressAnim = (AnimationDrawable) this.progressImage.getBackground();
        this.rlEmpty.setVisibility(View.INVISIBLE);
    }

    private void saveHistory(String keyword, int type) {
        SearchRecord record = new SearchRecord();
        record.setKeyword(keyword);
        record.setType(type);
        record.setTime(System.currentTimeMillis());

        // A record equal to the new one under SearchRecord.equals only gets its time refreshed,
        // both in memory and in the database, so a repeated keyword adds no second entry. The list
        // is not re-sorted here; it is sorted on the next text change.
        for (SearchRecord r : this.hisList) {
            if (r.equals(record)) {
                r.setTime(record.getTime());
                this.hisDb.saveKeyword(type, keyword, record.getTime());
                return;
            }
        }

        this.hisList.add(record);
        this.hisDb.saveKeyword(type, keyword, record.getTime());
    }

    private void clearInput() {
        this.etSearch.setText("");
    }

    private void trackSearch() {
        String typeName = SearchBarHolder.labelOf(this.type);
        Analytics.trackEventWithAttribute(this.context, "searchEvent", "搜索类型", typeName);
    }

    private final void showEmpty() {
        this.rlEmpty.setVisibility(View.VISIBLE);
        this.progressImage.setVisibility(View.INVISIBLE);
    }

    private final void showLoading() {
        this.rlEmpty.setVisibility(View.INVISIBLE);
        this.progressImage.setVisibility(View.VISIBLE);
        // The cancel button stays hidden while loading and comes back in hideLoading.
        this.tvCancel.setVisibility(View.INVISIBLE);
        this.progressAnim.start();
    }

    private final void hideEmpty() {
        this.rlEmpty.setVisibility(View.INVISIBLE);
    }

    private final void hideLoading() {
        this.tvCancel.setVisibility(View.VISIBLE);
        this.progressImage.setVisibility(View.INVISIBLE);
        this.progressAnim.stop();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change, including the clearInput call on dismiss, puts the history adapter
        // back in the list. Typing after a search therefore replaces the results with matching
        // history.
        if (!TextUtils.isEmpty(s)) {
            this.hideEmpty();
            List<SearchRecord> data = new ArrayList<SearchRecord>();
            for (SearchRecord r : this.hisList) {
                // String.contains is a case-sensitive substring test: typing "ab" keeps "tab" but
                // not "AB".
                if (r.getKeyword().contains(s)) {
                    data.add(r);
                }
            }
            Collections.sort(data, recentFirst);
            this.hisAdapter.setData(data);
        } else {
            this.hideEmpty();
            Collections.sort(this.hisList, recentFirst);
            this.hisAdapter.setData(this.hisList);
        }
        this.innerListener = this.hisAdapter;
        this.elvSearch.setAdapter(this.hisAdapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void show() {
        this.isShowed = true;
        // Starts the fade-in. When it ends, onAnimationEnd shows the inner search bar, focuses the
        // edit box and opens the keyboard.
        this.popupWindow.showAtLocation(this.anchorView, Gravity.TOP, 0, 0);
        this.rootView.startAnimation(animFadeIn);
    }

    /**
     * Closing takes two steps: fade out here, then onAnimationEnd dismisses the popup 100 ms
     * later. isShowed is cleared first so the later onDismiss does not call refresh a second time.
     */
    public void dismiss() {
        this.isShowed = false;
        this.controller.refresh();
        this.rootView.startAnimation(this.animFadeOut);
        this.clearInput();
    }

    public boolean isShowing() {
        return this.isShowed;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Any animation other than the fade-in is taken to be the fade-out.
        if (animation.equals(this.animFadeIn)) {
            this.searchBar.setVisibility(View.VISIBLE);
            this.etSearch.requestFocus();
            this.imManager.showSoftInput(this.etSearch, 0);
        } else {
            this.searchBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            }, 100);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_cancel:
            case R.id.iv_sharebg:
                this.dismiss();
                break;
            case R.id.et_search:
                this.etSearch.setFocusable(true);
                this.etSearch.setFocusableInTouchMode(true);

                DeviceUtils.initPopupInput(etSearch, true);
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Closing through dismiss() has already cleared the flag and refreshed the controller, so
        // this branch runs only for other closes.
        if (this.isShowed) {
            //在按下back的时候再需要刷新一下
            this.isShowed = false;
            this.controller.refresh();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions, and any search request while one is running, are ignored, yet the
        // method always returns true so the event is consumed.
        if (!this.isSearchRunning && actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.keyword = this.etSearch.getText().toString();
            this.keyword = this.keyword.trim();

            if (!TextUtils.isEmpty(this.keyword)) {
                this.showLoading();
                this.hideEmpty();
                // Old results are cleared and the adapter reset before the query, so nothing from
                // a previous keyword remains in the list.
                this.adapter.setData(null);
                this.elvSearch.setAdapter(this.adapter);
                this.innerListener = this.adapter;
                this.adapter.reset();
                this.adapter.search(this.keyword, this.type);
                // History stores the trimmed keyword under this panel's type.
                this.saveHistory(this.keyword, this.type);

                DeviceUtils.initPopupInput(etSearch, false);
                this.trackSearch();
            } else {
                ToastUtils.showShort("关键词不能为空！");
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳过列表头部，位置减一后交给当前适配器
        if (position > 0 && this.innerListener != null) {
            // Example: a click at list position 3 is passed on as position 2, and position 0 is
            // never forwarded.
            this.innerListener.onItemClick(parent, view, position - 1, id);
        }
    }

    @Override
    public void onListTouched() {
        this.imManager.hideSoftInputFromWindow(this.etSearch.getWindowToken(), 0);
    }

    @Override
    public void onLastItemVisible() {
        // Pages only when all of these hold: the result adapter is in the list, it supports
        // paging, the last page was not final, no query is running and a keyword exists. It skips
        // reset, so the adapter continues with the current keyword.
        if (this.adapter != null && this.innerListener == this.adapter && this.adapter.isPageable() && !this.isNoMore && !this.isSearchRunning && !TextUtils.isEmpty(this.keyword)) {
            this.showLoading();
            this.hideEmpty();
            this.adapter.search(this.keyword, this.type);
            DeviceUtils.initPopupInput(etSearch, false);
        }
    }

    @Override
    public void onSearchStarted(String keyword) {
        this.isSearchRunning = true;
    }

    @Override
    public void onSearchResult(boolean hasResult, boolean isNoMore) {
        this.isSearchRunning = false;
        // Stored for onLastItemVisible, which stops asking for pages once this is true.
        this.isNoMore = isNoMore;
        this.hideLoading();
        if (!hasResult) {
            this.showEmpty();
        }
    }

    @Override
    public void onSearchCancelled() {
    }

    @Override
    public void onSuggestionSelected(String keyword) {
        // setText fires onTextChanged, which puts the history adapter back in the list, so the
        // branch below switches to the results again.
        keyword = keyword.trim();
        this.etSearch.setText(keyword);
        this.keyword = keyword;

        Editable editable = this.etSearch.getText();
        Selection.setSelection(editable, editable.length());
        // Unlike the keyboard path, this branch does not save the keyword to history. The else
        // branch also runs when a search is already in progress.
        if (!this.isSearchRunning && !TextUtils.isEmpty(keyword)) {
            this.showLoading();
            this.hideEmpty();
            this.adapter.setData(null);
            this.elvSearch.setAdapter(this.adapter);
            this.innerListener = this.adapter;
            this.adapter.reset();
            this.adapter.search(keyword, this.type);
            DeviceUtils.initPopupInput(etSearch, false);
            this.trackSearch();
        } else {
            ToastUtils.showShort("关键词不能为空！");
        }
    }

    @Override
    public void clearHistory() {
        // Deletes only TYPE_ALL records from the database, the same type used when the history was
        // loaded.
        this.hisDb.deleteByType(SearchBarHolder.TYPE_ALL);
        this.hisList.clear();
        this.hisAdapter.setData(null);
    }

    /**
     * Sorts newest first: with a.time = 100 and b.time = 200 it returns 1, so b comes first. It
     * compares the values instead of subtracting two long times, whose difference cast to int
     * could overflow.
     */
    private final Comparator<SearchRecord> recentFirst = new Comparator<SearchRecord>() {

        @Override
        public int compare(SearchRecord a, SearchRecord b) {
            long ta = a.getTime();
            long tb = b.getTime();
            return tb > ta ? 1 : (tb < ta ? -1 : 0);
        }
    };

}
