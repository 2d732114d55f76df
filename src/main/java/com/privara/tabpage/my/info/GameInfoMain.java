/*
 * Shows a game's information page: onCreate reads the game id and name from the launching intent,
 * builds the title bar and cover image, then runs loadRunnable on a new thread. parseSections
 * turns a JSON object's "news", "opinions" and "guides" arrays into ListItem entries, adding each
 * entry both to allItems and to its own section list. uiHandler wraps a ProgressCallback bound to
 * this activity. A back press goes to backHandler first, and falls back to the normal close.
 */
package com.privara.tabpage.my.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.privara.R;
import com.privara.util.ImageUtils;
import com.privara.libs.model.ListItem;

public class GameInfoMain extends FragmentActivity {
	private TextView titleView;

	/** 标题容器 */
	RelativeLayout titleLayout;
	/** 正文容器 */
	RelativeLayout contentLayout;
	private ImageView editImage;
	ImageView coverImage;
	int gameId;

	/**
	 * When set, backHandler gets the first chance to consume a back press; see onBackPressed.
	 */
	ContainerClickListener backHandler = null;
	PageHelper pageHelper = null;

	/***************** 回调初始化 **************************/
	Handler uiHandler = new Handler(new ProgressCallback(this));

	private Runnable loadRunnable = new PickCallback(this);
	Runnable refreshRunnable = new RefreshRunnable(this);

	private static final int TYPE_NEWS_ID = 10, TYPE_NEWS_ALT_ID = 11,
			TYPE_OPINION_ID = 20, TYPE_GUIDE_ID = 21, TYPE_EXTRA_ID = 22;

	/**
	 * allItems receives every parsed entry in section order (news, then opinions, then guides),
	 * while each section list gets only its own; for example, 2 news and 1 guide give allItems 3
	 * entries and newsList 2.
	 */
	ArrayList allItems, newsList, opinionList, guideList, pendingList;
	String gameName;

	/**
	 * A missing key or a value of the wrong type throws JSONException out of this method, and
	 * entries added before that point stay in the lists.
	 */
	private void parseSections(JSONObject root) throws JSONException {
		JSONArray newArr, opinionArr, guideArr;
		JSONObject child;
		int newsAmount, opinionAmount, guideAmount;

		newArr = root.getJSONArray("news");
		newsAmount = newArr.length();
		for (int i = 0; i < newsAmount; i++) {
			child = newArr.getJSONObject(i);
			// News entries use type code 1 and take their id from "gnid"; each child builds two
			// separate ListItem objects with equal values, one for allItems and one for newsList.
			allItems.add(new ListItem(1, "新闻", child.getInt("gnid"),
					child.getString("title"), child.getString("updatetime"),
					child.getBoolean("series"), child.getBoolean("video"),
					false));
			newsList.add(new ListItem(1, "新闻",
					child.getInt("gnid"), child.getString("title"),
					child.getString("updatetime"), child.getBoolean("series"),
					child.getBoolean("video"), false));
		}

		opinionArr = root.getJSONArray("opinions");
		opinionAmount = opinionArr.length();
		for (int i = 0; i < opinionAmount; i++) {
			child = opinionArr.getJSONObject(i);
			// Opinion entries use type code 3 and the id key "goid".
			allItems.add(new ListItem(3, "评测",
					child.getInt("goid"), child.getString("title"),
					child.getString("updatetime"), child.getBoolean("series"),
					child.getBoolean("video"), false));
			opinionList.add(new ListItem(3, "评测",
					child.getInt("goid"), child.getString("title"),
					child.getString("updatetime"), child.getBoolean("series"),
					child.getBoolean("video"), false));
		}

		guideArr = root.getJSONArray("guides");
		guideAmount = guideArr.length();
		for (int i = 0; i < guideAmount; i++) {
			child = guideArr.getJSONObject(i);
			// Guide entries use type code 4 and the id key "guid".
			allItems.add(new ListItem(4, "攻略",
					child.getInt("guid"), child.getString("title"),
					child.getString("updatetime"), child.getBoolean("series"),
					child.getBoolean("video"), false));
			guideList.add(new ListItem(4, "攻略",
					child.getInt("guid"), child.getString("title"),
					child.getString("updatetime"), child.getBoolean("series"),
					child.getBoolean("video"), false));
		}
	}

	private void initViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.rl_common_root);
		coverImage = (ImageView) findViewById(R.id.common_img_cover);

		titleLayout = (RelativeLayout) findViewById(R.id.info_subpage_title);
		editImage = (ImageView) findViewById(R.id.subpage_title_img_second);
		titleView = (TextView) findViewById(R.id.subpage_title_txt_main);

		editImage.setOnClickListener(new EditClickListener(this));
		// When the "gname" extra is absent, gameName is null, and string concatenation turns it
		// into the text "null".
		titleView.setText(gameName + "资料");

		ImageUtils.setupImage(coverImage);
	}

	@Override
	public void onBackPressed() {
		// If backHandler consumes the press, nothing else happens; otherwise the activity closes
		// with the slide-right animation.
		if (backHandler != null && backHandler.handleBack()) {
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.keep_in, R.anim.trans_to_right);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_info_main);

		Intent intent = getIntent();
		// gameId is -1 when the intent has no "gid" extra.
		gameId = intent.getIntExtra("gid", -1);
		gameName = intent.getStringExtra("gname");

		// initViews has to run after the intent is read, because it puts gameName into the title.
		initViews();

		// A new plain thread is created on each onCreate, so loadRunnable's work stays off the UI
		// thread.
		Thread mThread = new Thread(loadRunnable);
		mThread.start();
	}
}
