package com.privara.module.games.comment;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

/**
 * 发布评论回复
 */
public abstract class PostReplyScheduler extends NetworkSimpleScheduler {
	
	/**
	 * 发布评论回复
	 * @描述： 游戏和视频评回通用接口
	 * @param type 2视频，其他为游戏
	 * @param cid 评论id
	 * @param uid 评论用户id
	 * @param val 视频id，游戏id
	 * @param content 回复内容
	 */
	public void postReply(int type, int cid, int uid, int val, String content) {
		HRequest request = HRequest.create("commentreply");
		request.addParam("cid", cid);
		request.addParam("uid", uid);
		request.addParam("content", content);
		// The device model is sent as the mobile field.
		request.addParam("mobile", android.os.Build.MODEL);
		request.post();
		// Type 2 sends the id as vid; any other type sends it as gid.
		if(type == 2){
			 request.addParam("vid",val);
		 }else{
			 request.addParam("gid",val);
		 }
		sendRequest(request);
	}
	
}
