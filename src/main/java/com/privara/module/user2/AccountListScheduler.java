/*
 * Requests one page of account records from the account host, sorted by the Balance field, and
 * delivers them to subclasses as Counters built by AccountBalanceParser.
 */
package com.privara.module.user2;

import com.privara.config.AppConstants;
import com.privara.game.stats.Counters;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.parser.account.AccountBalanceParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountListScheduler extends NetworkListScheduler<Counters> {

    public void requestAccounts(int page, int pageSize) {

        sendRequest(HRequest.create("module_account/account/query")
                .setHost(AppConstants.getAccountHost())
                .setLoadMode(2)
                .addParam("pageIndex", page).addParam("pageSize", pageSize)
                .addParam("sortField", "Balance"));
    }

    @Override
    protected void parse(JSONObject response, boolean fromCache)
            throws JSONException {
        // getJSONArray throws JSONException when result is missing or is not an array, so this
        // parse delivers no list in that case.
        JSONArray array = response.getJSONArray("result");
        List<Counters> list = new AccountBalanceParser().parse(array);
        onSuccess(list, false, fromCache);

    }
}
