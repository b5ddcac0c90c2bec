/*
 * Sets the P2P TYPE before the base setup; it shares the MMID beneficiary request with P2M and
 * differs in the TYPE sent to the select list and the confirmation.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.content.Intent;
import android.os.Bundle;

import com.ixrelor.mconnectuk.R;

/**
 * IMPS transfer to a mobile number and its MMID (P2P), to a saved beneficiary.
 */
public class BobImpsP2P extends TransferForm {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = "IMPSP2PQTRF";
		benefType = "P2P";
		benefRequest = "getImpsMMIDBeneficiary";
		payeeLabels = new int[]{R.string.lblbenefadd_8, R.string.lblbenefadd_9};
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.lblbeneflist_8);
	}

	@Override
	void setPayee(Intent data) {
		// Two values for the two labels; the name heads the payee text.
		payee = new String[]{data.getStringExtra("MOBILE"), data.getStringExtra("MMID")};
		payeeName = data.getStringExtra("NAME");
	}
}
