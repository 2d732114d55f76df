package com.privara.module.games.comment;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSimpleScheduler;

/**
 * 顶踩评论回复通用接口
 */
public abstract class CommentUpDownScheduler extends NetworkSimpleScheduler {

	private int status = -1;//提交时传入的状态，未提交时为-1

	private int upDown = -1;//提交的顶/踩值，未提交时为-1

	/**
	 * 顶/踩
	 * @param status 调用方记录的状态
	 * @param type 1游戏 2视频
	 * @param targetId 游戏和视频id。游戏：gid 视频 ：vid
	 * @param cid 直接回答/回复id
	 * @param uid 用户id
	 * @param updown 顶/踩
	 */
	public void submitUpDown(int status, int type, int targetId, int cid, int uid, int updown) {
		// Both values are stored before sending so the result handler can read them back through
		// the getters.
		this.upDown = updown;
		this.status = status;
		HRequest request = HRequest.create("commentupdown")
				.addParam("cid", cid)
				.addParam("uid", uid)
				.addParam("updown",updown).post();
		// If the type is neither 1 nor 2, neither gid nor vid is sent.
		if(type == 1){
			request.addParam("gid",targetId);
		}
		if(type == 2){
			request.addParam("vid",targetId);
		}
		sendRequest(request);
	}
	
	public int getStatus() {
		return status;
	}
	
	public int getUpDown() {
		return upDown;
	}

}
