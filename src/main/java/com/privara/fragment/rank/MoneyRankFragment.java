/*
 * Shows a pull-to-refresh ranking list. Each page of account Counters is filtered and capped, then
 * handed to MoneyRankAdapter. User details are fetched in one batch per page into userMap, and the
 * fragment hands them to the adapter through getUser. A null entry in userMap marks a user as
 * requested but not yet loaded. When the current user appears in a page, their rank is stored in
 * BalanceManager and a local broadcast is sent.
 */
package com.privara.fragment.rank;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.privara.activity.contacts.UserInfo;
import com.privara.base.fragment.PullListFragment;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.utils.ViewUtils;
import com.privara.game.stats.Counters;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.module.user.UserProvider;
import com.privara.module.user2.AccountListScheduler;
import com.privara.module.user2.UserInfoScheduler;
import com.privara.tools.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.List;

public class MoneyRankFragment extends PullListFragment implements UserProvider {

	@Override
	protected Drawable getDividerDrawable() {
		return new DividerDrawable(ViewUtils.dp2px(0.5f), 0xffe3e3e3);
	}

	private UserInfoScheduler loader = null;
	/**
	 * Created in onListReady. A key with a null value means the id was requested but has no data
	 * yet.
	 */
	private SparseArray<User> userMap = null;

	/**
	 * Returns an empty list for null input, keeps the input order, and stops after 100 kept
	 * entries.
	 */
	private List<Counters> filterBlacklisted(List<Counters> counters) {
		List<Counters> keptList = new ArrayList<Counters>();
		if (counters != null) {
			// The list is searched with commas added on both sides, so 80106 matches ",80106,"
			// while 8010 does not, because ",8010," is not in the list.
			for (Counters counter : counters) {
				// ids excluded from the ranking, matched as whole entries
				if (("," + "5371340,5359844,80106,5740440,5474951,100240,5502470,5922037,5962990,5968404,6032845,6033871,5537402,100296,5362662,5525666,5346005,5705584,5386037,5348276,5348172" + ",")
						.contains("," + counter.getPrimary() + ",")) {
					continue;
				}
				keptList.add(counter);
				if (keptList.size() > 99) { // keep at most 100
					break;
				}
			}
		}
		return keptList;
	}

	private void initUserLoader() {
		loader = new UserInfoScheduler() {

			@Override
			protected void onSuccess(List<User> data, boolean endOfList,
					boolean fromCache) {

				if (data != null && data.size() > 0) {

					for (User user : data) {
						userMap.put(user.getUserId(), user);
					}
				}
				// Redraws even when no users came back, so placeholder rows are bound again.
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onFailed(int errorCode, String e) {

			}
		};
	}

	@Override
	protected void onListReady() {
		setTitleText("游币排行榜");
		// userMap is only used by the loader's callbacks, so creating it after the loader is
		// enough as long as no callback runs before this point.
		initUserLoader();
		userMap = new SparseArray<User>();
	}

	@Override
	protected void loadPage(final int pageIndex, final boolean refreshing) {
		new AccountListScheduler() {

			@Override
			protected void onSuccess(List<Counters> data, boolean endOfList,
					boolean fromCache) {

				// The filtered list is what gets displayed, so ranks are based on positions after
				// the listed ids have been removed.
				List<Counters> newList = filterBlacklisted(data);

				if (newList != null && newList.size() > 0) {
					int len = newList.size();

					StringBuilder ids = new StringBuilder();
					// A match stores the 1-based rank. For example, index 4 stores 5.
					final int currentUid = UserCenter.getCurrentUid();
					User defUser = new User();
					for (int i = 0; i < len; i++) {
						int userId = newList.get(i).getPrimary();
						if (userId == currentUid) {
							BalanceManager.getInstance().setSelectedIndex(i + 1);
							LocalBroadcastHelper.sendAction("moneyaccout");
						}
						// only request users that are not loaded or pending yet
						if (defUser == userMap.get(userId, defUser)) {
							userMap.put(userId, null);
							// Ids are joined with a trailing comma, for example "12,34,".
							ids.append(userId).append(",");
						}
					}

					String idList = ids.toString();
					if (idList.length() > 0) {
						loader.requestUserInfo(idList);
					}
					// endOfList is always passed as false here, whatever the server reported.
					onDataLoaded(newList, false, fromCache);
				} else {
					// An empty result, including one where every entry was filtered out, is
					// reported as load error 0.
					onLoadError(0, "err");
				}
			}

			@Override
			protected void onFailed(int errorCode, String e) {
				onLoadError(errorCode, e);
			}
		}.requestAccounts(pageIndex, 121);
	}

	protected void openUserInfo(Counters item) {
		UserInfo.start(getActivity(), item.getPrimary());
	}

	@Override
	protected Adapter<Counters> createAdapter() {
		return new MoneyRankAdapter(getActivity(), this);
	}

	@Override
	protected void onItemSelected(Object item) {
		openUserInfo((Counters) item);
	}

	@Override
	public User getUser(int userId) {
		// Returns null both for pending ids and for ids never requested, and the adapter treats
		// both as placeholders.
		return userMap.get(userId);
	}

}
