/*
 * Drives the gift centre and GiftDetail through the UI and checks both the screens and the stub
 * server's state. The server's state is read via driver.server().section (products, accounts,
 * orders, reserves), and direct HTTP calls stand in for a second client. One server is started for
 * the whole class, so orders, stock, balances and follows made by one test stay for the later
 * ones. Each test claims different gifts, which keeps its stock counts independent of test order.
 * After each test the user is logged out and all activities are finished, so every test starts
 * logged out with no screen open.
 */
package com.privara.fragment.recommend.giftactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.gift.GiftExchangeAffirmDialog;
import com.privara.activity.gift.GiftForNumDialog;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.fragment.recommend.giftactivity.detail.RequestVerifyActivity;
import com.privara.module.user.UserCenter;
import com.privara.service.NotificationHelper;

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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The gift centre from the home tab's 礼包中心 and a gift's claim in GiftDetail against the
 * replacement server (stubs/server/privara-data.json): free and paid claims (code shown and copied,
 * stock and coins down on the server), the SMS check before a claim, a draw of a given-out code,
 * and the refusals of a second claim, an empty stock and too few coins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class GiftCentreTest {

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
        // UserCenter is a singleton that outlives the finished activities; without the logout, a
        // login would carry into the next test.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void homeGiftCentreListsTheServersGiftsOnItsThreeTabs() throws Exception {
        Activity centre = toGiftCentre();
        assertTrue(AppDriver.visibleTexts(centre).containsAll(Arrays.asList("热门礼包", "最新礼包", "精品推荐")));
        // listedTexts builds every adapter row, so gifts beyond the first screen of the list are
        // found too.
        List<String> texts = listedTexts(centre);
        // hot (isHot): G1001, G1002, G1004; share left restCount/totalCount
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星海远航新手礼包", "24.0%", "消耗：免费",
                "星海远航独家豪华礼包", "消耗：50游币", "幻境法师至尊礼包", "消耗：100游币")));
        // newest: all by add time, the sold-out G1005 offers its draw (淘号)
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("极速飞车手改装礼包", "三国烽火元宝礼包", "淘号")));

        // the old gift centre, as a notification (type 15) opens it
        Activity old = driver.start(NotificationHelper.getInstance().buildJumpIntent(15, ""));
        driver.settle(1500);
        // The notification jump of type 15 opens the older GiftCenterActivity, not
        // GiftCenterActivityNew.
        assertTrue(old instanceof GiftCenterActivity);
        List<String> oldTexts = listedTexts(old);
        assertTrue(oldTexts.toString(), oldTexts.containsAll(Arrays.asList("星海远航新手礼包", "龙城守卫登录礼包")));
    }

    @Test
    public void aFreeGiftIsClaimedItsCodeShownAndCopiedAndASecondClaimIsRefused() throws Exception {
        Activity centre = openGiftCentre();
        // The login comes after the centre is opened, so the detail page opened next sees the
        // logged-in user.
        driver.logIn("13800000001", "123456");
        Activity detail = openGift(centre, "极速飞车手改装礼包");
        assertEquals("免费", text(detail, R.id.gift_detail_need_currency));

        detail.findViewById(R.id.gift_detail_get).performClick();
        driver.settle(1500);
        Activity dialog = driver.waitForNext(3000);
        assertTrue(dialog instanceof GiftExchangeAffirmDialog);
        // The code the dialog shows must be the one the server stored on the paid order, not one
        // made on the client.
        JSONObject order = lastOrder(1, "G1006");
        String code = order.getString("code");
        assertEquals("paid", order.getString("status"));
        List<String> texts = AppDriver.visibleTexts(dialog);
        assertTrue(texts.toString(), texts.contains("恭喜您！兑换成功！"));
        assertTrue(texts.toString(), texts.contains(code));
        dialog.findViewById(R.id.exchange_success_cdkey_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping copy must put exactly the claimed code on the clipboard.
        assertEquals(code, clipboard.getText().toString());
        // After a successful claim the detail page's button turns into the copy action.
        assertEquals("复制卡号", text(detail, R.id.gift_detail_get));
        // stock 75 → 74
        assertEquals(74, product("G1006").getInt("restCount"));
        // 关闭 with the follow notice left checked follows the gift's game (104, not yet followed)
        dialog.findViewById(R.id.btn_exchange_close).performClick();
        driver.settle(1500);
        assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        // The follow that closing the dialog triggers is recorded in the server's reserves under
        // uid 1. It is checked as a substring of that list.
        JSONArray followed = ((JSONObject) driver.server().section("reserves")).getJSONObject("1").getJSONArray("1");
        assertTrue(followed.toString(), followed.toString().contains("104"));

        // again, on a fresh detail page: the server refuses, its text in the fail dialog
        Activity again = driver.start(new Intent(RuntimeEnvironment.getApplication(), GiftDetail.class)
                .putExtra("gfid", "G1006"));
        driver.settle(1500);
        // A fresh detail page already knows of the claim from the server and offers copying
        // instead of claiming.
        assertEquals("复制卡号", text(again, R.id.gift_detail_get));
        // Clearing the clipboard first proves that the tap copies the code again, rather than the
        // old text being left behind.
        clipboard.setText("");
        again.findViewById(R.id.gift_detail_get).performClick();
        assertEquals(code, clipboard.getText().toString());
        // an order sent all the same is refused
        assertEquals("E103|||您已领取过该礼包", call("module_mall/order/placeorder_reform?uid=1&gfid=G1006").getString("errorMsg"));
        // The refused order must leave the stock untouched at 74.
        assertEquals(74, product("G1006").getInt("restCount"));
    }

    @Test
    public void aPaidGiftTakesItsPriceFromTheBalance() throws Exception {
        Activity centre = toGiftCentre();
        driver.logIn("13800000001", "123456");
        driver.settle(1000);
        // Read before the claim so the expected deduction is relative to the current balance,
        // whatever earlier tests did to uid 1.
        int before = balance(1);
        Activity detail = openGift(centre, "星海远航独家豪华礼包");
        assertEquals("50游币", text(detail, R.id.gift_detail_need_currency));

        detail.findViewById(R.id.gift_detail_get).performClick();
        Activity confirm = driver.waitForNext(3000);
        assertTrue(confirm instanceof GiftExchangeAffirmDialog);
        // The confirm dialog shows the price and the balance read above; both must match before
        // confirming.
        assertEquals("50", text(confirm, R.id.float_need_currency));
        assertEquals(String.valueOf(before), text(confirm, R.id.float_my_currency));
        confirm.findViewById(R.id.btn_exchange_confirm).performClick();
        // Hands the confirm dialog's result back to the detail page, which then goes on to place
        // the order.
        driver.returnResult(detail, confirm);
        driver.settle(1500);

        Activity success = driver.waitForNext(3000);
        assertTrue(success instanceof GiftExchangeAffirmDialog);
        String code = lastOrder(1, "G1002").getString("code");
        assertTrue(AppDriver.visibleTexts(success).contains(code));
        // Exactly the price of 50 comes off uid 1's balance, and the gift's stock drops by one to
        // 29.
        assertEquals(before - 50, balance(1));
        assertEquals(29, product("G1002").getInt("restCount"));
    }

    @Test
    public void refusalsOfAnEmptyStockAndOfTooFewCoins() throws Exception {
        Activity centre = openGiftCentre();
        driver.logIn("13800000001", "123456");
        Activity detail = openGift(centre, "深海探宝限量礼包");
        // At the time the page opens a share is still left, so the claim button is offered.
        assertEquals("领取礼包", text(detail, R.id.gift_detail_get));
        // meanwhile another player takes the last share
        assertEquals(0, call("module_mall/order/payorder_reform?payer=2&orderId="
                + call("module_mall/order/placeorder_reform?uid=2&gfid=G1007").getString("result")).getInt("errorCode"));

        // The page still shows the claim button from before the stock ran out, so the refusal must
        // come from the server.
        detail.findViewById(R.id.gift_detail_get).performClick();
        driver.settle(1500);
        Activity refused = driver.waitForNext(3000);
        assertTrue(refused instanceof GiftExchangeAffirmDialog);
        assertEquals("库存不足", text(refused, R.id.dialog_type_fail));
        // The refused claim leaves no paid order for uid 1.
        assertNull(lastOrderOrNull(1, "G1007"));

        // a player without coins: the dialog offers to earn them, nothing is ordered
        UserCenter.getInstance().logout();
        driver.logIn("13800000002", "admin2026");
        driver.settle(1000);
        // Opens the detail page directly by gfid, without going through the centre.
        Activity paid = driver.start(new Intent(RuntimeEnvironment.getApplication(), GiftDetail.class)
                .putExtra("gfid", "G1004"));
        driver.settle(1500);
        paid.findViewById(R.id.gift_detail_get).performClick();
        Activity poor = driver.waitForNext(3000);
        assertEquals("游币不足哦，去赚游币吧！", text(poor, R.id.dialog_type_fail));
        assertEquals("赚游币", text(poor, R.id.btn_exchange_confirm));
        // The coin check stops the claim on the client, so no paid order exists for uid 2.
        assertNull(lastOrderOrNull(2, "G1004"));
        // the server refuses such an order too
        assertEquals("E104|||游币不足", call("module_mall/order/placeorder_reform?uid=2&gfid=G1004").getString("errorMsg"));
    }

    @Test
    public void aUserWithTheSmsCheckClaimsWithTheCodeSentToThePhone() throws Exception {
        Activity centre = openGiftCentre();
        driver.logIn("13800000003", "abc123");
        Activity detail = openGift(centre, "龙城守卫登录礼包");
        detail.findViewById(R.id.gift_detail_get).performClick();
        driver.settle(1000);
        Activity verify = driver.waitForNext(3000);
        assertTrue(verify instanceof RequestVerifyActivity);
        // The verify page is filled in with the logged-in user's phone.
        assertEquals("13800000003", text(verify, R.id.register_phone));
        // without the code the server refuses the order
        assertEquals("E106|||请先验证手机号", call("module_mall/order/placeorder_reform?uid=3&gfid=G1003").getString("errorMsg"));

        // Asks the server to send a code; the server keeps it, and verifyCode reads it back as the
        // phone would receive it.
        verify.findViewById(R.id.tv_yuyin).performClick();
        driver.settle(1000);
        String sent = driver.server().verifyCode("13800000003");
        assertNotNull(sent);
        ((EditText) verify.findViewById(R.id.register_code)).setText(sent);
        verify.findViewById(R.id.register_next_btn).performClick();
        // Passes the verify page's result back to the detail page, which then places the order.
        driver.returnResult(detail, verify);
        driver.settle(1500);

        Activity success = driver.waitForNext(3000);
        assertTrue(success instanceof GiftExchangeAffirmDialog);
        assertTrue(AppDriver.visibleTexts(success).contains(lastOrder(3, "G1003").getString("code")));
    }

    @Test
    public void aSoldOutGiftDrawsACodeAlreadyGivenOut() throws Exception {
        Activity centre = openGiftCentre();
        driver.logIn("13800000001", "123456");
        Activity detail = openGift(centre, "三国烽火元宝礼包");
        assertEquals("已领完", text(detail, R.id.gift_detail_get));
        // A sold-out gift shows a disabled claim button; the draw button below is the only way to
        // get a code.
        assertFalse(detail.findViewById(R.id.gift_detail_get).isEnabled());

        detail.findViewById(R.id.gift_detail_clean_out).performClick();
        driver.settle(1500);
        Activity drawn = driver.waitForNext(3000);
        assertTrue(drawn instanceof GiftForNumDialog);
        List<String> texts = AppDriver.visibleTexts(drawn);
        assertTrue(texts.toString(), texts.contains("恭喜您！淘号成功！"));
        assertTrue(texts.toString(), texts.contains("G1005-0001"));
        // Drawing hands out an existing code, so the stock stays at 0.
        assertEquals(0, product("G1005").getInt("restCount"));
    }

    // ---- helpers

    /** The gift centre as the home tab's 礼包中心 opens it. */
    private Activity openGiftCentre() throws Exception {
        // Starts GiftCenterActivityNew directly instead of through the main screen's entry, which
        // toGiftCentre uses.
        Activity centre = driver.start(new Intent(RuntimeEnvironment.getApplication(), GiftCenterActivityNew.class));
        driver.settle(1500);
        return centre;
    }

    private Activity toGiftCentre() throws Exception {
        Activity main = driver.toMain();
        main.findViewById(R.id.recommend_gift_center_layout).performClick();
        Activity centre = driver.waitForNext(3000);
        assertTrue(centre instanceof GiftCenterActivityNew);
        driver.settle(1500);
        return centre;
    }

    /** Taps the row that shows the gift's name and returns the detail page it opens. */
    private Activity openGift(Activity centre, String name) throws Exception {
        View row = null;
        for (View item : rows(centre.getWindow().getDecorView())) {
            // Keeps only the first row that shows the name. The tap goes to its gift_item_layout
            // child, where the row's click is handled.
            if (row == null && AppDriver.visibleTexts(item).contains(name)) {
                row = item.findViewById(R.id.gift_item_layout);
            }
        }
        assertNotNull(name + " listed", row);
        row.performClick();
        Activity detail = driver.waitForNext(3000);
        assertTrue(detail instanceof GiftDetail);
        driver.settle(1500);
        // Confirms that the detail page loaded the gift that was tapped.
        assertEquals(name, text(detail, R.id.gift_detail_title));
        return detail;
    }

    /** The texts of every row of the screen's lists, also of rows scrolled out of sight. */
    private static List<String> listedTexts(Activity activity) {
        List<String> texts = new java.util.ArrayList<String>();
        for (View row : rows(activity.getWindow().getDecorView())) {
            texts.addAll(AppDriver.visibleTexts(row));
        }
        return texts;
    }

    /** Each row of each list under the view, as its adapter makes it. */
    private static List<View> rows(View view) {
        List<View> rows = new java.util.ArrayList<View>();
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            // getView with a null convertView builds a fresh view for every adapter position,
            // including rows that are not laid out on screen.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Positions whose getView returns null are skipped rather than added.
                if (row != null) {
                    rows.add(row);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                rows.addAll(rows(group.getChildAt(i)));
            }
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject product(String code) throws Exception {
        JSONArray products = (JSONArray) driver.server().section("products");
        for (int i = 0; i < products.length(); i++) {
            if (code.equals(products.getJSONObject(i).getString("productCode"))) {
                return products.getJSONObject(i);
            }
        }
        throw new AssertionError("no product " + code);
    }

    private static int balance(int uid) throws Exception {
        JSONArray accounts = (JSONArray) driver.server().section("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getInt("uid") == uid) {
                return accounts.getJSONObject(i).getInt("balance");
            }
        }
        throw new AssertionError("no account " + uid);
    }

    private static JSONObject lastOrderOrNull(int uid, String productCode) throws Exception {
        JSONArray orders = (JSONArray) driver.server().section("orders");
        // Searches from the end so the newest match is returned; orders whose status is not paid
        // are ignored.
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getInt("uid") == uid && productCode.equals(o.getString("productCode"))
                    && "paid".equals(o.getString("status"))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject lastOrder(int uid, String productCode) throws Exception {
        JSONObject order = lastOrderOrNull(uid, productCode);
        // Fails with the product and uid named when no paid order exists.
        assertNotNull("a paid order of " + productCode + " for " + uid, order);
        return order;
    }

    /** One request to the server as another client would send it. */
    private static JSONObject call(String pathAndQuery) throws Exception {
        // The path is appended to the base URL after a slash, for example base +
        // "/module_mall/order/placeorder_reform?uid=1&gfid=G1006".
        HttpURLConnection c = (HttpURLConnection) new URL(driver.server().getBaseUrl() + "/" + pathAndQuery)
                .openConnection();
        // HttpURLConnection's getInputStream throws on an HTTP error status. The \A delimiter
        // makes Scanner return the whole body as one token. An empty body becomes "", which
        // org.json rejects with a JSONException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "");
        } finally {
            // The connection is released whether or not the body could be read and parsed.
            c.disconnect();
        }
    }
}
