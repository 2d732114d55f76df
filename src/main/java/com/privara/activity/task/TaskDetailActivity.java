/*
 * Opens a task detail screen for the task id passed in the intent, loads that task through a
 * TaskDetailScheduler, and hosts one of two detail fragments depending on the loaded task. start
 * puts the id under the "taskId" extra, onCreate reads it back and sends the first request, and
 * onRetry repeats the same request with the stored id. The loader callback picks
 * TaskDetailFragment2 for enabled tasks and TaskDetailFragment otherwise, keeps it in
 * currentFragment and swaps it into the single fragment container; right title-bar clicks are
 * forwarded to that fragment.
 */
package com.privara.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.fragment.FragmentFactory;
import com.privara.fragment.task.TaskDetailFragment;
import com.privara.fragment.task.TaskDetailFragment2;
import com.privara.game.order.Order;
import com.privara.module.task.TaskDetailScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

/**
 * 功能：任务详情页面
 */
public class TaskDetailActivity extends DataLoadActivity{
	/**
	 * Fragment last placed in the container; it is null until a task loads and after the screen
	 * closes for an offline task, and title-bar clicks are dropped while it is null.
	 */
	private BaseFragment currentFragment;
	private String taskId;
	private TaskDetailScheduler taskLoader;
	public static void start(Activity act,String taskId){
		Intent intent = new Intent(act,TaskDetailActivity.class);
		intent.putExtra("taskId",taskId);
		act.startActivity(intent);
	}
	@Override
	public void onRightItemClick(int position) {
		if(currentFragment!=null){
			currentFragment.onRightItemClick(position);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_single_fragment);
		Intent intent = getIntent();
		taskId = intent.getStringExtra("taskId");
		// Without an id there is nothing to request, so the screen closes before the loader is
		// even created.
		if(taskId==null){
			finish();
			return;
		}
		// The loader must exist before the request, because its callbacks live in the anonymous
		// subclass built here.
		initTaskLoader();
		taskLoader.requestTaskDetail(UserCenter.getCurrentUid(), taskId);
	}
	private void initTaskLoader(){
		taskLoader = new TaskDetailScheduler(){
			
			protected void onTaskLoaded(Order task, boolean res) {
				// The callback can arrive after the activity is gone, and then all UI and fragment
				// work is skipped.
				if(BaseActivity.isActivityAlive(TaskDetailActivity.this)){
					TaskDetailActivity.this.dismissLoading();
					TaskDetailActivity.this.hideErrorView();
					TaskDetailActivity.this.showContent();
					// Status -6 or -5 shows a toast and closes the screen instead of showing
					// details.
					if(-6==task.getStatus()||-5==task.getStatus()){
						ToastUtils.showShort("任务已下线");
						currentFragment = null;
						finish();
						return;
					}
					 Bundle bundle = new Bundle();
					 bundle.putString("taskId",taskId);
					 if(task.isEnabled()){
						 TaskDetailFragment2 taskDetailFragment2 = (TaskDetailFragment2) FragmentFactory.createFragment(TaskDetailActivity.this, 15, bundle);
						 taskDetailFragment2.setTask(task);
						 currentFragment = taskDetailFragment2;
						 // commitAllowingStateLoss lets the replace go through even if the
						 // response lands after the activity state was saved.
						 TaskDetailActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.public_activity_singlefragment, taskDetailFragment2).commitAllowingStateLoss();
					 }else{
						 TaskDetailFragment taskDetailFragment = (TaskDetailFragment) FragmentFactory.createFragment(TaskDetailActivity.this, 16, bundle);
						 taskDetailFragment.setTask(task);
						 currentFragment = taskDetailFragment;
						 TaskDetailActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.public_activity_singlefragment,  taskDetailFragment).commitAllowingStateLoss();
					 }
				}
			}
			@Override
			protected void onSuccess(Object result, boolean res) {
				onTaskLoaded((Order)result,res);
			}
			@Override
			protected void onFailed(int resultId, String errorMessage) {
				// On failure the error view is shown and the activity then finishes.
				TaskDetailActivity.this.dismissLoading();
				TaskDetailActivity.this.showErrorView();
				TaskDetailActivity.this.hideContent();
				TaskDetailActivity.this.finish();
			}
		};
	}
	@Override
	public void onRetry() {
		taskLoader.requestTaskDetail(UserCenter.getCurrentUid(), taskId);
	}

}
