/*
 * Hosts the activity-center fragment in the shared single-fragment layout, and start() is the way
 * in from any Activity.
 */
package com.privara.activity.acts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.fragment.activity.ActivityCenterFragment;

/**
 * 活动中心: hosts ActivityCenterFragment, the paged list of all activities.
 */
public class ActivityCenterActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_single_fragment);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.public_activity_singlefragment, new ActivityCenterFragment()).commit();
    }
}
