/*
 * Shows the fields for the type given in the extras, checks them on Proceed and turns them into
 * KEY/DESC rows in AppConfig.confirmationRows. fields() decides both what onCreate makes visible
 * and which values submit reads; label() and length() supply each field's label and least length.
 * Two results come back to onActivityResult: request 1 fills the bank name and code from the bank
 * search, and request 2 ends this screen with RESULT_OK when the confirmation succeeded.
 */
package com.ixrelor.mconnectuk.beneficiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;
import com.ixrelor.mconnectuk.fundtransfer.BobBenefBankList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * New beneficiary of one TYPE (TPARTY, NEFT, P2P, P2M, P2U, MOBILE, DTH; title from the NAME
 * extra): the fields of that type, then its rows in AppConfig.confirmationRows in the order
 * BeneficiaryAddConfirmation sends them (code, name, then the type's own), and the confirmation
 * for result. A NEFT bank and its BIC can be searched with BobBenefBankList. The MOBILE and DTH
 * operators are the SERVLIST the caller stored with AppConfig.setOperatorServices.
 */
public class BeneficiaryAdd extends MConnectBaseActivity {

	/**
	 * Static so the click handlers and onActivityResult use this instance as context and restore
	 * it as appContext.
	 */
	public static Activity currentActivity;
	String type;
	TextView titleView;
	MaterialBetterSpinner operatorSpinner;
	/**
	 * operatorNames and operatorCodes are filled together from SERVLIST, so the same index holds
	 * one operator's name and code.
	 */
	ArrayList<String> operatorNames = new ArrayList<String>();
	ArrayList<String> operatorCodes = new ArrayList<String>();

	/** The fields each type shows, after code and name, in the order of its rows. */
	int[] fields() {
		// Type comparisons ignore case, and any type not matched here, DTH included, falls through
		// to operator and subscriber.
		if (type.equalsIgnoreCase("TPARTY")) {
			return new int[]{R.id.accNum};
		} else if (type.equalsIgnoreCase("NEFT")) {
			return new int[]{R.id.accNum, R.id.address1, R.id.address2, R.id.ifsc, R.id.bankName};
		} else if (type.equalsIgnoreCase("P2P") || type.equalsIgnoreCase("P2M")) {
			return new int[]{R.id.mobile, R.id.mmid};
		} else if (type.equalsIgnoreCase("P2U")) {
			return new int[]{R.id.aadhaar};
		} else if (type.equalsIgnoreCase("MOBILE")) {
			return new int[]{R.id.operatorSpinner, R.id.circle, R.id.mobile};
		}
		return new int[]{R.id.operatorSpinner, R.id.subscriber};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			currentActivity = this;
			appContext = this;
			Bundle extras = getIntent().getExtras();
			type = extras.getString("TYPE");
			titleView = findViewById(R.id.title);
			titleView.setText(extras.getString("NAME"));
			titleView.setTypeface(AppConfig.regularFont);
			for (int id : fields()) {
				findViewById(id).setVisibility(View.VISIBLE);
			}
			Button searchBank = findViewById(R.id.searchBank);
			// Only NEFT shows the bank search; the listener is still attached for every type.
			searchBank.setVisibility(type.equalsIgnoreCase("NEFT") ? View.VISIBLE : View.GONE);
			searchBank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 1 marks the bank search in onActivityResult.
					startActivityForResult(new Intent(currentActivity, BobBenefBankList.class), 1);
				}
			});
			findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});
			operatorSpinner = findViewById(R.id.operatorSpinner);
			// Only these two types read the operator list, so other types need nothing stored in
			// AppConfig.
			if (type.equalsIgnoreCase("MOBILE") || type.equalsIgnoreCase("DTH")) {
				for (Object item : (JSONArray) ((JSONObject) AppConfig.getOperatorServices()).get("SERVLIST")) {
					operatorNames.add(String.valueOf(((JSONObject) item).get("BILLS_SERVICE_NAME")));
					operatorCodes.add(String.valueOf(((JSONObject) item).get("BILLS_SERVICE_CODE")));
				}
				operatorSpinner.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_dropdown_item_1line, operatorNames));
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		appContext = currentActivity;
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
		}
	}

	/** The label of each field, as the details screen shows it. */
	int label(int id) {
		switch (id) {
			case R.id.benefCode: return R.string.lblbenefadd_1;
			case R.id.benefName: return R.string.lblbenefadd_2;
			case R.id.accNum: return R.string.lblbenefadd_3;
			case R.id.address1: return R.string.lblbenefadd_12;
			case R.id.address2: return R.string.lblbenefadd_13;
			case R.id.ifsc: return R.string.lblbenefadd_5;
			case R.id.bankName: return R.string.lblbenefadd_6;
			case R.id.mobile: return R.string.lblbenefadd_8;
			case R.id.mmid: return R.string.lblbenefadd_9;
			case R.id.aadhaar: return R.string.lblbenefadd_10;
			case R.id.circle: return R.string.lblMobRecharge_6;
			case R.id.subscriber: return R.string.lbldth_5;
			// The default covers operatorSpinner, the only field without its own case.
			default: return R.string.lblMobRecharge_5;
		}
	}

	/** Least length of each field; the layout caps the fixed-length numbers. */
	int length(int id) {
		switch (id) {
			// A TPARTY account number needs at least 14 characters and others just one, so a NEFT
			// number of any non-empty length passes.
			case R.id.accNum: return type.equalsIgnoreCase("TPARTY") ? 14 : 1;
			case R.id.mobile: return 10;
			case R.id.mmid: return 7;
			case R.id.aadhaar: return 12;
			default: return 1;
		}
	}

	public void submit() {
		// Rows from an earlier, abandoned submit are dropped before new ones are added.
		AppConfig.confirmationRows.clear();
		int[] fields = fields();
		// Code and name come first, then the type's fields: for NEFT, five fields give seven ids,
		// benefCode, benefName, accNum, address1, address2, ifsc, bankName.
		int[] all = new int[fields.length + 2];
		all[0] = R.id.benefCode;
		all[1] = R.id.benefName;
		System.arraycopy(fields, 0, all, 2, fields.length);
		for (int id : all) {
			String label = getResources().getString(label(id));
			// The second address line may stay empty.
			if (id != R.id.address2 && !validateLength(id, label, true, length(id))) {
				// A failed check empties the list again, so no partial rows are left for another
				// screen.
				AppConfig.confirmationRows.clear();
				return;
			}
			String value = ((TextView) findViewById(id)).getText().toString().trim();
			if (id == R.id.operatorSpinner) {
				// The spinner shows names, so the name is turned back into its code through the
				// shared index.
				value = operatorCodes.get(operatorNames.indexOf(value));
			}
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("KEY", label);
			row.put("DESC", value);
			AppConfig.confirmationRows.add(row);
		}
		Intent intent = new Intent(currentActivity, BeneficiaryAddConfirmation.class);
		intent.putExtra("TITLE", String.valueOf(titleView.getText()));
		intent.putExtra("TYPE", type);
		// Request code 2 marks the confirmation in onActivityResult.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		appContext = currentActivity;
		// data is read only when the search returned RESULT_OK; the bank code goes into the ifsc
		// field.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			((TextView) findViewById(R.id.bankName)).setText(data.getStringExtra("BANK_NAME"));
			((TextView) findViewById(R.id.ifsc)).setText(data.getStringExtra("BIC_CODE"));
		} else if (requestCode == 2) {
			// The rows are cleared on any result, so a cancelled confirmation leaves the form as
			// typed, and the next submit builds them again.
			AppConfig.confirmationRows.clear();
			if (resultCode == RESULT_OK) {
				// Success is passed to whoever opened this screen for result, and this screen
				// closes.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		}
	}

	@Override
	public JSONObject buildParams(String method, JSONObject params) {
		// This screen sends no request itself, so params pass through unchanged.
		return params;
	}

	@Override
	public void handleResult(String method, JSONObject response) {
	}
}
