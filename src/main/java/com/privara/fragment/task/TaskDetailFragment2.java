/*
 * Shows one task's detail: a header with title, game icon, an HTML body in a web view and a step
 * indicator, above a list of the task's child orders. The task can be handed in through setTask
 * before the view exists and is then bound in onActivityCreated, or fetched by the taskId argument
 * through a TaskDetailScheduler whose success callback replaces task and calls bindTask. onResume
 * and pull-to-refresh both send that request, so initDetailRequest must run first.
 */
package com.privara.fragment.task;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.LoadingFragment;
import com.privara.game.order.Order;
import com.privara.game.state.Attachment;
import com.privara.libs.toolkit.pullrefresh.PullToRefreshListView;
import com.privara.libs.toolkit.pullrefresh.core.PullToRefreshBase;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.module.share2.ShareMenu;
import com.privara.module.task.TaskDetailScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.AppWebviewHelper;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class TaskDetailFragment2 extends LoadingFragment implements PullToRefreshBase.OnRefreshListener<CompatibleListView> {

	private PullToRefreshListView taskListView;
	private StepIndicator progressHelper;
	private ImageView iconView;
	private TextView titleText;
	private VideoEnabledWebView webView;
	private SubtaskAdapter taskDetailAdapter;
	/**
	 * True until the first onResume, which uses it to skip fetching when setTask already supplied
	 * a task.
	 */
	private boolean firstLoad = true;

	private Order task = null;
	private List<Order> taskGroups = null;

	private TaskDetailScheduler taskDetailRequest;

	private String taskId;
	private ImageLoader imageLoader;
	private DisplayImageOptions iconOptions;

	/**
	 * Requires task and the header views; the header is filled at once, while the child list is
	 * populated one second later through the web view's handler, and only if the activity is still
	 * alive.
	 */
	private void bindTask() {

		titleText.setText(task.getDesc());
		imageLoader.displayImage(task.getGameInfo().getLabel(), iconView, iconOptions);
		// A null base URL loads the task's HTML body with no origin for relative links.
		webView.loadDataWithBaseURL(null,task.getTag(), "text/html", "utf-8", null);

		taskGroups = task.getChildren();
		progressHelper.setSteps(taskGroups);

		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!BaseActivity.isActivityAlive(getActivity()))
					return;
				onRetry();
				taskListView.getRefreshableView().setBackgroundResource(R.color.gray_f0e);
				if (taskGroups != null) {
					// setFixedFirst receives whether the task is active before the children are
					// set, so the adapter has that flag when it lays out the rows.
					taskDetailAdapter.setFixedFirst(task.isActive());
					taskDetailAdapter.setData(taskGroups);
				}
			}
		}, 1000L);
	}

	private void initDetailRequest() {
		taskDetailRequest = new TaskDetailScheduler() {
			@Override
			protected void onSuccess(Object t, boolean hasCache) {
				onTaskLoaded((Order) t, hasCache);
			}

			// Stores the loaded order in task before bindTask, which reads it; responses for a
			// dead activity are dropped.
			protected void onTaskLoaded(Order t, boolean hasCache) {
				if (!BaseActivity.isActivityAlive(getActivity()))
					return;
				taskListView.onRefreshComplete();
				showNetworkError();
				finishPage();
				task = t;
				bindTask();
			}

			@Override
			protected void onFailed(int id, String msg) {
				// Ends the pull-to-refresh animation so a failed refresh can be pulled again.
				taskListView.onRefreshComplete();
				onRetry();
				showLoading();
				hideLoading();
			}
		};
	}

	@Override
	public View createContentView(final LayoutInflater inflater) {
		taskListView = (PullToRefreshListView) inflater.inflate(R.layout.fg_listview, null);

		taskListView.getRefreshableView().setDivider(null);
		taskListView.getRefreshableView().setDividerHeight(0);
		// Adds 10dp bottom padding below the list.
		taskListView.setPadding(0, 0, 0, ViewUtils.dp2px(10f));

		return taskListView;
	}

	/**
	 * Call before the fragment is created so onActivityCreated binds this task at once and the
	 * first onResume skips the fetch.
	 */
	public void setTask(final Order task) {
		this.task = task;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitleText("任务详情");
		addRightIcon(R.drawable.ic_share);

		View header = View.inflate(getActivity(), R.layout.pt_taskgroup_header, null);
		progressHelper = new StepIndicator(header.findViewById(R.id.ll_taskprogress));
		titleText = (TextView) header.findViewById(R.id.tv_title);
		iconView = (ImageView) header.findViewById(R.id.iv_icon);
		iconView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (task == null)
							return;
						Attachment gameInfo = task.getGameInfo();
						// Opens the game detail only when the task has game info with a positive
						// type, which is passed as the detail's id.
						if (gameInfo == null || gameInfo.getType() <=0)
							return;
						GameDetailActivity.startGameDetail(getActivity(), gameInfo.getType());
					}
				});
		webView = (VideoEnabledWebView) header.findViewById(R.id.vw_web);
		new AppWebviewHelper(webView, getActivity());
		taskListView.getRefreshableView().addHeaderView(header);

		taskDetailAdapter = new SubtaskAdapter(getActivity());
		taskListView.setAdapter(taskDetailAdapter);

		taskListView.setOnRefreshListener(this);

		imageLoader = ImageLoader.getInstance();
		// Icons are loaded on a white stub with 10dp rounded corners.
		iconOptions = ImageLoaderHelper.stubImageRadiusOptions(Color.WHITE, ViewUtils.dp2px(10f));

		progressHelper.bindViews(refreshLayout);

		// The arguments bundle must carry taskId; every detail request uses it.
		taskId = getArguments().getString("taskId");

		// Must run before onResume() or onRefresh, which both use taskDetailRequest.
		initDetailRequest();
		if (task != null)
			bindTask();

		Analytics.trackModuleClick("任务详情");
	}

	@Override
	public void onResume() {
		// The first onResume() skips the request when a task was supplied through setTask, and every
		// later call fetches. After setTask, the first show sends nothing and the second sends a
		// request.
		if (!firstLoad || task == null) {
			if (task == null) {
				// With no task yet, the page shows its empty state instead of a loading indicator
				// until the response arrives.
				showEmpty();
				hideLoading();
			}
			taskDetailRequest.requestTaskDetail(UserCenter.getCurrentUid(), taskId);
		}
		firstLoad = false;
		super.onResume();
	}

	@Override
	public void onRightItemClick(int index) {
		// Sharing needs a loaded task, since the share menu is built with 18 and the task's name;
		// the superclass handler runs in every case.
		if (task != null) {
			new ShareMenu(getActivity(), 18, task.getName()).show();
		}
		super.onRightItemClick(index);
	}

	@Override
	public void onRefresh(PullToRefreshBase<CompatibleListView> refreshView) {
		taskDetailRequest.requestTaskDetail(UserCenter.getCurrentUid(), taskId);

	}
}
