/*
 * Replacement for the app's backend (stand-in server for runs and tests): the promoter's cash
 * wallet (module_rmb/account/*): the account query, the allowed first reward, the withdrawal
 * limit, the income list, withdrawals (by SMS code or by withdrawal password) and their list, the
 * withdrawal password (init, check, modify, reset by SMS code), the SMS codes themselves and the
 * bound Alipay account. Amounts are in fen; an account without a wallet in the data file's
 * rmbAccounts has an empty one, made when it first changes.
 */
package com.privara.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class WalletRoutes {

    private static final Random RANDOM = new Random();

    /** The wallet keys the account query answers with, beside accountId. */
    private static final String[] QUERY_KEYS = {"balance", "cashTotal", "payPassWord", "alipayAccount", "accountName"};

    private WalletRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // accountId → [ {accountId, balance, cashTotal, and the password and payout keys the wallet has} ]
        routes.put("module_rmb/account/query", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = s.userOrFail(r.uid("accountId")).getInt("uid");
                JSONObject w = wallet(s, uid);
                JSONObject answer = new JSONObject();
                answer.put("accountId", String.valueOf(uid));
                for (String key : QUERY_KEYS) {
                    if (w.has(key)) {
                        answer.put(key, w.get(key));
                    }
                }
                return Reply.ok(new JSONArray().put(answer));
            }
        });

        // accountId, cashType=task_reward → the first reward still to be withdrawn, in yuan ("12.50")
        routes.put("module_rmb/account/allowamount", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = s.userOrFail(r.uid("accountId")).getInt("uid");
                return Reply.ok(yuan(wallet(s, uid).optInt("firstReward", 0)));
            }
        });

        // confKey → the configured value (cashLimit: the least normal withdrawal, in fen)
        routes.put("module_rmb/account/configlist", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject config = s.object("rmbConfig");
                if (!config.has(r.str("confKey"))) {
                    throw new ApiException(1, "没有该配置");
                }
                return Reply.ok(config.get(r.str("confKey")));
            }
        });

        // accountId, incomeFlag → the account's operations, newest first (income only with incomeFlag)
        routes.put("module_rmb/account/operation_query", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = s.userOrFail(r.uid("accountId")).getInt("uid");
                List<JSONObject> ops = new ArrayList<JSONObject>();
                for (JSONObject op : s.list("rmbOperations")) {
                    if (op.getInt("accountId") == uid && (!r.bool("incomeFlag") || op.optBoolean("income"))) {
                        JSONObject item = new JSONObject();
                        item.put("operationDesc", op.getString("operationDesc"));
                        item.put("operationTime", millis(op.getString("time")));
                        item.put("balanceShow", yuan(op.getInt("balanceAfter")));
                        item.put("orderId", op.getString("orderId"));
                        ops.add(0, item);
                    }
                }
                return Reply.ok(ServerState.page(ops, r.integer("pageIndex", 1), r.integer("pageSize", 10)));
            }
        });

        // accountId → {list: the account's withdrawal requests, newest first}
        routes.put("module_rmb/account/cashlist", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = s.userOrFail(r.uid("accountId")).getInt("uid");
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject c : s.list("rmbCashRequests")) {
                    if (c.getInt("accountId") == uid) {
                        mine.add(0, c);
                    }
                }
                JSONObject result = new JSONObject();
                result.put("list", ServerState.page(mine, r.integer("pageIndex", 1), r.integer("pageSize", 10)));
                return Reply.ok(result);
            }
        });

        // mobile, type=cash?, smsType=IVR? → a new code for the mobile (no SMS goes out)
        routes.put("module_rmb/account/sendmsg", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                String mobile = r.str("mobile").trim();
                if (s.userByName(mobile) == null) {
                    throw new ApiException(1, "该手机号未注册");
                }
                // four digits, as the verify screen takes them
                String code = String.valueOf(1000 + RANDOM.nextInt(9000));
                s.object("verifyCodes").put(mobile, code);
                return Reply.ok(true);
            }
        });

        // accountId, mobile, verifyCode, cashAmount (fen) → the withdrawal, confirmed by the SMS code
        routes.put("module_rmb/account/validate", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("accountId"));
                String mobile = r.str("mobile").trim();
                if (!mobile.equals(user.optString("mobile"))) {
                    throw new ApiException(2, "手机号与账户不符");
                }
                AccountRoutes.checkCode(s, mobile, r.str("verifyCode"));
                withdraw(s, user, r.integer("cashAmount", 0));
                s.object("verifyCodes").remove(mobile);
                return Reply.ok(true);
            }
        });

        // accountId, password (hashed), cashAmount (fen) → the withdrawal, confirmed by the password
        routes.put("module_rmb/account/cashrequest", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("accountId"));
                JSONObject w = wallet(s, user.getInt("uid"));
                if (!w.has("payPassWord")) {
                    throw new ApiException(4, "请先设置提现密码");
                }
                if (!w.getString("payPassWord").equalsIgnoreCase(r.str("password"))) {
                    throw new ApiException(5, "提现密码错误");
                }
                withdraw(s, user, r.integer("cashAmount", 0));
                return Reply.ok(true);
            }
        });

        // oldPassWord (hashed), accountId → whether it is the withdrawal password
        routes.put("module_rmb/account/check", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject w = wallet(s, s.userOrFail(r.uid("accountId")).getInt("uid"));
                return Reply.ok(w.has("payPassWord") && w.getString("payPassWord").equalsIgnoreCase(r.str("oldPassWord")));
            }
        });

        // oldPassWord (hashed), accountId → the first withdrawal password; false once one is set
        routes.put("module_rmb/account/init", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject w = wallet(s, s.userOrFail(r.uid("accountId")).getInt("uid"));
                if (w.has("payPassWord") || r.str("oldPassWord").length() == 0) {
                    return Reply.ok(false);
                }
                w.put("payPassWord", r.str("oldPassWord"));
                return Reply.ok(true);
            }
        });

        // oldPassWord, newPassWord (hashed), accountId → true when the old one was right
        routes.put("module_rmb/account/modifypassword", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject w = wallet(s, s.userOrFail(r.uid("accountId")).getInt("uid"));
                if (!w.has("payPassWord") || !w.getString("payPassWord").equalsIgnoreCase(r.str("oldPassWord"))
                        || r.str("newPassWord").length() == 0) {
                    return Reply.ok(false);
                }
                w.put("payPassWord", r.str("newPassWord"));
                return Reply.ok(true);
            }
        });

        // mobile, accountId, newPassWord (hashed), verifyCode → true when the code was the mobile's
        routes.put("module_rmb/account/resetpassword", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject user = s.userOrFail(r.uid("accountId"));
                String mobile = r.str("mobile").trim();
                String code = s.object("verifyCodes").optString(mobile, "");
                if (!mobile.equals(user.optString("mobile")) || code.length() == 0
                        || !code.equals(r.str("verifyCode").trim()) || r.str("newPassWord").length() == 0) {
                    return Reply.ok(false);
                }
                wallet(s, user.getInt("uid")).put("payPassWord", r.str("newPassWord"));
                s.object("verifyCodes").remove(mobile);
                return Reply.ok(true);
            }
        });

        // accountId, alipayAccount, accountName → the account withdrawals are paid to
        routes.put("module_rmb/account/setalipay", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                JSONObject w = wallet(s, s.userOrFail(r.uid("accountId")).getInt("uid"));
                if (r.str("alipayAccount").trim().length() == 0 || r.str("accountName").trim().length() == 0) {
                    throw new ApiException(1, "支付宝账号和姓名不能为空");
                }
                w.put("alipayAccount", r.str("alipayAccount").trim());
                w.put("accountName", r.str("accountName").trim());
                return Reply.ok(true);
            }
        });
    }

    /** The user's wallet in rmbAccounts, added empty when it has none. */
    static JSONObject wallet(ServerState s, int uid) throws Exception {
        for (JSONObject w : s.list("rmbAccounts")) {
            if (w.getInt("accountId") == uid) {
                return w;
            }
        }
        JSONObject w = new JSONObject();
        w.put("accountId", uid);
        w.put("balance", 0);
        w.put("cashTotal", 0);
        s.array("rmbAccounts").put(w);
        return w;
    }

    /**
     * Takes a withdrawal of fen from the balance to the bound Alipay account: the first reward
     * as a whole, or at least the cash limit in whole tens of yuan; never more than the balance.
     */
    private static void withdraw(ServerState s, JSONObject user, int fen) throws Exception {
        JSONObject w = wallet(s, user.getInt("uid"));
        if (!w.has("alipayAccount")) {
            throw new ApiException(6, "请先绑定支付宝账号");
        }
        if (fen <= 0) {
            throw new ApiException(7, "提现金额不正确");
        }
        int reward = w.optInt("firstReward", 0);
        boolean isReward = reward > 0 && fen == reward;
        if (!isReward && (fen < s.object("rmbConfig").optInt("cashLimit", 0) || fen % 1000 != 0)) {
            throw new ApiException(8, "提现金额必须满足提现额度且为10元的整数倍");
        }
        if (fen > w.getInt("balance")) {
            throw new ApiException(9, "余额不足");
        }
        w.put("balance", w.getInt("balance") - fen);
        w.put("cashTotal", w.getInt("cashTotal") + fen);
        if (isReward) {
            w.put("firstReward", 0);
        }
        String now = ServerState.now("yyyy-MM-dd HH:mm:ss");
        JSONObject cash = new JSONObject();
        cash.put("requireId", "C" + (1001 + s.array("rmbCashRequests").length()));
        cash.put("accountId", user.getInt("uid"));
        cash.put("cashAmount", yuan(fen));
        cash.put("requireTime", now);
        cash.put("result", 0);
        cash.put("resultDesc", "提现申请正在提交");
        cash.put("payType", "alipay");
        cash.put("payMobile", user.optString("mobile"));
        cash.put("alipayAccount", w.getString("alipayAccount"));
        cash.put("creator", String.valueOf(user.getInt("uid")));
        s.array("rmbCashRequests").put(cash);

        JSONObject op = new JSONObject();
        op.put("accountId", user.getInt("uid"));
        op.put("operationDesc", "提现到支付宝");
        op.put("time", now);
        op.put("balanceAfter", w.getInt("balance"));
        op.put("orderId", cash.getString("requireId"));
        op.put("income", false);
        s.array("rmbOperations").put(op);
    }

    /** Fen as yuan with two decimals: 1250 → "12.50". */
    static String yuan(int fen) {
        return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    /** A "yyyy-MM-dd HH:mm:ss" time of the data file in milliseconds (local time). */
    private static long millis(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }
}
