/*
 * Shows a sign-in calendar for the current or previous month, lets the user sign in for today, and
 * lists paged reward records under it. Signed dates for the shown month come from a per-user local
 * history when it marks both today and yesterday as signed, and otherwise from the server through
 * signedDatesLoader. A separate scheduler fills the running and total sign-in counts. The shared
 * fields firstDate and lastDate name the month on screen, and replies from signedDatesLoader check
 * them so an answer for a month no longer shown is dropped.
 */
package com.privara.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.MyCalendarView;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.ItemInfo;
import com.privara.module.callback.CheckinRewardScheduler;
import com.privara.module.callback.SignedDatesLoader;
import com.privara.module.mall2.AccountOperationScheduler;
import com.privara.module.signin.CheckInfoScheduler;
import com.privara.module.task.ActivityTaskDetailScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.SignedHistoryDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarSign extends DataLoadActivity implements View.OnClickListener {

	private ImageView lastMonthButton, nextMonthButton, signButton;
	private MyCalendarView calendarView;
	private TextView yearView, monthTensView, monthOnesView;
	private TextView addUpSignView, continueSignView;
	private SignedDatesLoader signedDatesLoader;

	/**
	 * year and month hold the current month, 1-based, and are set only by initDates. firstDate and
	 * lastDate, as yyyy-MM-dd, bound the month on screen.
	 */
	private int year, month;
	private String firstDate, lastDate;
	/**
	 * loadingSignedDates is true while a signed-dates request is out. loadingFirstDate records the
	 * first date that request asked for, so a reply can tell whether the user has since changed
	 * month.
	 */
	private boolean loadingSignedDates;
	private String loadingFirstDate;
	private List<String> signedDates = null;
	private SignedHistoryDb signDatabase;
	private CheckinRewardScheduler rewardScheduler;

	private void createRewardScheduler() {
		rewardScheduler = new CheckinRewardScheduler() {

			// Both counters drop to zero on any failure, but the toast appears only for code 0.
			@Override
			protected void onFailed(int code, String message) {
				hideLoading();
				addUpSignView.setText("0");
				continueSignView.setText("0");
				if (code == 0) {
					ToastUtils.showLong("数据加载失败！");
				}
			}

			@Override
			protected void onCheckinStatus(int continueDays, int addUpDays,
					int type) {
				hideLoading();
				addUpSignView.setText(String.format("%d", addUpDays));
				continueSignView.setText(String.format("%d", continueDays));
			}

		};
	}

	private void createSignedDatesLoader() {
		signedDatesLoader = new SignedDatesLoader() {

			@Override
			protected void onSuccess(List<String> dates, boolean isFromCache,
					boolean hasError) {
				loadingSignedDates = false;
				// If the shown month changed while this request was out, these dates belong to the
				// other month, so a fresh request replaces them and this reply is ignored.
				if (reloadIfStale()) {
					return;
				}
				hideLoading();
				signedDates = dates;
				// Nonempty results are written to the local history. lastMonthButton is enabled
				// only while the current month is shown, so only then can a reply decide whether
				// today is signed. On the previous month the static flag keeps its last value.
				if (signedDates.size() > 0) {
					signDatabase.saveDates(signedDates);
					if (lastMonthButton.isEnabled()) {
						SignedHistoryDb.loaded = isTodaySigned(signedDates);
					}
				} else if (lastMonthButton.isEnabled()) {
					SignedHistoryDb.loaded = false;
				}
				signButton.setEnabled(!SignedHistoryDb.loaded);
				calendarView.setSignedDate(signedDates);
			}

			@Override
			protected void onFailed(int code, String message) {
				loadingSignedDates = false;
				if (reloadIfStale()) {
					return;
				}
				hideLoading();
				if (code == 0) {
					ToastUtils.showLong("数据加载失败！");
				}
			}

		};
	}

	/**
	 * Returns false when no month is set yet or the reply matches the shown month. Otherwise it
	 * asks for firstDate through lastDate, marks that request pending and returns true, leaving
	 * loadingSignedDates set so loadSignedDates starts no duplicate.
	 */
	private boolean reloadIfStale() {
		if (firstDate == null || firstDate.equals(loadingFirstDate)) {
			return false;
		}
		loadingSignedDates = true;
		loadingFirstDate = firstDate;
		signedDatesLoader.loadDates(UserCenter.getCurrentUid(), firstDate,
				lastDate);
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	private void initDates() {
		// Today's date is formatted and split so year and month become integers. For month 2 the
		// range becomes the 1st through day getDaysInMonth(year, 2), zero-padded as yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		String[] dateTime = sdf.format(date).split("-");
		year = Integer.parseInt(dateTime[0]);
		month = Integer.parseInt(dateTime[1]);
		int lastDateOfMonth = getDaysInMonth(year, month);
		firstDate = String.format("%04d-%02d-%02d", year, month, 1);
		lastDate = String.format("%04d-%02d-%02d", year, month, lastDateOfMonth);
	}

	/**
	 * Paging state for the record list. page is the next page to request and starts at 1.
	 * loadingRecords blocks overlapping loads, and noMoreRecords is set once a page comes back
	 * short.
	 */
	private int page = 1;
	private boolean loadingRecords = false;
	private boolean noMoreRecords = false;
	private final int pageSize = 20;
	private PullToRefreshListView listView;
	private CurrencyRecordAdapter recordAdapter;
	private AccountOperationScheduler recordLoader;
	private View footerView, emptyFooterView;

	/**
	 * With records present, the empty placeholder is removed and the loading footer stays only
	 * while more pages may exist. With none, the empty image footer replaces the loading footer.
	 * Each ViewUtils result is stored back so later calls act on the current footer.
	 */
	private void updateFooter() {
		if (recordAdapter.getCount() > 0) {
			ViewUtils.removeEmptyFooterView(listView.getRefreshableView(),
					emptyFooterView);
			if (!noMoreRecords) {
				footerView = ViewUtils.addFooterView(listView.getContext(),
						listView.getRefreshableView(), footerView,
						R.layout.wellezo_pt_public_list_footer);
			} else {
				footerView = ViewUtils.removeFooterView(
						listView.getRefreshableView(), footerView);
			}
		} else {
			emptyFooterView = ViewUtils.addEmptyFooterView(
					listView.getContext(), listView.getRefreshableView(),
					emptyFooterView, R.layout.pt_single_image_empty,
					R.id.public_single_image_parent,
					280);
			footerView = ViewUtils.removeFooterView(
					listView.getRefreshableView(), footerView);
		}
	}

	/**
	 * 切换到上一个月
	 */
	private void showPreviousMonth() {
		// Only firstDate and lastDate move back one month. year and month still hold the current
		// month, which is why the next-month path can restore it with initDates. For month 1 the
		// range becomes December of year - 1.
		if (month > 1) {
			// 切换到上一个月
			int lastDateOfMonth = getDaysInMonth(year, month - 1);
			lastDate = String.format("%04d-%02d-%02d", year, month - 1,
					lastDateOfMonth);
			firstDate = String.format("%04d-%02d-%02d", year, month - 1, 1);
			loadSignedDates();
		} else if (month == 1) {
			// 切换到去年12月份
			int lastDateOfMonth = getDaysInMonth(year - 1, month);
			lastDate = String
					.format("%04d-%02d-%02d", year - 1, 12, lastDateOfMonth);
			firstDate = String.format("%04d-%02d-%02d", year - 1, 12, 1);
			loadSignedDates();
		}
		showLoading();
		// The grid is cleared at once so the marks of the month just left do not stay visible
		// while the other month's dates load.
		calendarView.clearSigned();
	}

	private CheckInfoScheduler signRequest;

	private void initSignLoader() {
		signRequest = new CheckInfoScheduler() {
			@Override
			protected void onFailed(int code, String message) {
				// Codes -99 and -98 show the server's own message, and any other code shows a
				// generic one. The button is re-enabled for a retry, since onClick disabled it
				// before sending.
				if (code == -99 || code == -98) {
					ToastUtils.showLong(message);
				} else {
					ToastUtils.showLong("签到失败，请稍后再试");
				}
				signButton.setEnabled(true);
				hideLoading();
			}

			@Override
			protected void onCheckInfo(int status_code, String status_result) {
				// On success the button stays disabled and today is saved locally. Today is added
				// to the calendar only when the current month is shown, because the previous month
				// cannot contain it.
				setResult(RESULT_OK);
				signButton.setEnabled(false);
				hideLoading();
				ToastUtils.showLong("签到成功");
				saveTodaySigned();
				if (lastMonthButton.isEnabled()) {
					if (signedDates == null) {
						signedDates = new ArrayList<String>();
					}
					signedDates.add(DateUtils.getDateOfToday("yyyy-MM-dd"));
					calendarView.setSignedDate(signedDates);
					SignedHistoryDb.loaded = true;
				}
			}
		};
	}

	/**
	 * Runs on a new thread so the history write stays off the UI thread. It also sets the static
	 * flag and cached date, and any exception is only printed.
	 */
	private void saveTodaySigned() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String todayDate = DateUtils
							.getDateOfToday("yyyy-MM-dd");
					SignedHistoryDb.loaded = true;
					SignedHistoryDb.cachedDate = todayDate;
					signDatabase.saveDate(todayDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Expects the year and then the month. Months below 10 put "0" in the tens view and the month
	 * text in the ones view. Months 10 to 12 are split into two digits, and a value above 12
	 * leaves both month views unchanged.
	 */
	private void showYearMonth(String[] yearAndMonth) {
		yearView.setText(String.format("%s", yearAndMonth[0]));
		if (Integer.parseInt(yearAndMonth[1]) < 10) {
			monthTensView.setText("0");
			monthOnesView.setText(yearAndMonth[1]);
		} else if (Integer.parseInt(yearAndMonth[1]) == 11) {
			monthTensView.setText("1");
			monthOnesView.setText("1");
		} else if (Integer.parseInt(yearAndMonth[1]) == 10) {
			monthTensView.setText("1");
			monthOnesView.setText("0");
		} else if (Integer.parseInt(yearAndMonth[1]) == 12) {
			monthTensView.setText("1");
			monthOnesView.setText("2");
		}
	}

	/**
	 * Compares each entry with today's yyyy-MM-dd text. A null or empty list gives false.
	 */
	private boolean isTodaySigned(List<String> dates) {
		if (dates != null && dates.size() > 0) {
			String todayDate = DateUtils.getDateOfToday("yyyy-MM-dd");
			for (String date : dates) {
				if (todayDate.equals(date)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取指定月份天数
	 */
	private static int getDaysInMonth(int year, int month) {
		// For month 2, the Calendar month index is 2 and the day is 0, which rolls back to the
		// last day of the second month, giving 28 or 29.
		Calendar calendar = Calendar.getInstance();
		// day 0 of the following (0-based) month is the last day of this month
		calendar.set(year, month, 0);
		int maxDays = calendar.get(Calendar.DAY_OF_MONTH);
		return maxDays;
	}

	private void loadSignedDates() {
		// The history is reopened for the current uid on each call, and every other callback uses
		// whichever instance was opened last.
		signDatabase = new SignedHistoryDb(UserCenter.getCurrentUid());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String todayDate = DateUtils.getDateOfToday("yyyy-MM-dd");
				String yesterdayDate = DateUtils.getDateOfYestoday("yyyy-MM-dd");
				boolean todaySigned = signDatabase.isSigned(todayDate);
				boolean yesterdaySigned = signDatabase.isSigned(yesterdayDate);
				SignedHistoryDb.cachedDate = todayDate;
				SignedHistoryDb.loaded = todaySigned;
				final List<String> cachedDates;
				// The cache is used only when both today and yesterday are marked signed. If
				// yesterday is signed but today is not, the whole local history is cleared,
				// cachedDates stays null and the server is asked instead.
				if (!todaySigned || !yesterdaySigned) {
					cachedDates = null;
					signDatabase.clearAll();
				} else {
					cachedDates = signDatabase.getDates(firstDate, lastDate);
				}
				// Views and request state are touched only on the UI thread. A nonempty cached
				// list is shown directly, while a null or empty list falls through to a server
				// request.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cachedDates != null && cachedDates.size() != 0) {
							signedDates = cachedDates;
							signButton.setEnabled(!SignedHistoryDb.loaded);
							hideLoading();
							calendarView.setSignedDate(signedDates);
						} else {
							showLoading();
							// This guard stops a second server request while one is still pending.
							// A pending reply for another month triggers a request for the month shown.
							if (!loadingSignedDates) {
								loadingSignedDates = true;
								loadingFirstDate = firstDate;
								signedDatesLoader.loadDates(
										UserCenter.getCurrentUid(), firstDate,
										lastDate);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The calendar is added as a list header so it scrolls with the records, and every header view
	 * is looked up inside it. Navigation starts on the current month, so only the previous-month
	 * button is enabled, and records load only for a logged-in user.
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.calendar_listview);
		View headerView = View.inflate(this, R.layout.aa_sign_in_calendar,
				null);
		listView.getRefreshableView().addHeaderView(headerView);
		listView.setOnLastItemVisibleListener(new LastItemVisibleListener());
		listView.setOnRefreshListener(new RefreshListener());
		calendarView = (MyCalendarView) headerView
				.findViewById(R.id.my_calendar_view);
		lastMonthButton = (ImageView) headerView
				.findViewById(R.id.calendar_last_month);
		nextMonthButton = (ImageView) headerView
				.findViewById(R.id.calendar_next_month);
		yearView = (TextView) headerView.findViewById(R.id.year);
		monthTensView = (TextView) headerView.findViewById(R.id.month1);
		monthOnesView = (TextView) headerView.findViewById(R.id.month2);
		addUpSignView = (TextView) headerView.findViewById(R.id.add_up_sign_in);
		continueSignView = (TextView) headerView
				.findViewById(R.id.continue_sign_in);
		signButton = (ImageView) headerView.findViewById(R.id.iv_sign_btn);
		showYearMonth(calendarView.getYearAndmonth().split("-"));

		lastMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);
		signButton.setOnClickListener(this);
		lastMonthButton.setEnabled(true);
		nextMonthButton.setEnabled(false);

		recordAdapter = new CurrencyRecordAdapter(this);
		listView.setAdapter(recordAdapter);
		createRecordLoader();
		if (UserCenter.getInstance().isLoggedIn()) {
			showLoading();
			page = 1;
			noMoreRecords = false;
			loadRecords();
		}
	}

	private void loadRecords() {
		// Either loader callback clears this flag again.
		loadingRecords = true;
		recordLoader.loadOperationsByType(page, pageSize, "reward_checkins");
	}

	private void createRecordLoader() {
		recordLoader = new AccountOperationScheduler() {
			@Override
			protected void onFailed(int code, String message) {
				// page is not advanced on failure, so the next scroll or refresh asks for the same
				// page again.
				hideLoading();
				ToastUtils.showLong("签到记录加载失败！");
				listView.onRefreshComplete(false);
				loadingRecords = false;
				updateFooter();
			}

			@Override
			protected void onSuccess(List<ItemInfo> value, boolean isCache,
					boolean hasSynced) {
				hideLoading();
				listView.onRefreshComplete();
				loadingRecords = false;
				// page is read before it is incremented: page 1 replaces the adapter contents and
				// later pages append to them. A page of fewer than 20 items, say 13, marks the end
				// so scrolling stops requesting more.
				if (page > 1) {
					recordAdapter.addData(value);
				} else {
					recordAdapter.setData(value);
				}
				page++;
				if (value.size() < pageSize) {
					noMoreRecords = true;
				}
				updateFooter();
			}

		};
	}

	@Override
	public void onLeftItemClick(int which) {
		// A disabled sign button means today is signed or a sign-in is in flight. The result then
		// carries isNoSignedYet as false.
		if (!signButton.isEnabled()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isNoSignedYet", false);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		super.onLeftItemClick(which);
	}

	@Override
	public void onRightItemClick(int which) {
		showLoading();
		// The fetched task detail goes to HtmlActivity as HTML content, not as an address. Loading
		// is hidden on both success and failure.
		new ActivityTaskDetailScheduler() {
			@Override
			protected void onSuccess(Object data, boolean isCache) {
				showContent((String) data, isCache);
			}

			protected void showContent(String data, boolean isCache) {
				HtmlActivity.startWithHtml(CalendarSign.this, data, "签到奖励说明");
				hideLoading();
			}

			@Override
			protected void onFailed(int code, String message) {
				hideLoading();
			}
		}.requestTaskDetail();
	}

	@Override
	public void onBackPressed() {
		// Same result rule as onLeftItemClick, applied when leaving with the back key.
		if (!signButton.isEnabled()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isNoSignedYet", false);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_last_month:
			// Only one step back is allowed, so the back button is disabled until next is pressed.
			// The counters are not re-requested, so they keep showing the current month.
			showYearMonth(calendarView.previousMonth().split("-"));
			lastMonthButton.setEnabled(false);
			nextMonthButton.setEnabled(true);
			showPreviousMonth();
			break;

		case R.id.calendar_next_month:
			lastMonthButton.setEnabled(true);
			nextMonthButton.setEnabled(false);
			showYearMonth(calendarView.nextMonth().split("-"));
			// initDates restores the current-month range before the signed dates and counters are
			// requested for it.
			initDates();
			loadSignedDates();
			rewardScheduler.requestCheckins(UserCenter.getCurrentUid(),
					firstDate, lastDate);
			showLoading();
			calendarView.clearSigned();
			break;

		case R.id.iv_sign_btn:
			showLoading();
			// Disabling the button before sending stops a second tap from sending another sign-in
			// before the reply arrives.
			signButton.setEnabled(false);
			signRequest.requestCheckInfo(UserCenter.getCurrentUid());
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.aa_sign_record_listview, null);
		setContentView(view);
		setTitle("签到日历");
		setTitleText("奖励说明");
		initViews();
		// Order matters here: the sign, dates and reward callbacks must exist, and initDates must
		// set firstDate and lastDate, before requestCheckins and loadSignedDates read them.
		initSignLoader();
		createSignedDatesLoader();
		initDates();
		createRewardScheduler();
		rewardScheduler.requestCheckins(UserCenter.getCurrentUid(), firstDate,
				lastDate);
		loadSignedDates();
		showLoading();
		Analytics.trackModuleClick("签到日历");
	}

	private class LastItemVisibleListener implements
			PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// Reaching the list end loads the next page only when no load is running and more
			// pages may exist.
			if (!loadingRecords && !noMoreRecords) {
				loadRecords();
			}
		}

	}

	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener<CompatibleListView> {
		@Override
		public void onRefresh(
				PullToRefreshBase<CompatibleListView> refreshView) {
			// The refresh restarts from page 1 unless a load is already running. In that case the
			// pending load's callback ends the refresh indicator.
			if (!loadingRecords) {
				page = 1;
				noMoreRecords = false;
				loadRecords();
			}
		}
	}
}
