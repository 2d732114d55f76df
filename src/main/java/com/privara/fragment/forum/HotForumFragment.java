/*
 * Loads the recommended forum list, marks which forums the user follows and hands the list to a
 * sectioned, pinned adapter. loadData first reads saved follow entries from ForumDao on a
 * background thread, then starts the network request on the UI thread. Its onSuccess uses those
 * entries, or, when none are saved, the games known to GameManager, to set each forum's isVerified
 * flag. The list is then sorted followed-first and, if nothing is followed, gets a hidden
 * placeholder so the followed section still appears. followTags is written by the loadData thread
 * and read in onSuccess, which only runs after that thread has posted the request.
 */
package com.privara.fragment.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.privara.R;
import com.privara.activity.community.CommunityHome;
import com.privara.base.fragment.PagedListFragment;
import com.privara.game.state.GameRecord;
import com.privara.game.state.UserInfo2;
import com.privara.libs.base.adapter.HolderPinnedAdapter;
import com.privara.libs.base.adapter.TagItem;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.forum.RecommendForumListScheduler;
import com.privara.module.game2.GameManager;
import com.privara.tools.Analytics;
import com.privara.tools.cache.ForumDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HotForumFragment extends PagedListFragment {
    private RecommendForumListScheduler forumLoader;

    private List<UserInfo2> forums;
    private ForumDao followCache;
    /**
     * Saved follow entries read in loadData; when null or empty, onSuccess derives follows from
     * installed games instead.
     */
    private List<ForumDao.ForumEntry> followTags = null;

    // followed forums first
    private final Comparator<UserInfo2> followComparator = new Comparator() {
        public int compareByFollow(UserInfo2 lhs, UserInfo2 rhs) {
            // Followed maps to 0 and others to 1; for a followed lhs and unfollowed rhs, 0 - 1 =
            // -1 puts lhs first.
            return (lhs.isVerified() ? 0 : 1) - (rhs.isVerified() ? 0 : 1);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByFollow((UserInfo2) lhs, (UserInfo2) rhs);
        }
    };

    /**
     * For each forum, the first entry whose fid equals getNickname sets the followed flag from
     * isLike; forums with no entry keep the flag they arrived with.
     */
    private void applyFollowTags(List<UserInfo2> source) {
        if (null != followTags && null != source) {
            for (UserInfo2 info : source) {
                for (ForumDao.ForumEntry e : followTags) {
                    if (info.getNickname().equals(e.fid)) {
                        info.setVerified(e.isLike);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs insertForums off the UI thread; it reads the forums field when the thread runs, which
     * holds the copy assigned just before start.
     */
    private void saveForums() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != forums) {
                    followCache.insertForums(forums);
                }
            }
        }).start();
    }

    protected TagItem<UserInfo2> buildTagItem(UserInfo2 obj) {
        return new TagItem(obj) {
            protected String getTagName(UserInfo2 obj) {
                return obj.isVerified() ? "我的关注" : "热门推荐";
            }

            @Override
            protected String getTagStr(Object o) {
                return getTagName((UserInfo2) o);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whatever the request code, triggers hasNetwork before the call reaches
        // super.
        if (Activity.RESULT_OK == resultCode) {
            hasNetwork();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onItemClicked(TagItem item) {
        UserInfo2 info = (UserInfo2) item.getT();
        // The hidden placeholder opens nothing.
        if (info.isVisible()) {
            Intent intent = new Intent(getActivity(), CommunityHome.class);
            intent.putExtra("fid", info.getNickname());
            intent.putExtra("title", info.getPhone());
            intent.putExtra("icon", info.getEmail());
            intent.putExtra("topicSum", info.getPosts());
            intent.putExtra("isHot", true);
            // Started for a result so that a RESULT_OK return reaches onActivityResult.
            startActivityForResult(intent, 1024);
            Analytics.trackModuleClick("游戏论坛");
            getActivity().overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
        }
    }

    @Override
    protected Drawable getDividerDrawable() {
        return new DividerDrawable(ViewUtils.dp2px(0.5f), 0xffe3e3e3);
    }

    @Override
    protected HolderPinnedAdapter<UserInfo2> createAdapter() {
        HotForumAdapter hotAdapter = new HotForumAdapter(getActivity());
        hotAdapter.setListener(this);
        return hotAdapter;
    }

    @Override
    protected void initLoader() {
        followCache = new ForumDao();

        forumLoader = new RecommendForumListScheduler() {
            @Override
            protected void onFailed(int code, String message) {
                refreshFooter(code, message);
            }

            @Override
            protected void onSuccess(List<UserInfo2> data, boolean hasMore, boolean isEnd) {
                // With no saved entries, a forum counts as followed when GameManager has a game
                // for its getPhone value whose activity info is not deleted.
                if (null == followTags || followTags.size() <= 0) {
                    GameManager gameManager = GameManager.getInstance();
                    for (UserInfo2 info : data) {
                        GameRecord gameRecord = gameManager.getGameByPackage(info.getPhone());
                        if (null != gameRecord) {
                            if (!gameRecord.getActivityInfo().isDeleted()) {
                                info.setVerified(true);
                            }
                        }
                    }

                    // The copy is what gets saved, so the sort and placeholder insertion below
                    // don't reach the stored list.
                    forums = new ArrayList<UserInfo2>(data);
                    saveForums();
                } else {
                    applyFollowTags(data);
                }

                // After sorting, an empty list or a first entry that is not followed means no
                // forum is followed.
                Collections.sort(data, followComparator);
                // no followed forum: put an empty placeholder under the "followed" tag
                if (data.isEmpty() || !data.get(0).isVerified()) {
                    // The placeholder is hidden but marked followed, so it falls under the "我的关注"
                    // heading, where the adapter shows its empty view; index 0 keeps it before the
                    // recommended forums.
                    UserInfo2 placeHolder = new UserInfo2();
                    placeHolder.setVisible(false);
                    placeHolder.setVerified(true);
                    data.add(0, placeHolder);
                }

                // Collections.sort is stable, so forums keep the server's order within each
                // section.
                onDataLoaded(data, hasMore, isEnd);
            }
        };

        setTitleText("热游论坛");
    }

    @Override
    protected void loadData(int page) {
        // The page number is not passed on; every load requests the whole recommended list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read happens here, before the request is posted, so onSuccess sees
                // these entries.
                followTags = followCache.getAllForums();
                Activity activity = getActivity();
                // If the fragment is no longer attached to an activity, nothing is requested.
                if (null == activity) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        forumLoader.loadRecommendForums();
                    }
                });
            }
        }).start();
    }

    @Override
    protected TagItem toTagItem(Object o) {
        // Each loaded forum becomes a TagItem whose heading follows its followed flag.
        return buildTagItem((UserInfo2) o);
    }
}
