/*
 * Opens the benefit page through AdLinkRouter's my-welfare link on a shared AppDriver server and
 * checks the recharge section. The section must show its heading and two tiles from the server's
 * data. The first tile must open HtmlActivity at that game's recharge page with a session
 * parameter. The section's more link must open the server root with its title.
 */
package com.privara.fragment.benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonTransActivity;
import com.privara.activity.more.HtmlActivity;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.user.UserCenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recharge-discount section (FG 14) on the benefit page, as the "my welfare" link opens the
 * page: the server's recharge banners as game tiles, a tile opening its page, and the more link
 * opening the top-up platform (on the replacement server).
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeSectionTest {

    /**
     * Created once in startServer and stopped in stopServer, and shared by every test.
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
        // Finishes all activities and logs out, so a later test starts on no screen and signed
        // out.
        driver.finishAll();
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
    }

    @Test
    public void theBenefitPageShowsTheRechargeTilesAndTheirLinks() throws Exception {
        Activity main = driver.toMain();
        // An empty link is enough for this link type, and the page opens as CommonTransActivity.
        AdLinkRouter.dispatchAdLink(main, AdLinkRouter.TYPE_MY_WELFARE, "");
        Activity page = driver.next();
        assertEquals(CommonTransActivity.class, page.getClass());
        driver.settle(2000);

        assertTrue(AppDriver.visibleTexts(page).toString(), AppDriver.visibleTexts(page).contains("充值折扣"));
        // The tiles are the direct children of list_recharges, so the count comes straight from
        // it.
        ViewGroup tiles = (ViewGroup) page.findViewById(R.id.list_recharges);
        assertEquals(2, tiles.getChildCount());
        assertEquals("com.example.games.starsea",
                ((TextView) tiles.getChildAt(0).findViewById(R.id.text_game_name)).getText().toString());

        tiles.getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(HtmlActivity.class.getName(), opened.getComponent().getClassName());
        // Only the prefix is compared, because the session id value follows the parameter name.
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url")
                .startsWith(driver.server().getBaseUrl() + "/page/recharge/starsea?override_session_id="));

        // the section's own more link (the free-benefit section above has one of the same id)
        ((ViewGroup) tiles.getParent()).findViewById(R.id.layout_more).performClick();
        // Searching from the tiles' parent picks this section's layout_more, not the one with the
        // same id in the section above.
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(driver.server().getBaseUrl() + "/", more.getStringExtra("url"));
        assertEquals("365手游充值", more.getStringExtra("title"));
    }
}
