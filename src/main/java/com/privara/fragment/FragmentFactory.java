/*
 * Maps integer ids to fragment class names in a static SparseArray and builds fragments from those
 * names with Fragment.instantiate. The table is filled lazily: createFragment calls
 * ensureRegistered, which runs registerFragments only while the array is empty, unless a caller
 * has already run it. replaceFragments builds one transaction that, for each id in turn, removes
 * any fragment already tagged "FGid_<id>" and adds a fresh instance from createFragment into the
 * given container. It then commits and returns the tags in the order of the ids.
 */
package com.privara.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.privara.fragment.apps.RecommendedAppsFragment;
import com.privara.fragment.benefits.FreeBenefitFragment;
import com.privara.fragment.benefits.GiftActFragment;
import com.privara.fragment.benefits.RechargeFragment;
import com.privara.fragment.benefits.RecentGamesFragment;
import com.privara.fragment.forum.AtMeFragment;
import com.privara.fragment.forum.HotForumFragment;
import com.privara.fragment.home.BenefitMainFragment;
import com.privara.fragment.home.FindFragment;
import com.privara.fragment.home.MineFragment;
import com.privara.fragment.home.RecommendFragment;
import com.privara.fragment.recommend.HotRecommendFragment;
import com.privara.fragment.recommend.LatestRecommendFragment;
import com.privara.fragment.recommend.NewGameFragment;
import com.privara.fragment.recommend.RecommendHotFragment;
import com.privara.fragment.shop.ShopFragment;
import com.privara.fragment.task.MyTasksFragment;
import com.privara.fragment.task.TaskCenterFragment;
import com.privara.fragment.task.TaskCenterFragment2;
import com.privara.fragment.task.TaskDetailFragment;
import com.privara.fragment.task.TaskDetailFragment2;

import java.util.ArrayList;
import java.util.List;

public final class FragmentFactory {

    /**
     * These ids are the keys of fragmentClasses. Values 9 and 11 have no entry, so createFragment
     * rejects them. The constant names do not always match the registered class: registerFragments
     * is the authority for which fragment each id yields.
     */
    public static final int FG_TAB_BENEFIT = 1;
    public static final int FG_TAB_RECOMMENT = 2;
    public static final int FG_TAB_FIND = 3;
    public static final int FG_TAB_MINE = 4;

    public static final int FG_NEW_GAME = 5;
    public static final int FG_HOT_RECOMM = 6;
    public static final int FG_RECOM_HOT = 7;
    public static final int FG_LATEST_RECOMMENT = 8;

    public static final int FG_RECENT_BENEFITS = 10;
    public static final int FG_FREE_BENEFITS = 12;
    public static final int FG_GAME_GIFTS = 13;
    public static final int FG_COUPON = 14;

    public static final int FG_TASK_DETAIL3 = 15;
    public static final int FG_TASK_DETAIL2 = 16;
    public static final int FG_NEW_RECOMMEND = 17;
    public static final int FG_TASK_RECOMMEND = 18;
    public static final int FG_TASK_HOT = 19;

    public static final int FG_TASK_CENTER = 20;
    public static final int FG_HOT_AT_ME = 21;

    public static final int FG_HOT_FORUMS = 22;
    public static final int FG_RECOMMENTED_APPS = 23;

    /**
     * Starts with capacity 30. After registerFragments it holds 21 entries, and it is shared by
     * every caller in the process.
     */
    private static final SparseArray<String> fragmentClasses = new SparseArray<String>(30);

    /**
     * 创建对应id的fragment
     * @param id fragment id
     * @return fragment实例
     */
    public static Fragment createFragment(Context context, int id) {
        // Passes null params, so Fragment.instantiate sets no arguments bundle on the new
        // fragment.
        return createFragment(context, id, null);
    }

    /**
     * 创建对应id的fragment
     * @param id fragment id
     * @param params 初始化参数
     * @return fragment实例
     */
    public static Fragment createFragment(Context context, int id, Bundle params) {
        // Registration has to happen before the lookup, because on a fresh process the table is
        // still empty and every get would return null.
        ensureRegistered();
        final String clazz = fragmentClasses.get(id);
        // An id with no registered class, such as 9 or 11, ends here with an
        // IllegalArgumentException rather than returning null.
        if(clazz == null) {
            throw new IllegalArgumentException("fragment id = " + id
                    + " class not found");

        }
        // Fragment.instantiate loads the class by name and calls its public no-argument
        // constructor. A non-null params becomes the fragment's arguments.
        return Fragment.instantiate(context, clazz, params);
    }

