/*
 * Shows one subject: a header with cover, title, view count, game count and description, above a
 * list of the subject's games. start passes the subject id and title as extras. onCreate builds a
 * SubjectInfo from them, wires up the title bar, list and header, and starts the loading
 * animation. Each onResume runs loadRunnable on a new thread. bindData fills the header and list
 * from subject, and it must run on the UI thread after onCreate because it uses imageLoader and
 * the views looked up there. setContentVisibility switches between the list, progress and retry
 * views.
 */
package com.privara.activity.game.subject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.adapter.SubjectListAdapter;
import com.privara.common.widget.TitleBar;
import com.privara.libs.bean.SubjectInfo;
import com.privara.libs.util.ImageLoadListener;
import com.privara.libs.util.ImageOptionsFactory;
import com.privara.libs.view.RotatedTextView;
import com.privara.util.ImageUtils;

public class SubjectDetailActivity
  extends Activity
{
  private SubjectListAdapter adapter;
  private ImageLoader imageLoader;
  private ImageView coverView;
  private TextView titleView;
  private TextView viewCountView;
  private RotatedTextView countView;
  private TextView descriptionView;
  private ImageView retryView;
  private ListView listView;
  private View headerView;
  SubjectInfo subject;
  /**
   * Options built from a resource id and passed to the cover image load in bindData.
   */
  private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = ImageOptionsFactory.createOptions(2130838046);
  private final int stateLoading = 1;
  private final int stateLoaded = 2;
  Handler handler = new Handler(new SubjectHandlerCallback(this));
  private TitleBar titleBar = null;
  RelativeLayout progressLayout;
  ImageView backgroundImage;
  Runnable loadRunnable = new SubjectLoadRunnable(this);

  /**
   * Header text is built from subject. For example, subtitle "Top" with 120 views shows
   * "Top(120浏览)", and a game count of 5 shows "共5款".
   */
  final void bindData()
  {
    titleView.setText(subject.getTitle());
    viewCountView.setText(subject.getSubtitle() + "(" + subject.getViewCount() + "浏览)");
    imageLoader.displayImage(subject.getCoverUrl(), coverView, displayOptions, new ImageLoadListener());

    countView.setText("共" + subject.getGameCount() + "款");
    descriptionView.setText(subject.getDescription());
    // The adapter is created once, with the subject's game list. Later calls pass no new list;
    // they only notify the existing adapter.
    if (adapter == null)
    {
      adapter = new SubjectListAdapter(this, subject.getGames(), imageLoader, false);
      listView.setAdapter(adapter);
    }
    else
    {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Takes View visibility constants for the list, the progress layout and the retry image, in that
   * order.
   */
  final void setContentVisibility(int listViewVisibility, int progressLayoutVisibility, int retryButtonVisibility)
  {
    listView.setVisibility(listViewVisibility);
    progressLayout.setVisibility(progressLayoutVisibility);
    retryView.setVisibility(retryButtonVisibility);
  }

  /**
   * Does nothing when the activity is null. The transition is applied only when neither animation
   * id is -1.
   */
  public static void start(Activity ac, int tid, String title, int enterAnim, int exitAnim)
  {
    if (ac != null)
    {
      Intent intent = new Intent(ac, SubjectDetailActivity.class);
      intent.putExtra("tid", tid);
      intent.putExtra("title", title);

      ac.startActivity(intent);
      if ((enterAnim != -1) && (exitAnim != -1)) {
        ac.overridePendingTransition(enterAnim, exitAnim);
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    overridePendingTransition(2130968585, 2130968590);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    View view = LayoutInflater.from(this).inflate(2130903243, null);

    titleBar = new TitleBar(view);

    setContentView(view);

    Intent intent = getIntent();
    // Missing extras give id 0 and a null title.
    subject = new SubjectInfo(intent.getIntExtra("tid", 0), intent.getStringExtra("title"));

    titleBar.setTitle("专题详情");
    titleBar.setLeftButton(2130837982);
    titleBar.setRightButton(2131099896);

    titleBar.setOnButtonClickListener(new SubjectTitleBarListener(this));

    listView = ((ListView)findViewById(R.id.subject_detail_list));
    retryView = ((ImageView)findViewById(R.id.subject_detail_retry));

    headerView = LayoutInflater.from(this).inflate(2130903244, null);

    titleView = ((TextView)headerView.findViewById(R.id.subject_title));
    viewCountView = ((TextView)headerView.findViewById(R.id.subject_view_count));
    coverView = ((ImageView)headerView.findViewById(R.id.subject_cover));
    countView = ((RotatedTextView)headerView.findViewById(R.id.subject_count));
    descriptionView = ((TextView)headerView.findViewById(R.id.subject_description));

    progressLayout = ((RelativeLayout)findViewById(R.id.layout_progress));
    backgroundImage = ((ImageView)findViewById(R.id.image_loading));
    ImageUtils.startLoadingAnimation(backgroundImage);

    // The header is added here, before bindData ever sets an adapter; older ListView versions
    // reject addHeaderView once setAdapter has been called.
    listView.addHeaderView(headerView);

    listView.setOnItemClickListener(new SubjectItemClickListener(this));

    // Set at the end of onCreate but before onResume starts the load, so bindData finds it already
    // set.
    this.imageLoader = ImageLoader.getInstance();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPageEnd("特色专题详情");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onPageStart("特色专题详情");
    MobclickAgent.onResume(this);

    // A new loading thread starts on every resume, including the first one after onCreate, so the
    // subject is fetched again each time the screen comes back.
    new Thread(loadRunnable).start();
  }
}
