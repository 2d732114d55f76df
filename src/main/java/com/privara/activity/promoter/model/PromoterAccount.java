/*
 * Holds the promoter's wallet values as plain fields with getters and setters, and
 * hasAlipayAccount tells whether an Alipay account string is present. Balance and minimum
 * withdrawal are floats; the payout details are strings.
 */
package com.privara.activity.promoter.model;

import android.text.TextUtils;

/**
 * The promoter's wallet: balance, the least amount that can be withdrawn, and where withdrawals
 * are paid (Alipay account, bank, real name).
 */
public class PromoterAccount {
	private String accountName;
	/**
	 * Amounts are floats, so a value such as 0.1 is stored only approximately.
	 */
	private float balance;
	private float minWithdraw;
	private String alipayAccount;
	private String bankName;
	private String realName;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public float getMinWithdraw() {
		return minWithdraw;
	}

	public void setMinWithdraw(float minWithdraw) {
		this.minWithdraw = minWithdraw;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	/**
	 * True only for a non-null, non-empty string, so both null and an empty account count as none.
	 */
	public boolean hasAlipayAccount() {
		return !TextUtils.isEmpty(alipayAccount);
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
}
