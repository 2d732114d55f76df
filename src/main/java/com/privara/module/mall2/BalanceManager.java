/*
 * Process-wide holder of the user's two balances, an integer money amount and a float RMB balance,
 * kept in memory and mirrored in the records SharedPreferences. The refresh methods fire a balance
 * query and a promoter account query. Their callbacks update the fields, persist them and
 * broadcast MONEY_CHANGED_ACTION or RMB_CHANGED_ACTION. The getters return zero while no user is
 * logged in. refreshMoneyIfStale limits queries with a timestamp stored beside the money value.
 */
package com.privara.module.mall2;

import android.content.SharedPreferences;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.activity.promoter.model.PromoterAccount;
import com.privara.module.account2.AccountQueryScheduler;
import com.privara.module.user.UserCenter;
import com.privara.service.BroadcastManager;
import com.privara.tools.PrefsManager;

public class BalanceManager {

    public static final String MONEY_CHANGED_ACTION = "com.privara.moneychanged";
    public static final String RMB_CHANGED_ACTION = "com.privara.rmbchanged";

    private static BalanceManager instance = null;

    private BalanceQueryScheduler balanceScheduler = null;
    private AccountQueryScheduler promoterInfoScheduler;
    /**
     * Starts at -1 and is only set and read through its two accessors; nothing else in this class
     * uses it.
     */
    private int selectedIndex = -1;
    private int money = 0;
    private float rmbBalance = 0;
    private  SharedPreferences prefs = null;

    /**
     * initCallbacks runs before prefs is assigned. This works because the callbacks read the prefs
     * field only when a response arrives, after construction has finished.
     */
    private BalanceManager() {
        initCallbacks();
        prefs = PrefsManager.getRecordsPrefs();
        // The cached values are loaded so the getters return the last known balances before any
        // query completes.
        money = prefs.getInt("resu_yenom", 0);
        rmbBalance = prefs.getFloat("resu_bmr", 0);

    }

    public static BalanceManager getInstance() {
        if (instance == null) {
            instance = new BalanceManager();
        }
        return instance;
    }

    private void initCallbacks() {
        balanceScheduler = new BalanceQueryScheduler() {
            @Override
            protected void onFailed(int resultCode, String message) {
                /**
                 * 获取余额失败
                 */
                DebugLogger.logError("MoneySum:" + message);
                // A failed balance query still writes the timestamp, so refreshMoneyIfStale will
                // not retry for another two minutes. The current money is rewritten unchanged.
                long curMills = System.currentTimeMillis();
                prefs.edit().putInt("resu_yenom", money).putLong("lastCheckMoney", curMills).apply();

            }

            protected void onBalanceResult(Integer balance, boolean isFromCache) {
                // Memory and prefs are updated before the broadcast, so a receiver that calls
                // getMoney already sees the new value.
                money = balance;
                long curMills = System.currentTimeMillis();
                prefs.edit().putInt("resu_yenom", money).putLong("lastCheckMoney", curMills).apply();
                BroadcastManager.sendBroadcast(App.getContext(), MONEY_CHANGED_ACTION);
            }

            @Override
            protected void onSuccess(Object value, boolean isFromCache) {
                onBalanceResult((Integer) value, isFromCache);
            }
        };
        promoterInfoScheduler = new AccountQueryScheduler() {
            @Override
            protected void onFailed(int resultCode, String message) {
                /**
                 * 获取余额失败
                 */
                DebugLogger.logError("get PromoterInfo:" + message);
            }

            protected void onPromoterInfo(PromoterAccount value, boolean isFromCache) {
                // The whole account is also handed to UserCenter. rmbBalance is persisted before
                // the broadcast, as on the money path.
                rmbBalance = value.getBalance();
                UserCenter.getInstance().setPromoterView(value);
                prefs.edit().putFloat("resu_bmr", rmbBalance).apply();
                BroadcastManager.sendBroadcast(App.getContext(), RMB_CHANGED_ACTION);
            }

            @Override
            protected void onSuccess(Object value, boolean isFromCache) {
                onPromoterInfo((PromoterAccount) value, isFromCache);
            }
        };
    }

    /**
     * Changes only the in-memory value. The stored value stays as it was until the next promoter
     * query or clearBalances.
     */
    public void deductRmb(float price) {
        rmbBalance -= price;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void refreshMoneyIfStale() {
        if(UserCenter.getInstance().isLoggedIn()){
            // The default of -1 means a timestamp that was never written always counts as stale.
            long time = prefs.getLong("lastCheckMoney", -1);
            long curTime = System.currentTimeMillis();

            int accountId = UserCenter.getCurrentUid();
            // 120000 ms is two minutes. With the last stamp at 1,000,000, a call at 1,090,000 does
            // nothing and a call at 1,130,000 queries both balances. Only the money callbacks
            // write the stamp, so the RMB query shares the same window.
            if (curTime - time > 120000) {
                balanceScheduler.queryBalance(accountId);
                promoterInfoScheduler.queryAccount(UserCenter.getCurrentUid());
            }
        }
    }

    public void refreshPromoterInfo() {
        if (UserCenter.getInstance().isLoggedIn()) {
            promoterInfoScheduler.queryAccount(UserCenter.getCurrentUid());
        }
    }

    public int getMoney() {
        if (UserCenter.getInstance().isLoggedIn())
            return money;
        else
            return 0;
    }

    public float getRmbBalance() {
        if (UserCenter.getInstance().isLoggedIn())
            return rmbBalance;
        else
            return 0;
    }

    public void refreshBalances() {
        if (UserCenter.getInstance().isLoggedIn()) {
            int accountId = UserCenter.getCurrentUid();
            balanceScheduler.queryBalance(accountId);
            promoterInfoScheduler.queryAccount(UserCenter.getCurrentUid());
        } else {
            // A logged-out caller gets both balances reset instead of a query.
            clearBalances();
        }
    }

    public void clearBalances() {
        // lastCheckMoney is left untouched, so after a new login refreshMoneyIfStale may still
        // wait out the previous window.
        prefs.edit().putInt("resu_yenom", 0).putFloat("resu_bmr", 0).apply();
        rmbBalance = 0;
        money=0;
    }
}
