package com.privara.activity.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.module.user.UserCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activities (events) from the home tab's 活动中心 against the replacement server
 * (stubs/server/privara-data.json): the centre lists the server's activities with their state; a
 * row opens its detail, where a player takes part by choosing one of the activity's gift bags,
 * which the server keeps, and a second choice is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class ActivitiesTest {

    private static AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @After
    public void finish() {
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void activityCentreListsTheServersActivitiesAndARowOpensItsDetail() throws Exception {
        Activity main = driver.toMain();
        main.findViewById(R.id.recommend_activity_center_layout).performClick();
        Activity centre = driver.waitForNext(3000);
        assertTrue(centre instanceof ActivityCenterActivity);
        driver.settle(1500);
        ListView list = list(centre.getWindow().getDecorView());
        List<String> texts = new ArrayList<String>();
        View first = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row == null) {
                continue;
            }
            List<String> rowTexts = AppDriver.visibleTexts(row);
            texts.addAll(rowTexts);
            if (rowTexts.contains("星海远航公测狂欢")) {
                first = row;
            }
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星海远航公测狂欢", "2026-12-01 至 2027-01-15",
                "守城七日签到", "法师晒图赢大奖", "国庆攻城战", "参加", "已结束")));

        first.findViewById(R.id.activity_item_layout).performClick();
        Activity detail = driver.waitForNext(3000);
        assertTrue(detail instanceof ActivityDetail);
        driver.settle(1500);
        List<String> shown = AppDriver.visibleTexts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("活动详情", "星海远航公测狂欢", "2026-12-01 至 2027-01-15",
                "星海远航金币礼包", "金币x5000", "星海远航体力礼包", "选择", "参加")));
    }

    @Test
    public void aPlayerTakesPartByChoosingAGiftBagOnceOnly() throws Exception {
        driver.logIn("13800000001", "123456");
        // two pages of the same activity, as from the list and from a notification
        Activity detail = driver.start(detailIntent(301));
        Activity other = driver.start(detailIntent(301));
        driver.settle(1500);

        chooseButton(detail, "星海远航体力礼包").performClick();
        driver.settle(1000);
        assertTrue(ShadowToast.showedToast("参加成功"));
        assertEquals("已选择", ((TextView) chooseButton(detail, "星海远航体力礼包")).getText().toString());
        assertTrue(!chooseButton(detail, "星海远航金币礼包").isEnabled());
        JSONArray joins = (JSONArray) driver.server().section("activityJoins");
        assertEquals(1, joins.length());
        assertEquals("D3012", joins.getJSONObject(0).getString("depot_id"));
        assertEquals(1, joins.getJSONObject(0).getInt("uid"));

        // the other page still offers the choice: the server refuses a second one
        chooseButton(other, "星海远航金币礼包").performClick();
        driver.settle(1000);
        assertTrue(ShadowToast.showedToast("您已经参加过该活动了"));
        assertEquals(1, ((JSONArray) driver.server().section("activityJoins")).length());

        // opened again, the page shows the choice made
        Activity again = driver.start(detailIntent(301));
        driver.settle(1500);
        assertEquals("已选择", ((TextView) chooseButton(again, "星海远航体力礼包")).getText().toString());
        assertTrue(!chooseButton(again, "星海远航金币礼包").isEnabled());
        // the title bar's share item opens the share menu
        AppDriver.clickTitleRight(again, 0);
        android.widget.PopupWindow share = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share != null && share.isShowing());
        assertNotNull(share.getContentView().findViewById(R.id.shared_to_grid));
    }

    /** The intent ActivityDetail.start sends (each start its own extra, as parcelled on a device). */
    private static android.content.Intent detailIntent(int atid) {
        return new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityDetail.class)
                .putExtra("activity", new com.privara.model2.Questionnaire(0, atid));
    }

    /** The choose button of the gift bag of that name on an activity's page. */
    private static View chooseButton(Activity detail, String name) {
        ViewGroup rewards = (ViewGroup) detail.findViewById(R.id.activity_detail_rewards);
        for (int i = 0; i < rewards.getChildCount(); i++) {
            View row = rewards.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.reward_name)).getText().toString())) {
                return row.findViewById(R.id.reward_choose);
            }
        }
        throw new AssertionError("no gift bag " + name);
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
