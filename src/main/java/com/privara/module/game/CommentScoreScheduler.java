/*
 * Sends a user's rating for a game as a POST to the commentscore endpoint, with the user id, score
 * and game id as parameters.
 */
package com.privara.module.game;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

public abstract class CommentScoreScheduler extends NetworkSimpleScheduler {

	/**
	 * 
	 * @param uid
	 *            用户id
	 * @param score
	 *            评分
	 * @param gid
	 *            游戏id
	 */
	public void submitScore(int uid, float score, int gid) {
		// post() makes this a POST request; the reply is handled by the NetworkSimpleScheduler
		// base class.
		HRequest request = HRequest.create("commentscore")
				.addParam("uid", uid).addParam("score", score)
				.addParam("gid", gid).post();
		sendRequest(request);
	}
}
