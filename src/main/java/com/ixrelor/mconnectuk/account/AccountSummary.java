/*
 * Holds an account's name, number, available balance and currency code as strings; it is the row
 * type NoBalanceAccountListAdapter displays.
 */
package com.ixrelor.mconnectuk.account;

public class AccountSummary {

	private String accountName,accountNumber,availableBalance, currencyCode;

	public String getAccountName(){
		return accountName;}

	public String getAccountNumber(){
		return accountNumber;}

	public String getAvailableBalance(){
		return availableBalance;}

	public String getCurrencyCode(){
		return currencyCode;}

	/**
	 * Takes its argument and stores nothing, as do the formatted-number, type, branch and
	 * last-transaction setters, so calling them has no visible effect.
	 */
	public void setCustomerId(String customerId){}
	public void setAccountNumber(String accountNumber){
		this.accountNumber = accountNumber;}
	public void setFormattedAccountNumber(String formattedAccountNumber){}
	public void setAccountName(String accountName){
		this.accountName = accountName;}
	public void setAccountType(String accountType){}
	public void setAvailableBalance(String availableBalance){
		this.availableBalance = availableBalance;}
	public void setCurrencyCode(String currencyCode){
		this.currencyCode = currencyCode;}
	public void setBranch(String branch){}
	public void setLastTxnDate(String lastTxnDate){}
	public void setLastTxnAmount(String lastTxnAmount){}

}
