/*
 * Lets the user tick recommended games that are not yet in their collection and submit them all in
 * one request. onCreate gathers the candidates on a background thread and binds them on the UI
 * thread. candidates holds the records in row order, so a checked position maps directly to a
 * record. On submit, the checked records' game ids are joined with commas and sent; on success the
 * records are stored in GameManager and the activity finishes with RESULT_OK.
 */
package com.privara.activity.games.mygames;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.game.state.GameRecord;
import com.privara.module.game2.AddMyGameScheduler;
import com.privara.module.game2.GameManager;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加我的游戏：从推荐游戏中勾选（已在我的游戏中的不列出），提交后返回RESULT_OK
 */
public class AddMyGameActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Index-aligned with the ListView rows; it is replaced only in bindCandidates, so positions
     * read in onClick stay valid.
     */
    private final List<GameRecord> candidates = new ArrayList<GameRecord>();
    /**
     * Blocks a second submit while a request is in flight; both callbacks clear it.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_addmygames);
        showSearchText("添加游戏");
        listView = (ListView) findViewById(R.id.addmygames_list);
        // Multiple-choice mode makes the ListView keep the checked positions that onClick reads
        // back.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.addmygames_submit).setOnClickListener(this);
        // 推荐列表是同步网络请求，放到后台线程
        new Thread() {
            @Override
            public void run() {
                final List<GameRecord> games = collectCandidates();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The thread may finish after the activity is gone, and in that case
                        // binding is skipped.
                        if (isActivityAlive(AddMyGameActivity.this)) {
                            bindCandidates(games);
                        }
                    }
                });
            }
        }.start();
    }

    private List<GameRecord> collectCandidates() {
        GameManager manager = GameManager.getInstance();
        List<GameRecord> result = new ArrayList<GameRecord>();
        List<GameRecord> recommends = manager.getRecommendedGames();
        // A null recommendation list yields an empty result, which bindCandidates reports with a
        // toast.
        if (recommends != null) {
            for (GameRecord r : recommends) {
                // A record whose id GameManager already resolves to a game is left out, so only
                // games the user does not have are offered.
                if (manager.getGameById(r.getGameInfo().getGameId()) == null) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    private void bindCandidates(List<GameRecord> games) {
        candidates.clear();
        candidates.addAll(games);
        List<String> titles = new ArrayList<String>();
        for (GameRecord r : candidates) {
            titles.add(r.getGameInfo().getTitle());
        }
        // titles follows the order of candidates, which keeps row i tied to candidates.get(i).
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        if (candidates.isEmpty()) {
            ToastUtils.showShort("没有可添加的游戏");
        }
    }

    @Override
    public void onClick(View v) {
        if (submitting) {
            return;
        }
        StringBuilder gids = new StringBuilder();
        final List<GameRecord> chosen = new ArrayList<GameRecord>();
        // The null check on checked skips every row when the ListView returns no choice state,
        // which then ends in the nothing-selected toast.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < candidates.size(); i++) {
            if (checked != null && checked.get(i)) {
                // A comma goes only between ids, so picks with ids 3 and 7 give 3,7.
                if (gids.length() > 0) {
                    gids.append(",");
                }
                gids.append(candidates.get(i).getGameInfo().getGameId());
                chosen.add(candidates.get(i));
            }
        }
        // With nothing checked the user is warned and the screen stays open, and submitting is
        // never set.
        if (gids.length() == 0) {
            ToastUtils.showShort("请选择要添加的游戏");
            return;
        }
        // Set before the request is made so a quick second tap returns early.
        submitting = true;
        new AddMyGameScheduler() {
            @Override
            protected void onSuccess() {
                submitting = false;
                // 加入的游戏不再是推荐游戏，放进我的游戏
                for (GameRecord r : chosen) {
                    r.getActivityInfo().setFailed(false);
                }
                GameManager.getInstance().putGames(chosen);
                // The caller receives RESULT_OK only on success; on failure the screen stays open
                // with the selection kept.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailed(int code, String msg) {
                // Reset so the user can retry with the same selection.
                submitting = false;
                ToastUtils.showShort("添加失败");
            }
        }.addGames(gids.toString());
    }
}
