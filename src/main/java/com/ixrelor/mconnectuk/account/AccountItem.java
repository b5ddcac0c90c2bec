package com.ixrelor.mconnectuk.account;

/**
 * Keeps name, number, currency, status, type and balance; the other setters accept a value and
 * discard it.
 */
public class AccountItem {
    private String accName;
    private String accNumber;
    private String currency;
    private String status;
    private String accType;
    private String balance;

    public String getAccName() {
        return accName;
    }

    public String getAccNumber() {
        return accNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public String getStatus() {
        return status;
    }

    public String getAccType() {
        return accType;
    }

    public String getBalance() {
        return balance;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public void setAccNumber(String accNumber) {
        this.accNumber = accNumber;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBranch(String branch) {
    }

    public void setOpenDate(String openDate) {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public void setProductType(String productType) {
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setRemarks(String remarks) {
    }
}
