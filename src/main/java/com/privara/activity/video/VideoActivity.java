/*
 * Shows the video list screen. onCreate puts one lazily created VideoListFragment into the frame
 * container, and the title bar's right button opens a category picker built from stringsGender.
 * parseGender turns a picked label into a filter number, and onResume and onPause bracket the page
 * for MobclickAgent analytics.
 */
package com.privara.activity.video;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.constants.AppConstants;

public class VideoActivity extends BaseActivity
{
    int currentFilter = 0;
    VideoListFragment listFragment;
    final String[] stringsGender = new String[] {"全部", "美女", "宅男"};
    /**
     * "美女" maps to 2 and "宅男" to 1; "全部", any other label, null and empty all give 0.
     */
    final int parseGender(String gender)
    {
        int filter = 0;
        if(!TextUtils.isEmpty(gender))
        {
            if(gender.equals("美女"))
                filter=2;
            else if(gender.equals("宅男"))
                filter = 1;
        }
        
        return filter;
    }

    /**
     * Creates the fragment on the first call and returns that same instance afterwards.
     */
    private final VideoListFragment getListFragment()
    {
        if(listFragment == null)
            listFragment = new VideoListFragment();
            
        return listFragment;
    }

    @Override
    public void onRightButtonClick()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择视频类别：");
        // Items appear in stringsGender order, index 0 to 2, and VideoCategoryClickListener
        // receives this activity.
        builder.setItems(stringsGender, new VideoCategoryClickListener(this));
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout_main);
        setTitleText(AppConstants.VIDEO_LIST_TITLE);
        titleBar.setRightButtonResource(2131099692);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_container_id, getListFragment()).commit();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // This page name must match the one passed to onPageStart in onResume for the visit to
        // pair up.
        MobclickAgent.onPageEnd("美女视频列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("美女视频列表");
        MobclickAgent.onResume(this);
    }
}
