/*
 * Holds one saved payee as plain strings, with a getter and setter per field and no checks, so
 * every field stays null until its setter runs. BeneficiarySelectList.loadBeneficiaries fills one
 * instance per server record and, after the real payees, adds one extra instance whose only set
 * field is the add marker. Its search reads the id, name and bank name back. A record for a given
 * transfer type fills only the fields its server record carries.
 */
package com.ixrelor.mconnectuk.beneficiary;

public class Beneficiary {


	/**
	 * Bank, mobile-id, recharge and address fields share one declaration. Each is written only by
	 * its own setter, so which ones are set depends on the keys present in the loaded record.
	 */
	private String bankName, accountNumber, serialNumber, name,branchName, transferType, beneficiaryId, ifsc, payeeMmid, payeeMmidType, payeeMobile, mobileNumber, operatorId, circleId, subscriberId, addMarker , address1 , address2;
    private String aadharNumber;public void setName(String name) {
                this.name = name;
            }
    public void setBranchName(String branchName) {
                this.branchName = branchName;
            }


            public String getBranchName() {
                return branchName;
            }
       
      
    public String getAadharNumber() {
        return aadharNumber;
    }

    public void setAadharNumber(String aadharNumber) {
        this.aadharNumber = aadharNumber;
    }

    public void setAccountType(String accountType) {
	}
    
    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getName() {
        return name;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    /**
     * Set to "1" only on the extra row that BeneficiarySelectList appends after the payees; on
     * real payees it stays null.
     */
    public String getAddMarker() {
        return addMarker;
    }

    public void setAddMarker(String addMarker) {
        this.addMarker = addMarker;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getPayeeMmid() {
        return payeeMmid;
    }

    public void setPayeeMmid(String payeeMmid) {
        this.payeeMmid = payeeMmid;
    }

    public String getPayeeMmidType() {
        return payeeMmidType;
    }

    public void setPayeeMmidType(String payeeMmidType) {
        this.payeeMmidType = payeeMmidType;
    }

    public String getPayeeMobile() {
        return payeeMobile;
    }

    public void setPayeeMobile(String payeeMobile) {
        this.payeeMobile = payeeMobile;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * Holds the part of the server's BENEFICIARY_ID before "@@@"; the part after it goes to the
     * serial number.
     */
    public String getBeneficiaryId() {
        return beneficiaryId;
    }

    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }
}