    /**
     * 替换显示一组fragment视图
     * @param fm 持有fragment manager的宿主
     * @param containerId 容器视图id
     * @param ids fragment id 数组
     * @return 各fragment的标签列表
     */
    public static List<String> replaceFragments(FragmentActivity fm, int containerId, int... ids) {
        // Tags are added in the same order as ids, so a repeated id also appears twice in the
        // returned list.
        final List<String> fragmentsIndex = new ArrayList<String>();

        final FragmentManager fManager = fm.getSupportFragmentManager();
        final FragmentTransaction ft = fManager.beginTransaction();
        Fragment f;
        String index;
        for (int id : ids) {
            // For example, id 3 gives the tag "FGid_3". That same tag is used for both the lookup
            // and the add.
            index = "FGid_" + id;
            fragmentsIndex.add(index);
            f = fManager.findFragmentByTag(index);
            // Removing the earlier instance with this tag means a repeat call swaps it out instead
            // of stacking a second copy. Fragments in the container under other tags are left in
            // place.
            if (f != null) ft.remove(f);
            // fm is passed where a Context is expected, so FragmentActivity must be a Context subtype.
            f = createFragment(fm, id);
            ft.add(containerId, f, index);
        }
        // commit schedules the transaction, so the fragments are attached only when the
        // FragmentManager later executes it, not before this method returns.
        ft.commit();
        return fragmentsIndex;
    }

    /**
     * Public, so it can be called ahead of first use. Calling it again only re-puts the same
     * pairs.
     */
    public static void registerFragments() {
        fragmentClasses.put(FG_TAB_BENEFIT, BenefitMainFragment.class.getName());
        fragmentClasses.put(FG_TAB_RECOMMENT, RecommendFragment.class.getName());
        fragmentClasses.put(FG_TAB_FIND, FindFragment.class.getName());
        fragmentClasses.put(FG_TAB_MINE, MineFragment.class.getName());

        fragmentClasses.put(FG_NEW_GAME, NewGameFragment.class.getName());
        fragmentClasses.put(FG_HOT_RECOMM, HotRecommendFragment.class.getName());
        fragmentClasses.put(FG_RECOM_HOT, RecommendHotFragment.class.getName());
        fragmentClasses.put(FG_LATEST_RECOMMENT, LatestRecommendFragment.class.getName());

        fragmentClasses.put(FG_RECENT_BENEFITS, RecentGamesFragment.class.getName());
        fragmentClasses.put(FG_FREE_BENEFITS, FreeBenefitFragment.class.getName());
        fragmentClasses.put(FG_GAME_GIFTS, GiftActFragment.class.getName());
        fragmentClasses.put(FG_COUPON, RechargeFragment.class.getName());

        // Note the crossed pairing: FG_TASK_DETAIL3 maps to TaskDetailFragment2 and
        // FG_TASK_DETAIL2 maps to TaskDetailFragment.
        fragmentClasses.put(FG_TASK_DETAIL3, TaskDetailFragment2.class.getName());
        fragmentClasses.put(FG_TASK_DETAIL2, TaskDetailFragment.class.getName());
        fragmentClasses.put(FG_NEW_RECOMMEND, TaskCenterFragment.class.getName());
        fragmentClasses.put(FG_TASK_RECOMMEND, MyTasksFragment.class.getName());
        fragmentClasses.put(FG_TASK_HOT, TaskCenterFragment2.class.getName());

        // FG_TASK_CENTER resolves to ShopFragment, while TaskCenterFragment is registered under
        // FG_NEW_RECOMMEND.
        fragmentClasses.put(FG_TASK_CENTER, ShopFragment.class.getName());
        fragmentClasses.put(FG_HOT_AT_ME, AtMeFragment.class.getName());

        fragmentClasses.put(FG_HOT_FORUMS, HotForumFragment.class.getName());
        fragmentClasses.put(FG_RECOMMENTED_APPS, RecommendedAppsFragment.class.getName());
    }

    private static void ensureRegistered() {
        // Emptiness is the only test, so a table that already holds any entry is not refilled.
        if(fragmentClasses.size() == 0) {
            registerFragments();
        }
    }
}
