/*
 * Plain holder for one account's display values, all kept as strings. Each getter returns whatever
 * the matching setter last stored, or null if that setter was never called.
 */
package com.ixrelor.mconnectuk.account;

/**
 * Keeps name, number, branch, type, balance and currency; the other setters accept a value and
 * discard it.
 */
public class AccountItem {
    private String accName;
    private String accNumber;
    private String branch;
    private String accType;
    /**
     * The balance is stored as text, so any number parsing or formatting is left to whoever reads
     * it.
     */
    private String balance;
    private String currency;

    public String getAccName() {
        return accName;
    }

    public String getAccNumber() {
        return accNumber;
    }

    public String getBranch() {
        return branch;
    }

    public String getAccType() {
        return accType;
    }

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public void setAccNumber(String accNumber) {
        this.accNumber = accNumber;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * No field backs this value or the other empty setters, so nothing passed to them can be read
     * back from the object.
     */
    public void setFormattedAccNumber(String formattedAccNumber) {
    }

    public void setCustId(String custId) {
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setLastTxnAmount(String lastTxnAmount) {
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLastTxnDate(String lastTxnDate) {
    }
}
