/*
 * Holds one account's name, number, type, available balance and currency code as plain strings,
 * which are set and read through matching accessors. Five more setters take a value and drop it,
 * so a caller can copy every field of a response while only those five are kept.
 */
package com.ixrelor.mconnectuk.account;

public class AccountDetails {
	private String accountName;
	private String accountNumber;
	private String accountType;
	private String availableBalance;
	/**
	 * Set to an empty string rather than null by the accounts screen when the response has no
	 * currency code.
	 */
	private String currencyCode;

	public String getAccountName() {
		return this.accountName;
	}

	public String getAccountNumber() {
		return this.accountNumber;
	}

	public String getAccountType() {
		return this.accountType;
	}

	public String getAvailableBalance() {
		return this.availableBalance;
	}

	public String getCurrencyCode() {
		return this.currencyCode;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setAvailableBalance(String availableBalance) {
		this.availableBalance = availableBalance;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	// Not stored.
	public void setBranch(String s) {
	}

	// Not stored.
	public void setFormattedAccountNumber(String s) {
	}

	// Not stored.
	public void setCustId(String s) {
	}

	// Not stored.
	public void setLastTxnAmount(String s) {
	}

	// Not stored.
	public void setLastTxnDate(String s) {
	}
}
