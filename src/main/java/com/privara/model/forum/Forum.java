package com.privara.model.forum;

/**
 * The forum a new topic is posted to.
 */
public class Forum {
	private String fid;

	public void setId(String id) {
		this.fid = id;
	}

	public String getFid() {
		return fid;
	}
}
