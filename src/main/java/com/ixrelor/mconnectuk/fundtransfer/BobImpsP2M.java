/*
 * Sets the P2M TYPE and the MMID beneficiary request, which P2P shares, before the base setup; a
 * chosen beneficiary gives two payee rows and a name line.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.content.Intent;
import android.os.Bundle;

import com.ixrelor.mconnectuk.R;

/**
 * IMPS payment to a merchant's mobile number and MMID (P2M), to a saved beneficiary.
 */
public class BobImpsP2M extends TransferForm {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = "IMPSP2MQTRF";
		benefType = "P2M";
		benefRequest = "getImpsMMIDBeneficiary";
		payeeLabels = new int[]{R.string.lblbenefadd_8, R.string.lblbenefadd_9};
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.lblbeneflist_10);
	}

	@Override
	void setPayee(Intent data) {
		// Mobile then MMID, matching the two payeeLabels by index.
		payee = new String[]{data.getStringExtra("MOBILE"), data.getStringExtra("MMID")};
		payeeName = data.getStringExtra("NAME");
	}
}
