/*
 * Removes an article from a user's favorites with a POST of the same uid, article_id and
 * article_type fields that the add request sends.
 */
package com.privara.module.games.favorite;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

public abstract class RemoveFavoriteScheduler extends NetworkSimpleScheduler {

	public void removeFavorite(int uid, String type, int aid) {
		 HRequest request = HRequest.create("remove_favorite")
				 .addParam("uid", uid)
				 .addParam("article_id", aid)
				 .addParam("article_type", type)
				 .post();
		sendRequest(request);
	}
}
