/*
 * Drives the app's two link routers from the main screen and reads each screen they start from
 * Robolectric's record of started activities. Each table row names a link type and value, the
 * class the started intent must target, and name/value pairs of expected extras; check clicks
 * once, pops one intent and compares it. Because every check consumes exactly one intent, a click
 * that starts two screens or none would shift all later comparisons, so the null checks after each
 * table confirm the record is empty. One test server serves the whole class, and open screens and
 * any login are reset after each test.
 */
package com.privara.module.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.privara.AppDriver;
import com.privara.activity.CommonActivity;
import com.privara.activity.CommonTransActivity;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.acts.ActivityCenterActivity;
import com.privara.activity.acts.ActivityDetail;
import com.privara.activity.community.CommunityHome;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.games.article.GameArticleActivity;
import com.privara.activity.games.article.GameArticleDetail;
import com.privara.activity.games.category.CategoryDetailHosts;
import com.privara.activity.games.category.CategoryPageActivity;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.games.newgame.NewGameActivity;
import com.privara.activity.games.newgame.NewGameDetailActivity;
import com.privara.activity.games.subject.SubjectDetailActivity;
import com.privara.activity.games.video.VideoDetailActivity;
import com.privara.activity.gift.GiftListHosts;
import com.privara.activity.more.HtmlActivity;
import com.privara.activity.more.HtmlActivity2;
import com.privara.activity.more.MyGameCurrency;
import com.privara.activity.msg.ChatLinkHandler;
import com.privara.activity.promoter.PromoterMainActivity;
import com.privara.activity.shop.ShopGoodDetail;
import com.privara.activity.shop.ShopListActivity;
import com.privara.activity.task.TaskDetailActivity;
import com.privara.activity.turntable.LuckyDrawActivity;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivity;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivityNew;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.model2.Questionnaire;
import com.privara.module.user.UserCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each link type of the ad router (banners, launch ad, popup ad, feed) and of links in chat
 * messages opens the screen it names with the id the link carries: the started intent's class and
 * the extras that screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutersTest {

    /**
     * Static because the class-level hooks can reach only static state; the one server is shared
     * by every test here.
     */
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
        // Finishing every screen and logging out after each test keeps one test's screens and
        // session from reaching the next.
        driver.finishAll();
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
    }

    @Test
    public void eachAdAndChatLinkOpensItsScreenWithItsId() throws Exception {
        final Activity main = driver.toMain();
        // Drops whatever start-up itself queued, so the first row's pop sees the router's intent.
        drain();
        // a device with QQ installed, for the QQ chat link
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(main.getPackageManager()).installPackage(qq);

        // type, link, screen (null: ACTION_VIEW of the link), then extra name / value pairs
        Object[][] ads = {
                {1, "101", GameDetailActivity.class, "gid", 101, "entry", 8},
                {2, "9", VideoDetailActivity.class, "vid", 9},
                {3, "3", SubjectDetailActivity.class, "tid", 3, "title", "专题"},
                {4, "21", NewGameDetailActivity.class, "agnid", 21},
                {5, "101", GameArticleActivity.class, "gid", 101, "type", 4},
                {6, "101", GameArticleActivity.class, "gid", 101, "type", 3},
                {7, "101", GameArticleActivity.class, "gid", 101, "type", 1},
                {8, "11", GameArticleDetail.class, "series_id", 11, "series_type", 4},
                {9, "12", GameArticleDetail.class, "series_id", 12, "series_type", 3},
                {10, "13", GameArticleDetail.class, "series_id", 13, "series_type", 1},
                {11, "7", ActivityDetail.class, "activity", 7},
                {12, "g1", GiftDetail.class, "gfid", "g1"},
                {13, "http://example.org/a", HtmlActivity.class, "url", "http://example.org/a"},
                {14, "", ActivityCenterActivity.class},
                {15, "", GiftCenterActivityNew.class},
                {16, "p1", ShopGoodDetail.class, "productCode", "p1"},
                {17, "t5", TopicDetail.class, "tid", "t5"},
                {18, "http://example.org/c", null},
                {19, "", CommonTransActivity.class, "fgid", 20},
                {19, "0", CommonTransActivity.class, "fgid", 20},
                {19, "1", ShopListActivity.class, "title", "Q币话费"},
                {19, "4", ShopListActivity.class, "title", "游戏周边"},
                {20, "f4", CommunityHome.class, "fid", "f4"},
                {21, "", GiftListHosts.class, "position", 0},
                {22, "", GiftListHosts.class, "position", 1},
                {23, "", MyGameCurrency.class},
                {24, "k2", TaskDetailActivity.class, "taskId", "k2"},
                {25, "", CommonActivity.class, "fgid", 19},
                {26, "", PromoterMainActivity.class},
                {27, "k3", CommonActivity.class, "fgid", 15, "taskId", "k3"},
                {28, "", PromoterMainActivity.class},
                {29, "", CommonTransActivity.class, "fgid", 1},
                {30, "", LuckyDrawActivity.class},
                {31, "", CategoryPageActivity.class},
                {32, "", CategoryDetailHosts.class},
                {33, "", LoginActivity.class},
                {34, "http://example.org/d", HtmlActivity2.class, "url", "http://example.org/d", "noTitle", true},
                {35, "http://example.org/e", HtmlActivity2.class, "url", "http://example.org/e", "noTitle", true},
                {2001, "", LoginActivity.class},
                {2002, "800100", null},
        };
        // Rows sharing a type show the link value choosing the screen: for type 19, empty or 0
        // opens fragment host 20, while 1 and 4 open the shop list with different titles.
        for (final Object[] row : ads) {
            check("ad link " + row[0], row, new Runnable() {
                @Override
                public void run() {
                    AdLinkRouter.dispatchAdLink(main, (Integer) row[0], (String) row[1]);
                }
            });
        }
        // 2002's view goes to QQ's chat with the number as uin
        AdLinkRouter.dispatchAdLink(main, 2002, "800100");
        // The loop's check for 2002 only confirmed ACTION_VIEW; this second click lets the data be
        // checked, a QQ chat URL carrying 800100 as uin with more query after it.
        assertEquals(true, next().getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin=800100&"));
        // no screen for an empty id where one is needed, a type the router does not know or none
        AdLinkRouter.dispatchAdLink(main, 12, "");
        AdLinkRouter.dispatchAdLink(main, 19, "7");
        AdLinkRouter.dispatchAdLink(main, 99, "1");
        AdLinkRouter.dispatchAdLink(main, 0, "1");
        // A single null after four clicks proves none of them started anything, since any stray
        // intent would be popped here.
        assertNull(next());

        // The handler starts screens from the main activity, so they land in the same
        // started-activity record the ad rows use.
        final ChatLinkHandler chat = new ChatLinkHandler(main);
        Object[][] chats = {
                {1, "", NewGameActivity.class, "type", 2},
                {1, "21", NewGameDetailActivity.class, "agnid", 21},
                {2, "", ActivityCenterActivity.class},
                {2, "7", ActivityDetail.class, "activity", 7},
                {65538, "8", ActivityDetail.class, "activity", 8},
                {3, "", GiftCenterActivity.class},
                {3, "g2", GiftDetail.class, "gfid", "g2"},
                {65537, "g3", GiftDetail.class, "gfid", "g3"},
                {65541, "g4", GiftDetail.class, "gfid", "g4"},
                {4, "102", GameDetailActivity.class, "gid", 102},
                {9, "3", SubjectDetailActivity.class, "tid", 3},
                {10, "9", VideoDetailActivity.class, "vid", 9},
                {11, "t6", TopicDetail.class, "tid", "t6"},
                {12, "p2", ShopGoodDetail.class, "productCode", "p2"},
        };
        // Types above 65536 route like the low types in the rows beside them: 65538 opens an
        // activity detail, 65537 and 65541 a gift detail.
        for (final Object[] row : chats) {
            check("chat link " + row[0], row, new Runnable() {
                @Override
                public void run() {
                    chat.onLinkClick((Integer) row[0], (String) row[1]);
                }
            });
        }
        // With an empty id type 4 starts nothing, and neither does type 5 with id 1.
        chat.onLinkClick(4, "");
        chat.onLinkClick(5, "1");
        assertNull(next());
        // ad links inside chat messages go through the ad router
        chat.onAdLinkClick(30, "");
        assertEquals(LuckyDrawActivity.class.getName(), next().getComponent().getClassName());
    }

    private void check(String what, Object[] row, Runnable click) throws Exception {
        click.run();
        Intent opened = next();
        assertNotNull(what, opened);
        // Rows with no class stand for an ACTION_VIEW intent on the link itself; 800100 is skipped
        // because its data becomes a QQ URL that is checked separately.
        if (row[2] == null) {
            assertEquals(what, Intent.ACTION_VIEW, opened.getAction());
            if (!row[1].equals("800100")) {
                assertEquals(what, row[1], opened.getDataString());
            }
            return;
        }
        assertEquals(what, ((Class<?>) row[2]).getName(), opened.getComponent().getClassName());
        // the fragment hosts read their fragment id and arguments from the params JSON
        JSONObject params = opened.hasExtra("params") ? new JSONObject(opened.getStringExtra("params")) : null;
        // Pairs start at index 3, and i + 1 < length stops before a trailing unpaired entry; a row
        // of only three entries checks the class alone.
        for (int i = 3; i + 1 < row.length; i += 2) {
            String key = (String) row[i];
            Object value;
            if (params != null) {
                // Params values are read back as strings, so fgid is turned into an Integer to
                // equal the int in the row: params fgid "20" becomes 20.
                value = key.equals("fgid") ? Integer.valueOf(params.getString(key)) : params.getString(key);
            } else {
                // Without params the value is the extra as stored, so the row's Integer or String
                // must match its exact type.
                value = opened.getExtras().get(key);
            }
            // An extra sent as a Questionnaire is compared through its parent id, so the row can
            // list a plain value.
            if (value instanceof Questionnaire) {
                value = ((Questionnaire) value).getParentId();
            }
            assertEquals(what + " " + key, row[i + 1], value);
        }
    }

    /**
     * Pops the oldest intent the application has started and not yet handed out, or null when none
     * is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Empties the record so later pops see only intents started after this call.
     */
    private static void drain() {
        while (next() != null) {
            // the main screen's own starts (none expected) are not the routers'
        }
    }
}
