/*
 * Lets the user reorder, select and remove saved games on a launcher grid that can be switched
 * into an edit mode. onCreate inflates the layout, and initViews wires up the views and starts the
 * game loader, whose results fill the adapter. The right action button toggles between browsing
 * and edit mode, and leaving edit mode saves the launcher's current order through GameManager. In
 * edit mode, item taps either refresh the add button or open AddMyGameActivity, and clicking the
 * add button removes the selected games. Each change to stored games calls setResult(RESULT_OK),
 * so the activity that opened this screen through start gets that result back.
 */
package com.privara.activity.games.mygames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.base.widget.launcher.LauncherAdapter;
import com.privara.base.widget.launcher.LauncherView;
import com.privara.fragment.benefits.WelfareDetail;
import com.privara.game.state.GameRecord;
import com.privara.module.game2.GameListLoader;
import com.privara.module.game2.GameManager;

import java.util.List;

public class MyGameEditActivity extends DataLoadActivity implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Starts this screen for a result with request code 1024; the calling activity receives
     * RESULT_OK if games were saved, removed or added here.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, MyGameEditActivity.class);
        context.startActivityForResult(intent, 1024);
    }

    private LauncherView launcherView;
    private LauncherAdapter gameAdapter;
    private TextView hintView;
    private LinearLayout addButton;

    private void initViews(View view) {
        setTitle(R.string.my_mygame);

        addTextAction("\u7f16\u8f91");
        addTextAction("\u5b8c\u6210");
        // Action mode 1 is the browsing state; onRightItemClick and removeSelectedGames set the
        // same value whenever edit mode ends.
        setActionMode(1);

        gameAdapter = new LauncherAdapter();
        launcherView = (LauncherView) view.findViewById(R.id.lv_mygames);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
        addButton = (LinearLayout) view.findViewById(R.id.ll_addBtn);
        // The add button and the hint start hidden. The hint appears on entering edit mode, and
        // the button only once onItemClick finds at least one selected game.
        addButton.setVisibility(View.GONE);
        hintView.setVisibility(View.INVISIBLE);
        launcherView.setAdapter(gameAdapter);

        addButton.setOnClickListener(this);
        launcherView.setOnLongClickListener(this);
        launcherView.setOnItemClickListener(this);

        // The loader must exist before load is called, and its onResult replaces the adapter's
        // games with each result.
        initGameLoader();
        gameLoader.load(true, false);
    }

    private GameListLoader gameLoader;

    /**
     * Writes the launcher's current order to GameManager only when launcherView.isAnimating() is
     * true. Otherwise nothing is saved and the result code is left unchanged.
     */
    private void saveSortedGames() {
        boolean dirty = launcherView.isAnimating();
        if (!dirty) {
            return;
        }
        setResult(RESULT_OK);
        List<GameRecord> games = launcherView.getSortedGames();
        GameManager.getInstance().saveGames(games);
    }

    /**
     * Removes the checked games from storage and keeps only the unchecked ones in the adapter. If
     * the launcher is still in edit mode, it then leaves edit mode exactly as onRightItemClick
     * does. With nothing selected, only the edit-mode exit runs.
     */
    private void removeSelectedGames() {
        List<GameRecord> selectedGames = launcherView.getSelectedGames();
        if (selectedGames.size() > 0) {
            setResult(RESULT_OK);
            GameManager.getInstance().removeGames(selectedGames);
            // The adapter is given the launcher's unselected list directly, so the grid updates
            // without another load.
            List<GameRecord> datas = launcherView.getUnSelectedGames();
            gameAdapter.setGames(datas);
        }
        if (launcherView.isEditMode()) {
            setRightMenuMode(0);
            setActionMode(1);
            launcherView.setEditMode(false);
            hintView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            saveSortedGames();
            launcherView.clearSelection();
        }
    }

    private void initGameLoader() {
        gameLoader = new GameListLoader() {
            @Override
            protected void onResult(List<GameRecord> results) {
                gameAdapter.setGames(results);
            }

            @Override
            protected void onFailure(int errCode, String errMessage) {
            }
        };
    }

    /**
     * The id is ignored and each call toggles edit mode. Entering edit mode shows the hint but not
     * the add button, which onItemClick reveals once a selection exists.
     */
    @Override
    public void onRightItemClick(int id) {
        if (launcherView.isEditMode()) {
            setRightMenuMode(0);
            setActionMode(1);
            launcherView.setEditMode(false);
            hintView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            saveSortedGames();
            launcherView.clearSelection();
        } else {
            setRightMenuMode(1);
            setActionMode(0);
            launcherView.setEditMode(true);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 1024, which is the code used to open
        // AddMyGameActivity, is handled. That result is passed on to this screen's caller and the
        // list is reloaded.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1024:
                    setResult(RESULT_OK);
                    gameLoader.load(true, false);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the add button registers this click listener, so its click removes the selected games.
     */
    @Override
    public void onClick(View v) {
        removeSelectedGames();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.at_mygame_edit, null);
        setContentView(view);
        initViews(view);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // In edit mode, position -1 opens AddMyGameActivity. Any other position refreshes the add
        // button from the launcher's selection count: a count of 2 shows it, while 0 makes it
        // invisible but keeps its space. Outside edit mode, a tap opens the game's detail by its
        // game id, and a null record is ignored.
        if (launcherView.isEditMode()) {
            if (-1 == position) {
                Intent intent = new Intent(this, AddMyGameActivity.class);
                startActivityForResult(intent, 1024);
            } else {
                int count = launcherView.getSelectCount();
                if (count > 0) {
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            GameRecord record = launcherView.getGameAt(position);
            if (null != record) {
                WelfareDetail.start(this, record.getGameInfo().getGameId());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press. A drag, or a long press outside edit mode, hides
        // the add button; in edit mode without a drag, the hint is shown instead.
        boolean dragging = launcherView.isDragging();
        if (dragging) {
            addButton.setVisibility(View.GONE);
        } else if (launcherView.isEditMode()) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        return true;
    }

}
