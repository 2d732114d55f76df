/*
 * Shows a paged list of replies that mention the current user and fills in author profiles with a
 * second, batched request. The reply loader hands each page to the list, then collects uids not
 * seen before and asks the user loader for them in one comma-joined string. The user loader stores
 * the results in a uid-keyed SparseArray shared with AtMeAdapter through getUser and refreshes the
 * adapter so rows rebind with names and avatars. Tapping a row opens either a comment list or a
 * topic detail, chosen by the reply's type.
 */
package com.privara.fragment.forum;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.privara.model.comment.AtMeReplyItem;
import com.privara.activity.community.CommentListActivity;
import com.privara.activity.community.TopicDetail;
import com.privara.base.fragment.PullListFragment;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.base.custom.DividerDrawable;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.forum.AtMeReplyListScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.module.user2.UserInfoScheduler;

import java.util.List;

public class AtMeFragment extends PullListFragment {
    private UserInfoScheduler userLoader = null;
    private AtMeReplyListScheduler replyLoader;
    /**
     * Maps uid to profile; a key holding null was already requested, so it is not requested again.
     */
    private SparseArray<User> userCache;

    private void initReplyLoader() {
        replyLoader = new AtMeReplyListScheduler() {
            @Override
            protected void onFailed(int code, String message) {
                onLoadError(code, message);
            }

            @Override
            protected void onSuccess(List<AtMeReplyItem> replies, boolean hasMore, boolean isEnd) {
                // The page reaches the list before profile fetching starts, so rows first bind
                // with placeholders.
                onDataLoaded(replies, hasMore, false);

                if (null != replies && replies.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    // marks uids that are not cached yet; they get a null entry and are requested once
                    final User tag = new User();

                    for (AtMeReplyItem r : replies) {
                        int topicUid = r.getUid();
                        int replyUid = r.getReplyUid();
                        // SparseArray.get returns the sentinel only when the uid has no entry at
                        // all; an entry set to null comes back as null, which keeps pending uids
                        // apart from unseen ones.
                        User topicUser = userCache.get(topicUid, tag);
                        User replyUser = userCache.get(replyUid, tag);
                        if (tag == topicUser) {
                            // Putting null at once also removes duplicates within a page: if two
                            // replies both name uid 7, the second lookup gets null, so 7 is
                            // appended once and the string stays like "7,9," with its trailing
                            // comma.
                            userCache.put(topicUid, null);
                            builder.append(topicUid).append(",");
                        }
                        if (tag == replyUser) {
                            userCache.put(replyUid, null);
                            builder.append(replyUid).append(",");
                        }
                    }

                    // Only sends a request when at least one new uid was found; a page whose users
                    // are all known or pending makes no call.
                    if (builder.toString().length()>0)
                        userLoader.requestUserInfo(builder.toString());
                }
            }
        };

    }

    private void initUserLoader() {
        userLoader = new UserInfoScheduler() {
            @Override
            protected void onFailed(int code, String message) {
            }

            @Override
            protected void onSuccess(List<User> data, boolean hasMore, boolean isEnd) {
                if (null != data && data.size() > 0) {
                    for (User u : data) {
                        userCache.put(u.getUserId(), u);
                    }
                }

                // Refreshes even for an empty result so rows rebind against the current cache.
                adapter.notifyDataSetChanged();
            }
        };


    }


    @Override
    protected void onListReady() {
        setTitleText("@我的");
        // The cache and userLoader must exist before replyLoader can succeed, because its
        // onSuccess writes to both.
        userCache = new SparseArray<>();
        initUserLoader();
        initReplyLoader();
    }

    @Override
    protected void loadPage(int page, boolean needLoading) {
        // Requests 20 replies per page for the current user; needLoading is not passed on.
        replyLoader.loadAtMeReplies(UserCenter.getCurrentUid(), page, 20);
    }

    @Override
    protected Adapter<AtMeReplyItem> createAdapter() {
        return new AtMeAdapter(getActivity(), this);
    }

    @Override
    protected Drawable getDividerDrawable() {
        return new DividerDrawable(ViewUtils.dp2px(0.5f), 0xffe3e3e3);
    }

    @Override
    protected void onItemSelected(Object item) {
        openReply((AtMeReplyItem) item);
    }

    protected void openReply(AtMeReplyItem item) {
        // Type 1 opens the comment list for the tid; any other type opens the topic detail at
        // floor 0.
        if (1 == item.getType()) {
            CommentListActivity.launchWithId(getActivity(), item.getTid());
        } else {
            TopicDetail.startWithFloor(getActivity(), item.getTid(), 0, true);
        }
    }


    /**
     * Returns null both for uids never seen and for uids whose request is pending or failed.
     */
    public User getUser(int uid) {
        return userCache.get(uid);
    }
}
