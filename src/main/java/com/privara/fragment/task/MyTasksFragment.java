/*
 * Shows the current user's tasks as a paged, refreshable list grouped under date labels.
 * initLoader creates a MyTaskListScheduler; its onSuccess tags each Order with a display payload
 * and a hint label, merges the page into the shared tasks list, sorts it, and passes it to
 * onDataLoaded. toTagItem then wraps each Order with that hint as its tag string. The comparator
 * sorts on the same hint, so tasks with the same label end up next to each other. loadData asks
 * for 10 tasks per page, and a click opens screen 15 or 16 depending on the Order's amount.
 */
package com.privara.fragment.task;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.base.fragment.PagedListFragment;
import com.privara.game.order.Order;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.StringUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.task.MyTaskListScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.cache.SignedHistoryDb;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTasksFragment extends PagedListFragment {

	/**
	 * List accumulated across pages. It is replaced on page 1 and appended to on later pages.
	 */
	private List<Order> tasks;

	/**
	 * Created in initLoader; loadData dereferences it, so initLoader must run before the first
	 * load.
	 */
	private MyTaskListScheduler request;

	/**
	 * The tag text is the hint that onSuccess stores through setHint, so hints must be set before
	 * rows are built.
	 */
	protected TagItem<Order> createTagItem(Order task) {
		return new TagItem(task) {

			@Override
			protected String getTagStr(Object t) {
				return getHintTag((Order) t);
			}

			protected String getHintTag(Order task) {
				return task.getHintOrEmpty();
			}
		};
	}

	// Sorts by date label first, then by status weight, both descending.
	private final Comparator<Order> taskComparator = new Comparator<Order>() {

		// Statuses not listed, such as -3 or -6, get weight 0 and sink to the bottom of their
		// label group. For example, within one label, status 0 (100) sorts before 101 (90), which
		// sorts before 1000 (60).
		private int statusWeight(int status) {
			int weight = 0;
			switch (status) {
			case 101:
				weight = 90;
				break;
			case 1000:
				weight = 60;
				break;
			case 1001:
				weight = 50;
				break;
			case -5:
				weight = 51;
				break;
			case -2:
				weight = 70;
				break;
			case -7:
				weight = 71;
				break;
			case -1:
				weight = 80;
				break;
			case 1:
				weight = 98;
				break;
			case -4:
				weight = 99;
				break;
			case 0:
				weight = 100;
				break;
			}
			return weight;
		}

		@Override
		public int compare(Order lt, Order rt) {
			// The comparison is reversed from plain string order (rt against lt), so labels sort
			// in descending lexicographic order.
			int pri = rt.getHintOrEmpty().compareTo(lt.getHintOrEmpty());
			if (pri == 0) {
				// Both weights lie between 0 and 100, so the subtraction cannot overflow. The
				// status comes from the parent, as it does in the adapter.
				pri = statusWeight(rt.getParentOrSelf().getStatus()) - statusWeight(lt.getParentOrSelf().getStatus());
			}
			return pri;
		}

	};

	// For a group task, picks the child step to show in the list.
	private Order pickDisplayTask(Order parent) {
		Order selected = parent;
		// Only amount 10 searches the children; any other amount returns the parent unchanged.
		if (10 == parent.getAmount()) {
			List<Order> children = parent.getChildren();
			// For an active parent, the first child not at 1000 is chosen, or the last child if
			// all are at 1000. For example, [1000, 0, -1] picks index 1, and [1000, 1000] picks
			// index 1. An empty child list keeps the parent.
			if (parent.isActive()) {
				int count = children.size();
				for (int i = 0; i < count; i++) {
					Order t = children.get(i);
					if (t.getStatus() == 1000) {
						if (i == count - 1) {
							selected = t;
							break;
						}
					} else {
						selected = t;
						break;
					}
				}
			} else if (children.size() > 0) {
				// For an inactive parent, a first child at 1000 makes the scan start from the
				// second child. A single child at 1000, or no child, keeps the parent.
				Order first = children.get(0);
				if (first.getStatus() != 1000) {
					selected = first;
				} else {
					int count = children.size();
					Order t;
					for(int i=1;i<count;i++){
						t = children.get(i);
						// Because && binds tighter than ||, the last-index test covers the whole
						// chain. [1000, 1001, 0] picks index 2, and [1000, -2, -7] falls through
						// to the last child, index 2.
						if(t.getStatus() != 1000 && t.getStatus() != 1001
								 && t.getStatus() != -2
								 && t.getStatus() != -7
								 && t.getStatus() != -3
								 && t.getStatus() != -5
								 || i == count -1){
							selected = t;
							break;
						}
					}
				}
			}
		}
		return selected;
	}

	/**
	 * Returns "今日任务" for status 101 or when DateUtils reports 0 for the start and end dates.
	 * Otherwise it returns the first 10 characters of the chosen date string. Any exception falls
	 * back to the first 10 characters of the start date.
	 */
	private String getDateLabel(Order t) {
		String label = null;
		try {
			String date = null;
			int status = t.getParentOrSelf().getStatus();
			if (1000 == status || 1001 == status || -3 == status
					|| -5 == status || -6 == status) {
				// For these ended statuses, the date comes from getImageUrl(), with the start date
				// used when that is null.
				date = t.getImageUrl();
				if (date == null) {
					date = t.getStartDate();
				}
			} else {
				date = t.getStartDate();
				if (101 == status) {
					return "今日任务";
				} else if (DateUtils.getCurrentDateStatus(date, t.getEndDate()) == 0) {
					return "今日任务";
				}
			}
			label = StringUtils.subString(date, 0, 10);
		} catch (Exception e) {
			e.printStackTrace();
			label = StringUtils.subString(t.getStartDate(), 0, 10);
		}
		return label;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 4096 is the request code TaskCenterFragment2 uses to start CalendarSign and forwards
		// here. A logged-in user gets the red dot on the first right item unless
		// SignedHistoryDb.loaded is set; otherwise the dot is hidden.
		if (4096 == requestCode) {
			if(UserCenter.getInstance().isLoggedIn()) {
				if (SignedHistoryDb.loaded)
					hideRightHint(0);
				else
					showRightHint(0);
			}else {
				hideRightHint(0);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onItemClicked(TagItem tagItem) {
		// Header rows and items without an Order are ignored. The Order's name is passed as
		// taskId.
		if(!tagItem.isTag() && tagItem.getT() != null) {
			Map<String, String> extras = new HashMap<String, String>();
			extras.put("taskId", ((Order)tagItem.getT()).getName());
			// Amount 10 is the same group-task value that pickDisplayTask handles.
			if(((Order)tagItem.getT()).getAmount() == 10) {
				CommonActivity.start(getActivity(), 15, extras); 
			}else {
				CommonActivity.start(getActivity(), 16, extras); 
			}
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fg_mytasks;
	}

	@Override
	protected Drawable getDividerDrawable() {
		return new DividerDrawable(ViewUtils.dp2px(10));
	}

	@Override
	protected boolean isRefreshMode() {
		return true;
	}

	@Override
	protected HolderPinnedAdapter<Order> createAdapter() {
		return new MyTasksAdapter(getActivity());
	}

	@Override
	protected void initLoader() {
		request = new MyTaskListScheduler() {

			@Override
			protected void onFailed(int status, String msg) {
				refreshFooter(status, msg);
			}

			@Override
			protected void onSuccess(List<Order> results, boolean hasNext, boolean firstPage) {
				int count = 0;
				Order t;
				if (results != null && (count = results.size()) > 0) {
					for (int i = 0; i < count; i++) {
						t = results.get(i);
						// A group task stores the child picked by pickDisplayTask as its payload;
						// any other task stores itself. The hint is computed from the task itself,
						// not from the payload.
						t.setPayload(10 == t.getAmount() ? pickDisplayTask(t) : t);
						t.setHint(getDateLabel(t));
					}
					// If tasks is still null on a later page, for example because page 1 was
					// empty, this page becomes the list.
					if (getPageIndex() == 1) {
						tasks = results;
					} else if(tasks != null){
						tasks.addAll(results);
					} else {
						tasks = results;
					}
					// The whole accumulated list is re-sorted, so a new page's rows can land among
					// earlier ones under the same label.
					Collections.sort(tasks, taskComparator);
				}
				// An empty or null result skips the block above. On page 1 it replaces the list;
				// on a later page the existing list is passed on unchanged.
				if (tasks == null || getPageIndex() == 1) {
					tasks = results;
				}
				onDataLoaded(tasks, hasNext, firstPage);
			}
		};
	}

	@Override
	protected void loadData(int page) {
		// The page size of 10 is fixed here.
		request.queryMyTasks(UserCenter.getCurrentUid(), page, 10);
	}

	@Override
	protected TagItem toTagItem(Object o) {
		return createTagItem((Order) o);
	}
}
