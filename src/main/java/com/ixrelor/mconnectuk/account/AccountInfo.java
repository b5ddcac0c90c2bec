/*
 * Holds an account's number, name, available balance and currency code as strings for list display
 * and later requests. Only those four values are stored and can be read back. The setters for
 * customer id, branch, formatted number, account type, last transaction amount and last
 * transaction date accept a value and keep nothing.
 */
package com.ixrelor.mconnectuk.account;

public class AccountInfo {
    private String accountNumber;
    private String accountName;
    private String availableBalance;
    private String currencyCode;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCustomerId(String id) {
    }

    public void setBranch(String br) {
    }

    public void setFormattedAccountNumber(String no) {
    }

    public void setAccountNumber(String no) {
        this.accountNumber = no;
    }

    public void setAccountName(String name) {
        this.accountName=name;
    }

    public void setAccountType(String type) {
    }

    public void setAvailableBalance(String balance) {
        this.availableBalance = balance;
    }

    public void setCurrencyCode(String code) {
        this.currencyCode = code;
    }

    public void setLastTxnAmount(String amt) { }

    public void setLastTxnDate(String date) {

    }
}
