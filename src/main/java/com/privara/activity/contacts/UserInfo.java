/*
 * Shows another user's profile: avatar, sex, level, hobby and signature text, up to four recent
 * games, and one action button whose label and effect follow the user's status. onCreate reads the
 * uid extra and prepares the image loader and options. initViews then starts a background fetch
 * that posts MSG_SHOW_USER or MSG_HIDE_BUTTON to the handler, and asks a MatchListScheduler for
 * the games. The button opens a chat, accepts an invitation or sends a friend request, and the
 * title bar's right item deletes the friend after confirmation. When the activity finishes,
 * friendChanged is reported to the caller as RESULT_OK.
 */
package com.privara.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.msg.ChatRoomActivty;
import com.privara.base.activity.BaseActivity;
import com.privara.base.widget.dialog.YesNoDialog;
import com.privara.chat.ChatManager;
import com.privara.game.state.GameStatus;
import com.privara.libs.view.RoundImage;
import com.privara.module.game2.MatchListScheduler;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.service.BroadcastManager;
import com.privara.tools.Analytics;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class UserInfo extends BaseActivity implements OnClickListener {
	private RoundImage avatar = null;
	private ImageView sexIcon = null;
	private TextView nickText = null;
	private TextView levelText = null;
	private TextView birthdayText = null;
	private TextView birthdayLabel = null;
	private TextView signLabel = null;
	private TextView signText = null;
	private TextView recentGamesLabel = null;
	private LinearLayout gamesLayout = null;
	private TextView actionButton = null;
	private YesNoDialog deleteDialog = null;
	/**
	 * Four fixed slots; showGames fills them by list index, and games after the fourth have no
	 * slot.
	 */
	private LinearLayout gameLayout0 = null;
	private LinearLayout gameLayout1 = null;
	private LinearLayout gameLayout2 = null;
	private LinearLayout gameLayout3 = null;
	private ImageView gameIcon0 = null;
	private ImageView gameIcon1 = null;
	private ImageView gameIcon2 = null;
	private ImageView gameIcon3 = null;

	private TextView gameName0 = null;
	private TextView gameName1 = null;
	private TextView gameName2 = null;
	private TextView gameName3 = null;

	private int userId = -1;
	/**
	 * Null until fetchRunnable succeeds, so the action button does nothing before then. Written on
	 * the fetch thread, and read on the UI thread after MSG_SHOW_USER.
	 */
	private User contact = null;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;
	/**
	 * Set by accepting an invitation and by tapping the right item, cleared by opening a chat, and
	 * read in finish to set RESULT_OK.
	 */
	private boolean friendChanged = false;
	private List<GameStatus> games = null;
	private com.nostra13.universalimageloader.core.DisplayImageOptions gameIconOptions = null;
	private com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions = null;

	/**
	 * Both start variants use startActivity, so unlike NewFriends, which uses request code 2, the
	 * caller gets no result.
	 */
	public static void start(Activity context, int uid, int bid) {
		Intent intent = new Intent(context, UserInfo.class);
		intent.putExtra("uid", uid);
		intent.putExtra("gid", bid);
		context.startActivity(intent);
		Analytics.trackModuleClick("玩家资料");
	}

	public static void start(Activity act, int uid) {
		Intent intent = new Intent(act, UserInfo.class);
		intent.putExtra("uid", uid);
		act.startActivity(intent);
		Analytics.trackModuleClick("玩家资料");
	}

	/**
	 * Hides the optional sections until data arrives. Only a positive userId starts the fetch and
	 * the games request. createGamesCallback must run before requestMatch, because it assigns
	 * gamesCallback.
	 */
	private void initViews() {
		avatar = (RoundImage) findViewById(R.id.user_info_icon);
		avatar.setFrame(3, -1);
		sexIcon = (ImageView) findViewById(R.id.user_info_sex);
		sexIcon.setVisibility(View.INVISIBLE);
		nickText = (TextView) findViewById(R.id.other_user_nick_text);
		levelText = (TextView) findViewById(R.id.other_user_level);
		birthdayText = (TextView) findViewById(R.id.birthday);
		birthdayLabel = (TextView) findViewById(R.id.birthday_text);
		signText = (TextView) findViewById(R.id.sign);
		signLabel = (TextView) findViewById(R.id.sign_text);
		actionButton = (TextView) findViewById(R.id.other_user_info_btn);
		actionButton.setOnClickListener(this);
		recentGamesLabel = (TextView) findViewById(R.id.tv_hisrecent_games);
		gamesLayout = (LinearLayout) findViewById(R.id.other_user_info_layout3);
		gameLayout0 = (LinearLayout) findViewById(R.id.ll_gameitem0);
		gameLayout1 = (LinearLayout) findViewById(R.id.ll_gameitem1);
		gameLayout2 = (LinearLayout) findViewById(R.id.ll_gameitem2);
		gameLayout3 = (LinearLayout) findViewById(R.id.ll_gameitem3);
		gameIcon0 = (ImageView) findViewById(R.id.iv_gameicon0);
		gameIcon1 = (ImageView) findViewById(R.id.iv_gameicon1);
		gameIcon2 = (ImageView) findViewById(R.id.iv_gameicon2);
		gameIcon3 = (ImageView) findViewById(R.id.iv_gameicon3);
		gameName0 = (TextView) findViewById(R.id.tv_gamename0);
		gameName1 = (TextView) findViewById(R.id.tv_gamename1);
		gameName2 = (TextView) findViewById(R.id.tv_gamename2);
		gameName3 = (TextView) findViewById(R.id.tv_gamename3);
		gameLayout0.setOnClickListener(this);
		gameLayout1.setOnClickListener(this);
		gameLayout2.setOnClickListener(this);
		gameLayout3.setOnClickListener(this);
		gamesLayout.setVisibility(View.INVISIBLE);
		gameLayout0.setVisibility(View.INVISIBLE);
		gameLayout1.setVisibility(View.INVISIBLE);
		gameLayout2.setVisibility(View.INVISIBLE);
		gameLayout3.setVisibility(View.INVISIBLE);
		birthdayLabel.setVisibility(View.INVISIBLE);
		signLabel.setVisibility(View.INVISIBLE);

		if (userId > 0) {
			new Thread(fetchRunnable).start();

			createGamesCallback();
			gamesCallback.requestMatch(userId, null, null);

		}
	}

	/**
	 * Checks login first, then the chat connection; when disconnected it only starts an IM login
	 * in the background, so the user must tap again. The status branches follow only after both
	 * checks pass.
	 */
	private void onActionButtonClick() {
		if (null != contact) {
			if (!UserCenter.getInstance().isLoggedIn()) {
				Toast.makeText(this, "请先登录", 0).show();
				LoginActivity.start2(this);
			} else if (!ChatManager.getInstance().isConnected()) {
				Toast.makeText(this, "网络不稳定，请稍后再试", 0).show();

				UserCenter.getInstance().startImLoginAsync();
			} else {

				UserCenter userCenter = UserCenter.getInstance();
				// Status 1, or a current uid of 5345536, opens the chat. An existing message
				// bundle is made visible, saved and announced by broadcast; otherwise addFriend
				// adds one.
				if (1 == contact.getStatus()
						|| UserCenter.getCurrentUid() == 5345536) {

					// Opening a chat clears any earlier change, so a later finish reports
					// RESULT_OK only if something changes after this.
					friendChanged = false;

					MsgBundleManager bundleManager = MsgBundleManager
							.getInstance();
					MessageBundle bundle = bundleManager
							.getBundleByContact(contact.getContactId());
					if (null != bundle) {
						bundle.setVisible(true);
						bundleManager.saveBundle(bundle);
						BroadcastManager.sendBroadcast(this,
								"com.privara.action_new_chatmsg");
					} else {
						bundleManager.addFriend(contact);
					}

					String contactId = contact.getContactId();
					Intent intent = new Intent(this, ChatRoomActivty.class);
					intent.putExtra("contact", contactId);
					intent.putExtra("nickname", contact.getNickName());
					intent.putExtra("bGroup", false);
					if (contact.getUid() == 5345536) {
						intent.putExtra("bAssist", true);
					}
					startActivity(intent);

				} else if (5 == contact.getStatus()) {
					try {
						ChatManager.getInstance().acceptInvitation(
								contact.getContactId());
						friendChanged = true;
						showRightItem();
						setRightItemText(R.string.deletefriend);
						contact.setStatus(1);
						actionButton.setText(R.string.chat);
						userCenter.updateUser(contact);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (2 == contact.getStatus()) {
					try {
						ChatManager.getInstance().addContact(contact.getContactId());
						actionButton
								.setBackgroundResource(R.drawable.sp_common_btn_disablebg);
						actionButton.setEnabled(false);
						contact.setStatus(4);
						actionButton.setText(R.string.wait_verify);
						userCenter.updateUser(contact);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * Runs on the UI thread through MSG_SHOW_USER, after fetchRunnable has set contact.
	 */
	private void showUser() {

		if (null != contact) {

			if (null != contact.getAvatar()) {
				imageLoader.displayImage(contact.getAvatar(), avatar, avatarOptions);
			}

			// Sex 1 and 2 choose gendered titles and icons; any other value uses the neutral text
			// and hides the icon.
			if (1 == contact.getSex()) {
				showSearchText("他的资料");
				recentGamesLabel.setText("他最近在玩的游戏");
				sexIcon.setVisibility(View.VISIBLE);
				sexIcon.setImageResource(R.drawable.ic_user_man);

			} else if (2 == contact.getSex()) {
				showSearchText("她的资料");
				recentGamesLabel.setText("她最近在玩的游戏");
				sexIcon.setVisibility(View.VISIBLE);
				sexIcon.setImageResource(R.drawable.ic_user_women);

			} else {
				showSearchText("他/她的资料");
				recentGamesLabel.setText("他/她最近在玩的游戏");
				sexIcon.setVisibility(View.INVISIBLE);
			}

			// The button is hidden only when the chat is connected and the profile is the user's
			// own; while disconnected, the own profile still shows it.
			if (ChatManager.getInstance().isConnected()
					&& UserCenter.getCurrentUid() == contact.getUid()) {
				actionButton.setVisibility(View.INVISIBLE);
			} else {

				actionButton.setVisibility(View.VISIBLE);
				actionButton.setEnabled(true);

				// Button states follow the same status rules as onActionButtonClick. Statuses not
				// listed here leave the text unchanged.
				if (1 == contact.getStatus()
						|| UserCenter.getCurrentUid() == 5345536) {

					// The delete right item is offered to status-1 contacts other than uid
					// 5345536.
					if (contact.getUid() != 5345536) {
						setRightItemText(R.string.deletefriend);
					}

					actionButton.setText(R.string.chat);

				} else if (5 == contact.getStatus()) {
					actionButton.setText(R.string.accept);
				} else if (2 == contact.getStatus()) {
					actionButton.setText(R.string.addfriend);
				} else if (4 == contact.getStatus()) {
					actionButton
							.setBackgroundResource(R.drawable.sp_common_btn_disablebg);
					actionButton.setEnabled(false);
					actionButton.setText(R.string.wait_verify);
				}

			}

			// A level name shows as "lv" plus the name, e.g. 7 gives "lv7"; otherwise "lv0".
			if (!TextUtils.isEmpty(contact.getLevelName())) {
				levelText.setText(String.format("lv%s", contact.getLevelName()));
			} else {
				levelText.setText("lv0");
			}

			nickText.setText(contact.getNickName());

			// Only the label's visibility follows an empty hobby; birthdayText keeps whatever text
			// it held. The signature below works the same way.
			if (!TextUtils.isEmpty(contact.getHobby())) {
				birthdayLabel.setVisibility(View.VISIBLE);
				birthdayText.setText(contact.getHobby());
			} else {
				birthdayLabel.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(contact.getSummary())) {
				signLabel.setVisibility(View.VISIBLE);
				signText.setText(contact.getSummary());
			} else {
				signLabel.setVisibility(View.INVISIBLE);
			}
		} else {
			// GONE removes the button from the layout, while MSG_HIDE_BUTTON uses INVISIBLE and
			// keeps its space.
			actionButton.setVisibility(View.GONE);
		}

	}

	private final Runnable fetchRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				// contact is assigned before the message is posted, so showUser reads the
				// refreshed user. A null result or any exception hides the button instead.
				contact = UserCenter.getInstance().getRefreshedUser(userId);

				if (contact != null) {
					UserCenter.getInstance().fillAccount(contact);
					handler.sendEmptyMessage(MSG_SHOW_USER);
				} else {
					handler.sendEmptyMessage(MSG_HIDE_BUTTON);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_HIDE_BUTTON);
			}

		}

	};

	/**
	 * onSuccess keeps the list and fills the slots only when it is non-empty. An empty list leaves
	 * the games section invisible, as initViews set it.
	 */
	private void createGamesCallback() {

		gamesCallback = new MatchListScheduler() {

			@Override
			protected void onSuccess(List<GameStatus> persons,
					boolean enablePreloadPage, boolean notEmpty) {

				games = persons;
				if (games.size() > 0) {
					showGames();
				}

			}
		};

	}

	private final int MSG_SHOW_USER = 3;
	private final int MSG_HIDE_BUTTON = 4;
	private MatchListScheduler gamesCallback = null;

	/**
	 * Example: six games fill slots 0 to 3 and the last two are ignored; two games leave slots 2
	 * and 3 invisible.
	 */
	private void showGames() {
		if (games.size() > 0) {
			gamesLayout.setVisibility(View.VISIBLE);

			for (int i = 0; i < games.size(); i++) {
				GameStatus game = games.get(i);

				switch (i) {
				case 0:
					gameLayout0.setVisibility(View.VISIBLE);
					gameName0.setText(game.getGameName());
					imageLoader.displayImage(game.getIconUrl(), gameIcon0,
							gameIconOptions);
					break;
				case 1:
					gameLayout1.setVisibility(View.VISIBLE);
					gameName1.setText(game.getGameName());
					imageLoader.displayImage(game.getIconUrl(), gameIcon1,
							gameIconOptions);
					break;
				case 2:
					gameLayout2.setVisibility(View.VISIBLE);
					gameName2.setText(game.getGameName());
					imageLoader.displayImage(game.getIconUrl(), gameIcon2,
							gameIconOptions);
					break;
				case 3:
					gameLayout3.setVisibility(View.VISIBLE);
					gameName3.setText(game.getGameName());
					imageLoader.displayImage(game.getIconUrl(), gameIcon3,
							gameIconOptions);
					break;

				default:
					break;
				}

			}

		}

	}

	/**
	 * RESULT_OK is set only when friendChanged is true; otherwise the result stays at the activity
	 * default.
	 */
	private void setResultIfChanged() {
		if (friendChanged) {
			setResult(RESULT_OK);
		}
	}

	/**
	 * Created on the UI thread, so messages from fetchRunnable run their view updates there.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SHOW_USER:
				showUser();
				break;
			case MSG_HIDE_BUTTON:

				actionButton.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void finish() {
		// The result must be set before super.finish so that it reaches the caller.
		setResultIfChanged();
		super.finish();
	}

	@Override
	public void onRightItemClick(int pos) {
		// Set on every tap, even if the user then chooses No, so finishing afterwards still
		// returns RESULT_OK.
		friendChanged = true;
		// The dialog is built once and reused on later taps. On yes, finish runs whether
		// deleteContact succeeds or throws.
		if (deleteDialog == null) {
			deleteDialog = new YesNoDialog(this, "确认删除好友吗？") {

				@Override
				public void onYesClick() {
					try {
						ChatManager.getInstance().deleteContact(contact.getContactId());
						UserInfo.this.finish();
					} catch (Exception e) {
						UserInfo.this.finish();
						e.printStackTrace();
					}

					dismiss();
					// friendChanged is already true from the tap, so the finish call above has set
					// RESULT_OK before these steps.
					friendChanged = true;
					UserInfo.this.setResult(RESULT_OK);
					UserInfo.this.finishNoAnim();

				}

				@Override
				public void onNoClick() {
					dismiss();
				}
			};
		}
		deleteDialog.showDialog();

	}

	@Override
	public void onClick(View v) {

		// Each game slot checks that games exists and is long enough before indexing, so a tap
		// before the callback, or on a slot with no game, does nothing.
		switch (v.getId()) {
		case R.id.ll_gameitem0:
			if (null != games && games.size() > 0) {
				GameDetailActivity.startGameDetail(this, games.get(0)
						.getGameId());

				Analytics.trackEventWithAttribute(this, "goGameDetailEvent",
						"goGameDetailEvent", "用户信息");
			}

			break;

		case R.id.ll_gameitem1:
			if (null != games && games.size() > 1) {
				GameDetailActivity.startGameDetail(this, games.get(1)
						.getGameId());

				Analytics.trackEventWithAttribute(this, "goGameDetailEvent",
						"goGameDetailEvent", "用户信息");
			}

			break;

		case R.id.ll_gameitem2:

			if (null != games && games.size() > 2) {
				GameDetailActivity.startGameDetail(this, games.get(2)
						.getGameId());

				Analytics.trackEventWithAttribute(this, "goGameDetailEvent",
						"goGameDetailEvent", "用户信息");
			}

			break;

		case R.id.ll_gameitem3:
			if (null != games && games.size() > 3) {
				GameDetailActivity.startGameDetail(this, games.get(3)
						.getGameId());

				Analytics.trackEventWithAttribute(this, "goGameDetailEvent",
						"goGameDetailEvent", "用户信息");
			}

			break;

		case R.id.other_user_info_btn:
			onActionButtonClick();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up every view in it.
		setContentView(View.inflate(this, R.layout.at_user_info_others, null));
		// userId defaults to -1 when the extra is missing, which skips all loading in
		// initViews.
		userId = getIntent().getIntExtra("uid", -1);
		setTitle(R.string.others_info);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

		// The loader and both option sets must exist before initViews, because the later
		// callbacks read them.
		gameIconOptions = ImageLoaderHelper
				.stubImageRadiusOptions(R.drawable.ic_game_default, 12);

		avatarOptions = ImageLoaderHelper
				.stubImageOptions(R.drawable.ic_touxiang_default);

		initViews();
	}

}
