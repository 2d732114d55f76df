/*
 * Entry screen for one game's gifts. onCreate reads the game id and name from the intent, sets the
 * title, starts the loading spinner, takes the user id from UserSession and runs LoadGiftsRunnable
 * on a new thread, with MainHandler created for this activity. Clicking a row opens
 * MyGiftDetailActivity for a result, and an OK result starts the same load again. The static gifts
 * list and cachedAdapter are shared with other screens; MyGiftActivity reads gifts.
 */
package com.privara.tabpage.my.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.image.cache.CacheHelper;
import com.privara.R;
import com.privara.adapter.CachedGiftAdapter;
import com.privara.contacts.UserSession;
import com.privara.libs.bean.ActivityInfo;
import com.privara.libs.view.CompatiblePinnedHeaderListView;
import com.privara.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示礼包的主界面
 * 
 */
public class MyGiftMainActivity extends Activity implements AdapterView.OnItemClickListener {

	RelativeLayout rootLayout;

	ImageView loadingIcon;

	public static CachedGiftAdapter cachedAdapter = null;

	/**
	 * Static and shared across screens; MyGiftActivity keeps a reference to this same list object.
	 */
	public static List gifts = new ArrayList<>();

	ImageView giftButton = null;

	private static final int REQUEST_GIFT = 1;
	private static final int REQUEST_ALL = 2;

	CompatiblePinnedHeaderListView giftListView = null;

	private ImageView backButton;

	private TextView titleText;

	int gameId = -1;

	/**
	 * The list that onItemClick indexes by row position; separate from the static gifts list.
	 */
	List giftList = null;

	CacheHelper imageLoader = null;

	int uid = -1;

	Handler handler = new MainHandler(this);

	private TextView giftTextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_gifts);

		Intent intent = getIntent();
		gameId = intent.getIntExtra("gameId", -1);

		String gameName = intent.getStringExtra("gameName");

		giftButton = (ImageView) findViewById(R.id.gift_button_image);
		giftListView = (CompatiblePinnedHeaderListView) findViewById(R.id.gift_list_view);
		// With normal transcript mode, the list only scrolls to the newest row on a data change if
		// the last row is already in view.
		giftListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		rootLayout = (RelativeLayout) findViewById(R.id.activity_root_layout);
		loadingIcon = (ImageView) findViewById(R.id.activity_loading_icon);

		giftTextButton = (TextView) findViewById(R.id.my_gifts_action_text);

		ImageUtils.startSpin(loadingIcon);

		// The image button is hidden; the text button carries the click listener instead.
		giftButton.setVisibility(View.GONE);

		giftTextButton.setOnClickListener(new GiftButtonClickListener(this));

		backButton = (ImageView) findViewById(R.id.my_gifts_back_button);
		titleText = (TextView) findViewById(R.id.my_gifts_title_text);

		backButton.setOnClickListener(new MainBackClickListener(this));

		imageLoader = CacheHelper.getInstance();

		// A missing "gameName" extra yields null, which string concatenation turns into "null礼包".
		titleText.setText(gameName + "礼包");

		uid = UserSession.getUid();
		new Thread(loadRunnable).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a RESULT_OK return from the detail screen reloads; the request code is not checked,
		// and cancelling leaves the list as it is.
		if (resultCode == RESULT_OK) {
			new Thread(loadRunnable).start();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Initialized at construction like every field initializer, so it is ready before onCreate
	 * runs even though it is declared after it.
	 */
	private Runnable loadRunnable = new LoadGiftsRunnable(this);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is used directly as an index, so giftList must already hold the loaded
		// gifts when a row is clicked.
		ActivityInfo gift = (ActivityInfo) giftList.get(position);
		Intent intent = new Intent(MyGiftMainActivity.this,
				MyGiftDetailActivity.class);

		Bundle b = new Bundle();
		b.putSerializable("gift", gift);
		b.putInt("uid", uid);

		intent.putExtras(b);
		startActivityForResult(intent, 0);

	}

	/**
	 * Consumes the back key: onBackPressed runs first, then the slide-out animation replaces the
	 * default one. Returning true stops further handling of that key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
