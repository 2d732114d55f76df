package com.privara.activity.games.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.community.CommunityHome;
import com.privara.activity.games.article.GameArticleActivity;
import com.privara.module.user.UserCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * A game's detail page against the replacement server (values from
 * stubs/server/privara-data.json), opened with the intent a game tile sends: the header, live
 * video, forum, intro with pictures, similar games, newest comment, articles and the download
 * button; its entries (forum, pictures, a similar game, articles, share); an unknown game; the
 * follow button of a new game, which reserves the game on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class GameDetailTest {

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

    private static Activity openGame(int gid) throws Exception {
        // as CategoryGameFragment, the home lists and the search open a game
        Activity detail = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gid", gid).putExtra("entry", 8));
        driver.settle(2000);
        return detail;
    }

    @Test
    public void detailShowsTheGameFromTheServer() throws Exception {
        Activity detail = openGame(101);
        List<String> texts = AppDriver.visibleTexts(detail);
        // gameshowheader: name, type | size, score
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星海远航", "角色扮演 | 356MB", "8.6")));
        // zhibo: 101 has a live video; its forum 201 is a hot one (forum_recommend_list place 1)
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("视频直播", "星海远航论坛")));
        // gameshow: the intro, and the similar games (same type or a shared tag)
        assertTrue(texts.toString(), texts.contains("驾驶你的舰队穿越星海，结识伙伴，探索未知星系，在实时对战中争夺星域霸权。"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("极速飞车手", "幻境法师", "暗夜骑士", "仙侠奇缘")));
        assertEquals(3, ((LinearLayout) detail.findViewById(R.id.game_detail_gallery)).getChildCount());
        // comment: the newest comment; articlelist: the first three articles
        assertTrue(texts.toString(), texts.contains("画面很棒，舰队对战很爽！") || texts.contains("飞车达人"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("【新闻】", "“深空之门”版本更新公告", "【评测】")));
        // the header has an APK address, so the download button shows
        assertEquals(View.VISIBLE, detail.findViewById(R.id.download_btn).getVisibility());
        // the title bar: no network banner over the loaded page, one share icon (set after the
        // detail and again after the reserve check)
        assertEquals(View.GONE, detail.findViewById(R.id.tv_neterr).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.ll_title_right)).getChildCount());
    }

    @Test
    public void entriesOpenForumPicturesSimilarGameArticlesAndShare() throws Exception {
        driver.logIn("13800000001", "123456");
        Activity detail = openGame(101);

        detail.findViewById(R.id.game_community).performClick();
        Intent forum = next();
        assertEquals(CommunityHome.class.getName(), forum.getComponent().getClassName());
        assertEquals("201", forum.getStringExtra("fid"));

        LinearLayout gallery = (LinearLayout) detail.findViewById(R.id.game_detail_gallery);
        gallery.getChildAt(1).findViewById(R.id.gallery_item).performClick();
        Activity pictures = driver.next();
        assertTrue(pictures instanceof GamePicturesActivity);
        assertEquals(3, pictures.getIntent().getStringArrayListExtra("images").size());
        assertEquals(1, ((android.support.v4.view.ViewPager) pictures.findViewById(R.id.game_pic_pager)).getCurrentItem());

        detail.findViewById(R.id.iv_game2).performClick();
        Intent similar = next();
        assertEquals(GameDetailActivity.class.getName(), similar.getComponent().getClassName());
        assertEquals(105, similar.getIntExtra("gid", 0));

        detail.findViewById(R.id.game_info).performClick();
        Intent articles = next();
        assertEquals(GameArticleActivity.class.getName(), articles.getComponent().getClassName());
        assertEquals(101, articles.getIntExtra("gid", 0));

        AppDriver.clickTitleRight(detail, 0);
        android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the share entry opens the share menu", share);
        assertTrue(share.isShowing());
        assertNotNull(share.getContentView().findViewById(R.id.shared_to_grid));
    }

    @Test
    public void anUnknownGameShowsTheErrorView() throws Exception {
        Activity detail = openGame(999);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_load_error).getVisibility());
        assertFalse(AppDriver.visibleTexts(detail).contains("下载"));
    }

    @Test
    public void followingANewGameReservesIt() throws Exception {
        // logged out the server refuses the reserve
        Activity detail = openNewGame(106);
        TextView follow = (TextView) detail.findViewById(R.id.game_game_order);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals("新游关注", follow.getText().toString());
        follow.performClick();
        driver.settle(1000);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("新游关注", follow.getText().toString());
        assertFalse(reserved(1, 106));
        driver.finishAll();

        driver.logIn("13800000001", "123456");
        detail = openNewGame(106);
        follow = (TextView) detail.findViewById(R.id.game_game_order);
        follow.performClick();
        driver.settle(1000);
        assertEquals("已关注", follow.getText().toString());
        assertTrue(reserved(1, 106));

        // opened again, the page asks the server (is_reserve) and shows the reserve
        Activity again = openNewGame(106);
        assertEquals("已关注", ((TextView) again.findViewById(R.id.game_game_order)).getText().toString());
    }

    private static Activity openNewGame(int gid) throws Exception {
        // type 2: the page of a new game, with its follow button
        Activity detail = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gid", gid).putExtra("type", 2));
        driver.settle(2000);
        return detail;
    }

    private static boolean reserved(int uid, int gid) throws Exception {
        // reserves: uid -> type -> gids; type 2 is a game's
        JSONObject mine = ((JSONObject) driver.server().section("reserves")).optJSONObject(String.valueOf(uid));
        JSONArray games = mine == null ? null : mine.optJSONArray("2");
        return games != null && games.toString().matches(".*\\b" + gid + "\\b.*");
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
