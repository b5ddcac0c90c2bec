package com.ixrelor.mconnectuk.account;

/**
 * Keeps only number, currency, status and type; the other setters accept a value and discard it.
 */
public class AccountItem {
    private String accNumber;
    private String currency;
    private String status;
    private String accType;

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

    /**
     * Does nothing, so the account name is not kept; likewise for branch, open date, product type,
     * balance and remarks.
     */
    public void setAccName(String accName) {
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
    }

    public void setRemarks(String remarks) {
    }
}
