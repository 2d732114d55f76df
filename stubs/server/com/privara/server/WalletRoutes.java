/*
 * Replacement for the app's backend (stand-in server for runs and tests): the promoter's cash
 * wallet (module_rmb/account/query). Amounts are in fen; an account without a wallet in the data
 * file's rmbAccounts has an empty one.
 */
package com.privara.server;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class WalletRoutes {

    private WalletRoutes() {
    }

    static void register(Map<String, Route> routes, final ServerState s) {
        // accountId → [ {accountId, balance, cashTotal, and the payout keys the wallet has} ]
        routes.put("module_rmb/account/query", new Route() {
            @Override
            public Reply handle(ApiRequest r) throws Exception {
                int uid = s.userOrFail(r.uid("accountId")).getInt("uid");
                JSONObject wallet = new JSONObject();
                wallet.put("accountId", String.valueOf(uid));
                wallet.put("balance", 0);
                wallet.put("cashTotal", 0);
                for (JSONObject w : s.list("rmbAccounts")) {
                    if (w.getInt("accountId") == uid) {
                        for (Iterator<String> keys = w.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            if (!"accountId".equals(key)) {
                                wallet.put(key, w.get(key));
                            }
                        }
                    }
                }
                return Reply.ok(new JSONArray().put(wallet));
            }
        });
    }
}
