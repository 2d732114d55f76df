/*
 * Shows the user's games and their matched content in one list. Loading takes two steps:
 * GameListLoader returns the game records, then their type values are joined and sent with the
 * current uid to MatchListScheduler, whose result becomes the adapter's data. The adapter is
 * created in onCreateView and used in onActivityCreated, which the fragment lifecycle calls later.
 */
package com.privara.activity.games.mygames;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.game.state.GameRecord;
import com.privara.game.state.GameStatus;
import com.privara.module.game2.GameListLoader;
import com.privara.module.game2.MatchListScheduler;
import com.privara.module.user.UserCenter;

import java.util.List;

/**
 * 我的游戏列表（MyGamesActivity 布局中的 fg_mygames）：GameManager 中的游戏，
 * 每款游戏的资讯、礼包、活动、工具由 match_games 按游戏 id 取得
 */
public class MyGamesFragment extends BaseFragment {

	private MyGamesAdapter adapter;
	private GameListLoader gamesLoader;
	private MatchListScheduler matchLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_mygames, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_mygames);
		adapter = new MyGamesAdapter(getActivity());
		// The adapter is given its ListView as well as being set on it.
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// matchLoader is created before gamesLoader because gamesLoader's callback calls it.
		matchLoader = new MatchListScheduler() {
			@Override
			protected void onSuccess(List<GameStatus> games, boolean hasMore, boolean fromCache) {
				// The match result can arrive after the screen is gone, and it is dropped then.
				if (BaseActivity.isActivityAlive(getActivity())) {
					adapter.setData(games);
				}
			}
		};
		gamesLoader = new GameListLoader() {
			@Override
			protected void onResult(List<GameRecord> games) {
				StringBuilder ids = new StringBuilder();
				if (games != null) {
					for (GameRecord r : games) {
						// Each type is followed by a comma, so types 1 and 2 give 1,2, with the
						// trailing comma kept.
						ids.append(r.getGameInfo().getType()).append(",");
					}
				}
				// A null or empty game list sends no match request, so the list stays empty.
				if (ids.length() > 0) {
					matchLoader.requestMatch(UserCenter.getCurrentUid(), null, ids.toString());
				}
			}

			// Load failures are ignored, and the list keeps its current contents.
			@Override
			protected void onFailure(int code, String error) {
			}
		};
		gamesLoader.load(true, true);
	}
}
