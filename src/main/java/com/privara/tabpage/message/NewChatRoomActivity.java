/*
 * Lets the user pick games from a grid and add them, either by posting the chosen ids to a server
 * or by recording them in a local store. initViews builds the title bar, grid, search box and
 * loading overlay, then loads the game list on a background thread. The add button hands the
 * adapter's current selection to an AddGamesTask thread. Search text flows through onInputChange,
 * which restores the full list when the box is emptied, and onSearchSubmit, which shows the
 * overlay and starts saveGamesTask. The background paths report back through handler, with
 * MSG_DONE on success or the value 3 on failure.
 */
package com.privara.tabpage.message;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privara.AppBaseActivity;
import com.privara.R;
import com.privara.activity.main.PersonalInfo;
import com.privara.common.widget.GameGridListener;
import com.privara.common.widget.SearchInputListener;
import com.privara.common.widget.TitleBar;
import com.privara.common.widget.TitleBarButtonHelper;
import com.privara.common.widget.TitleBarListener;
import com.privara.common.widget.TouchHideGridView;
import com.privara.contacts.UserSession;
import com.privara.data.ContactManager;
import com.privara.libs.model.GameInfo;
import com.privara.tabpage.my.GameNameCache;
import com.privara.util.HttpJsonClient;
import com.privara.util.ImageUtils;
import com.privara.util.ToastUtil;
import com.privara.util.storage.AddedGameStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewChatRoomActivity extends AppBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TitleBarListener,
		SearchInputListener, GameGridListener {

	private TitleBar titleBar = null;
	private TitleBarButtonHelper titleBarHelper = null;
	TouchHideGridView gameGridView = null;
	GameSelectAdapter gameAdapter = null;
	private LinearLayout addButton = null;
	EditText inputEditText;
	List allGames;
	ImageView clearButton = null;
	LinearLayout emptyLayout = null;
	String searchKeyword = null;
	/**
	 * Cleared, not replaced, when the search text is emptied; it may still be null at that point,
	 * which onInputChange checks.
	 */
	List searchResults = null;
	List selectedGames = null;
	/**
	 * Read from the bAddGame intent extra; when true, the empty-state layout is shown whenever no
	 * search is active.
	 */
	private boolean addGameMode = false;
	private AddedGameStore gameStore = null;
	private final int MSG_NONE = 1;
	private final int MSG_EMPTY = 2;
	private final int MSG_ERROR = 3;
	/**
	 * The background paths here send MSG_DONE on success and 3, the value of MSG_ERROR, on
	 * failure.
	 */
	private final int MSG_DONE = 1001;
	private final int MSG_RETRY = 1002;
	Handler handler = new ChatRoomHandler(this);
	/**
	 * Holds the loadingLayout overlay view, hidden at start and made visible by onSearchSubmit.
	 */
	RelativeLayout searchLayout;
	ImageView loadingImage;

	private void initViews(View page) {
		this.titleBar = new TitleBar(page);
		titleBar.setListener(this);
		titleBar.showLeftButton();
		titleBar.showRightButton();
		titleBar.setLeftIcon(R.drawable.icon_back_btn_selector);
		titleBar.setTitle(R.string.chatroom_add_game);
		titleBarHelper = new TitleBarButtonHelper(page);
		titleBarHelper.setText(R.string.add_game_confirm);
		titleBarHelper.setListener(this);
		gameAdapter = new GameSelectAdapter(this);
		this.gameGridView = (TouchHideGridView) page
				.findViewById(R.id.gaamegridlayout);
		gameGridView.setAdapter(gameAdapter);
		gameGridView.setOnItemClickListener(this);
		gameGridView.setEventHandler(this);
		addButton = (LinearLayout) page.findViewById(R.id.addLayout);
		addButton.setOnClickListener(this);
		inputEditText = (EditText) page.findViewById(R.id.addGamesSearchText);
		inputEditText.setOnClickListener(this);
		inputEditText.setOnEditorActionListener(new EditorActionListener(this));
		// Looked up on the activity rather than on page; this works because onCreate has already
		// passed page to setContentView.
		this.searchLayout = (RelativeLayout) this
				.findViewById(R.id.loadingLayout);
		this.loadingImage = (ImageView) this.findViewById(R.id.loadingLogo);
		searchLayout.setVisibility(View.INVISIBLE);
		clearButton = (ImageView) page.findViewById(R.id.clear);
		emptyLayout = (LinearLayout) page.findViewById(R.id.emptyLayout);
		// Initial empty-state visibility follows addGameMode, the same rule onInputChange applies
		// when the search box is emptied.
		if (this.addGameMode) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		gameStore = AddedGameStore.getInstance(this);
		// The game list loads off the main thread; loadGamesTask is a field initialized when the
		// object is constructed, so it exists before onCreate runs.
		new Thread(this.loadGamesTask).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false when the caller sends no extra.
		this.addGameMode = getIntent().getBooleanExtra("bAddGame", false);
		View page = View.inflate(this, R.layout.chatroom_add_layout, null);
		setContentView(page);
		initViews(page);
	}

	@Override
	public String getPageTitle() {
		return "添加游戏";
	}

	/**
	 * Posts the chosen ids as a comma-separated game_ids value together with the user's uid. On
	 * errorCode 0 it stores the games through ContactManager, sets RESULT_OK and sends MSG_DONE;
	 * any exception sends 3 instead, and a non-zero errorCode sends nothing.
	 */
	private void saveSelectedGames(List games) {
		long addTime = System.currentTimeMillis();
		StringBuilder gameIdParam = new StringBuilder();
		Iterator gameInfoIterator = games.iterator();

		while (gameInfoIterator.hasNext()) {
			GameInfo game = (GameInfo) gameInfoIterator.next();
			// Each game gets an add time one millisecond earlier than the previous one, so list
			// order survives as distinct times: three games at time 1000 get 1000, 999 and 998.
			gameIdParam.append(game.getGameId()).append(",");
			gameStore.setAddTime(game.getGameId(), addTime);
			--addTime;
		}

		// Drops the trailing comma, so ids 5 and 7 become 5,7; this requires at least one game in
		// the list.
		gameIdParam.deleteCharAt(gameIdParam.length() - 1);
		List params = new ArrayList();
		params.add(new BasicNameValuePair("uid", "" + UserSession.getUserId()));
		params.add(new BasicNameValuePair("game_ids", gameIdParam.toString()));

		try {
			JSONObject e = HttpJsonClient
					.postForJson("http://dev.api.gameapp.example/android/add_mygame/", params);
			int result = e.getInt("errorCode");
			if (result == 0) {
				ContactManager.getInstance().saveGames(this.getApplicationContext(), games);
				this.setResult(RESULT_OK);
				this.handler.sendEmptyMessage(MSG_DONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.handler.sendEmptyMessage(3);
		}

	}

	Runnable loadGamesTask = new AddGameRunnable(this);

	Runnable saveGamesTask = new SaveGamesRunnable(this);

	/**
	 * Records only games not already in GameNameCache.cachedGames, giving them descending add
	 * times as above and adding all their ids to the store in one call. RESULT_OK is set only if
	 * at least one new id was found, but MSG_DONE is sent for any non-empty list; a null or empty
	 * list sends 3.
	 */
	private void saveNewGames(List games) {
		long addTime = System.currentTimeMillis();
		if (games != null && games.size() > 0) {
			List gameIds = new ArrayList();
			Iterator gameIterator = games.iterator();

			while (gameIterator.hasNext()) {
				GameInfo game = (GameInfo) gameIterator.next();
				Object existingGame = GameNameCache.cachedGames.get(game.getGameId(), null);
				if (existingGame == null) {
					gameIds.add(Integer.valueOf(game.getGameId()));
					this.gameStore.setAddTime(game.getGameId(), addTime);
					--addTime;
				}
			}

			if (gameIds.size() > 0) {
				this.gameStore.addGames(gameIds);
				this.setResult(RESULT_OK);
			}

			this.handler.sendEmptyMessage(MSG_DONE);
		} else {
			this.handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onClick(View v) {
		List map;
		switch (v.getId()) {
		case R.id.addLayout:
			// The selection comes from the adapter, which tracks it through toggleSelection; an
			// empty selection only shows a toast.
			map = gameAdapter.getSelectedGames();
			if (map.size() < 1) {
				ToastUtil.show(this, "您还未选择游戏");
			} else {
				(new AddGamesTask(this, map)).start();
			}
			break;
		case R.id.addGamesSearchText:
			// Re-enables the search box that onSearchSubmit disables.
			PersonalInfo.setEditEnabled(inputEditText, true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Toggling alone does not refresh the grid; notifyDataSetChanged redraws it so the tapped
		// cell shows its new state.
		this.gameAdapter.toggleSelection(position);
		this.gameAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBack() {
		// 0 is RESULT_CANCELED, so the caller sees no change; the slide animation is applied right
		// after finish so that it covers this exit.
		this.setResult(0);
		this.finish();
		this.overridePendingTransition(R.anim.dialog_center_slide_right_in,
				R.anim.dialog_center_slide_right_out);
	}

	@Override
	public void onRetry() {
	}

	/*
	 * 搜索框内容开始变化
	 */
	@Override
	public void onInputChange(String text) {
		this.searchKeyword = text;
		Log.e("onInputChange", text);
		// Only an emptied box is handled: it restores the empty-state layout, shows the grid,
		// drops old results and resets the adapter to the full list. Non-empty text waits for
		// onSearchSubmit.
		if (TextUtils.isEmpty(searchKeyword)) {
			emptyLayout.setVisibility(this.addGameMode ? View.VISIBLE : View.GONE);
			this.gameGridView.setVisibility(View.VISIBLE);
			if (this.searchResults != null) {
				this.searchResults.clear();
			}
			this.gameAdapter.setGames(this.searchResults, this.allGames);
			this.clearButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onSearchSubmit(String text) {
		searchKeyword = text;
		// Hides the grid and empty state and shows the animated overlay before starting the
		// background task, then locks the input until it is clicked again.
		emptyLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		ImageUtils.startLoadingAnimation(this.loadingImage);
		clearButton.setVisibility(View.INVISIBLE);
		gameGridView.setVisibility(View.INVISIBLE);
		startSaveTask();
		PersonalInfo.setEditEnabled(inputEditText, false);
	}

	final void startSaveTask() {
		new Thread(saveGamesTask).start();
	}

	@Override
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService("input_method");
		// The grid's window token identifies this window for the input method; "input_method" is
		// the value of Context.INPUT_METHOD_SERVICE.
		imm.hideSoftInputFromWindow(this.gameGridView.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that the right-slide exit animation follows onBackPressed; all
		// other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			this.overridePendingTransition(R.anim.dialog_center_slide_right_in,
					R.anim.dialog_center_slide_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
