/*
 * Runs the app's coin mall end to end under Robolectric against a local server that one AppDriver
 * starts once for the class and stops after it. The single test logs in, opens the mall from the
 * main screen, searches goods, browses a category, exchanges a good for coins, then fills in that
 * good's delivery address from my goods. Each step is checked on screen and against the server's
 * stored orders, accounts and products, which the three private lookups read. After every test the
 * user is logged out and all activities are finished, so the shared driver starts the next test
 * clean.
 */
package com.privara.fragment.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonTransActivity;
import com.privara.activity.accout.location.activity.LocationActivity;
import com.privara.activity.shop.FillAddressInfo;
import com.privara.activity.shop.GoodExchangeAffirmDialog;
import com.privara.activity.shop.MyGoodsActivity;
import com.privara.activity.shop.ShopGoodDetail;
import com.privara.activity.shop.ShopListActivity;
import com.privara.model2.Task;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;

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
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The mall (CommonTransActivity FG 20: ShopFragment) from the home tab's 游币商城 against the
 * replacement server's products: the title bar's search finds goods by name, a category's good is
 * exchanged for coins, then shows in my goods, where its receiver's address is filled in
 * (FillAddressInfo with LocationActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class ShopFragmentTest {

    /**
     * Static so the class-level setup and teardown can reach it; every test shares this one driver
     * and its server data.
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

    /**
     * The login lives in the UserCenter singleton, so without this logout it would carry into the
     * next test.
     */
    @After
    public void finish() {
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void homeTabMallFindsGoodsAndExchangesOneThatThenWaitsInMyGoodsForItsAddress() throws Exception {
        Activity main = driver.toMain();
        // The login comes after the main screen is up; the mall's coin figures below belong to
        // this user, uid 1 on the server.
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.recommend_make_money_layout).performClick();
        // Waits up to 3000 ms for the activity the click started.
        Activity shop = driver.waitForNext(3000);
        assertTrue(shop instanceof CommonTransActivity);
        // Gives the mall's network loads time to land before its texts are read.
        driver.settle(2500);
        List<String> texts = AppDriver.visibleTexts(shop);
        // the user's coins and the recommended goods of the data file
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("游戏周边", "我的游币：", "1500",
                "幻境法师至尊礼包", "星海远航限定皮肤", "300", "定制鼠标垫", "800")));

        // the title bar's search finds goods by name (query_product's productName); a good opens its page
        assertEquals("商城", ((TextView) shop.findViewById(R.id.et_search_input)).getText().toString());
        // Tapping the title bar's search field opens the search panel that searchPanel returns.
        shop.findViewById(R.id.rl_title_searchbar).performClick();
        View panel = driver.searchPanel();
        assertEquals("搜索游币商品", ((EditText) panel.findViewById(R.id.et_search)).getHint().toString());
        ListView results = driver.search(panel, "星海远航");
        texts = AppDriver.visibleTexts(results);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星海远航限定皮肤", "星海远航主题T恤")));
        assertFalse(texts.toString(), texts.contains("定制鼠标垫"));
        assertTrue(AppDriver.clickRow(results, "星海远航主题T恤"));
        // The good's page is opened for a result: the application's started intent gives the
        // target and extras, and the mall's own shadow gives request code 1024.
        Intent found = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1024, shadowOf(shop).getNextStartedActivityForResult().requestCode);
        assertEquals(ShopGoodDetail.class.getName(), found.getComponent().getClassName());
        // The Task's label carries the product code, the same S2006 that the order records as
        // productCode further down.
        assertEquals("S2006", ((Task) found.getSerializableExtra("good")).getLabel());
        // A query that matches nothing must switch the panel to its empty view.
        driver.search(panel, "没有这件商品");
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_empty).getVisibility());
        panel.findViewById(R.id.iv_back).performClick();
        // Lets the panel close before the category is tapped on the mall screen.
        driver.settle(500);

        // a category lists its goods; a good opens its page
        shop.findViewById(R.id.shop_game_rim_layout).performClick();
        Activity list = driver.waitForNext(3000);
        assertTrue(list instanceof ShopListActivity);
        driver.settle(2000);
        texts = AppDriver.visibleTexts(list);
        // 600 is the shirt's price, which the detail page and the confirm dialog show again.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星海远航限定皮肤", "幻境法师坐骑卡", "星海远航主题T恤", "600")));
        ((View) AppDriver.findText(list.getWindow().getDecorView(), "星海远航主题T恤").getParent()).performClick();
        Activity detail = driver.waitForNext(3000);
        assertTrue(detail instanceof ShopGoodDetail);
        driver.settle(2500);
        texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星海远航主题T恤", "600", "10/30", "我要兑换")));

        // exchange: the confirm dialog shows the price and the coins, then the order is paid
        detail.findViewById(R.id.tv_exchange_bottom_btn).performClick();
        // Started-for-result intents are only recorded by the shadow, so the dialog is launched by
        // hand from the recorded intent.
        ShadowActivity.IntentForResult confirm = shadowOf(detail).getNextStartedActivityForResult();
        Activity dialog = driver.start(confirm.intent);
        assertTrue(dialog instanceof GoodExchangeAffirmDialog);
        texts = AppDriver.visibleTexts(dialog);
        // The dialog shows the price, 600, next to the coins held, 1500.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("是否确认兑换？", "600", "1500")));
        dialog.findViewById(R.id.btn_exchange_confirm).performClick();
        // Hands the dialog's result back to the detail page, and that result is what makes the
        // page place the order.
        driver.returnResult(detail, dialog);
        driver.settle(2000);
        // The success page is likewise only recorded, so it too is started from its intent.
        Activity success = driver.start(shadowOf(detail).getNextStartedActivityForResult().intent);
        assertTrue(AppDriver.visibleTexts(success).toString(), AppDriver.visibleTexts(success).contains("您的商品已放入“我的背包”"));
        JSONObject order = lastOrder();
        assertEquals("S2006", order.getString("productCode"));
        assertEquals("paid", order.getString("status"));
        assertEquals(1, order.getInt("uid"));
        // 1500 coins minus the 600 price leaves 900.
        assertEquals(900, account(1).getInt("balance"));
        // After this single exchange the server's stock left for S2006 is 9.
        assertEquals(9, product("S2006").getInt("restCount"));

        // my goods lists it; its page asks for the receiver's address
        Activity mine = driver.start(new Intent(RuntimeEnvironment.getApplication(), MyGoodsActivity.class));
        driver.settle(2000);
        TextView good = AppDriver.findText(mine.getWindow().getDecorView(), "星海远航主题T恤");
        assertNotNull(AppDriver.visibleTexts(mine).toString(), good);
        // listed once: the row's other half holds the other good (S2003)
        assertEquals(1, java.util.Collections.frequency(AppDriver.visibleTexts(mine), "星海远航主题T恤"));
        ((View) good.getParent()).performClick();
        Activity owned = driver.start(shadowOf(mine).getNextStartedActivityForResult().intent);
        driver.settle(2000);
        TextView button = (TextView) owned.findViewById(R.id.tv_exchange_bottom_btn);
        // An owned good with no address yet shows a fill-in button where the exchange button was.
        assertEquals("填写信息", button.getText().toString());
        button.performClick();
        ShadowActivity.IntentForResult fill = shadowOf(owned).getNextStartedActivityForResult();
        assertEquals(FillAddressInfo.class.getName(), fill.intent.getComponent().getClassName());
        // The orderId extra ties the form to the order just paid.
        assertEquals(order.getString("orderId"), fill.intent.getStringExtra("orderId"));
        Activity form = driver.start(fill.intent);
        ((EditText) form.findViewById(R.id.receiving)).setText("张三");
        ((EditText) form.findViewById(R.id.detail_address)).setText("天河路1号");
        ((EditText) form.findViewById(R.id.telephone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.remarks)).setText("工作日送货");
        // the region comes from LocationActivity, which leaves it in the account prefs
        form.findViewById(R.id.city).performClick();
        ShadowActivity.IntentForResult region = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), region.intent.getComponent().getClassName());
        // LocationActivity itself is never run; the region it keeps is written straight to the
        // account prefs with commit, so it is stored before the result arrives.
        PrefsManager.getAccountPrefs().edit().putString(PrefsManager.KEY_PROVINCE, "广东")
                .putString(PrefsManager.KEY_CITY, "广州").putString(PrefsManager.KEY_DISTRICT, "天河区").commit();
        // On RESULT_OK the form reads province, city and district from the prefs and joins them
        // with hyphens.
        shadowOf(form).receiveResult(region.intent, Activity.RESULT_OK, null);
        assertEquals("广东-广州-天河区", ((TextView) form.findViewById(R.id.city)).getText().toString());
        form.findViewById(R.id.address_submit_btn).performClick();
        driver.settle(1500);
        // A successful submit finishes the form.
        assertTrue(form.isFinishing());
        // The order keeps the address as a JSON string whose keys are the form's Chinese field
        // names.
        JSONObject address = new JSONObject(lastOrder().getString("address"));
        assertEquals("张三", address.getString("收货人"));
        assertEquals("广东-广州-天河区", address.getString("城市"));
        assertEquals("天河路1号", address.getString("详细地址"));
        // Returning the form's result to the good's page turns its button to the submitted state.
        driver.returnResult(owned, form);
        assertEquals("已提交", button.getText().toString());
    }

    /**
     * Takes the newest order to be the last array entry; with no orders, getJSONObject(-1) throws.
     */
    private static JSONObject lastOrder() throws Exception {
        JSONArray orders = (JSONArray) driver.server().section("orders");
        return orders.getJSONObject(orders.length() - 1);
    }

    /**
     * Linear scan by uid; a missing uid fails the test with an AssertionError naming it, not a
     * null.
     */
    private static JSONObject account(int uid) throws Exception {
        JSONArray accounts = (JSONArray) driver.server().section("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getInt("uid") == uid) {
                return accounts.getJSONObject(i);
            }
        }
        throw new AssertionError("no account " + uid);
    }

    /**
     * Same scan keyed on productCode; the code argument must not be null, since equals is called
     * on it.
     */
    private static JSONObject product(String code) throws Exception {
        JSONArray products = (JSONArray) driver.server().section("products");
        for (int i = 0; i < products.length(); i++) {
            if (code.equals(products.getJSONObject(i).getString("productCode"))) {
                return products.getJSONObject(i);
            }
        }
        throw new AssertionError("no product " + code);
    }
}
