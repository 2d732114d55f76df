/*
 * Lists gift activities for the user's games in a list screen, with games the user already has
 * that carry an activity value ranked first. initViews wires the adapter, builds the loader and
 * starts the first load with the flag false. hasNetwork repeats the load with the flag true. Each
 * result goes to onGiftsLoaded, which rewrites each item's sequence, sorts by it and hands the
 * list to the adapter. Empty and failed results both end on the empty state.
 */
package com.privara.fragment.benefits;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.model2.Questionnaire;
import com.privara.game.state.GameRecord;
import com.privara.module.game2.GameManager;
import com.privara.module.mall.GiftActListCallback;
import com.privara.module.user.UserCenter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GiftActAllActivity extends DataLoadActivity {

    private GiftActListCallback giftLoader;
    private BenefitListAdapter giftAdapter;
    /**
     * Orders by sequence, highest first: for sequences 5 and 12 the result is 12 - 5 = 7 > 0, so
     * the item with 12 sorts ahead.
     */
    private final Comparator<Questionnaire> worthDescComparator = new Comparator<Questionnaire>() {
        @Override
        public int compare(Questionnaire lhs, Questionnaire rhs) {
            return rhs.getSequence() - lhs.getSequence();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fg_welfare_gift_activity);
        initViews();
    }

    /**
     * Repeats the first load with the same uid and id CSV but with the flag true, then reports
     * true; results arrive through the same callback as the first load.
     */
    @Override
    public boolean hasNetwork() {
        String packagesCsv = GameManager.getInstance().getIdsCsv();
        giftLoader.load(UserCenter.getCurrentUid(), packagesCsv, true);
        return true;
    }

    private void initViews() {
        showSearchText("礼包活动");
        final ListView lv = (ListView) findViewById(R.id.gift_activity_listview);
        giftAdapter = new BenefitListAdapter(this, true);
        lv.setAdapter(giftAdapter);

        initGiftLoader();

        // The loading state is shown before the request, so every callback path starts with
        // hideLoading.
        showLoading();
        String packagesCsv = GameManager.getInstance().getIdsCsv();
        giftLoader.load(UserCenter.getCurrentUid(), packagesCsv, false);
    }

    private void initGiftLoader() {
        // The loader must exist before either load call, which is why initViews builds it before
        // loading.
        giftLoader = new GiftActListCallback() {

            @Override
            protected void onGiftsLoaded(List<Questionnaire> list, boolean cached) {
                hideLoading();
                if (list != null && list.size() > 0) {
                    GameManager gameManager = GameManager.getInstance();
                    for (Questionnaire qt : list) {
                        // The picture URL field is used as a package name to look up the game the
                        // item belongs to.
                        final String gamePackage = qt.getPicUrl();
                        if (!TextUtils.isEmpty(gamePackage)) {
                            GameRecord gameInfo = gameManager.getGameByPackage(gamePackage);
                            if (gameInfo != null) {
                                // A known game sets the item's rank to its activity value; an
                                // unknown package drops it to 0. Items with an empty package keep
                                // the sequence they came with.
                                qt.setSequence(gameInfo.getActivityInfo().getValue());
                            } else {
                                qt.setSequence(0);
                            }
                        }
                        // Items with id 0 are pushed to the top of the descending sort
                        if (qt.getId() == 0) {
                            // For example, an id-0 item with sequence 3 becomes 100003 and sorts
                            // above an item with sequence 500.
                            qt.setSequence(qt.getSequence() + 100000);
                        }
                    }
                    showContent();
                    hideEmptyState();
                    // Sorting runs after all sequences are rewritten, since the comparator reads
                    // the updated values.
                    Collections.sort(list, worthDescComparator);
                    giftAdapter.setData(list);
                } else {
                    showEmptyState();
                    showEmptyHint();
                }
            }

            @Override
            protected void onFailed(int code, String msg) {
                hideLoading();
                showEmptyState();
                showEmptyHint();
            }
        };
    }

}
