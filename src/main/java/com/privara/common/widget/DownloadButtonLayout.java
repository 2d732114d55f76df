/*
 * A composite view that shows one download task as a button, with an optional progress bar and
 * text. bind attaches an AppSession, registers this view as its listener, and paints the button
 * for the task's state: 0 shows "下载", 1 the running progress, 2 "暂停中", 3 "安装游戏" and 4 "启动". Clicks
 * go through DownloadClickListener. Download callbacks either resize the bar or, when a
 * DownloadProgressListener was given, are forwarded to it instead.
 */
package com.privara.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privara.R;
import com.privara.util.ToastUtil;
import com.privara.util.download.AppSession;
import com.privara.util.download.DownloadManager;
import com.privara.util.download.DownloadStateListener;

public class DownloadButtonLayout extends RelativeLayout implements DownloadStateListener
{
  private Button actionButton;
  private TextView progressView;
  private TextView percentText;
  private boolean showProgress;
  private boolean pausable;
  /**
   * This is the full bar width in pixels. bind sets it, and the measured width replaces it once
   * the view has been laid out.
   */
  private int progressWidth;
  DownloadManager manager = null;
  private DownloadProgressListener listener = null;
  Context context;
  public DownloadButtonLayout(Context paramContext)
  {
    super(paramContext);
    init(paramContext);
  }

