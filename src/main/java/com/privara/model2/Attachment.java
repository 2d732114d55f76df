/*
 * Pairs a game-state attachment with its PointsInfo in one mutable holder; the game-state type
 * shares this class's simple name, so it is written fully qualified.
 */
package com.privara.model2;

import com.privara.game.state.PointsInfo;

public class Attachment {

	private com.privara.game.state.Attachment detail;
	private PointsInfo fileInfo;
	
	public com.privara.game.state.Attachment getDetail() {
		return detail;
	}
	public void setFileInfo(PointsInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
	public void setDetail(com.privara.game.state.Attachment detail) {
		this.detail = detail;
	}
	public PointsInfo getFileInfo() {
		return fileInfo;
	}
}
