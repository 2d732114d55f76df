/*
 * Lists the activities of one game, named by the gameId and gameName intent extras, and opens a
 * detail screen for the tapped entry. onCreate finds the views, starts the loading animation, sets
 * the title and loads on a background thread through ActivityListLoadRunnable; that runnable and
 * ActivityListHandler are both given this activity. onItemClick passes the chosen ActivityInfo and
 * the user id under the activity and uid keys that MyActivityDetailActivity reads.
 */
package com.privara.tabpage.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imagelib.loader.core.CacheHelper;
import com.privara.R;
import com.privara.adapter.ActivityListAdapter;
import com.privara.contacts.UserSession;
import com.privara.libs.model.ActivityInfo;
import com.privara.libs.view.CompatiblePinnedHeaderListView;
import com.privara.util.ImageUtils;

import java.util.List;

public class MyActivityMainActivity extends Activity implements
        AdapterView.OnItemClickListener {

    private static final int MSG_LOAD = 1;

    private static final int MSG_DONE = 2;

    ImageView bgImage;
    /**
     * Holds the loadingLayout overlay view, whose image is animated while the list loads.
     */
    RelativeLayout titleLayout;
    ImageView loadingImage;

    private ImageView backButton;

    private TextView titleText;

    private TextView subtitleText;

    CompatiblePinnedHeaderListView activityList;

    /**
     * Indexed by list position in onItemClick, so it must be loaded, in row order, before taps
     * arrive.
     */
    List activities;

    ActivityListAdapter activityAdapter;

    CacheHelper imageLoader = CacheHelper.getInstance();

    int pageIndex;

    private ActivityInfo selectedActivity;

    /**
     * From the gameId extra; -1 when the caller sends none.
     */
    int gameId = -1;

    private int userId = -1;

    Handler handler = new ActivityListHandler(this);

    Runnable loadTask = new ActivityListLoadRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activities_layout);
        Intent intent = getIntent();
        this.gameId = intent.getIntExtra("gameId", -1);
        String gameName = intent.getStringExtra("gameName");
        this.titleLayout = (RelativeLayout) this
                .findViewById(R.id.loadingLayout);
        this.loadingImage = (ImageView) this.findViewById(R.id.loadingLogo);
        ImageUtils.startLoadingAnimation(this.loadingImage);
        this.bgImage = (ImageView) findViewById(R.id.activity_bg);
        activityList = (CompatiblePinnedHeaderListView) findViewById(R.id.activity_list);
        this.backButton = (ImageView) this.findViewById(R.id.nav_back_icon);
        this.titleText = (TextView) this.findViewById(R.id.title);
        this.subtitleText = (TextView) this.findViewById(R.id.sub_title);
        this.subtitleText.setVisibility(View.GONE);
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.userId = UserSession.getUserId();
        // The game name is followed by the 活动 suffix; if the extra is missing, string
        // concatenation puts the text null before it.
        this.titleText.setText(gameName + "活动");
        new Thread(loadTask).start();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tapped entry is also kept in selectedActivity.
        this.selectedActivity = (ActivityInfo) this.activities.get(position);
        Intent intent = new Intent(this, MyActivityDetailActivity.class);
        // Keys match those read in MyActivityDetailActivity.onCreate: activity as a Serializable
        // and uid as an int.
        Bundle bundle = new Bundle();
        bundle.putSerializable("activity", this.selectedActivity);
        bundle.putInt("uid", userId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the right-slide exit animation follows onBackPressed; all other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            this.overridePendingTransition(R.anim.dialog_center_slide_right_in,
                    R.anim.dialog_center_slide_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
