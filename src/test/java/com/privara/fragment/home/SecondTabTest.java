package com.privara.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.article.GameArticleDetail;
import com.privara.activity.main.MainActivityV3;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The second home tab: with the server's config flag gg 0 it is the content feed (rss/GetDetail),
 * one card per feed item whatever its type; with gg not 0 it is the benefit page, which is then
 * the start tab and shows the player's games, the free benefits and the gifts from the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class SecondTabTest {

    @Test
    public void tappingTabTwoShowsTheFeedCardsOfEveryTypeAndTheNewsCardOpensItsArticle() throws Exception {
        AppDriver driver = AppDriver.withServer();
        try {
            Activity main = toMain(driver);
            main.findViewById(R.id.main_tab_2).performClick();
            driver.settle(3000);
            AppDriver.snapshot(main, 21);

            List<String> texts = AppDriver.visibleTexts(main);
            assertTrue(texts.toString(), texts.contains("星海远航公测狂欢"));
            // every card, by its type's holder: activity, advert, gift, good, post with three
            // pictures, task, video, post with one picture, news, and the gift/task/goods/game lists
            List<String> cards = new ArrayList<String>();
            ListView list = findList(main.findViewById(R.id.fl_main_content));
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, list), cards);
            }
            for (String title : new String[]{"星海远航公测狂欢", "冬季游戏节", "幻境法师至尊礼包", "定制鼠标垫",
                    "星海远航舰队合影", "试玩星海远航10分钟", "龙城守卫第十关通关视频", "方块农场丰收季",
                    "三国烽火新赛季前瞻", "龙城守卫", "10元话费充值卡", "深海探宝"}) {
                assertTrue(title + " in " + cards, cards.contains(title));
            }
            assertTrue(cards.toString(), cards.contains("商品"));
            assertTrue(cards.toString(), cards.contains("类型：试玩"));

            // the feed's news item 4401 (type 7, object.type news) opens as a news article
            for (int i = 0; i < list.getCount() && AppDriver.findText(list, "三国烽火新赛季前瞻") == null; i++) {
                list.setSelection(i);
                AppDriver.layout(main);
            }
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            assertTrue(AppDriver.clickRow(list, "三国烽火新赛季前瞻"));
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(GameArticleDetail.class.getName(), opened.getComponent().getClassName());
        } finally {
            driver.stop();
        }
    }

    @Test
    public void withTheFlagSetTheBenefitPageIsTheStartTabWithTheServersGamesAndGifts() throws Exception {
        AppDriver driver = withDataFile(dataWithGg(1));
        try {
            Activity main = toMain(driver);
            driver.settle(3000);
            AppDriver.snapshot(main, 22);

            assertTrue(main.findViewById(R.id.main_tab_2).isSelected());
            List<String> texts = AppDriver.visibleTexts(main);
            // recent games (recommended ones while none is installed), free benefits, gifts
            assertTrue(texts.toString(), texts.contains("最近在玩"));
            assertTrue(texts.toString(), texts.contains("极速飞车手"));
            assertTrue(texts.toString(), texts.contains("幻境法师至尊礼包"));
            assertTrue(texts.toString(), texts.contains("星海远航新手礼包"));
            assertEquals("福利", ((TextView) main.findViewById(R.id.tv_txt2)).getText().toString());
        } finally {
            driver.stop();
        }
    }

    /**
     * From the launcher through the guide to the main screen, on a new device: the game lists that
     * earlier tests left in the app's singletons are dropped first.
     */
    private static Activity toMain(AppDriver driver) throws Exception {
        driver.finishAll();
        Activity screen = driver.launch();
        for (int i = 0; i < 4 && screen != null && !(screen instanceof MainActivityV3); i++) {
            Activity next = driver.waitForNext(8000);
            if (next == null && screen.findViewById(R.id.btn_gouse) != null) {
                screen.findViewById(R.id.btn_gouse).performClick();
                next = driver.waitForNext(3000);
            }
            screen = next;
        }
        assertTrue(String.valueOf(screen), screen instanceof MainActivityV3);
        driver.settle(1500);
        return screen;
    }

    /** A copy of the server's data file with another config flag gg. */
    private static File dataWithGg(int gg) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/privara-data.json").toPath()), "UTF-8"));
        data.getJSONObject("config").put("gg", gg);
        File copy = File.createTempFile("privara-data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes("UTF-8"));
        return copy;
    }

    private static AppDriver withDataFile(File data) throws Exception {
        System.setProperty("privara.server.data", data.getPath());
        try {
            return AppDriver.withServer();
        } finally {
            System.clearProperty("privara.server.data");
        }
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
