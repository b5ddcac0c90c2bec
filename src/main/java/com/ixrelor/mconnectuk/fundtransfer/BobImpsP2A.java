/*
 * Sets the P2A TYPE and beneficiary request before the base setup runs, and turns a chosen
 * beneficiary into four payee rows.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.content.Intent;
import android.os.Bundle;

import com.ixrelor.mconnectuk.R;

/**
 * IMPS transfer to an account in another bank (P2A), to a saved beneficiary.
 */
public class BobImpsP2A extends TransferForm {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = "IMPSP2AQTRF";
		benefType = "P2A";
		benefRequest = "getImpsBeneficiary";
		payeeLabels = new int[]{R.string.lblbenefadd_3, R.string.lblbenefadd_5, R.string.lblbenefadd_2,
				R.string.lblbenefadd_6};
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.lblbeneflist_7);
	}

	@Override
	void setPayee(Intent data) {
		// Same order as payeeLabels, which showPayee and submitTransfer pair by index; the name is
		// a row here, so payeeName stays null.
		payee = new String[]{data.getStringExtra("ACC_NUM"), data.getStringExtra("IFSC"),
				data.getStringExtra("NAME"), data.getStringExtra("BANK")};
	}
}
