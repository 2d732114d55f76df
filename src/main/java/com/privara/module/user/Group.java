/*
 * Plain data holder for a chat group: the integer gid keys it, groupId holds the server's string
 * id, and the public flag starts true.
 */
package com.privara.module.user;

public class Group {
	
	private String groupId = null;
	private String name = null;
	/**
	 * -1 marks a group whose gid was never set.
	 */
	private int gid = -1;
	private boolean publicFlag = true;

	public String getGroupId() {
		return groupId;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setPublic(boolean publicFlag) {
		this.publicFlag = publicFlag;
	}

	public int getGid() {
		return gid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPublic() {
		return publicFlag;
	}

	public String getName() {
		return name;
	}
}