  public DownloadButtonLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    init(paramContext);
  }

  public DownloadButtonLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    init(paramContext);
  }

  private void init(Context paramContext)
  {
    context = paramContext;
    // The layout is inflated without a parent and added below, so the root layout parameters of
    // the inflated layout are not applied.
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.downbutton_layout, null);
    this.actionButton = ((Button)localView.findViewById(R.id.action_button));
    this.progressView = ((TextView)localView.findViewById(R.id.progress_content));
    this.percentText = ((TextView)localView.findViewById(R.id.percent_text));
    this.actionButton.setOnClickListener(new DownloadClickListener(this));
    localView.setFocusable(false);
    addView(localView);
  }

  /**
   * The state is read from the argument but the progress from the task field, so bind must assign
   * task before calling this.
   */
  private void updateState(AppSession paramDownloadTask)
  {
	  
    switch (paramDownloadTask.getState()) {
    case 0:
    	showLabel("下载",R.drawable.download_btn_bg);
    	break;
    case 1:
    	setButtonState(task.getProgress(), isProgressShown() ? task.getProgress() + "%" : "", isProgressShown() ? 2130837997 : R.drawable.pause_icon, 1);
		// With a listener set, it also receives the progress with a percent sign appended, and the
		// method returns early.
		if (this.listener != null)
		{
			this.listener.onProgress(task.getProgress(), task.getProgress() + "%");
			return;
		}
		break;
    case 2:
    	setButtonState(task.getProgress(), isProgressShown() ? "暂停中" : "", isProgressShown() ? 2130837997 : R.drawable.new_download_image, 0);
		if (this.listener != null)
		{
			this.listener.onProgress(task.getProgress(), "暂停中");
			return;
		}
		break;
    case 3:
    	showLabel("安装游戏",2130837998);
    	break;
    case 4:
    	showLabel("启动",R.drawable.download_btn_bg);
    	break;
    default:
    	break;
    }
  }

  /**
   * Acts on the task's current state. States 0 and 2 start the download through DownloadManager
   * and switch to the running look. State 1 switches to the paused look only when pausable is
   * false. State 3 asks the manager to install, and state 4 does nothing.
   */
  final void handleClick(AppSession paramResourceBean){

	  switch (paramResourceBean.getState())
	    {
	    case 0:
	        DownloadManager.startDownload(task,this);
	        this.setButtonState(task.getProgress(), isProgressShown() ? task.getProgress() + "%" : "", isProgressShown() ? 2130837997 : R.drawable.pause_icon, 1);
	        ToastUtil.show(context, "打开侧边栏里的下载管理可以查看详情");
	      break;
	    case 1:
	    if (!this.pausable) {
	    	task.setState(2);
	      this.setButtonState(task.getProgress(), isProgressShown() ? "暂停中" : "", isProgressShown() ? 2130837997 : R.drawable.new_download_image, 0);
	    }
	    
	    if (this.listener != null)
			{
				this.listener.onProgress(task.getProgress(), "暂停中");
				return;
			}
			Toast.makeText(this.context, "下载中，请稍后...", 0).show();
	      break;
	    case 2:
	      DownloadManager.startDownload(task,this);
	      this.setButtonState(task.getProgress(), isProgressShown() ? task.getProgress() + "%" : "", isProgressShown() ? 2130837997 : R.drawable.pause_icon, 1);
	      if (listener != null)
	    	  listener.onProgress(task.getProgress(), "正在连接...");
	      break;
	    case 3:
	      DownloadManager.getInstance().install(task);
	      break;
	    default:
	      break;
	    }
  }

  /**
   * Scales the bar to the given percentage of the width minus five pixels: a 205 px view at 40
   * gives an 80 px bar. The percent label is rewritten only when the second argument is 1, and
   * nothing changes while showProgress is false.
   */
  public void updateProgress(float paramFloat, int paramInt)
  {
    if (this.showProgress)
    {
      if (getWidth() != 0)
        this.progressWidth = getWidth();
      this.progressView.setWidth((int)((this.progressWidth - 5) * paramFloat / 100.0F));
      if (1 == paramInt){
    	  this.percentText.setText(String.valueOf(paramFloat) + "%");	
      }
    }
  }

  /**
   * The progress bar is shown and sized only when progress display is on; otherwise it is hidden.
   * The last argument goes to updateProgress as its label flag.
   */
  public void setButtonState(float paramFloat, String paramString, int paramInt1, int paramInt2)
  {
    this.actionButton.setBackgroundResource(paramInt1);
    this.percentText.setText(paramString);
    if (this.showProgress)
    {
      this.progressView.setVisibility(View.VISIBLE);
      updateProgress(paramFloat, paramInt2);
      return;
    }

    this.progressView.setVisibility(View.GONE);
  }

	@Override
	public void onStateChanged(int state) {
	}
		
	@Override
	public void onProgressChanged(int paramInt1, int paramInt2, String paramString) {
	       // The integer arguments are not used, and the progress is always read from the bound
	       // task.
	       if (this.listener != null)
	       {
	           this.listener.onProgress(this.task.getProgress(), paramString);
	           
	           return;
	      }
	           this.updateProgress(this.task.getProgress(), 1);
	}
	
	AppSession task;
	
  /**
   * Arguments in order: the task, an optional progress listener, the initial bar width, whether
   * progress is shown, and the pausable flag read by handleClick.
   */
  public void bind(AppSession paramResourceBean, DownloadProgressListener listener,int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
	  task = paramResourceBean;
	  this.progressWidth = paramInt;
	  this.showProgress = paramBoolean1;
	  this.listener = listener;
	  paramResourceBean.setListener(this);
	  this.pausable = paramBoolean2;
	  manager = DownloadManager.getInstance();
		    // For an installed package the state is forced before painting. Task 3396 keeps states
		    // 0 to 3, and any other value becomes 0. Every other installed task becomes 4, the
		    // "启动" state.
		    if (manager.isInstalled(task.getPackageName())) {
		        if (task.getId() == 3396) {
		          if ((task.getState() != 0) && (3 != task.getState()) && (1 != task.getState()) && (2 != task.getState()))
		          {
		        	  task.setState(0);
		          }
		        }else{
		  	        task.setState(4);
		        }
		    }  
		    updateState(task);
  }

  public void showLabel(String paramString, int paramInt)
  {
    // Zero progress and label flag 0, so the percent text shows the given label.
    setButtonState(0.0F, paramString, paramInt, 0);
  }

  public boolean isProgressShown()
  {
    return this.showProgress;
  }

	@Override
	public void onDownloadFinished() {
		DownloadManager.getInstance().refresh();
		 // Only a task that ended in state 3 switches to the install label; other states keep
		 // their current look.
		 if (3 == this.task.getState())
		 {
			showLabel("安装游戏",2130837998);
		 } 
	}
}
