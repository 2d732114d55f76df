/*
 * Sends add and delete requests for gift reservations, both with type 1. Add takes one numeric
 * gid, delete passes its gids string under the same gid parameter, and both send uid unchecked.
 */
package com.privara.module.gift;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

/**
 * 添加礼包预约
 * 
 */
public abstract class GiftReserveScheduler extends NetworkSimpleScheduler {

	public void addReserve(int uid, int gid) {
		sendRequest(HRequest.create("add_reserve")
				.addParam("uid", uid)
				.addParam("gid", gid)
				.addParam("type", 1));
	}
	
	public void deleteReserve(int uid, String gids) {
		sendRequest(HRequest.create("delete_reserve")
				.addParam("uid", uid)
				.addParam("gid", gids)
				.addParam("type", 1));
	}
	
}
