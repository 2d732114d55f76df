/*
 * Carries one promoter record as strings plus two int codes, and each screen fills and reads only
 * its own subset of fields. The earnings rows read typeText, time and amount; the withdraw rows
 * read status, createTime and withdrawAmount; the trade rows read title, avatarUrl, gameName,
 * orderTime and income; the recruit rows read title, avatarUrl, recruitTime and income.
 * Serializable lets a whole record travel as an intent extra to the detail screens, and every
 * field is a String or an int, which Java serialization handles directly.
 */
package com.privara.activity.promoter.model;

import java.io.Serializable;

/**
 * One record of the promoter screens: an earning, a withdrawal request, a recruited member or a
 * trade. Each parser fills the fields of its record; the detail screens get it as an intent extra.
 */
public class PromoterOrder implements Serializable {
	/**
	 * Fixed version id; if it changes, records serialized under the old id fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * typeText, time and amount are the three values an earnings row shows.
	 */
	private String typeText;
	private String time;
	/**
	 * Amounts are kept as display strings, so no parsing, rounding or currency formatting happens
	 * in this class.
	 */
	private String amount;
	private String orderId;
	private String requestId;
	/**
	 * withdrawAmount and createTime are what a withdraw row shows; they are separate from amount
	 * and time.
	 */
	private String withdrawAmount;
	private String createTime;
	private String tag;
	private String label;
	private String dealTime;
	private String flag;
	private String subject;
	private String payAccount;
	private String accountId;
	private String creator;
	private String modifier;
	/**
	 * title and avatarUrl give the name and avatar on both the trade rows and the recruit rows.
	 */
	private String title;
	private String avatarUrl;
	/**
	 * orderTime and gameName fill the trade rows' time and game views.
	 */
	private String orderTime;
	private String gameName;
	private String gameId;
	private String serial;
	private String resource;
	/**
	 * income is shown on both the trade and recruit rows as the money column.
	 */
	private String income;
	private String type;
	private String remark;
	private String actionId;
	private String shortName;
	private String summary;
	private String caption;
	private String category;
	private String code;
	private String extra;
	private String userMobile;
	/**
	 * recruitTime is the time shown on a recruit row.
	 */
	private String recruitTime;
	private String actionName;
	private String tradeCount;
	/**
	 * status stays 0 until it is set; the withdraw rows read 0 as pending, 1 as submitted and 2 as
	 * failed, and show a generic label for anything else.
	 */
	private int status;
	/**
	 * Like status, typeCode reads 0 whenever a parser never sets it.
	 */
	private int typeCode;

	public void setTypeText(String typeText) {
		this.typeText = typeText;
	}

	public String getTypeText() {
		return typeText;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setWithdrawAmount(String withdrawAmount) {
		this.withdrawAmount = withdrawAmount;
	}

	public String getWithdrawAmount() {
		return withdrawAmount;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreator() {
		return creator;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getIncome() {
		return income;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setRecruitTime(String recruitTime) {
		this.recruitTime = recruitTime;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setTradeCount(String tradeCount) {
		this.tradeCount = tradeCount;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * The account a withdrawal is paid to.
	 */
	public String getPayAccount() {
		return payAccount;
	}

	/**
	 * Read by the trade rows as the time view's text.
	 */
	public String getOrderTime() {
		return orderTime;
	}

	/**
	 * Read by the trade rows as the game view's text.
	 */
	public String getGameName() {
		return gameName;
	}

	/**
	 * Read by the recruit rows as the time view's text.
	 */
	public String getRecruitTime() {
		return recruitTime;
	}
}
