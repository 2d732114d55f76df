package com.privara.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.accout.location.activity.LocationActivity;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A good's page (ShopGoodDetail, as ShopGoodDetail.start(activity, productCode) opens it) after
 * the user logged in on the main screen: a good with an order template is ordered through
 * SubmitInfoActivity with the filled fields, and the exchanges the mall refuses (no stock, over
 * the limit per user, too few coins) are refused as the code shows them. The form also takes an
 * order under the start runner's graphics after two exchanges in the mall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class ShopGoodDetailTest {

    private static AppDriver driver;

    /**
     * Fails a test after 5 minutes. Robolectric's own timeout only interrupts the test's thread,
     * which a main looper kept busy by a screen laying itself out again on each frame never checks;
     * a task posted on that looper ends it.
     */
    @Rule
    public final TestRule timeout = (test, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
            timer.schedule(() -> new Handler(Looper.getMainLooper()).post(() -> {
                throw new AssertionError(description + " timed out");
            }), 5, TimeUnit.MINUTES);
            try {
                test.evaluate();
            } finally {
                timer.shutdownNow();
            }
        }
    };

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

    private static Activity goodPage(String productCode) throws Exception {
        Activity page = driver.start(new Intent(RuntimeEnvironment.getApplication(), ShopGoodDetail.class)
                .putExtra("productCode", productCode));
        driver.settle(2000);
        return page;
    }

    @Test
    public void goodWithATemplateIsOrderedWithTheFilledFields() throws Exception {
        driver.toMain();
        driver.logIn("13800000003", "abc123");
        int before = balance(3);
        Activity detail = goodPage("S2001");
        detail.findViewById(R.id.tv_exchange_bottom_btn).performClick();
        ShadowActivity.IntentForResult submit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SubmitInfoActivity.class.getName(), submit.intent.getComponent().getClassName());
        assertEquals("T1", submit.intent.getStringExtra("templateId"));
        orderThroughTheForm(submit.intent, before);
    }

    /**
     * Under the start runner's graphics, after two exchanges in the mall, the form of a
     * good with a template, its fields in before its first drawing, gave the first field the
     * window's focus; the list lent that focus away and back on each layout, and the field asked
     * for another layout each time, without end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void underNativeGraphicsTheFormTakesAnOrderAfterTwoExchangesInTheMall() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000003", "abc123");
        main.findViewById(R.id.recommend_make_money_layout).performClick();
        Activity mall = driver.waitForNext(3000);
        driver.settle(2500);
        exchange(mall, R.id.shop_q_coins_charge_layout, "10元话费充值卡");
        exchange(mall, R.id.shop_game_rim_layout, "星海远航主题T恤");
        assertEquals(1400, balance(3));
        assertTrue(AppDriver.tapText(mall, "定制鼠标垫"));
        Activity detail = driver.waitForNext(3000);
        driver.settle(2500);
        detail.findViewById(R.id.tv_exchange_bottom_btn).performClick();
        orderThroughTheForm(shadowOf(detail).getNextStartedActivityForResult().intent, 1400);
    }

    /** Opens a mall category's good and exchanges it (confirmed, ordered and paid). */
    private static void exchange(Activity mall, int category, String good) throws Exception {
        mall.findViewById(category).performClick();
        Activity list = driver.waitForNext(3000);
        driver.settle(2000);
        assertTrue(AppDriver.tapText(list, good));
        Activity detail = driver.waitForNext(3000);
        driver.settle(2500);
        detail.findViewById(R.id.tv_exchange_bottom_btn).performClick();
        Activity dialog = driver.start(shadowOf(detail).getNextStartedActivityForResult().intent);
        dialog.findViewById(R.id.btn_exchange_confirm).performClick();
        driver.returnResult(detail, dialog);
        driver.settle(2000);
    }

    /**
     * Fills the order form that the intent opens (refused while incomplete), submits it and checks
     * the order placed and paid with the fields.
     */
    private static void orderThroughTheForm(Intent submit, int before) throws Exception {
        // the fields are in before the form is first drawn, as when the server answers at once
        ActivityController<SubmitInfoActivity> opening = Robolectric.buildActivity(SubmitInfoActivity.class, submit).create();
        driver.settle(1000);
        Activity form = opening.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        driver.settle(1500);
        assertTrue(AppDriver.visibleTexts(form).toString(), AppDriver.visibleTexts(form).containsAll(
                Arrays.asList("收货人", "手机号", "城市", "地址")));

        // an incomplete form is refused on the spot
        form.findViewById(R.id.info_submit_btn).performClick();
        assertEquals("请填写完整的信息!", ShadowToast.getTextOfLatestToast());

        ListView fields = (ListView) form.findViewById(R.id.join_info_lv);
        fill(fields, "收货人", "李四");
        fill(fields, "手机号", "13800000003");
        fill(fields, "地址", "中山路8号");
        // 城市 is chosen in LocationActivity, which leaves the region in the account prefs
        fields.performItemClick(row(fields, "城市"), fields.getPositionForView(row(fields, "城市")), 0);
        ShadowActivity.IntentForResult region = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), region.intent.getComponent().getClassName());
        PrefsManager.getAccountPrefs().edit().putString(PrefsManager.KEY_PROVINCE, "浙江")
                .putString(PrefsManager.KEY_CITY, "杭州").putString(PrefsManager.KEY_DISTRICT, "西湖区").commit();
        shadowOf(form).receiveResult(region.intent, Activity.RESULT_OK, null);
        driver.settle(300);

        // submitted: confirmed in the dialog, then ordered with the fields and paid
        form.findViewById(R.id.info_submit_btn).performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(form).getNextStartedActivityForResult();
        Activity dialog = driver.start(confirm.intent);
        assertTrue(AppDriver.visibleTexts(dialog).toString(), AppDriver.visibleTexts(dialog).containsAll(
                Arrays.asList("是否确认兑换？", "800", String.valueOf(before))));
        dialog.findViewById(R.id.btn_exchange_confirm).performClick();
        driver.returnResult(form, dialog);
        driver.settle(2000);
        Intent success = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(1, success.getIntExtra("dialogType", -1));
        JSONObject order = lastOrder();
        assertEquals("S2001", order.getString("productCode"));
        assertEquals("paid", order.getString("status"));
        JSONObject address = new JSONObject(order.getString("address"));
        assertEquals("李四", address.getString("收货人"));
        assertEquals("浙江-杭州-西湖区", address.getString("城市"));
        assertEquals("中山路8号", address.getString("地址"));
        assertEquals(before - 800, balance(3));
    }

    @Test
    public void soldOutOverTheLimitAndTooFewCoinsAreRefused() throws Exception {
        driver.toMain();
        driver.logIn("13800000003", "abc123");
        // no stock left: the button says so and is off
        TextView soldOut = (TextView) goodPage("S2004").findViewById(R.id.tv_exchange_bottom_btn);
        assertEquals("没有库存", soldOut.getText().toString());
        assertFalse(soldOut.isEnabled());

        // one per user, and the user got one on another device: the server refuses the order
        String orderId = driver.call("module_mall/order/placeorder_reform", "gfid", "6006", "uid", "3").getString("result");
        assertEquals(0, driver.call("module_mall/order/payorder_reform", "orderId", orderId, "payer", "3").getInt("errorCode"));
        int orders = ((JSONArray) driver.server().section("orders")).length();
        Activity detail = goodPage("S2006");
        detail.findViewById(R.id.tv_exchange_bottom_btn).performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        driver.settle(1500);
        Intent refused = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(2, refused.getIntExtra("dialogType", -1));
        assertEquals("每人限兑1件", refused.getStringExtra("contentText"));
        assertEquals(orders, ((JSONArray) driver.server().section("orders")).length());

        // a user without coins is told before any order
        UserCenter.getInstance().logout();
        driver.logIn("13800000002", "admin2026");
        detail = goodPage("S2003");
        // the page lists who exchanged the good already (uid 3's order of the data file)
        assertTrue(AppDriver.visibleTexts(detail).toString(), AppDriver.visibleTexts(detail).contains("飞车达人"));
        detail.findViewById(R.id.tv_exchange_bottom_btn).performClick();
        Intent poor = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(2, poor.getIntExtra("dialogType", -1));
        assertEquals("游币不足，先去赚游币吧！", poor.getStringExtra("contentText"));
        Activity dialog = driver.start(poor);
        assertTrue(AppDriver.visibleTexts(dialog).toString(), AppDriver.visibleTexts(dialog).containsAll(
                Arrays.asList("游币不足，先去赚游币吧！", "赚游币")));
        assertEquals(orders, ((JSONArray) driver.server().section("orders")).length());
    }

    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.findText(list.getChildAt(i), label) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static void fill(ListView list, String label, String value) {
        ((EditText) row(list, label).findViewById(R.id.join_activity_edittext)).setText(value);
    }

    private static JSONObject lastOrder() throws Exception {
        JSONArray orders = (JSONArray) driver.server().section("orders");
        return orders.getJSONObject(orders.length() - 1);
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
}
