/*
 * Holds one account's name, number, available balance and currency code as strings for
 * TdaAccountsFragment. The setters for branch, formatted number, type, customer id and last
 * transaction data take a value but keep nothing.
 */
package com.ixrelor.mconnectuk.account;

/**
 * TDA Account
 */
public class TdaAccount {

	/**
	 * Null until set; only currencyCode is always set by the fragment, to "" when ACC_CUR_CODE is
	 * absent.
	 */
	private String accountName, accountNumber, availableBalance, currencyCode;

	public String getAccountName() { return accountName; }

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getAvailableBalance() {
		return availableBalance;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setBranchCode(String branchCode) { }					// AC_BRN

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}					// AC_NAME

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}					// AC_NO

	public void setFormattedAccountNumber(String accountNum) { }	// AC_NO_FORMATTED
					
	public void setAccountType(String sAccountType) {	}			// AC_TYPE

	public void setAvailableBalance(String availableBalance) {
		this.availableBalance = availableBalance;
	}	// Available Balance

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}	// Currency Code

	public void setCustomerId(String customerId) {	}		// CustId

	public void setLastTxnAmount(String lastTxnAmount) { }			// LastTxnAmt

	public void setLastTxnDate(String lastTxnDate) { }			// LastTxnDate
}
