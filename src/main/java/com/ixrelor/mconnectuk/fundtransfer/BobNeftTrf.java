/*
 * Sets the NEFT TYPE and beneficiary request, keeps the picked beneficiary's name, id, serial and
 * address beyond the two payee rows, and hands them to the confirmation intent through putExtras.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.content.Intent;
import android.os.Bundle;

import com.ixrelor.mconnectuk.R;

/**
 * Interbank (NEFT) transfer to a saved NEFT beneficiary; FundTrfConfirmation sends it as
 * ITTYIBKPYMT with the beneficiary's name, id and address as extras.
 */
public class BobNeftTrf extends TransferForm {

	String benefName, benefId, benefSl, address1, address2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = "NEFTTRF";
		benefType = "NEFT";
		benefRequest = "getNeftBeneficiary";
		payeeLabels = new int[]{R.string.lblbenefadd_3, R.string.lblbenefadd_5};
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.lblibk);
	}

	@Override
	void setPayee(Intent data) {
		payee = new String[]{data.getStringExtra("ACC_NUM"), data.getStringExtra("IFSC")};
		benefName = data.getStringExtra("NAME");
		// The name line shown above the rows carries both name and bank; benefName alone goes to
		// the confirmation as BENEF_NAME.
		payeeName = benefName + ", " + data.getStringExtra("BANK");
		benefId = data.getStringExtra("ID");
		benefSl = data.getStringExtra("SL");
		// A missing address comes as the text "null" from the select list.
		address1 = "null".equals(data.getStringExtra("ADD1")) ? "" : data.getStringExtra("ADD1");
		address2 = "null".equals(data.getStringExtra("ADD2")) ? "" : data.getStringExtra("ADD2");
	}

	@Override
	void putExtras(Intent intent) {
		intent.putExtra("BENEF_NAME", benefName);
		intent.putExtra("BENEFICIARY_ID", benefId);
		intent.putExtra("BENEFICIARY_CODE_SL", benefSl);
		intent.putExtra("ADDRESS", address1);
		intent.putExtra("ADDRESS1", address2);
		// putExtras runs inside openConfirmation after the shared extras; the remarks travel both
		// as a confirmation row and as this extra.
		intent.putExtra("REMARKS", String.valueOf(remarks.getText()));
	}
}
