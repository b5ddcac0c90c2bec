/*
 * Turns the shared form into an own-account transfer: a to-account dropdown replaces the
 * beneficiary list, and picking an entry sets both payee rows and the TYPE from that account's
 * scheme. Its payee check also refuses a to account equal to the from account.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Transfer between the customer's own accounts. The to account's scheme type picks the TYPE:
 * RD -> TRF2RD, loan -> TRF2LOAN, PPF -> TRF2PPF, else OWNACTRF (a favourite brings it as SC).
 */
public class BobOwnAccnt extends TransferForm {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = "OWNACTRF";
		// Pairs with payee {account, scheme}, which a pick sets.
		payeeLabels = new int[]{R.string.lblwithinbank_3, R.string.lblbenefadd_4};
		super.onCreate(savedInstanceState);
		try {
			titleView.setText(R.string.lblownaccnt);
			selectBenefButton.setVisibility(View.GONE);
			toAccSpinner.setVisibility(View.VISIBLE);
			toAccSpinner.setTypeface(AppState.boldFont);
			// Unlike the from list (SBA, CAA, ODA), the targets also include RD, LAA and PPF
			// accounts.
			toAccSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					accounts("SBA", "CAA", "ODA", "RD", "LAA", "PPF")));
			toAccSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					String toAccount = String.valueOf(toAccSpinner.getText());
					String scheme = "";
					// Looks up the picked number in FRMAC; with no match, scheme stays empty and
					// TYPE falls back to OWNACTRF.
					for (Object entry : (JSONArray) ((JSONObject) AppState.getFromAccounts()).get("FRMAC")) {
						if (toAccount.equals(((JSONObject) entry).get("AC_NO").toString())) {
							scheme = ((JSONObject) entry).get("SCHEME_TYPE").toString();
						}
					}
					type = scheme.equalsIgnoreCase("RD") ? "TRF2RD" : scheme.equalsIgnoreCase("LAA") ? "TRF2LOAN"
							: scheme.equalsIgnoreCase("PPF") ? "TRF2PPF" : "OWNACTRF";
					payee = new String[]{toAccount, scheme};
					showPayee();
				}
			});
			// Replay of a favourite: the base onCreate already filled payee from DB, so payee[0]
			// is the to account; the stored SC TYPE is kept and the choice is locked.
			if (extras != null && extras.containsKey("SC")) {
				type = extras.getString("SC");
				toAccSpinner.setText(payee[0]);
				toAccSpinner.setEnabled(false);
			}
		} catch (Exception e) {
		}
	}

	@Override
	boolean validatePayee() {
		if (!validateSpinner(R.id.toaccntSpinner, getResources().getString(R.string.lblwithinbank_3))) {
			return false;
		}
		// payee[0] is the picked to account; equal numbers, ignoring case, are refused.
		if (String.valueOf(fromAccSpinner.getText()).equalsIgnoreCase(payee[0])) {
			showErrorDialog("To Account and From Account cannot be same");
			return false;
		}
		return true;
	}

	/**
	 * Left empty because the to account comes from the spinner, not from BeneficiarySelectList.
	 */
	@Override
	void setPayee(Intent data) {
	}
}
