/*
 * Sends add-reservation and delete-reservation requests for a user and game, both with type 2.
 * Responses are left to NetworkSimpleScheduler, and nothing is parsed here.
 */
package com.privara.module.game.detail;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

/**
 * 预约游戏接口，取消预约游戏
 */
public abstract class ReserveUpdateScheduler extends NetworkSimpleScheduler {

    public void addReserve(int uid, int gid) {
        HRequest request = HRequest.create("add_reserve");
        request.addParam("uid", uid)
                .addParam("gid", gid)
                .addParam("type", 2);
        sendRequest(request);
    }

    /**
     * Takes the game id as a String, unlike addReserve, and passes it through unchanged.
     */
    public void deleteReserve(int uid, String gid) {
        HRequest request = HRequest.create("delete_reserve");
        request.addParam("uid", uid)
                .addParam("gid", gid)
                .addParam("type", 2);
        sendRequest(request);
    }
}
