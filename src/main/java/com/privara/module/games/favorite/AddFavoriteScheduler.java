/*
 * Adds an article to a user's favorites by POSTing the user id, the article id and the article
 * type string to the add_favorite endpoint.
 */
package com.privara.module.games.favorite;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

public abstract class AddFavoriteScheduler extends NetworkSimpleScheduler {

	public void addFavorite(int uid, String type, int aid) {
		HRequest request = HRequest.create("add_favorite")
				.addParam("uid", uid)
				.addParam("article_id", aid)
				.addParam("article_type", type)
				.post();
		sendRequest(request);
	}
	
}
