/*
 * Hosts a search screen: a search box above one fragment container that starts with
 * SearchHomeFragment and switches to a SearchResultFragment once a search runs. Keyword picks
 * arrive through the two listener callbacks, which fill the box, hide the keyboard and call
 * showResult. showResult then either swaps the result fragment into the container or queries the
 * one already shown. resultShown records whether the result fragment holds the container, and
 * fromInput is true only while a callback sets the text and runs the search.
 */
package com.privara.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.privara.R;
import com.privara.libs.utils.StatisticsUtils;
import com.privara.libs.view.SearchBox;
import com.privara.util.DeviceState;
import com.privara.util.db.HistoryHelper;

public class SearchPageActivity extends FragmentActivity implements KeywordSelectedListener, KeywordClickedListener
{
    private final int MSG_SHOW = 1;
    private HistoryHelper historyHelper;
    boolean fromInput = false;
    private ImageView clearButton;
    private FragmentManager fragmentManager;
    private SearchHomeFragment listFragment;
    private SearchResultFragment resultFragment;
    SearchBox searchBox;
    boolean resultShown = false;
    private Handler handler = new Handler(new SearchHandlerCallback(this));
    
    public static void launch(Activity activity)
    {
        if(activity != null)
            activity.startActivity(new Intent(activity, SearchPageActivity.class));
    }
    
    /**
     * Type 2 is a keyword search and is the only kind saved to history, with a timestamp in
     * seconds; an empty keyword still searches but is not saved.
     */
    final void showResult(String keyword, int type)
    {
        if(type == 2 && !TextUtils.isEmpty(keyword))
            historyHelper.saveKeyword(keyword, System.currentTimeMillis() / 1000L);
        // A new fragment gets its query through setSearch before it is committed. An existing
        // fragment that is not shown gets the new query and is swapped back in. Only a fragment
        // already on screen is queried directly: by tag for type 1, by keyword otherwise.
        if(resultFragment == null)
        {
            resultFragment = new SearchResultFragment();
            resultFragment.setSearch(keyword, type);
            fragmentManager.beginTransaction().replace(R.id.searchpage_fragment_container, resultFragment).commit();
            resultShown = true;
        }
        else
        {
            if(!resultShown)
            {
                resultFragment.setSearch(keyword, type);
                fragmentManager.beginTransaction().replace(R.id.searchpage_fragment_container, resultFragment).commit();
                resultShown = true;
                return;
            }
            if(type == 1)
                resultFragment.searchByTag(keyword);
            else
                resultFragment.searchByKeyword(keyword);
        }
    }
    
    @Override
    public void onKeywordSelected(String keyword)
    {
        // fromInput is raised before setText and cleared after showResult, so any text-change
        // callback fired by setText runs while it is true.
        fromInput = true;
        searchBox.setText(keyword);
        DeviceState.hideKeyboard(searchBox.getEditText());
        showResult(keyword, 2);
        fromInput = false;
    }
    
    @Override
    public void onKeywordClicked(String keyword)
    {
        fromInput = true;
        searchBox.setText(keyword);
        DeviceState.hideKeyboard(searchBox.getEditText());
        showResult(keyword, 2);
        fromInput = false;
        // Same steps as onKeywordSelected, except that this path also records a statistics event
        // carrying the keyword.
        StatisticsUtils.onEvent(this, "searchKeywordCountEvent", "搜索关键字", keyword);
    }
    
    @Override
    public void onBackPressed()
    {
        // Calls finish and sets this transition without calling super, so leaving by back always
        // plays these two animations.
        finish();
        overridePendingTransition(R.anim.login_in, R.anim.login_out);
    }
    
    @Override
    protected void onCreate(Bundle b)
    {
        super.onCreate(b);
        setContentView(R.layout.activity_searchpage);
        fragmentManager = getSupportFragmentManager();
        listFragment = new SearchHomeFragment();
        // The home fragment fills the container first; showResult later replaces it with the
        // result fragment.
        fragmentManager.beginTransaction().replace(R.id.searchpage_fragment_container, listFragment).commit();
        historyHelper = HistoryHelper.getInstance(this, "privara", 4);
        searchBox = new SearchBox((EditText)findViewById(R.id.searchpage_searchbox_input), (ImageView)findViewById(R.id.searchpage_searchbox_clean));
        searchBox.setOnSearchListener(new SearchActionListener(this));
        searchBox.setOnTextChangeListener(new SearchTextChangeListener(this));
        clearButton = ((ImageView)findViewById(R.id.searchpage_clean_button));
        clearButton.setOnClickListener(new ClearButtonClickListener(this));
        // SearchHandlerCallback receives MSG_SHOW 300 ms after creation, once the views and
        // listeners above are in place.
        handler.sendEmptyMessageDelayed(MSG_SHOW, 300L);
    }
}
