/*
 * Shows one game topic as a header with title, info line, cover, game count and description, above
 * a list of the topic's games. onCreate reads the id and an optional title from the intent, shows
 * only the loading view, and asks a TopicDetailScheduler for the topic. On success the loaded
 * Album replaces the placeholder and showSubject fills header and list. On failure only the error
 * view is visible. Tapping a game opens its detail screen, and the right title-bar item opens a
 * share menu when the album id is positive.
 */
package com.privara.activity.games.subject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.games.GameListAdapter;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.view.RotatedTextView;
import com.privara.model.Album;
import com.privara.game.state.Game;
import com.privara.module.game.TopicDetailScheduler;
import com.privara.module.share2.ShareMenu;
import com.privara.tools.Analytics;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 游戏专题Activity
 */
public class SubjectDetailActivity extends DataLoadActivity {

    /**
     * One set of options, created with the activity, uses ic_subject_default as the cover's stub
     * image.
     */
    private final DisplayImageOptions imageOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_subject_default);

    /**
     * Starts as a placeholder built from the intent extras, then onTopicLoaded replaces it with
     * the loaded Album.
     */
    private Album subject;
    private TextView titleView;
    private TextView infoView;
    private ImageView coverImage;
    private RotatedTextView gameCountView;
    private TextView introView;
    private ListView gameList;
    private GameListAdapter gameAdapter;
    private ImageLoader imageLoader;
    /**
     * Created on the first share click and reused for later clicks.
     */
    private ShareMenu relatedLoader = null;

    /**
     * Does nothing for a null activity. No title is passed, so onCreate reads a null title.
     */
    public static void startById(Activity activity, int id) {
        if(activity != null){
            Intent intent = new Intent(activity, SubjectDetailActivity.class);
            intent.putExtra("tid", id);
            activity.startActivity(intent);
        }
    }

    public static void startWithTitle(Activity activity, int id, String title){
        if(activity != null) {
            Intent intent = new Intent(activity, SubjectDetailActivity.class);
            intent.putExtra("tid", id);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        }
    }

    private void showSubject(){
        titleView.setText(subject.getTitle());

        // For example, the values "a" and "12" format to "a(12浏览)".
        infoView.setText(String.format("%s(%s浏览)", subject.getCoverUrl(), subject.formatPlayCount()));

        imageLoader.displayImage(subject.getSubtitle(), coverImage, imageOptions,
                new ImageLoaderHelper.FirstLoadFadeListener());

        // For example, an episode count of 5 gives "共5款".
        gameCountView.setText(String.format("共%d款", subject.getEpisodeCount()));
        introView.setText(subject.getDescription());
        // Only the first call creates the adapter. Every call hands it the current sections list.
        if (gameAdapter == null) {
            gameAdapter = new GameListAdapter(this);
            gameList.setAdapter(gameAdapter);

            gameAdapter.setData(subject.getSections());
        } else {
            gameAdapter.setData(subject.getSections());
            gameAdapter.notifyDataSetChanged();
        }
    }

    private class SubjectItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 is the list header
            if (position >= 1 && position <= subject.getSections().size())
            {
                GameDetailActivity.startGameDetail(SubjectDetailActivity.this, subject.getSections().get(position - 1).getGameId());
                Analytics.trackEventWithAttribute(SubjectDetailActivity.this,
                        "goGameDetailEvent", "goGameDetailEvent", "游戏专题");
            }
        }
    }

    @Override
    public void onRightItemClick(int viewId) {
        // An album id of 0, which is what onCreate uses when the intent has no "tid", or any
        // negative id ignores the click.
        if (subject.getAlbumId() > 0)
        {
            if (relatedLoader == null)
            {
                // The menu gets the number 9 and the album id as a decimal string; for example, 35
                // becomes "35".
                relatedLoader = new ShareMenu(this, 9, subject.getAlbumId() + "");
            }
            relatedLoader.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so this transition applies to the closing screen.
        overridePendingTransition(R.anim.pushin_fromleft, R.anim.pushout_toright);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_subject_detail);

        Intent intent = getIntent();
        // A missing "tid" extra gives 0.
        int albumId = intent.getIntExtra("tid", 0);
        String title = intent.getStringExtra("title");

        subject = new Album(albumId, title);

        showSearchText("专题详情");
        setRightItemText(R.string.share);

        gameList = (ListView) findViewById(R.id.subject_detail_gamelist);
        View headerView = View.inflate(this, R.layout.pt_subject_detail_header, null);
        titleView = (TextView) headerView.findViewById(R.id.subject_detail_title);
        infoView = (TextView) headerView.findViewById(R.id.subject_detail_date);
        coverImage = (ImageView) headerView.findViewById(R.id.subject_detail_image);
        gameCountView = (RotatedTextView) headerView.findViewById(R.id.subject_detail_gamenum);
        introView = (TextView) headerView.findViewById(R.id.subject_detail_intro);

        // The header is added before any adapter is set, which older ListView versions require.
        // The adapter is attached later in showSubject.
        gameList.addHeaderView(headerView);

        gameList.setOnItemClickListener(new SubjectItemClickListener());

        imageLoader = ImageLoader.getInstance();

        // Until the request answers, only the loading view is visible.
        hideContentView();

        hideErrorView();

        showLoadingView();

        TopicDetailScheduler dataLoader = new TopicDetailScheduler()
        {
            protected void onTopicLoaded(Album data, boolean isCache) {
                // From here on, subject is the loaded Album and no longer the intent placeholder.
                subject = data;
                showContentView();
                hideLoadingView();
                hideErrorView();

                showSubject();
            }

            @Override
            protected void onFailed(int error, String errorMessage) {
                // The placeholder subject stays, so a share click still uses the id from the
                // intent.
                showErrorView();
                hideLoadingView();
                hideContentView();
            }

            @Override
            protected void onSuccess(Object data, boolean fromCache) {
                // Casts the result to Album, so any other result type throws ClassCastException.
                onTopicLoaded((Album) data, fromCache);
            }
        };

        // Sent last because the callbacks call showSubject, which needs every view and the adapter
        // setup done above.
        dataLoader.requestTopic(subject.getAlbumId());
    }
}
