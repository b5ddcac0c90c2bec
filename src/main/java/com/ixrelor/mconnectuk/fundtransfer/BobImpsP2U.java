/*
 * Sets the P2U TYPE and the Aadhaar beneficiary request before the base setup; a chosen
 * beneficiary gives one payee row plus a name line.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.content.Intent;
import android.os.Bundle;

import com.ixrelor.mconnectuk.R;

/**
 * IMPS transfer to an Aadhaar number (P2U), to a saved beneficiary.
 */
public class BobImpsP2U extends TransferForm {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = "IMPSP2UQTRF";
		benefType = "P2U";
		benefRequest = "getImpsAadharBeneficiary";
		payeeLabels = new int[]{R.string.lblbenefadd_10};
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.lblbeneflist_9);
	}

	@Override
	void setPayee(Intent data) {
		// One value for the single label, since showPayee indexes payee by label.
		payee = new String[]{data.getStringExtra("AADHAR")};
		payeeName = data.getStringExtra("NAME");
	}
}
