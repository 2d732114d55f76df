/*
 * Hosts a SubjectListFragment in the subject list container under the subject title. It reports
 * page start and end to analytics on resume and pause, using the same page name for both.
 */
package com.privara.activity.game.subject;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.config.AppConstants;

public class SubjectActivity
  extends BaseActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(2130903211);

    setTitleText(AppConstants.TITLE_SUBJECT);

    getSupportFragmentManager().beginTransaction().replace(R.id.subject_list_container, new SubjectListFragment()).commit();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPageEnd("特色专题列表");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onPageStart("特色专题列表");
    MobclickAgent.onResume(this);
  }
}
