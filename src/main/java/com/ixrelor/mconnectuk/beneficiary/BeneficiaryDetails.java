/*
 * Shows one stored beneficiary as a list of label/value rows and makes no service calls of its
 * own. onCreate reads the ID and TRANSFER_TYPE extras, and loadBeneficiaryDetails searches the
 * BENEFICIARY_LIST held by AppConfig.getBeneficiaries() for an entry matching both. It fills the
 * static beneficiaryRows list, which the adapter then displays. The rows added depend on the
 * entry's transfer type code.
 */
package com.ixrelor.mconnectuk.beneficiary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BeneficiaryDetails extends MConnectBaseActivity {

	public static Activity currentActivity;

	Bundle extras = null;
	
	String beneficiaryId = "";
	String transferType = "";
	
	/**
	 * Static and shared by every instance. It is cleared only when a matching entry is found, so
	 * if nothing matches, the rows from the previously shown beneficiary stay in the list.
	 */
	public static ArrayList<HashMap<String, String>> beneficiaryRows = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			currentActivity = this;

			extras = getIntent().getExtras();

			TextView title = findViewById(R.id.title);

			// Both values are matched case-insensitively against each entry's BENEFICIARY_ID and
			// BENMASTDTL_TRANSFER_TYPE.
			beneficiaryId = extras.getString("ID");
			transferType = extras.getString("TRANSFER_TYPE");
			
			// Called before the adapter is created, so the adapter receives the filled list.
			loadBeneficiaryDetails();

			ListView beneficiaryDetailsList = findViewById(android.R.id.list);
			beneficiaryDetailsList.setAdapter(new BeneficiaryDetailsAdapter(
					currentActivity, beneficiaryRows, currentActivity));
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

	@Override
	public JSONObject buildParams(String methodName, JSONObject parameters) {
		// No requests are built here, so this always returns null.
		return null;
	}

	@Override
	public void handleResult(String methodName, JSONObject parameters) {
		
	}
	
	public void loadBeneficiaryDetails(){	
		try{
			// The beneficiary list comes from the response stored by AppConfig.setBeneficiaries
			// after the last getAllBeneficiary call.
			JSONArray beneficiaryList = (JSONArray) ((JSONObject)AppConfig.getBeneficiaries()).get("BENEFICIARY_LIST");
			// A missing or empty list leaves beneficiaryRows as it was.
			if(beneficiaryList != null && beneficiaryList.size() > 0){
				Iterator iter = beneficiaryList.iterator();
				while(iter.hasNext()){
					new HashMap<String, String>().clear();
					JSONObject benmap = (JSONObject) iter.next();
					// If an entry lacks BENEFICIARY_ID or BENMASTDTL_TRANSFER_TYPE, toString
					// throws, and the catch ends the whole scan.
					if(benmap.get("BENEFICIARY_ID").toString().equalsIgnoreCase(beneficiaryId)){
						if(benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase(transferType)){
							// Cleared on each match, so if several entries match, the rows of the
							// last one are shown.
							beneficiaryRows.clear();
							// Only the part before the first "@@@" is displayed; for example,
							// "A@@@B" shows "A", and an ID without the separator is shown whole.
							String[] ben = benmap.get("BENEFICIARY_ID").toString().split("@@@");
							
							HashMap<String, String> row0 = new HashMap<String, String>();
							row0.put("KEY", getResources().getString(R.string.lblbenefadd_1));
							row0.put("DESC", ben[0]);
							beneficiaryRows.add(row0);
						
							HashMap<String, String> row1 = new HashMap<String, String>();
							row1.put("KEY", getResources().getString(R.string.lblbenefadd_2));
							row1.put("DESC", String.valueOf(benmap.get("BENEFICIARY_NAME")));
							beneficiaryRows.add(row1);

							// Types 1, 2, 7 and 11 (NEFT) share the full bank-account layout with
							// account, type, IFSC, bank and branch.
							if (benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("1")
									|| benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("2")
									|| benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("7")
									|| benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("11")) {
							
								HashMap<String, String> row2 = new HashMap<String, String>();
								row2.put("KEY", getResources().getString(R.string.lblbenefadd_3));
								// String.valueOf turns a missing field into the text "null" rather
								// than throwing.
								row2.put("DESC", String.valueOf(benmap.get("BENEFICIARY_ACNT")));
								beneficiaryRows.add(row2);
								
								HashMap<String, String> row4 = new HashMap<String, String>();
								row4.put("KEY", getResources().getString(R.string.lblbenefadd_4));
								// The code "10" shows as Savings; any other value, including a
								// missing one, shows as Others.
								row4.put("DESC", String.valueOf(benmap.get("BENEFIARY_ACCOUNT_TYPE")).equalsIgnoreCase("10")?"Savings":"Others");
								beneficiaryRows.add(row4);

								HashMap<String, String> row5 = new HashMap<String, String>();
								row5.put("KEY", getResources().getString(R.string.lblbenefadd_5));
								row5.put("DESC", String.valueOf(benmap.get("BENEFICIARY_IFSC")));
								beneficiaryRows.add(row5);

								HashMap<String, String> row6 = new HashMap<String, String>();
								row6.put("KEY", getResources().getString(R.string.lblbenefadd_6));
								row6.put("DESC", String.valueOf(benmap.get("BANK_NAME")));
								beneficiaryRows.add(row6);

								HashMap<String, String> row7 = new HashMap<String, String>();
								row7.put("KEY", getResources().getString(R.string.lblbenefadd_7));
								row7.put("DESC", String.valueOf(benmap.get("BRANCH_NAME")));
								beneficiaryRows.add(row7);
								
							} else if (benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("3")) {
							
								HashMap<String, String> row2 = new HashMap<String, String>();
								row2.put("KEY", getResources().getString(R.string.lblbenefadd_3));
								row2.put("DESC", String.valueOf(benmap.get("BENEFICIARY_ACNT")));
								beneficiaryRows.add(row2);
							} else if (benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("7M")) {
							
								HashMap<String, String> row2 = new HashMap<String, String>();
								// Type 7M rows follow the order MMID type, mobile number, then
								// MMID.
								row2.put("KEY", getResources().getString(R.string.lblbenefadd_11));
								row2.put("DESC", String.valueOf(benmap.get("BENEFIARY_PAYEE_MMID_TYPE")));
								beneficiaryRows.add(row2);
								
								HashMap<String, String> row3 = new HashMap<String, String>();
								row3.put("KEY", getResources().getString(R.string.lblbenefadd_8));
								row3.put("DESC", String.valueOf(benmap.get("BENEFIARY_PAYEE_MOB_NUM")));
								beneficiaryRows.add(row3);
								
								HashMap<String, String> row4 = new HashMap<String, String>();
								row4.put("KEY", getResources().getString(R.string.lblbenefadd_9));
								row4.put("DESC", String.valueOf(benmap.get("BENEFIARY_PAYEE_MMID")));
								beneficiaryRows.add(row4);
							} else if (benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("7A")) {
								
								HashMap<String, String> row2 = new HashMap<String, String>();
								row2.put("KEY", getResources().getString(R.string.lblbenefadd_10));
								row2.put("DESC", String.valueOf(benmap.get("BENEFIARY_PAYEE_AADHAR_NUM")));
								beneficiaryRows.add(row2);
							} else if (benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("8")) {
								
								// Type 8 adds operator, circle and mobile number, in that order.
								HashMap<String, String> mob2 = new HashMap<String, String>();
								mob2.put("KEY", getResources().getString(R.string.lblMobRecharge_5));
								mob2.put("DESC", String.valueOf(benmap.get("BENEFIARY_OPERATOR_ID")));
								beneficiaryRows.add(mob2);
								
								HashMap<String, String> mob3 = new HashMap<String, String>();
								mob3.put("KEY", getResources().getString(R.string.lblMobRecharge_6));
								mob3.put("DESC", String.valueOf(benmap.get("BENEFIARY_CIRCLE_ID")));
								// The circle row is also appended to AppConfig.confirmationRows, which the
								// add screen reads by fixed index.
								AppConfig.confirmationRows.add(mob3);
								beneficiaryRows.add(mob3);
								
								HashMap<String, String> mob4 = new HashMap<String, String>();
								mob4.put("KEY", getResources().getString(R.string.lblMobRecharge_3));
								mob4.put("DESC", String.valueOf(benmap.get("BENEFIARY_MOBILE_NUM")));
								beneficiaryRows.add(mob4);
							} else if (benmap.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("9")) {
								
								// Type 9 adds operator and subscriber id.
								HashMap<String, String> dht0 = new HashMap<String, String>();
								dht0.put("KEY", getResources().getString(R.string.lbldth_3));
								dht0.put("DESC", String.valueOf(benmap.get("BENEFIARY_OPERATOR_ID")));
								beneficiaryRows.add(dht0);
								
								HashMap<String, String> dht1 = new HashMap<String, String>();
								dht1.put("KEY", getResources().getString(R.string.lbldth_5));
								dht1.put("DESC", String.valueOf(benmap.get("BENEFIARY_SUBSCRIBER_ID")));
								beneficiaryRows.add(dht1);
							}
							
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
