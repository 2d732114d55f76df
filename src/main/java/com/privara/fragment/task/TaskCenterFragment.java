/*
 * Shows the task-center page: a user info header, a daily sign-in hint and a paged,
 * pull-to-refresh list of tasks grouped under tag rows. Task pages come from a
 * TaskCenterListScheduler whose callbacks filter each Order, wrap it in a TagItem and either
 * replace or append the adapter data, while hasMore, pageIndex and loading coordinate paging.
 * Sign-in state is kept in static fields of SignedHistoryDb, filled from a local store or a remote
 * check on a background thread, and mirrored into the right-hand hint and the adapter's sign
 * header. A broadcast receiver registered in onActivityCreated and removed in onDestroy refreshes
 * the header, sign-in state and tasks when money, profile or login state changes.
 */
package com.privara.fragment.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.CommonTransActivity;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.more.CalendarSign;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.LoadingFragment;
import com.privara.game.order.Order;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshPinnedHeaderListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatiblePinnedHeaderListView;
import com.privara.libs.utils.BroadcastUtils;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.StringUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.RoundImage;
import com.privara.module.account.UserInfoScheduler;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.signin.CheckInfoScheduler;
import com.privara.module.signin.SignedPopup;
import com.privara.module.task.TaskCenterListScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.SignedHistoryDb;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskCenterFragment extends LoadingFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<CompatiblePinnedHeaderListView> {

	/**
	 * Pull-to-refresh list whose adapter is taskAdapter; its footer is added or removed after each
	 * response depending on whether more pages exist.
	 */
	private PullToRefreshPinnedHeaderListView taskListView;
	private View footerView;
	private TaskListAdapter taskAdapter;
	private TaskCenterListScheduler taskRequest;

	/**
	 * Last canLoadMore value from the server; gates onLastItemVisible and decides the footer in
	 * onFailed.
	 */
	private boolean hasMore = false;
	/**
	 * One-based page number sent with the next request; reset to 1 to start over, which makes the
	 * next success clear the adapter.
	 */
	private int pageIndex = 1;
	private CheckInfoScheduler signInHelper;
	private UserInfoScheduler signInInfoCallback;

	/**
	 * Money or profile changes only redraw the header; login or logout also rechecks sign-in and
	 * reloads tasks, since both depend on the current uid.
	 */
	private final BroadcastReceiver taskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.privara.moneychanged")
					|| intent.getAction().equals("com.privara.action_infochange")) {
				refreshUserInfo();
			} else if (intent.getAction().equals("com.privara.action_yxdlogined")
					|| intent.getAction().equals("com.privara.action_yxdlogout")) {
				refreshUserInfo();
				refreshSignInState();
				loadTasks(UserCenter.getCurrentUid());
			}
		}
	};

	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOptions;

	/**
	 * Holds the header views and routes their clicks; loggedIn is set only by refreshUserInfo and
	 * decides whether the shop icon opens its page or the login screen.
	 */
	class UserInfoHolder implements View.OnClickListener {
		RoundImage avatar;
		TextView nicknameText;
		TextView accountText;
		TextView rmbText;
		TextView loginText;
		ImageView shopIcon;
		LinearLayout moneyLayout;
		RelativeLayout personInfoLayout;
		RelativeLayout infosLayout;
		boolean loggedIn = false;

		public void bindListeners() {
			shopIcon.setOnClickListener(this);
			infosLayout.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_goshopping:
				if (loggedIn) {
					CommonTransActivity.start(getActivity(), 20);
				} else {
					LoginActivity.start2(getActivity());
				}
				break;
			case R.id.rl_infos:
				CommonTransActivity.start(getActivity(), 4);
				break;
			}
		}
	}

	private UserInfoHolder userHolder = null;
	/**
	 * Guards loadTasks against overlapping requests; set true when a request is sent and cleared
	 * by onFailed or by a non-refresh onSuccess.
	 */
	private boolean loading = false;
	private SignedHistoryDb signInCache = null;

	/**
	 * Must run before the first loadTasks, because loadTasks dereferences taskRequest.
	 */
	private void initTaskCallback() {
		taskRequest = new TaskCenterListScheduler() {
			@Override
			protected void onFailed(final int id, final String message) {
				// Clearing loading lets the next scroll or pull retry; the footer follows the
				// hasMore value from the last successful page.
				loading = false;
				onRetry();
				taskListView.onRefreshComplete(false);
				if (hasMore) {
					footerView = ViewUtils.addFooterView(taskListView.getContext(),
							(ListView) taskListView.getRefreshableView(), footerView,
							R.layout.wellezo_pt_public_list_footer);
				} else {
					footerView = ViewUtils.removeFooterView((ListView) taskListView.getRefreshableView(), footerView);
				}
			}

			@Override
			protected void onSuccess(final List<Order> orders, final boolean canLoadMore, final boolean isRefresh) {
				// Drops the response if the host activity is gone, so no views of a dead activity
				// are touched.
				if (!BaseActivity.isActivityAlive(getActivity()))
					return;
				hasMore = canLoadMore;
				List<TagItem<Order>> listData = new ArrayList<TagItem<Order>>();
				// A first-page response starts a new list, so previous rows are removed before the
				// new ones are added.
				if (pageIndex == 1) {
					taskAdapter.clear();
				}
				onRetry();
				// Only non-refresh responses advance the page; for example a first load moves
				// pageIndex from 1 to 2 so the next request asks for page 2.
				if (!isRefresh) {
					loading = false;
					pageIndex++;
				}
				taskListView.onRefreshComplete();
				if (orders != null && orders.size() > 0) {
					boolean isLoggedIn = UserCenter.getInstance().isLoggedIn();
					boolean isPromoter = UserCenter.getInstance().getPromoterScore() > 5.0f;

					for (Order order : orders) {
						// Tasks without a game are listed only for logged-in users scoring above 5
						if (order.getGameInfoId() < 0) {
							if (!isLoggedIn || !isPromoter)
								continue;
						}
						TagItem<Order> tagItem = new TagItem<Order>(order) {

							@Override
							protected String getTagStr(Order item) {
								return tagText(item);
							}

							// Tag text depends on status: -2 and 0 map to fixed labels, and any
							// other status uses the first ten characters of the end date, such as
							// the date part of a timestamp.
							protected String tagText(Order item) {
								String text = null;
								switch (item.getStatus()) {
								case -2:
									text = "即将开始";
									break;
								case 0:
									text = "今日任务";
									break;
								default:
									text = StringUtils.subString(item.getEndDate(), 0, 10);
									break;
								}
								return text;
							}
						};
						listData.add(tagItem);
					}
					// Appends when rows already exist and this is not a refresh; otherwise
					// replaces, so an empty adapter or a pull-to-refresh always shows just this
					// page.
					if (taskAdapter.getCount() > 0 && !isRefresh) {
						taskAdapter.addData(listData);
					} else {
						taskAdapter.setData(listData);
					}
				}
				if (canLoadMore) {
					// Right after the first page succeeds pageIndex is 2, so the second page is
					// fetched at once; later pages wait for onLastItemVisible.
					if (2 == pageIndex)
						loadTasks(UserCenter.getCurrentUid());
					footerView = ViewUtils.addFooterView(taskListView.getContext(),
							(ListView) taskListView.getRefreshableView(), footerView,
							R.layout.wellezo_pt_public_list_footer);
				} else {
					footerView = ViewUtils.removeFooterView((ListView) taskListView.getRefreshableView(), footerView);
				}
			}
		};
	}

	/**
	 * Redraws the header for the current user: logged out shows the default avatar and a login
	 * prompt and hides money and shop; logged in shows avatar, nickname, coin count and a
	 * two-decimal yuan balance. Needs taskAdapter to exist, since the logged-in branch sets its
	 * reminder flag.
	 */
	private void refreshUserInfo() {
		User user = UserCenter.getInstance().getCurrentUser();
		if (user == null) {
			userHolder.avatar.setImageResource(R.drawable.ic_touxiang_default);
			userHolder.shopIcon.setVisibility(View.GONE);
			userHolder.moneyLayout.setVisibility(View.GONE);
			userHolder.nicknameText.setVisibility(View.GONE);

			userHolder.loginText.setVisibility(View.VISIBLE);
			userHolder.nicknameText.setText("去登录");

			userHolder.loggedIn = false;

		} else {
			boolean isRemindEnabled = UserCenter.getInstance().isContact("new_task_reminder");
			taskAdapter.setRemindEnabled(isRemindEnabled);

			imageLoader.displayImage(user.getAvatar(), userHolder.avatar, avatarOptions);
			userHolder.nicknameText.setVisibility(View.VISIBLE);
			userHolder.nicknameText.setText(user.getNickName());
			userHolder.moneyLayout.setVisibility(View.VISIBLE);
			userHolder.shopIcon.setVisibility(View.VISIBLE);
			userHolder.loginText.setVisibility(View.GONE);
			userHolder.accountText.setText(String.format("%d", BalanceManager.getInstance().getMoney()));
			userHolder.rmbText.setText(String.format("\uffe5%.2f", BalanceManager.getInstance().getRmbBalance()));

			userHolder.loggedIn = true;
		}
	}

	private void refreshSignInState() {
		if (UserCenter.getInstance().isLoggedIn()) {
			// The remote check is skipped when the static cache already holds today's date, so
			// sign-in state is fetched at most once per day per process unless the cache is reset.
			if (!DateUtils.getDateOfToday("yyyy-MM-dd").equals(SignedHistoryDb.cachedDate)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final int uid = UserCenter.getCurrentUid();
						// The cache store is per uid; a different logged-in uid gets a new
						// SignedHistoryDb instead of reusing the old one.
						if (null == signInCache || signInCache.getTableIndex() != uid) {
							signInCache = new SignedHistoryDb(uid);
						}
						String today = DateUtils.getDateOfToday("yyyy-MM-dd");
						boolean signed = signInCache.isSigned(today);
						// The local record is trusted when it says signed; only an unsigned local
						// result triggers the remote hasCheckin query.
						if (!signed) {
							signed = SignedHistoryDb.hasCheckin(uid, today);
						}
						SignedHistoryDb.loaded = signed;
						SignedHistoryDb.cachedDate = today;
						// The hint and header are UI work, so the result is posted back to the
						// main thread, and only if the fragment is still attached.
						if (getActivity() != null)
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (!BaseActivity.isActivityAlive(getActivity()))
										return;
									// Signed maps to hideRightHint(0) and unsigned to showRightHint(0).
									// The same mapping appears in three places and must stay
									// consistent.
									if (SignedHistoryDb.loaded) {
										hideRightHint(0);
									} else {
										showRightHint(0);
									}
									if (taskAdapter != null) {
										taskAdapter.toggleSignHeader();
									}
								}
							});
					}
				}).start();
			} else {
				if (SignedHistoryDb.loaded) {
					hideRightHint(0);
				} else {
					showRightHint(0);
				}
				if (taskAdapter != null) {
					taskAdapter.toggleSignHeader();
				}
			}
		} else {
			// Logging out clears the shared cache so the next login rechecks instead of reusing
			// the previous user's result.
			SignedHistoryDb.loaded = false;
			SignedHistoryDb.cachedDate = null;
			hideRightHint(0);
			if (taskAdapter != null) {
				taskAdapter.toggleSignHeader();
			}
		}
	}

	/**
	 * Creates the sign-in and user-info callbacks; must run before refreshSignInState or
	 * requestCheckIn, which rely on signInHelper and signInInfoCallback.
	 */
	private void initCallbacks() {
		signInHelper = new CheckInfoScheduler() {
			@Override
			protected void onCheckInfo(int reward, String msg) {
				hideRightHint(0);
				ToastUtils.showShort("签到成功");
				String noteString = "+" + reward + "游币";
				if (BaseActivity.isActivityAlive(getActivity())) {
					SignedPopup popup = new SignedPopup(getActivity());
					popup.showReward(msg, noteString);
				}

				String today = DateUtils.getDateOfToday("yyyy-MM-dd");
				SignedHistoryDb.loaded = true;
				SignedHistoryDb.cachedDate = today;

				signInInfoCallback.requestUserInfo(UserCenter.getCurrentUid());
				saveSignInDate();
				if (taskAdapter != null) {
					taskAdapter.toggleSignHeader();
				}
			}

			@Override
			protected void onFailed(int id, String msg) {
				// Code 1 means the server reports today as already signed, so the cache is updated
				// as for a success; -99 and -98 show the server message, and anything else shows a
				// generic failure.
				if (1 == id) {
					ToastUtils.showShort("今日已签到");
					String today = DateUtils.getDateOfToday("yyyy-MM-dd");
					SignedHistoryDb.loaded = true;
					SignedHistoryDb.cachedDate = today;
					if (taskAdapter != null) {
						taskAdapter.toggleSignHeader();
					}
				} else if(id == -99 || id == -98){
					ToastUtils.showShort(msg);
					if (taskAdapter != null) {
						taskAdapter.notifyDataSetChanged();
					}
				}else {
					ToastUtils.showShort("签到失败，请稍后再试");
					if (taskAdapter != null) {
						taskAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		signInInfoCallback = new UserInfoScheduler() {
			// Broadcasting an info change lets taskReceiver call refreshUserInfo, so the new
			// balance appears after a check-in.
			protected void onUserLoaded(User user, boolean hasCache) {
				BroadcastUtils.sendBroadCast("com.privara.action_infochange");
			}

			@Override
			protected void onFailed(int id, String msg) {
			}

			@Override
			protected void onSuccess(Object result, boolean hasCache) {
				onUserLoaded((User) result, hasCache);
			}
		};
	}

	/**
	 * Records today as signed for the current uid on a background thread; any storage exception is
	 * printed and otherwise ignored.
	 */
	private void saveSignInDate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final int uid = UserCenter.getCurrentUid();
					if (null == signInCache || signInCache.getTableIndex() != uid) {
						signInCache = new SignedHistoryDb(uid);
					}
					String today = DateUtils.getDateOfToday("yyyy-MM-dd");
					signInCache.saveDate(today);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fills userHolder from the inflated layout and wires its clicks; returns root unchanged.
	 */
	private View initUserHolder(View root) {
		UserInfoHolder holder = new UserInfoHolder();
		holder.avatar = (RoundImage) root.findViewById(R.id.iv_avatar);
		holder.accountText = (TextView) root.findViewById(R.id.tv_account);
		holder.rmbText = (TextView) root.findViewById(R.id.tv_rmbaccount);
		holder.moneyLayout = (LinearLayout) root.findViewById(R.id.ll_money);
		holder.shopIcon = (ImageView) root.findViewById(R.id.iv_goshopping);
		holder.loginText = (TextView) root.findViewById(R.id.tv_gologin);
		holder.nicknameText = (TextView) root.findViewById(R.id.tv_nickname);
		holder.personInfoLayout = (RelativeLayout) root.findViewById(R.id.rl_personinfo);
		holder.infosLayout = (RelativeLayout) root.findViewById(R.id.rl_infos);
		holder.bindListeners();

		userHolder = holder;
		return root;
	}

	/**
	 * Sends the argument and pageIndex to queryTaskCenter unless a request is already running;
	 * callers here always pass the current uid.
	 */
	private void loadTasks(int page) {
		if (!loading) {
			loading = true;
			taskRequest.queryTaskCenter(page, pageIndex);
		}
	}

	@Override
	public void onPageInit() {
		// Triggers the first load when the page initialises; the result is ignored here.
		hasNetwork();
	}

	@Override
	public View createContentView(final LayoutInflater inflater) {
		// Only the user header is bound here; list setup waits for onActivityCreated, which needs
		// the activity for the adapter.
		View root = inflater.inflate(R.layout.fg_taskcenter, null);
		taskListView = (PullToRefreshPinnedHeaderListView) root.findViewById(R.id.ptr_listview);
		initUserHolder(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);

		// The adapter receives this fragment, and toggleSignHeader is called right away so its
		// header matches the state before sign-in data arrives.
		taskAdapter = new TaskListAdapter(getActivity(), this);
		taskAdapter.toggleSignHeader();
		taskListView.setAdapter(taskAdapter);

		// Uses a 10dp divider drawable between rows.
		taskListView.getRefreshableView().setDivider(new DividerDrawable(ViewUtils.dp2px(10f)));

		taskListView.setOnItemClickListener(this);
		taskListView.setOnRefreshListener(this);
		taskListView.setOnLastItemVisibleListener(this);

		// initCallbacks must precede refreshSignInState and requestCheckIn. initTaskCallback must
		// precede loadTasks. The adapter must exist before refreshUserInfo.
		pageIndex = 1;

		initCallbacks();

		pageIndex = 1;
		showEmpty();
		refreshSignInState();
		initTaskCallback();
		loadTasks(UserCenter.getCurrentUid());
		refreshUserInfo();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.privara.action_infochange");
		intentFilter.addAction("com.privara.moneychanged");
		intentFilter.addAction("com.privara.action_yxdlogined");
		intentFilter.addAction("com.privara.action_yxdlogout");
		// Paired with unregisterReceiver in onDestroy().
		getActivity().registerReceiver(taskReceiver, intentFilter);
	}

	@Override
	public void onRightItemClick(int index) {
		openCalendarSign();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, int clickedPosition, final long id) {
		// List positions are shifted by one to get an adapter index; any position outside 0 to
		// count-1 is ignored.
		int position = clickedPosition - 1;
		if (position < 0 || position >= taskAdapter.getCount())
			return;
		TagItem<Order> currentTagItem = taskAdapter.getItem(position);
		if (currentTagItem == null)
			return;
		// Non-tag rows whose label is not the status -2 label open page 15 when amount is 10 and
		// page 16 otherwise, passing the order name as taskId.
		if (!currentTagItem.getTagStr().equals("即将开始") && !currentTagItem.isTag() && currentTagItem.getT() != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("taskId", currentTagItem.getT().getName());
			if (currentTagItem.getT().getAmount() == 10)
				CommonActivity.start(getActivity(), 15, params);
			else {
				CommonActivity.start(getActivity(), 16, params);
			}
		}
		// Rows with the status -2 label open only when the order is enabled; with amount 10 the
		// extra true argument is passed.
		if (currentTagItem.getTagStr().equals("即将开始") && currentTagItem.getT().isEnabled() && !currentTagItem.isTag()
				&& currentTagItem.getT() != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("taskId", currentTagItem.getT().getName());
			if (currentTagItem.getT().getAmount() == 10)
				CommonActivity.start(getActivity(), 15, params, true);
			else
				CommonActivity.start(getActivity(), 16, params);
		}

	}

	@Override
	public void onLastItemVisible() {
		// Requests the next page only if the server said more exist; the loading flag in loadTasks
		// prevents repeat requests while scrolling.
		if (hasMore)
			loadTasks(UserCenter.getCurrentUid());
	}

	@Override
	public void onRefresh(final PullToRefreshBase<CompatiblePinnedHeaderListView> refreshView) {
		// Resetting to page 1 makes the next success clear the adapter and replace its data.
		pageIndex = 1;
		refreshUserInfo();
		loadTasks(UserCenter.getCurrentUid());
	}

	@Override
	public boolean hasNetwork() {
		if (!loading) {
			pageIndex = 1;
			loadTasks(UserCenter.getCurrentUid());
			refreshUserInfo();
			return true;
		}
		return false;
	}

	public void openCalendarSign() {
		if ((UserCenter.getInstance()).isLoggedIn()) {
			Intent intent = new Intent(getActivity(), CalendarSign.class);
			// Request code 4096 is matched in onActivityResult to resync the sign-in display when
			// the calendar closes.
			startActivityForResult(intent, 4096);
			getActivity().overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
		} else {
			ToastUtils.showShort("请先登录");
			LoginActivity.start2(getActivity());
		}
	}

	@Override
	public void trackPageEnd(boolean visible) {
		// When the page stops being visible, toggleSignHeader is called only if the sign header is
		// shown.
		if (!visible && taskAdapter != null && taskAdapter.isSignHeaderShown()) {
			taskAdapter.toggleSignHeader();
		}
		super.trackPageEnd(visible);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the calendar sign page may have changed sign-in state, so the header is
		// toggled and the hint reapplies the signed-to-hidden mapping.
		if (4096 == requestCode && taskAdapter != null) {
			taskAdapter.toggleSignHeader();
			if (UserCenter.getInstance().isLoggedIn()) {
				if (SignedHistoryDb.loaded) {
					hideRightHint(0);
				} else {
					showRightHint(0);
				}
			} else {
				hideRightHint(0);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before the superclass teardown, while getActivity() still returns the host.
		getActivity().unregisterReceiver(taskReceiver);
		super.onDestroy();
	}

	/**
	 * Public entry for a check-in; the result arrives in signInHelper's onCheckInfo or onFailed.
	 */
	public void requestCheckIn() {
		signInHelper.requestCheckInfo(UserCenter.getCurrentUid());
	}
}
