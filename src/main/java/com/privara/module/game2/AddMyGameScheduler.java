/*
 * Posts the given game_ids string with the current user's uid to the add_mygame endpoint; the
 * NetworkSimpleScheduler base handles the response.
 */
package com.privara.module.game2;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;
import com.privara.module.user.UserCenter;

abstract public class AddMyGameScheduler extends NetworkSimpleScheduler {
    public void addGames(String gids) {
        HRequest request = HRequest.create("add_mygame")
                .addParam("game_ids", gids)
                .addParam("uid", UserCenter.getCurrentUid());

        sendRequest(request.post());
    }
}
