/*
 * Drives the promoter wallet screens with Robolectric against a stub server that AppDriver starts
 * once for the whole class. Each test logs in as uid 1 or uid 3 and clicks through the activities.
 * It checks what the screens show through visible texts and toasts, then checks what the server
 * stored by reading its "rmbAccounts" section through wallet(uid). The shared driver must exist
 * before any test runs and is stopped after the last one. finish logs out and closes every
 * activity after each test, so each test starts from nothing open and no user logged in.
 */
package com.privara.activity.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.module.account.RegisterScheduler;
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

import java.util.List;

/**
 * The promoter wallet against the replacement server (stubs/server/privara-data.json: uid 1 has
 * 12.50 yuan, no Alipay account and recruited uids 3 and 4; uid 3 has 0.80 yuan, a first reward
 * of 0.59 yuan still to withdraw and no withdrawal password; the withdrawal limit is 10 yuan).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class PromoterWalletTest {

    /**
     * Shared by every test: created in startServer and stopped in stopServer, so all tests in the
     * class talk to the same server.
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
        // Logging out only when logged in keeps this hook working after tests that failed before
        // logIn.
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        // Closing every activity here means a test's waitForNext cannot pick up a screen left over
        // from the previous test.
        driver.finishAll();
    }

    @Test
    public void mineEntryOpensWalletWithEarningsAndTheirDetail() throws Exception {
        Activity main = driver.toMain();
        // The main screen is opened before logging in, and the "mine" tab is then clicked with a
        // short settle so its money row exists before it is clicked.
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(500);
        main.findViewById(R.id.ll_money).performClick();
        Activity wallet = driver.waitForNext(3000);
        assertTrue(wallet instanceof PromoterMainActivity);
        // The wallet loads its numbers after opening, so the texts are read only after this wait.
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(wallet);
        assertTrue(texts.toString(), texts.contains("12.50"));
        // the balance reaches the 10 yuan limit: whole tens can be withdrawn
        assertTrue(texts.toString(), texts.contains("可提现10元"));

        wallet.findViewById(R.id.rl_earnings).performClick();
        Activity earnings = driver.waitForNext(3000);
        driver.settle(1500);
        texts = AppDriver.visibleTexts(earnings);
        // income only, newest first, each with the balance after it
        assertTrue(texts.toString(), texts.indexOf("推广分成：萌新") < texts.indexOf("推广分成：飞车达人"));
        assertTrue(texts.toString(), texts.contains("6.50"));

        // tapText returns whether the text was found and tapped, so the assertion fails when the
        // row is missing rather than leaving waitForNext to time out.
        assertTrue(AppDriver.tapText(earnings, "推广分成：飞车达人"));
        Activity detail = driver.waitForNext(2000);
        assertTrue(detail instanceof PromoterAccountEarningsDetail);
        texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("6.50"));
        // The detail page shows the amount, the time and the record number of the single income
        // entry tapped.
        assertTrue(texts.toString(), texts.contains("2026-12-02 10:15:00"));
        assertTrue(texts.toString(), texts.contains("R20261202001"));
    }

    @Test
    public void dividendRecordsRecruitsWithTheirTradesAndRules() throws Exception {
        // Opens the wallet directly with an intent instead of through the "mine" tab, which the
        // first test already covers.
        Activity wallet = openWallet("13800000001", "123456");

        wallet.findViewById(R.id.rl_count_record).performClick();
        Activity records = driver.waitForNext(2000);
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(records);
        // the trades that earned uid 1 a share, newest first; the 0-fee trade is left out
        assertTrue(texts.toString(), texts.indexOf("萌新") < texts.indexOf("飞车达人"));
        assertTrue(texts.toString(), texts.contains("萌宠大冒险"));
        assertTrue(texts.toString(), texts.contains("6.00"));
        // "0.00" must be absent here, while the per-person page below must show a 0.00 trade, so
        // the zero-fee trade is dropped only from the dividend records.
        assertFalse(texts.toString(), texts.contains("0.00"));

        wallet.findViewById(R.id.rl_count_recruit).performClick();
        Activity recruits = driver.waitForNext(2000);
        driver.settle(1500);
        texts = AppDriver.visibleTexts(recruits);
        assertTrue(texts.toString(), texts.contains("2026-11-05 09:12:00"));
        assertTrue(texts.toString(), texts.contains("萌新"));
        assertTrue(AppDriver.tapText(recruits, "飞车达人"));
        Activity person = driver.waitForNext(2000);
        // Tapping a recruit's nickname opens that person's own record of contributions.
        assertTrue(person instanceof PromoterRecruitPersonRecord);
        driver.settle(1500);
        texts = AppDriver.visibleTexts(person);
        // uid 3's share in total, then each of uid 3's trades
        assertTrue(texts.toString(), texts.contains("飞车达人共贡献"));
        assertTrue(texts.toString(), texts.contains("3.00"));
        assertTrue(texts.toString(), texts.contains("2026-12-06 12:00:00"));
        assertTrue(texts.toString(), texts.contains("0.00"));

        wallet.findViewById(R.id.rl_rules).performClick();
        Activity rules = driver.waitForNext(2000);
        driver.settle(2000);
        // The rules page shows its explanation as an image, and a non-null drawable after the wait
        // shows the picture loaded.
        assertNotNull(((ImageView) rules.findViewById(R.id.rule_explain_pic)).getDrawable());
    }

    @Test
    public void withdrawToBoundAlipayAfterSmsCheck() throws Exception {
        Activity wallet = openWallet("13800000001", "123456");
        wallet.findViewById(R.id.btn_withdraw).performClick();
        Activity withdraw = driver.waitForNext(2000);
        assertTrue(withdraw instanceof PromoterWithdraw);
        driver.settle(1000);
        EditText amount = (EditText) withdraw.findViewById(R.id.ed_nums);
        // The server holds the balance in cents: 1250 is shown in the hint as 12.50.
        assertEquals("当前余额12.50元", String.valueOf(amount.getHint()));

        // no Alipay account yet
        amount.setText("10");
        withdraw.findViewById(R.id.btn_next).performClick();
        // The refusal toast is checked straight after the click with no settle, so it appears
        // without waiting for any answer.
        assertEquals("请先绑定支付宝账号", ShadowToast.getTextOfLatestToast());

        withdraw.findViewById(R.id.rl_zfb_account).performClick();
        Activity bind = driver.waitForNext(2000);
        assertTrue(bind instanceof PromoterTiedZfb);
        ((EditText) bind.findViewById(R.id.ed_zfbaccount)).setText("demo@alipay.example");
        ((EditText) bind.findViewById(R.id.ed_name)).setText("张三");
        bind.findViewById(R.id.btn_next).performClick();
        driver.settle(1500);
        assertTrue(bind.isFinishing());
        // The bind page has finished, and its result is handed back to the withdraw page, which
        // then shows the account as "account(name)".
        driver.returnResult(withdraw, bind);
        assertTrue(AppDriver.visibleTexts(withdraw).contains("demo@alipay.example(张三)"));
        // The binding reached the server: uid 1's wallet now holds the entered Alipay account.
        assertEquals("demo@alipay.example", wallet(1).getString("alipayAccount"));

        // more than the balance
        amount.setText("20");
        withdraw.findViewById(R.id.btn_next).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // 20 yuan is more than the 12.50 balance, so only a toast appears and no next activity is
        // opened.
        assertTrue(driver.next() == null);

        amount.setText("10");
        withdraw.findViewById(R.id.btn_next).performClick();
        Activity verify = driver.waitForNext(2000);
        assertTrue(verify instanceof PromoterVerify);
        verify.findViewById(R.id.tv_sendbtn).performClick();
        driver.settle(1500);
        // The code is read from the server's record of the SMS it sent to this number, so the test
        // never has to guess it.
        String code = driver.server().verifyCode("13800000001");
        assertNotNull(code);

        // a wrong code: refused, nothing taken
        ((EditText) verify.findViewById(R.id.ed_code)).setText(code.equals("1111") ? "2222" : "1111");
        verify.findViewById(R.id.btn).performClick();
        driver.settle(1500);
        assertEquals("提现失败，验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isFinishing());
        // After the wrong code the balance is still 1250 cents, so a failed check takes nothing.
        assertEquals(1250, wallet(1).getInt("balance"));

        // The verify page was finished, so the next click opens a fresh one. The earlier code is
        // entered again without a new send, which relies on it staying valid after a wrong try.
        withdraw.findViewById(R.id.btn_next).performClick();
        verify = driver.waitForNext(2000);
        ((EditText) verify.findViewById(R.id.ed_code)).setText(code);
        verify.findViewById(R.id.btn).performClick();
        driver.settle(1500);
        assertEquals("提现成功，请耐心等待到账", ShadowToast.getTextOfLatestToast());
        driver.returnResult(withdraw, verify);
        assertTrue(withdraw.isFinishing());
        // 1250 − 1000 = 250 cents left, which the wallet shows as 2.50 without being reopened.
        assertEquals(250, wallet(1).getInt("balance"));
        assertTrue(AppDriver.visibleTexts(wallet).contains("2.50"));

        wallet.findViewById(R.id.rl_withdraw).performClick();
        Activity list = driver.waitForNext(2000);
        driver.settle(1500);
        assertTrue(AppDriver.visibleTexts(list).toString(), AppDriver.visibleTexts(list).contains("10.00"));
        // The withdrawal list shows the new 10.00 entry, and its status text is what is tapped to
        // open its detail.
        assertTrue(AppDriver.tapText(list, "提现申请正在提交"));
        Activity detail = driver.waitForNext(2000);
        assertTrue(detail instanceof PromoterAccountWithDrawDetail);
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("10.00"));
        assertTrue(texts.toString(), texts.contains("demo@alipay.example"));
    }

    @Test
    public void firstRewardIsWithdrawnToTheCentByOneRequestOnADoubleTap() throws Exception {
        // Binds uid 3's Alipay account through a direct server call, skipping the bind page this
        // test is not about.
        driver.call("module_rmb/account/setalipay", "accountId", "3", "alipayAccount", "racer@alipay.example",
                "accountName", "李四");
        Activity wallet = openWallet("13800000003", "abc123");
        // below the 10 yuan limit: only the first reward, fixed
        assertTrue(AppDriver.tapText(wallet, "可提现0.59元"));
        Activity withdraw = driver.waitForNext(2000);
        driver.settle(1000);
        EditText amount = (EditText) withdraw.findViewById(R.id.ed_nums);
        // The amount is filled in with the fixed first reward and disabled, so it cannot be
        // changed.
        assertEquals("0.59", amount.getText().toString());
        assertFalse(amount.isEnabled());
        withdraw.findViewById(R.id.btn_next).performClick();
        Activity verify = driver.waitForNext(2000);
        verify.findViewById(R.id.tv_sendbtn).performClick();
        driver.settle(1500);
        ((EditText) verify.findViewById(R.id.ed_code)).setText(driver.server().verifyCode("13800000003"));
        // Counts the validate requests already made, so exactly one more is expected after the
        // double tap.
        int sent = driver.server().requests("module_rmb/account/validate").size();

        // a double tap: the second comes before the answer, and a tap only lands on a button still on
        View button = verify.findViewById(R.id.btn);
        button.performClick();
        // A second click is made only if the button is still enabled, the way a real second tap
        // would land.
        if (button.isEnabled()) {
            button.performClick();
        }
        driver.settle(1500);
        assertEquals("提现成功，请耐心等待到账", ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, driver.server().requests("module_rmb/account/validate").size());
        // 80 − 59 = 21 cents remain, and cashTotal records the 59 cents withdrawn.
        assertEquals(21, wallet(3).getInt("balance"));
        assertEquals(59, wallet(3).getInt("cashTotal"));
    }

    @Test
    public void withdrawalPasswordIsSetChangedAfterTheOldOneAndResetBySms() throws Exception {
        Activity wallet = openWallet("13800000003", "abc123");

        // no password yet: settings sets one, typed twice
        wallet.findViewById(R.id.rl_settings).performClick();
        Activity set = driver.waitForNext(2000);
        // With no password set, typing six digits and pressing the button leads to the confirm
        // page.
        typeDigits(set, "123456");
        set.findViewById(R.id.btn).performClick();
        Activity confirm = driver.waitForNext(2000);
        typeDigits(confirm, "123450");
        // The mismatch toast comes from typing alone, with no click; the button stays disabled, so
        // a mismatched password cannot be submitted.
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.findViewById(R.id.btn).isEnabled());
        typeDigits(confirm, "123456");
        confirm.findViewById(R.id.btn).performClick();
        driver.settle(1500);
        assertEquals("初始密码设置成功！", ShadowToast.getTextOfLatestToast());
        // The server stores the password as RegisterScheduler.encryptPassword gives it, so the
        // check compares with that rather than the plain digits.
        assertEquals(RegisterScheduler.encryptPassword("123456"), wallet(3).getString("payPassWord"));

        // with a password, settings opens the security page; a change needs the old password
        wallet.findViewById(R.id.rl_settings).performClick();
        Activity settings = driver.waitForNext(2000);
        assertTrue(settings instanceof PromoterSetting);
        settings.findViewById(R.id.rl_modify_pwd).performClick();
        Activity old = driver.waitForNext(2000);
        typeDigits(old, "654321");
        // A wrong old password is rejected as soon as it is typed, and the button stays off until
        // the right one is entered.
        assertEquals("密码输入不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(old.findViewById(R.id.btn).isEnabled());
        typeDigits(old, "123456");
        old.findViewById(R.id.btn).performClick();
        Activity fresh = driver.waitForNext(2000);
        typeDigits(fresh, "111111");
        fresh.findViewById(R.id.btn).performClick();
        Activity again = driver.waitForNext(2000);
        typeDigits(again, "111111");
        again.findViewById(R.id.btn).performClick();
        driver.settle(1500);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        // The stored value now matches the new password, 111111, not the old 123456.
        assertEquals(RegisterScheduler.encryptPassword("111111"), wallet(3).getString("payPassWord"));

        // forgotten: an SMS code to the account's mobile, then the new password twice
        settings.findViewById(R.id.rl_forgot_pwd).performClick();
        Activity verify = driver.waitForNext(2000);
        // The reset path sends an SMS code, and the code is read from the server for uid 3's
        // mobile.
        verify.findViewById(R.id.tv_sendbtn).performClick();
        driver.settle(1500);
        ((EditText) verify.findViewById(R.id.ed_code)).setText(driver.server().verifyCode("13800000003"));
        verify.findViewById(R.id.btn).performClick();
        Activity first = driver.waitForNext(2000);
        typeDigits(first, "222222");
        first.findViewById(R.id.btn).performClick();
        Activity second = driver.waitForNext(2000);
        typeDigits(second, "222222");
        second.findViewById(R.id.btn).performClick();
        driver.settle(1500);
        assertEquals("密码设置成功！", ShadowToast.getTextOfLatestToast());
        // The password set after the SMS check replaces 111111 on the server.
        assertEquals(RegisterScheduler.encryptPassword("222222"), wallet(3).getString("payPassWord"));
    }

    /** Logs in and opens the wallet with the intent the 我的 tab sends; waits for its data. */
    private Activity openWallet(String account, String password) throws Exception {
        // Logs in before starting the wallet, since the wallet loads the logged-in account's data.
        driver.logIn(account, password);
        // The intent names only the activity, with no extras.
        Activity wallet = driver.start(new Intent(RuntimeEnvironment.getApplication(), PromoterMainActivity.class));
        driver.settle(1500);
        return wallet;
    }

    /** Types a six-digit password into the six boxes, the digits there deleted first (last one first). */
    private static void typeDigits(Activity page, String digits) {
        // The six password boxes in order; digits must have at least six characters, or substring
        // throws.
        int[] boxes = {R.id.ed_pwd1, R.id.ed_pwd2, R.id.ed_pwd3, R.id.ed_pwd4, R.id.ed_pwd5, R.id.ed_pwd6};
        for (int i = boxes.length - 1; i >= 0; i--) {
            EditText box = (EditText) page.findViewById(boxes[i]);
            // Only boxes holding text are cleared, so empty boxes get no extra setText.
            if (box.length() > 0) {
                box.setText("");
            }
        }
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) page.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        }
        // The short wait lets the page react to the sixth digit before the test checks a toast or
        // the button state.
        driver.settle(300);
    }

    /** The server's wallet of the account. */
    private static JSONObject wallet(int uid) throws Exception {
        // The section is turned into a string and parsed again, so any object whose text is a JSON
        // array works. Accounts are matched on "accountId", and an AssertionError is raised when
        // none matches.
        JSONArray wallets = new JSONArray(String.valueOf(driver.server().section("rmbAccounts")));
        for (int i = 0; i < wallets.length(); i++) {
            if (wallets.getJSONObject(i).getInt("accountId") == uid) {
                return wallets.getJSONObject(i);
            }
        }
        throw new AssertionError("no wallet for " + uid);
    }
}
