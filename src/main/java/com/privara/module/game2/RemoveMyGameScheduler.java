/*
 * Posts the given game_ids string, with the current user's uid taken from UserCenter, to the
 * remove_mygame endpoint; the NetworkSimpleScheduler base handles the response.
 */
package com.privara.module.game2;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;
import com.privara.module.user.UserCenter;

abstract class RemoveMyGameScheduler extends NetworkSimpleScheduler {
    public void removeGames(int uid, String gameIds) {
        HRequest request = HRequest.create("remove_mygame")
                .addParam("game_ids", gameIds)
                .addParam("uid", UserCenter.getCurrentUid());

        sendRequest(request.post());
    }
}
