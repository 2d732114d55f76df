/*
 * Publishes a comment as a POST carrying the user id, the text and the device model. Type 2
 * attaches the target id as "vid"; any other type attaches it as "gid".
 */
package com.privara.module.games.comment;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

/**
 * 发布评论
 */
public abstract class PostCommentScheduler extends NetworkSimpleScheduler {

	public void postComment(int type, int uid, int val, String content) {
		HRequest request = HRequest.create("commentpublish");
		request.addParam("uid",uid);
		request.addParam("content",content);
		request.addParam("mobile",android.os.Build.MODEL);
		request.post();
		 if(type == 2){
			 request.addParam("vid",val);
		 }else{
			 request.addParam("gid",val);
		 }
		sendRequest(request);
	}
	
}
