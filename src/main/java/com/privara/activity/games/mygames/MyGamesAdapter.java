/*
 * Shows the user's game list, one row per GameStatus, with a start/download button and a fold-out
 * button bar per row. setData tags every item and sorts it with comparator, and toggleTop re-sorts
 * the same list in place after changing a pin rank. Only one row is expanded at a time:
 * selectedPosition and selectedHolder are shared between getView, which draws rows from them, and
 * ViewHolder.toggleExpand, which animates and updates them. Deletion runs on a RemoveGameTask
 * thread that posts back to the handler built in the constructor, which then updates GameManager
 * and removes the row. Each ViewHolder is also a DownloadListener, so a running DownloadTask
 * rewrites its row's button text as it progresses.
 */
package com.privara.activity.games.mygames;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.R;
import com.privara.activity.acts.GameActsActivity;
import com.privara.activity.community.CommunityHome;
import com.privara.activity.games.article.GameArticleActivity;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.games.tools.GameToolsActivity;
import com.privara.activity.gift.GameGiftsActivity;
import com.privara.activity.msg.ChatRoomActivty;
import com.privara.game.state.Game;
import com.privara.game.state.GameRecord;
import com.privara.game.state.GameStatus;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.utils.AppUtils;
import com.privara.libs.utils.SystemUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.forum.ForumIdListScheduler;
import com.privara.module.game.detail.GameHeaderScheduler;
import com.privara.module.game2.GameManager;
import com.privara.module.game2.ResizeAnimation;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;
import com.privara.tools.download.DownloadListener;
import com.privara.tools.download.DownloadManager2;
import com.privara.tools.download.DownloadState;
import com.privara.tools.download.DownloadTask;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class MyGamesAdapter extends Adapter<GameStatus> {
	/**
	 * Index of the single expanded row; it starts at 0 so the first row shows its button bar on
	 * first display, and -1 means no row is expanded.
	 */
	private int selectedPosition = 0;
	/**
	 * Last pin rank handed out: pinning adds one, so a newer pin gets a higher status and sorts
	 * above older pins; unpinning resets it to getMaxTop.
	 */
	private int topCount = 0;
	/**
	 * Holder last expanded; since list rows are recycled, toggleExpand checks that its position
	 * still equals selectedPosition before animating it closed.
	 */
	private ViewHolder selectedHolder = null;
	/**
	 * Used only by ViewHolder.onAnimationEnd to scroll a newly expanded last row into view.
	 */
	private ListView listView = null;
	private AppUtils appUtils = null;

	public ListView getListView() {
		return this.listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public MyGamesAdapter(Context context) {
		super(context);

		// Receives results from RemoveGameTask: successMessage carries the removed GameStatus in
		// obj, failMessage carries nothing.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case successMessage:
					// The list may have changed since delete was tapped, so the row is looked up
					// by the game that was removed.
					int pos = getDataList().indexOf(msg.obj);
					if (pos >= 0 && pos < getCount()) {
						GameStatus status = getItem(pos);
						if (status != null) {
							// The game is dropped from GameManager's records before its row leaves
							// the adapter, so both stores lose it in the same step.
							GameManager gm = GameManager.getInstance();
							GameRecord gr = gm.getGameById(status.getGameId());
							gm.removeGame(gr);
						}
						removeData(pos);
					}
					// The success toast is shown even when the game is no longer in the list.
					ToastUtils.showShort("删除成功");
					break;

				case failMessage:
					ToastUtils.showShort("操作失败");
					break;
				}
				return false;
			}
		});

		imageLoader = ImageLoader.getInstance();
		// Shared display options for every icon loaded by URL in getView.
		imageOptions = ImageLoaderHelper.stubImageSizeOptions(-1,
				ViewUtils.dp2px(10.0F), 0);
		appUtils = AppUtils.getIntance();
	}

	/**
	 * Debug dump of every row's flags to DebugLogger.
	 */
	void dumpItems(String title) {
		StringBuilder sb = new StringBuilder();
		sb.append("title:").append(title).append("\n");
		if (this.getCount() == 0) {
			sb.append("list null!");
		} else {
			for (int i = 0; i < this.getCount(); i++) {
				GameStatus status = this.getItem(i);
				// Labels map to fields: st pin rank, ac hasInfo, gf hasGift, at hasActs, tl
				// hasTool, ss hasUpdate, tm duration.
				sb.append("it").append(i).append(":")
						.append(status.getGameName());
				sb.append(" st:").append(status.getStatus()).append(",");
				sb.append(" ac:").append(status.hasInfo()).append(",");
				sb.append(" gf:").append(status.hasGift()).append(",");
				sb.append(" at:").append(status.hasActs()).append(",");
				sb.append(" tl:").append(status.hasTool()).append(",");
				sb.append(" ss:").append(status.hasUpdate()).append(",");
				sb.append(" tm:").append(status.getDuration()).append("\n");
			}
		}
		DebugLogger.logDebugTagged("MyGames:", sb.toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameStatus status = getItem(position);
		// Views are looked up once when a row is inflated; recycled rows reuse the holder stored
		// as the view's tag.
		if (null == convertView) {
			convertView = View.inflate(getContext(),
					R.layout.it_mygame_list, null);
			ViewHolder holder = new ViewHolder();
			holder.itemView = convertView;
			holder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_contentlayout);
			holder.toolsScroll = (HorizontalScrollView) convertView
					.findViewById(R.id.hsv_tools);
			holder.topMarkView = (ImageView) convertView
					.findViewById(R.id.game_my_list_item_top_mark);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.game_my_list_item_icon);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.game_my_list_item_title);
			holder.startButton = (TextView) convertView
					.findViewById(R.id.game_my_list_item_btn_start);
			holder.buttonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btnlayout);
			holder.mainButtonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btn_main_layout);
			holder.mainButton = (TextView) convertView
					.findViewById(R.id.game_my_list_item_btn_main);
			holder.forumButtonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btn_forum_layout);
			holder.forumButton = (TextView) convertView
					.findViewById(R.id.game_my_list_item_btn_forum);
			holder.chatButtonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btn_chat_layout);
			holder.chatButton = (TextView) convertView
					.findViewById(R.id.game_my_list_item_btn_chat);

			holder.articleButtonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btn_article_layout);
			holder.articleButton = (TextView) convertView
					.findViewById(R.id.game_my_list_item_btn_article);

			holder.giftButtonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btn_gift_layout);
			holder.giftButton = (TextView) convertView
					.findViewById(R.id.game_my_list_item_btn_gift);

			holder.activityButtonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btn_activity_layout);
			holder.activityButton = (TextView) convertView
					.findViewById(R.id.game_my_list_item_btn_activity);

			holder.toolButtonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btn_tool_layout);
			holder.toolButton = (TextView) convertView
					.findViewById(R.id.game_my_list_item_btn_tool);

			holder.topButtonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btn_top_layout);
			holder.topImage = (ImageView) convertView
					.findViewById(R.id.game_my_list_item_btn_top_img);
			holder.topButton = (TextView) convertView
					.findViewById(R.id.game_my_list_item_btn_top);

			holder.deleteButtonLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_my_list_item_btn_delete_layout);
			holder.dividerView = (ImageView) convertView
					.findViewById(R.id.iv_divider);

			// Click handling reads holder.position, which is rewritten on every bind, not this
			// tag, which is only set when the row is first inflated.
			holder.contentLayout.setTag(position);
			// getView never shows the forum button again, so it stays hidden on every row.
			holder.forumButtonLayout.setVisibility(View.GONE);
			// One listener per row handles all of its buttons; onClick tells them apart by view
			// id.
			holder.bindClicks();
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Rebinding the position here lets a recycled holder act on the item it now shows rather
		// than the one it was built for.
		holder.position = position;
		// A null item keeps its slot in the list but is drawn invisible with its button bar
		// removed.
		if (status == null) {
			holder.buttonLayout.setVisibility(View.GONE);
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			holder.titleView.setText(status.getGameName());
			// Items with no positive game id have no detail page, so the detail button is hidden
			// and the icon comes from the package named by getPackName; other items load
			// getGameDesc as an image URL.
			if (status.getGameId() <= 0) {
				holder.mainButtonLayout.setVisibility(View.GONE);
				Drawable dr = AppUtils.getOriginalIcon(status.getPackName());
				holder.iconView.setImageDrawable(dr);
			} else {
				holder.mainButtonLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(status.getGameDesc(),
						holder.iconView, imageOptions,
						new ImageLoaderHelper.FirstLoadFadeListener());
			}
			// 显示或隐藏置顶标识，并修改置顶按钮文字颜色
			if (status.hasStatus()) {
				holder.topMarkView.setVisibility(View.VISIBLE);
				holder.topImage
						.setBackgroundResource(R.drawable.ic_mygame_top_selected);
				holder.topButton.setTextColor(getContext().getResources()
						.getColor(R.color.blue_0d));
			} else {
				holder.topMarkView.setVisibility(View.INVISIBLE);
				holder.topImage
						.setBackgroundResource(R.drawable.ic_mygame_top_unselected);
				holder.topButton.setTextColor(getContext().getResources()
						.getColor(R.color.gray_a4));
			}
			// 显示或隐藏资讯按钮
			if (status.hasInfo()) {
				holder.articleButtonLayout.setVisibility(View.VISIBLE);
			} else {
				holder.articleButtonLayout.setVisibility(View.GONE);
			}
			// 显示或隐藏礼包按钮
			if (status.hasGift()) {
				holder.giftButtonLayout.setVisibility(View.VISIBLE);
			} else {
				holder.giftButtonLayout.setVisibility(View.GONE);
			}
			// 显示或隐藏活动按钮
			if (status.hasActs()) {
				holder.activityButtonLayout.setVisibility(View.VISIBLE);
			} else {
				holder.activityButtonLayout.setVisibility(View.GONE);
			}
			// 显示或隐藏工具按钮
			if (status.hasTool()) {
				holder.toolButtonLayout.setVisibility(View.VISIBLE);
			} else {
				holder.toolButtonLayout.setVisibility(View.GONE);
			}
			// 显示或隐藏扩展按钮
			if (selectedPosition == position) {
				selectedHolder = holder;
				holder.buttonLayout.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.buttonLayout
						.getLayoutParams();
				params.bottomMargin = 0;
				holder.buttonLayout.requestLayout();
				holder.dividerView.setVisibility(View.INVISIBLE);
			} else {
				holder.buttonLayout.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.buttonLayout
						.getLayoutParams();
				params.bottomMargin = -params.height;
				holder.buttonLayout.requestLayout();
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			// hasInstalled is checked by game name. For a game that is not installed, delete is
			// offered and the button text follows the download task, if one exists, for this game
			// id.
			if (!appUtils.hasInstalled(status.getGameName())) {
				holder.deleteButtonLayout.setVisibility(View.VISIBLE);
				DownloadTask task = DownloadManager2.getInstance().findTask(
						status.getGameId(), 0);
				if (task == null) {
					holder.setDownloadTask(null);
					holder.startButton.setText(R.string.download);
				} else {
					task.setListener(holder);
					holder.setDownloadTask(task);
					switch (task.getStatus()) {
					case ONLINE:
						holder.startButton.setText(R.string.download);
						break;
					case DOWNLOADING:
						// Progress is shown as a bare percentage, for example 42%.
						holder.startButton.setText(String.format("%s%%",
								task.getProgressPercent()));
						break;
					case PAUSE:
						holder.startButton.setText(R.string.goon);
						break;
					case DOWNLOADED:
						holder.startButton.setText(R.string.install);
						break;
					default:
						break;
					}
				}
				holder.startButton.setVisibility(View.VISIBLE);
			} else {
				// Installed games cannot be deleted here and get a start label, except the one
				// whose name equals 游戏多, whose button is hidden.
				holder.deleteButtonLayout.setVisibility(View.GONE);
				if (status.getGameId() <= 0) {
					holder.startButton.setVisibility(View.VISIBLE);
					holder.startButton.setText(R.string.game_my_start);
				} else {
					if (status.getGameName().equals("游戏多")) {
						holder.startButton.setVisibility(View.INVISIBLE);
					} else {
						holder.startButton.setVisibility(View.VISIBLE);
						holder.startButton.setText(R.string.game_my_start);
					}
				}
			}
			// Final visibility depends only on isRewarded, which setData sets for names containing
			// 游戏多: GONE when set, VISIBLE otherwise, replacing whatever was chosen above.
			if (status.isRewarded()) {
				holder.startButton.setVisibility(View.GONE);
			} else {
				holder.startButton.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Highest pin rank in the list, 0 when the list is empty or nothing is pinned; for ranks 3, 0,
	 * 1 it returns 3.
	 */
	private int getMaxTop() {
		int max = 0;
		for (int i = 0; i < getCount(); i++) {
			int t = getItem(i).getStatus();
			if (t > max) {
				max = t;
			}
		}
		return max;
	}

	/**
	 * Marks each item and sorts the caller's list in place before handing it on. hasUpdate is set
	 * to true for games whose name is not installed, and both the delete action and the comparator
	 * rely on that meaning. A null list is passed through unsorted.
	 */
	@Override
	public void setData(List<GameStatus> newData) {
		if (newData != null) {
			AppUtils intance = AppUtils.getIntance();
			for (GameStatus status : newData) {
				status.setRewarded(status.getGameName().contains("游戏多"));
				status.setHasUpdate(!intance.hasInstalled(status.getGameName()));
			}
			Collections.sort(newData, comparator);
		}
		super.setData(newData);
	}

	/**
	 * Ordering: higher pin rank first; then installed games (hasUpdate false) before uninstalled;
	 * then higher timeLeft, which startOrInstall raises by one per launch; then longer duration.
	 * Example: ranks 2 and 0 give compare = 0 - 2 = -2, so the rank-2 game comes first.
	 */
	private final Comparator<GameStatus> comparator = new Comparator<GameStatus>() {
		@Override
		public int compare(GameStatus lhs, GameStatus rhs) {
			int compare;
			if (rhs.getStatus() == lhs.getStatus()) {
				if (rhs.hasUpdate() == lhs.hasUpdate()) {
					if (rhs.getTimeLeft() == lhs.getTimeLeft()) {
						// Durations are compared by the sign of their long difference, so a large
						// gap never overflows the int result.
						long d = rhs.getDuration() - lhs.getDuration();
						if (d > 0) {
							return 1;
						} else if (d < 0) {
							return -1;
						} else {
							return 0;
						}
					} else {
						return rhs.getTimeLeft() - lhs.getTimeLeft();
					}
				} else {
					return !rhs.hasUpdate() ? 1 : -1;
				}
			} else {
				compare = rhs.getStatus() - lhs.getStatus();
			}
			return compare;
		}
	};

	/**
	 * Holds one row's views and is also that row's click, expand-animation-end and
	 * download-progress listener. Every action reads the item at position, which getView rewrites
	 * on each bind.
	 */
	@SuppressLint("CommitPrefEdits")
	public class ViewHolder implements View.OnClickListener,
			ResizeAnimation.OnAnimationEndListener, DownloadListener {
		public View itemView;
		public RelativeLayout contentLayout;
		public ImageView iconView;
		public ImageView topMarkView;
		public TextView titleView;
		public TextView startButton;
		public HorizontalScrollView toolsScroll;
		public RelativeLayout buttonLayout;
		public RelativeLayout mainButtonLayout;
		public TextView mainButton;
		public RelativeLayout forumButtonLayout;
		public TextView forumButton;
		public RelativeLayout chatButtonLayout;
		public TextView chatButton;
		public RelativeLayout articleButtonLayout;
		public TextView articleButton;
		public RelativeLayout giftButtonLayout;
		public TextView giftButton;
		public RelativeLayout activityButtonLayout;
		public TextView activityButton;
		public RelativeLayout toolButtonLayout;
		public TextView toolButton;
		public RelativeLayout topButtonLayout;
		public ImageView topImage;
		public TextView topButton;
		private RelativeLayout deleteButtonLayout;
		/**
		 * -1 until getView binds the holder to a row.
		 */
		private int position = -1;
		public ImageView dividerView;
		/**
		 * Task whose progress this row shows; the listener callbacks only change the button while
		 * the task is in the matching state.
		 */
		public DownloadTask downloadTask;

		public void bindClicks() {
			contentLayout.setOnClickListener(this);
			mainButtonLayout.setOnClickListener(this);
			forumButtonLayout.setOnClickListener(this);
			chatButtonLayout.setOnClickListener(this);
			articleButtonLayout.setOnClickListener(this);
			giftButtonLayout.setOnClickListener(this);
			activityButtonLayout.setOnClickListener(this);
			toolButtonLayout.setOnClickListener(this);
			topButtonLayout.setOnClickListener(this);
			deleteButtonLayout.setOnClickListener(this);
			startButton.setOnClickListener(this);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		/**
		 * The arguments are not used; the percentage is read from the task, and only while it is
		 * downloading, so a late callback after a pause cannot overwrite the continue label.
		 */
		@Override
		public void onProgress(int downloaded, int total, String postfix) {
			if (this.downloadTask != null
					&& DownloadState.DOWNLOADING == this.downloadTask
							.getStatus()) {
				if (startButton != null) {
					startButton.setText(String.format("%s%%",
							downloadTask.getProgressPercent()));
				}
			}
		}

		public void setDownloadTask(DownloadTask task) {
			this.downloadTask = task;
		}

		@Override
		public void onFinished() {
			if (this.downloadTask != null
					&& DownloadState.DOWNLOADED == this.downloadTask
							.getStatus()) {
				if (startButton != null) {
					startButton.setText(R.string.install);
				}
			}
		}

		@Override
		public void onError(int errorCode) {
			if (startButton != null) {
				startButton.setText(R.string.download);
			}
		}

		/**
		 * Tapping the open row collapses it and leaves none open. Otherwise the previous row is
		 * collapsed and this one expanded, with this holder notified when the expansion ends; for
		 * example, with row 2 open, tapping row 5 collapses 2 and leaves selectedPosition at 5.
		 */
		private void toggleExpand() {
			if (selectedPosition == position) {
				// Collapse this item.
				buttonLayout.startAnimation(new ResizeAnimation(false,
						buttonLayout, dividerView));
				selectedHolder = null;
				selectedPosition = -1;
			} else {
				// Collapse the last expanded.
				if (selectedHolder != null
						&& selectedHolder.position == selectedPosition) {
					selectedHolder.buttonLayout
							.startAnimation(new ResizeAnimation(false,
									selectedHolder.buttonLayout,
									selectedHolder.dividerView));
				}
				//Expand the current item
				ResizeAnimation animationUp = new ResizeAnimation(true,
						buttonLayout, dividerView, this);
				buttonLayout.startAnimation(animationUp);
				selectedPosition = position;
				selectedHolder = this;
			}
		}

		/**
		 * The adapter's context is cast to Activity here and in several handlers below, so the
		 * adapter must be built from an Activity.
		 */
		private void openDetail() {
			GameStatus status = getItem(position);
			GameDetailActivity.startGameDetail((Activity) getContext(),
					status.getGameId());
			Analytics.trackEventWithAttribute(getContext(), "goGameDetailEvent",
					"goGameDetailEvent", "我的游戏");
		}

		/**
		 * Opens the group chat only when MsgBundleManager holds a bundle for this game; otherwise
		 * the tap does nothing.
		 */
		private void openChat() {
			GameStatus status = getItem(position);
			MessageBundle bundle = MsgBundleManager.getInstance()
					.getBundleById(status.getGameId());
			if (bundle != null) {
				Intent intent = new Intent(getContext(), ChatRoomActivty.class);
				intent.putExtra("gid", status.getGameId());
				intent.putExtra("bGroup", true);
				intent.putExtra("contact", bundle.getContact());
				intent.putExtra("nickname", bundle.getTitle());
				getContext().startActivity(intent);
			}
		}

		/**
		 * Looks up forum ids asynchronously and opens the first one; an empty result or a failure
		 * shows the same not-open-yet toast.
		 */
		private void openForum() {
			final GameStatus status = getItem(position);
			ForumIdListScheduler scheduler = new ForumIdListScheduler() {

				@Override
				protected void onFailed(int code, String msg) {
					ToastUtils.showShort("社区暂未开放，敬请期待！");
				}

				@Override
				protected void onSuccess(List<String> result, boolean more,
						boolean cache) {
					if (result != null && result.size() > 0) {
						String forumId = result.get(0);
						CommunityHome.start((Activity) getContext(), forumId,
								status.getGameName(), status.getGameDesc());
					} else {
						ToastUtils.showShort("社区暂未开放，敬请期待！");
					}
				}
			};

			scheduler.loadForumIdsByGame("" + status.getGameId());
		}

		private void openArticle() {
			GameStatus status = getItem(position);
			int gid = status.getGameId();
			String gname = status.getGameName();
			Intent intent = new Intent(getContext(), GameArticleActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("gname", gname);
			getContext().startActivity(intent);
		}

		private void openGift() {
			GameStatus status = getItem(position);
			GameGiftsActivity.start((Activity) getContext(),
					status.getGameId(), status.getGameName());
		}

		private void openActivity() {
			Intent intent;
			GameStatus status = getItem(position);
			intent = new Intent(getContext(), GameActsActivity.class);
			intent.putExtra("gameId", status.getGameId());
			intent.putExtra("gameName", status.getGameName());
			getContext().startActivity(intent);
		}

		private void openTools() {
			Intent intent;
			GameStatus status = getItem(position);
			intent = new Intent(getContext(), GameToolsActivity.class);
			intent.putExtra("gameId", status.getGameId());
			intent.putExtra("gameName", status.getGameName());
			getContext().startActivity(intent);
		}

		/**
		 * Pinning gives the game topCount + 1 and resets selectedPosition to 0, so after the
		 * re-sort the first row, now this game, is the expanded one. For example, with pins 1 and
		 * 2 the new pin gets 3. Unpinning sets rank 0 and recomputes topCount. Either way the top
		 * flag is written to the GameManager record before re-sorting.
		 */
		private void toggleTop() {
			GameStatus status = getItem(position);
			if (!status.hasStatus()) {
				topMarkView.setVisibility(View.VISIBLE);
				topCount++;
				status.setStatus(topCount);
				selectedHolder = null;
				selectedPosition = 0;
				topButton.setTextColor(getContext().getResources().getColor(
						R.color.blue_0d));
				topImage.setBackgroundResource(
						R.drawable.ic_mygame_top_selected);
				ToastUtils.showShort(status.getGameName() + "置顶成功");
			} else {
				topMarkView.setVisibility(View.INVISIBLE);
				status.setStatus(0);

				topCount = getMaxTop();
				topButton.setTextColor(getContext().getResources().getColor(
						R.color.gray_a4));
				topImage.setBackgroundResource(
						R.drawable.ic_mygame_top_unselected);
				ToastUtils.showShort("取消置顶成功");
			}
			GameManager gm = GameManager.getInstance();
			GameRecord gr = gm.getGameById(status.getGameId());
			gr.getState().setTop(status.getStatus() > 0);
			gm.putGame(gr);
			refreshSorted();
		}
		
		/**
		 * Re-sorts the backing list in place and redraws; an empty list is left alone.
		 */
		private void refreshSorted(){
			if(getCount() > 0){
				Collections.sort(getDataList(), comparator);
				MyGamesAdapter.this.notifyDataSetChanged();
			}
		}

		/**
		 * Only games with hasUpdate set, meaning not installed, are removed, matching where
		 * getView shows the delete button. The row is found again by object once the thread
		 * reports back.
		 */
		private void removeGame() {
			GameStatus status = getItem(position);
			if (status.hasUpdate()) {
				RemoveGameTask task = new RemoveGameTask(status, position);
				task.start();
			}
		}

		/**
		 * For a game that is not installed: with no task, the game header is fetched so
		 * GameDownloadCallback can create and start one; a downloaded task is installed, a running
		 * one paused, and a paused or online one started with this holder as listener. An
		 * installed game has timeLeft raised by one and is launched by package name, without
		 * re-sorting.
		 */
		private void startOrInstall() {
			final GameStatus status = getItem(position);
			if (!appUtils.hasInstalled(status.getGameName())) {
				DownloadTask task = DownloadManager2.getInstance().findTask(
						status.getGameId(), 0);
				if (task == null) {
					GameDownloadCallback callback = new GameDownloadCallback(
							this);
					callback.requestGameHeader(status.getGameId(),
							13,
							UserCenter.getCurrentUid());
					ToastUtils.showShort("打开侧边栏里的下载管理可以查看详情");
				} else {
					this.setDownloadTask(task);
					switch (task.getStatus()) {
					case DOWNLOADED:
						// 启动下载器安装
						DownloadManager2.getInstance().installTask(task);
						Analytics.trackEventWithAttribute(App.getInstance(),
								"downloadClickCountEvent", "开始安装",
								task.getAppName());
						break;
					case DOWNLOADING:
						task.setStatus(DownloadState.PAUSE);
						startButton.setText(R.string.goon);
						break;
					case PAUSE:
					case ONLINE:
						// 启动下载器下载
						DownloadManager2.startTask(task, this);
						startButton.setText(String.format("%s%%",
								task.getProgressPercent()));
						break;
					}
				}
			} else {
				status.setTimeLeft(status.getTimeLeft() + 1);
				AppUtils.startApp(getContext(), status.getPackName());
			}
		}

		@Override
		public void onAnimationEnd() {
			if (getCount() > 2 && position == getCount() - 1 && listView != null) {
				listView.setSelection(position);
			}
		}

		@Override
		public void onClick(View v) {
			// Dispatches by view id to the action for that button; ids not listed are ignored.
			switch (v.getId()) {
			case R.id.game_my_list_item_contentlayout:
				toggleExpand();
				break;

			case R.id.game_my_list_item_btn_main_layout:
				openDetail();
				break;
			case R.id.game_my_list_item_btn_chat_layout:
				openChat();
				break;
			case R.id.game_my_list_item_btn_forum_layout:
				openForum();
				break;
			case R.id.game_my_list_item_btn_article_layout:
				openArticle();
				break;
			case R.id.game_my_list_item_btn_gift_layout:
				openGift();
				break;
			case R.id.game_my_list_item_btn_activity_layout:
				openActivity();
				break;
			case R.id.game_my_list_item_btn_tool_layout:
				openTools();
				break;

			case R.id.game_my_list_item_btn_top_layout:
				toggleTop();
				break;

			case R.id.game_my_list_item_btn_delete_layout:
				removeGame();
				break;
			case R.id.game_my_list_item_btn_start:
				startOrInstall();
				break;
			}
		}
	}

	/**
	 * Receives the game header requested in startOrInstall and turns it into a new download whose
	 * progress is reported to the row that asked for it.
	 */
	class GameDownloadCallback extends GameHeaderScheduler {
		private ViewHolder holder = null;

		public GameDownloadCallback(ViewHolder holder) {
			this.holder = holder;
		}

		/**
		 * Copies the header fields into a new task: Game.getCategory supplies the download URL and
		 * getSize the version name. The holder gets the task before it starts so its first
		 * progress callback passes the state check.
		 */
		protected void startDownload(Game game, boolean startDownload) {
			DownloadManager2 manager = DownloadManager2.getInstance();
			DownloadTask task = manager.createTask();
			task.setAppId(game.getGameId());
			task.setIconUrl(game.getIconUrl());
			task.setAppName(game.getTitle());
			if (game.getThumbnailUrl() != null) {
				task.setExtraTag(game.getThumbnailUrl());
			}
			task.setDownloadUrl(game.getCategory());
			task.setVersionName(game.getSize());
			task.setVersionCode(0);
			holder.setDownloadTask(task);
			DownloadManager2.startTask(task, holder);
		}

		@Override
		protected void onFailed(int code, String msg) {
			// The server's message is shown as it is.
			ToastUtils.showShort(msg);
		}

		@Override
		protected void onSuccess(Object result, boolean startDownload) {
			// The result is cast without a check, so the scheduler must deliver a Game.
			Game game = (Game) result;
			startDownload(game, startDownload);
		}
	}

	/**
	 * Runs removal off the UI thread and reports back through handler with the game to remove.
	 */
	private class RemoveGameTask extends Thread {
		private GameStatus game = null;
		private int position = -1;

		public RemoveGameTask(GameStatus game, int position) {
			this.game = game;
			this.position = position;
		}

		/**
		 * Posts remove_mygame with the user id and game id. Success needs HTTP 200 and errorCode
		 * 0; it then drops the game's chat bundle and posts successMessage. Another errorCode or
		 * any exception posts failMessage; a non-200 reply posts nothing.
		 */
		private void removeRemote() {
			try {
				HRequest request = HRequest.create("remove_mygame")
						.addParam("uid", UserCenter.getCurrentUid())
						.addParam("game_ids", game.getGameId()).post();
				HResponse response = request.send();
				if (200 == response.getCode()) {
					JSONObject result = new JSONObject(response.getResp());
					if (result.getInt("errorCode") == 0) {
						MsgBundleManager.getInstance().removeBundleById(
								game.getGameId());
						handler.obtainMessage(successMessage, position, 0, game)
								.sendToTarget();
					} else {
						handler.sendEmptyMessage(failMessage);
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(failMessage);
				e.printStackTrace();
			}
		}

		/**
		 * A user who is not logged in has no server list to update, so success is reported at
		 * once.
		 */
		private void removeLocal() {
			handler.obtainMessage(successMessage, position, 0, game)
					.sendToTarget();
		}

		@Override
		public void run() {
			// A null game ends the thread without posting anything.
			if (game != null) {
				if (UserCenter.getInstance().isLoggedIn()) {
					removeRemote();
				} else {
					removeLocal();
				}
			}
		}
	}

	/**
	 * Assigned in the constructor, so RemoveGameTask must only be started after construction,
	 * which removeGame ensures.
	 */
	private final Handler handler;
	/**
	 * Final with constant initialisers, so these count as constants and can be used as case labels
	 * in the handler's switch.
	 */
	private final int failMessage = 2;
	private final int successMessage = 1;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions imageOptions;
}
