/*
 * Shows two tabs, a new-games list and a preview list, each backed by a fragment placed in its own
 * container during onCreate. Both fragments are attached up front, and switching tabs only changes
 * which container is visible through setContainerVisibility, which access$200 exposes to the tab
 * listeners. selectTab restyles the two tab headers and records the choice in selectedTab.
 * onCreate must look up the tab texts and tab layouts before setTitles runs, because setTitles
 * ends by calling selectTab, which uses the layouts without null checks.
 */
package com.privara.activity.game.newgame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;

public class NewGameActivity
  extends FragmentActivity
{
  private NewGamesFragment newGamesFragment;
  private PreviewFragment previewFragment;
  private FrameLayout newGamesContainer;
  private FrameLayout previewContainer;
  private ImageView shareButton;
  TextView newGamesTab;
  RelativeLayout newGamesTabLayout;
  TextView previewTab;
  RelativeLayout previewTabLayout;
  /**
   * Index of the highlighted tab: 0 for new games and 1 for preview. Only selectTab writes it.
   */
  int selectedTab = 0;

  /**
   * Takes View visibility constants. onCreate passes 0 (VISIBLE) and 8 (GONE), so only the
   * new-games container shows at start. Both containers must already be looked up before this is
   * called.
   */
  private void setContainerVisibility(int newGamesVisibility, int previewVisibility)
  {
    newGamesContainer.setVisibility(newGamesVisibility);
    previewContainer.setVisibility(previewVisibility);
  }

  // Lets the tab listeners switch the visible container.
  static void access$200(NewGameActivity activity, int newGamesVisibility, int previewVisibility)
  {
    activity.setContainerVisibility(newGamesVisibility, previewVisibility);
  }

  /**
   * Creates the fragment on first use and returns the same instance afterwards, so any later call
   * hands that same fragment to the fragment manager.
   */
  private NewGamesFragment getNewGamesFragment()
  {
    if (newGamesFragment == null) {
      newGamesFragment = new NewGamesFragment();
    }
    return newGamesFragment;
  }

  private PreviewFragment getPreviewFragment()
  {
    if (previewFragment == null) {
      previewFragment = new PreviewFragment();
    }
    return previewFragment;
  }

  /**
   * A null tab text is skipped. The call always ends by selecting the new-games tab, and that
   * needs both tab layouts to be set.
   */
  public void setTitles(String newGamesTitle, String previewTitle)
  {
    if (newGamesTab != null) {
      newGamesTab.setText(newGamesTitle);
    }
    if (previewTab != null) {
      previewTab.setText(previewTitle);
    }
    selectTab(true);
  }

  /**
   * The selected tab gets a background drawable and the highlight text color. The other tab gets a
   * plain background color and a second text color.
   */
  public void selectTab(boolean newGamesSelected)
  {
    if (newGamesSelected)
    {
      newGamesTabLayout.setBackgroundResource(2130837876);
      newGamesTab.setTextColor(getResources().getColor(2131230749));
      previewTabLayout.setBackgroundColor(getResources().getColor(2131230722));
      previewTab.setTextColor(getResources().getColor(2131230723));
      selectedTab = 0;
    }
    else
    {
      previewTabLayout.setBackgroundResource(2130837877);
      previewTab.setTextColor(getResources().getColor(2131230749));
      newGamesTabLayout.setBackgroundColor(getResources().getColor(2131230722));
      newGamesTab.setTextColor(getResources().getColor(2131230723));
      selectedTab = 1;
    }
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    // Runs after super so that this transition replaces the default closing animation.
    overridePendingTransition(2130968585, 2130968590);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(5);

    setContentView(2130903194);

    newGamesTab = (TextView)findViewById(R.id.tab_new_games_text);
    previewTab = (TextView)findViewById(R.id.tab_preview_text);

    newGamesTabLayout = ((RelativeLayout)findViewById(R.id.tab_new_games_layout));
    previewTabLayout = ((RelativeLayout)findViewById(R.id.tab_preview_layout));

    newGamesTab.setOnClickListener(new NewGamesTabListener(this));
    previewTab.setOnClickListener(new PreviewTabListener(this));

    shareButton = ((ImageView)findViewById(R.id.tab_share));
    shareButton.setOnClickListener(new ShareClickListener(this));

    // Runs after both tab layouts are found, since setTitles calls selectTab.
    setTitles("新游表", "新游预告");

    newGamesContainer = ((FrameLayout)findViewById(R.id.new_game_container));
    previewContainer = ((FrameLayout)findViewById(R.id.new_game_preview_container));

    // Each fragment is attached in its own committed transaction here, so switching tabs later
    // never needs another transaction.
    getSupportFragmentManager().beginTransaction().replace(R.id.new_game_container, getNewGamesFragment()).commit();

    getSupportFragmentManager().beginTransaction().replace(R.id.new_game_preview_container, getPreviewFragment()).commit();

    setContainerVisibility(0, 8);
  }
}
