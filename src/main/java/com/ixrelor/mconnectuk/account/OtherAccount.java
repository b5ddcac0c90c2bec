/*
 * Holds the text shown for one account row: name, number, available balance and currency code,
 * each stored as given.
 */
package com.ixrelor.mconnectuk.account;

public class OtherAccount {
    private String accountNumber;
    private String availableBalance, accountName;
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

    /**
     * This setter and those for formatted number, type, customer id and last transaction have
     * empty bodies, so their values are not kept and cannot be read back.
     */
    public void setBranchCode(String branchCode) {
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setFormattedAccountNumber(String formattedAccountNumber) {
    }

    public void setAccountType(String type){
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCustomerId(String customerId) {
    }

    public void setLastTxnAmount(String lastTxnAmount) {
    }

    public void setLastTxnDate(String lastTxnDate) {
    }
}
