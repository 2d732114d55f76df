/*
 * Hosts one VideoListFragment and lets the user choose a video category from a dialog opened by
 * the right title item. The chosen label is shown as left title text, or the left item is hidden
 * for "全部". The label is converted to an integer index that is passed to the fragment only when it
 * changes.
 */
package com.privara.activity.games.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.privara.R;
import com.privara.base.activity.BaseActivity;
import com.privara.tools.Analytics;

public class VideoActivity extends BaseActivity{
    private VideoListFragment videoFragment;
    private int categoryIndex = 0;
    /**
     * Dialog items in display order; the dialog's which value indexes this array.
     */
    private final String[] categories = {"全部", "美女", "宅男"};

    /**
     * "美女" gives 2, "宅男" gives 1, and anything else, including "全部", null or empty, gives 0. For
     * example, tapping the second item (which = 1, "美女") yields index 2, not 1.
     */
    private int parseCategoryIndex(String categoryStr) {
        int index = 0;

        if (!TextUtils.isEmpty(categoryStr)) {
            switch (categoryStr) {
                case "美女":
                    index = 2;

                    break;
                case "宅男":
                    index = 1;

                    break;
                default:
                    break;
            }
        }

        return index;
    }

    /**
     * Created lazily on first use, so the instance committed in onCreate is the one setCategory
     * later reaches.
     */
    private VideoListFragment getVideoFragment() {
        if (videoFragment == null) {
            videoFragment = new VideoListFragment();
        }

        return videoFragment;
    }

    @Override
    public void onRightItemClick(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择视频类别：");
        builder.setItems(categories,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                	// Any pick clears the network error display, even when the category stays the
                	// same.
                	hideNetError();
                	
                    if (categories[which].equals("全部")) {
                        VideoActivity.this.hideLeftItem(R.string.category);
                    } else {
                        VideoActivity.this.addLeftText(categories[which]);
                    }

                    int index = parseCategoryIndex(categories[which]);

                    // Choosing the current category again does nothing. The fragment is told about
                    // a change only if it has already been created.
                    if (categoryIndex != index) {
                        categoryIndex = index;

                        if (videoFragment != null) {
                            videoFragment.setCategory(categoryIndex);
                        }
                    }
                }
            });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_single_fragment);
        showSearchText("视频");
        setRightItemText(R.string.category);
        Analytics.trackModuleClick("视频");
        // Places the fragment in the single container with replace, which removes any fragment
        // already in it.
        this.getSupportFragmentManager().beginTransaction()
            .replace(R.id.public_activity_singlefragment, getVideoFragment())
            .commit();
    }
}
