/*
 * Lists the tools of one game and opens a detail screen for a tapped row. onCreate reads the game
 * id, sets up the list and adapter, builds the tool-id callback, shows the loading view and
 * requests the tool ids. A successful id response starts one detail request per id. Each loaded
 * Game is appended to the shared tools list, and the adapter is refreshed after every arrival, so
 * rows appear in response order rather than id order. onItemClick indexes the same tools list the
 * adapter shows.
 */
package com.privara.activity.games.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.game.state.Game;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.module.game.detail.GameDetailScheduler;
import com.privara.module.game3.GameToolScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.download.DownloadManager2;

import java.util.ArrayList;
import java.util.List;

public class GameToolsActivity extends DataLoadActivity implements
		AdapterView.OnItemClickListener {

	private CompatibleListView toolList;
	private ToolsAdapter adapter;
	private List<Game> tools;
	/**
	 * Stays -1 until onCreate reads the current uid. It is then sent with every detail request and
	 * put in the detail screen's extras.
	 */
	private int userId = -1;

	private List<Integer> toolIds = null;
	private GameToolScheduler toolIdsCallback = null;

	/**
	 * Must run before requestGameTools in onCreate, because toolIdsCallback is null until this
	 * assigns it.
	 */
	private void initToolIdsCallback() {
		toolIdsCallback = new GameToolScheduler() {

			@Override
			protected void onFailed(int errorCode, String errorMsg) {
				GameToolsActivity.this.hideLoadingView();
				GameToolsActivity.this.showErrorView();
			}

			@Override
			protected void onSuccess(List<Integer> result,
					boolean isFromCache, boolean hasMore) {
				GameToolsActivity.this.toolIds = result;
				// A fresh list is made on every success. round keeps a reference to it so detail
				// responses from an earlier success can be recognised and dropped.
				GameToolsActivity.this.tools = new ArrayList<Game>();
				final List<Game> round = GameToolsActivity.this.tools;
				// With no ids, no detail callback will ever run, so the empty content is shown
				// here. The loop below then does nothing.
				if (result.isEmpty()) {
					GameToolsActivity.this.hideLoadingView();
					GameToolsActivity.this.showContentView();
					GameToolsActivity.this.adapter
							.setData(GameToolsActivity.this.tools);
				}

				// one detail request per tool id
				for (int n = 0; n < GameToolsActivity.this.toolIds.size(); n++) {
					new GameDetailScheduler() {

						protected void onGameLoaded(Game game,
								boolean isFromCache) {											
							// Reference comparison: if onSuccess has since replaced tools, this
							// response belongs to an older round and is ignored.
							if (round != GameToolsActivity.this.tools) {
								return;
							}
							// Attaches any existing task for this game id with version code 0.
							// ToolsAdapter.buildDownloadTask then reuses it instead of creating a
							// new one.
							game.setDownloadTask(DownloadManager2.getInstance().findTask(game.getGameId(), 0));
							GameToolsActivity.this.tools.add(game);
							GameToolsActivity.this.hideLoadingView();
							GameToolsActivity.this.showContentView();
							GameToolsActivity.this.toolList
									.setVisibility(View.VISIBLE);

							GameToolsActivity.this.adapter
									.setData(GameToolsActivity.this.tools);
						}

						@Override
						protected void onFailed(int errorCode, String errorMsg) {
							// A single failed detail request switches the whole screen to the
							// error view, even if other tools have already loaded.
							GameToolsActivity.this.hideLoadingView();
							GameToolsActivity.this.showErrorView();
						}

						@Override
						protected void onSuccess(Object obj, boolean isFromCache) {
							onGameLoaded((Game) obj, isFromCache);
						}

					}
							.requestGameShow(
									GameToolsActivity.this.toolIds.get(n),
									GameToolsActivity.this.userId);
				}
			}

		};

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_game_tools);

		Intent intent = getIntent();
		int gameID = intent.getIntExtra("gameId", -1);
		String gameName = intent.getStringExtra("gameName");

		toolList = (CompatibleListView) findViewById(R.id.float_tools_list);
		adapter = new ToolsAdapter(this);
		toolList.setAdapter(adapter);
		toolList.setOnItemClickListener(this);

		userId = UserCenter.getCurrentUid();

		showSearchText(gameName + "工具");

		initToolIdsCallback();

		showLoadingView();
		toolIdsCallback.requestGameTools(gameID);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position maps straight onto tools, the same list the adapter was given.
		Game tool = tools.get(position);
		Intent intent = new Intent(this, GameToolDetailActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("tool", tool);
		// The uid goes in the extras next to the serialized Game.
		bundle.putInt("uid", userId);

		intent.putExtras(bundle);
		startActivity(intent);
	}

}
