package com.privara.fragment.benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.gift.GiftListHosts;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The welfare hub: with the server's config flag gg set, the 福利 tab (BenefitMainFragment) is the
 * start tab; its 免费福利 and 礼包活动 open their full lists, a recent game opens its welfare page
 * (WelfareDetail), where the game's gifts are reserved; the reserve then shows, and is cancelled,
 * under 我的预约 in the benefit bag (and 预约礼包). Against the replacement server with privara-data.json, gg 1
 * and the gift of 极速飞车手 off shelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class WelfareTest {

    private static AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/privara-data.json").toPath()), "UTF-8"));
        data.getJSONObject("config").put("gg", 1);
        // a game without gifts or activities now: 极速飞车手 (104), its gift off shelf
        for (int i = 0; i < data.getJSONArray("products").length(); i++) {
            JSONObject product = data.getJSONArray("products").getJSONObject(i);
            if ("G1006".equals(product.getString("productCode"))) {
                product.put("isOnshelf", false);
            }
        }
        File copy = File.createTempFile("privara-data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty("privara.server.data", copy.getPath());
        try {
            driver = AppDriver.withServer();
        } finally {
            System.clearProperty("privara.server.data");
        }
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
    public void benefitTabOpensTheFreeBenefitsAndTheGiftsAndActivities() throws Exception {
        Activity main = driver.toMain();
        assertTrue(main.findViewById(R.id.main_tab_2).isSelected());
        // 免费福利 → 更多: the coin benefits of the mall (query_product types 0,1,3,4 and the prizes)
        more(main, "免费福利").performClick();
        Activity welfare = driver.waitForNext(3000);
        assertTrue(welfare instanceof WelfareActivity);
        driver.settle(1000);
        List<String> texts = AppDriver.visibleTexts(welfare);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("游币福利", "幻境法师至尊礼包", "剩余：8份",
                "星海远航限定皮肤", "剩余：60份")));

        // 礼包活动 → 更多: the activities and gifts of the player's games
        more(main, "礼包活动").performClick();
        Activity all = driver.waitForNext(3000);
        assertTrue(all instanceof GiftActAllActivity);
        driver.settle(1000);
        List<String> rows = texts(rows((ListView) all.findViewById(R.id.gift_activity_listview)));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("星海远航公测狂欢", "星海远航新手礼包", "龙城守卫登录礼包")));
    }

    @Test
    public void aGamesWelfarePageReservesItsGiftsWhichTheBagListsAndCancels() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        Activity detail = openWelfare(main, "幻境法师");
        List<String> texts = AppDriver.visibleTexts(detail);
        // the header counts the game's welfare as its row did (an activity and a gift, and the
        // mall item and task that the benefit tab's load counted: 坐骑卡, 截图任务)
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("幻境法师", "共4个福利", "礼包活动", "游戏周边")));
        // the game's activity and gift
        List<String> listed = texts(rows((ListView) detail.findViewById(R.id.gift_activity_listview)));
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("法师晒图赢大奖", "幻境法师至尊礼包")));
        // 游戏周边: the game's recharge and goods
        detail.findViewById(R.id.tx_game_rim).performClick();
        driver.settle(1000);
        List<String> goods = texts(rows((ListView) detail.findViewById(R.id.game_rim_listview)));
        assertTrue(goods.toString(), goods.containsAll(Arrays.asList("幻境法师代充", "幻境法师坐骑卡")));

        // a game with nothing yet offers the reserve of its gifts
        detail.finish();
        // (the recent games list only games with something to claim: this page opens as a row's
        // tap opens it)
        Activity empty = driver.start(new Intent(main, WelfareDetail.class).putExtra("gid", 104));
        driver.settle(1500);
        View reserve = empty.findViewById(R.id.iv_btn);
        assertTrue(reserve.isShown());
        reserve.performClick();
        driver.settle(1000);
        assertEquals("已有1位玩家预约礼包", ((TextView) empty.findViewById(R.id.tv_ordernum)).getText().toString());
        assertTrue(reserved(1).contains(104));

        // a game whose gift is sold out still lists it, for its draw (淘号)
        Activity drawn = driver.start(new Intent(main, WelfareDetail.class).putExtra("gid", 108));
        driver.settle(1500);
        List<String> gifts = texts(rows((ListView) drawn.findViewById(R.id.gift_activity_listview)));
        assertTrue(gifts.toString(), gifts.contains("三国烽火元宝礼包"));
        drawn.finish();

        // 我的 → 福利背包 → 我的预约: the reserve, then edit, check it and delete
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(300);
        main.findViewById(R.id.ll_mybenefits).performClick();
        Activity bag = driver.waitForNext(3000);
        assertTrue(bag instanceof GiftListHosts);
        bag.findViewById(R.id.tx_my_order).performClick();
        driver.settle(1000);
        ListView list = null;
        for (View v : byId(bag.getWindow().getDecorView(), R.id.lv_list)) {
            list = (ListView) v;
        }
        assertNotNull(list);
        List<String> reserves = texts(rows(list));
        assertTrue(reserves.toString(), reserves.containsAll(Arrays.asList("极速飞车手", "预约中", "龙城守卫", "快去领取")));
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppDriver.visibleTexts(list.getAdapter().getView(i, null, list)).contains("极速飞车手")) {
                at = i;
            }
        }
        tap(textView(bag.findViewById(R.id.ll_title_right), "编辑"));
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        tap(textView(bag.findViewById(R.id.ll_title_right), "删除预约"));
        driver.settle(1000);
        assertFalse(reserved(1).contains(104));
        assertTrue(reserved(1).contains(102));
        assertFalse(texts(rows(list)).contains("极速飞车手"));

        // 我的 → 预约礼包 lists the same reserves
        bag.finish();
        main.findViewById(R.id.mine_order_gifts_layout).performClick();
        Activity order = driver.waitForNext(3000);
        assertTrue(order instanceof com.privara.activity.gift.OrderGiftsActivity);
        driver.settle(1000);
        List<String> ordered = texts(rows((ListView) order.findViewById(R.id.lv_list)));
        assertTrue(ordered.toString(), ordered.contains("龙城守卫") && !ordered.contains("极速飞车手"));
    }

    /** The 更多 of the benefit page's section with that heading. */
    private static View more(Activity main, String heading) {
        for (View more : byId(main.getWindow().getDecorView(), R.id.layout_more)) {
            View section = (View) more.getParent();
            if (AppDriver.visibleTexts(section).contains(heading)) {
                return more;
            }
        }
        throw new AssertionError("no section " + heading);
    }

    /** Taps the recent game of that name on the benefit tab and returns its welfare page. */
    private Activity openWelfare(Activity main, String name) throws Exception {
        View game = textView(main.getWindow().getDecorView(), name);
        for (int i = 0; game == null && i < 25; i++) {
            // the recent games come with the page's loads
            driver.settle(200);
            game = textView(main.getWindow().getDecorView(), name);
        }
        tap(game);
        Activity detail = driver.waitForNext(3000);
        assertTrue(detail instanceof WelfareDetail);
        driver.settle(1500);
        return detail;
    }

    /** Taps the view, or the nearest of its parents that takes taps. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static List<Integer> reserved(int uid) throws Exception {
        JSONArray gids = ((JSONObject) driver.server().section("reserves"))
                .getJSONObject(String.valueOf(uid)).getJSONArray("1");
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < gids.length(); i++) {
            out.add(gids.getInt(i));
        }
        return out;
    }

    private static List<View> byId(View view, int id) {
        List<View> found = new ArrayList<View>();
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(byId(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    private static View textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows) {
            texts.addAll(AppDriver.visibleTexts(row));
        }
        return texts;
    }
}
