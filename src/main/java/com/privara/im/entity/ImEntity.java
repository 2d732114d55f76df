package com.privara.im.entity;

/**
 * An entity known to the IM server: its IM account (also the contact id of its chat bundle) and
 * its relation to the current user (0 the user, 1 friend, 2 stranger or deleted, 4 request sent,
 * 5 request received, 6 phone contact). A player not seen before is a stranger.
 */
public class ImEntity {
	private String account = null;
	private int relation = 2;

	public String getImId() {
		return account;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountName() {
		return account;
	}

	public String getContactId() {
		return account;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setContactStatus(int status) {
		this.relation = status;
	}

	public void setFriendState(int state) {
		this.relation = state;
	}

	@Override
	public String toString() {
		return "[IM:" + account + "] [relation:" + relation + "]";
	}
}
