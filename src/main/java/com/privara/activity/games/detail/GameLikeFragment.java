/*
 * Shows up to four related games as icon and title pairs from a list given through setGames before
 * onActivityCreated, and detaches itself when that list is null or empty. onCreateView binds the
 * four icon and name views and registers the fragment as the click listener of each icon;
 * onActivityCreated then fills one slot per game in list order. Tapping an icon opens the detail
 * screen for the game in that slot and records an analytics event.
 */
package com.privara.activity.games.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.base.fragment.BaseFragment;
import com.privara.game.state.Game;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.Analytics;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class GameLikeFragment extends BaseFragment implements OnClickListener {
	private ImageView gameIcon1;
	private ImageView gameIcon2;
	private ImageView gameIcon3;
	private ImageView gameIcon4;

	private TextView gameName1;
	private TextView gameName2;
	private TextView gameName3;
	private TextView gameName4;

	/**
	 * Null until setGames. If it is still null or empty when onActivityCreated runs, the empty branch is taken.
	 */
	private List<Game> games = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fg_game_detail_likegames,
				null);
		gameIcon1 = (ImageView) rootView.findViewById(R.id.iv_game1);
		gameIcon2 = (ImageView) rootView.findViewById(R.id.iv_game2);
		gameIcon3 = (ImageView) rootView.findViewById(R.id.iv_game3);
		gameIcon4 = (ImageView) rootView.findViewById(R.id.iv_game4);
		gameName1 = (TextView) rootView.findViewById(R.id.iv_game_name1);
		gameName2 = (TextView) rootView.findViewById(R.id.iv_game_name2);
		gameName3 = (TextView) rootView.findViewById(R.id.iv_game_name3);
		gameName4 = (TextView) rootView.findViewById(R.id.iv_game_name4);
		gameIcon1.setOnClickListener(this);
		gameIcon2.setOnClickListener(this);
		gameIcon3.setOnClickListener(this);
		gameIcon4.setOnClickListener(this);

		return rootView;
	}

	public List<Game> getGames() {
		return games;
	}

	public void setGames(List<Game> games) {
		this.games = games;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = ImageLoaderHelper.stubImageSizeOptions(-1, ViewUtils.dp2px(12.0F), 0);
		if (games != null && games.size() > 0) {
			ImageView[] imageViews = { gameIcon1, gameIcon2, gameIcon3,
					gameIcon4 };
			TextView[] textViews = { gameName1, gameName2, gameName3, gameName4 };
			// Capped at four slots: a list of 6 fills slots 0 to 3 and ignores the last two, while
			// a list of 2 fills only the first two.
			int gameSize = (games.size() > 4 ? 4 : games.size());
			for (int i = 0; i < gameSize; i++) {
				Game game = games.get(i);
				ImageView imageview = imageViews[i];
				TextView textview = textViews[i];
				// Slots are made visible only when filled; unfilled slots keep the visibility they
				// have in the layout.
				imageview.setVisibility(View.VISIBLE);
				String icon = game.getIconUrl();
				imageLoader.displayImage(icon, imageview, options);
				String name = game.getTitle();
				textview.setText(name);
			}
		} else {
			// Detaches only while attached to an activity; commitAllowingStateLoss keeps the
			// commit from throwing if the activity has already saved its state.
			if (getActivity() != null) {
				getActivity().getSupportFragmentManager().beginTransaction().detach(GameLikeFragment.this).commitAllowingStateLoss();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Each case checks the list size before get, so tapping an icon with no game behind it
		// does nothing.
		if (games != null) {
			switch (v.getId()) {
			case R.id.iv_game1:
				if (games.size() > 0) {
					Game datas = games.get(0);
					GameDetailActivity.startGameDetail(getActivity(), datas.getGameId());

					// Every icon records the same event name and attribute, so the event alone
					// does not show which slot was tapped.
					Analytics.trackEventWithAttribute(getActivity(), "goGameDetailEvent", "goGameDetailEvent", "小伙伴也在玩");

				}
				break;
			case R.id.iv_game2:
				if (games.size() > 1) {
					Game datas = games.get(1);
					GameDetailActivity.startGameDetail(getActivity(), datas.getGameId());

					Analytics.trackEventWithAttribute(getActivity(), "goGameDetailEvent", "goGameDetailEvent", "小伙伴也在玩");

				}
				break;
			case R.id.iv_game3:
				if (games.size() > 2) {
					Game datas = games.get(2);
					GameDetailActivity.startGameDetail(getActivity(), datas.getGameId());
					Analytics.trackEventWithAttribute(getActivity(), "goGameDetailEvent", "goGameDetailEvent", "小伙伴也在玩");
				}
				break;
			case R.id.iv_game4:
				if (games.size() > 3) {
					Game datas = games.get(3);
					GameDetailActivity.startGameDetail(getActivity(), datas.getGameId());

					Analytics.trackEventWithAttribute(getActivity(), "goGameDetailEvent", "goGameDetailEvent", "小伙伴也在玩");
				}
				break;
			}
		}
	}
}
