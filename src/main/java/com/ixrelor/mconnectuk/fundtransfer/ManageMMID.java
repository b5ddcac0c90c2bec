/*
 * Lists the customer's accounts, with and without an MMID, and lets the user generate or delete
 * one. onCreate requests "getCustMMID". handleResult stores the reply in AppState, and
 * populateMmidList rebuilds the rows for MmidListAdapter. Row actions arrive as "account|mmid" and
 * set the shared accountNo and mmid fields. They then request "generateMMID" directly, or
 * "deleteMMID" after a Yes/No confirmation. buildParams reads those fields and the mobileNumber
 * from the last list reply, so a list fetch must complete before either action.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageMMID extends MConnectBaseActivity implements
		ActionListener {

	public static Activity currentActivity = null;

	ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	/**
	 * Shared between onActionRequested, buildParams and populateMmidList. All three start as empty
	 * strings, and a request built before they are set sends those empty values.
	 */
	String accountNo = "";
	String mmid = "";
	String mobileNumber = "";




	/**
	 * Only Yes sends the delete request. No closes the dialog and leaves accountNo and mmid as
	 * they were set.
	 */
	public void showDeleteConfirmation() {
		try {
			final Activity owner = this;
			// Building and showing the dialog is posted to the UI thread, so this method can be
			// called from a service callback on another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder AD = new AlertDialog.Builder(owner);
					AD.setTitle(getResources().getString(R.string.app_name));
					AD.setMessage("Do you want to Delete");
					AD.setCancelable(false);
					AD.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callService("getCustData", "deleteMMID");
						}
					});
					AD.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alert = AD.create();
					alert.show();
					styleDialogButtons(alert, true, true);
				}
			});
		} catch (Exception e) {

		}

	}

	/**
	 * Only the exact name "getCustMMID" starts a request; any other value does nothing.
	 */
	public void fetchMmidList(String value) {
		if (value.equals("getCustMMID")) {
			callService("getCustData", value);
		}
	}

	public void showMessageDialog(final String msg) {
		try {

			final Activity owner = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder AD = new AlertDialog.Builder(owner);
					AD.setTitle(getResources().getString(R.string.app_name));
					AD.setMessage(msg);
					AD.setCancelable(false);
					AD.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Finishing and restarting with the same intent runs onCreate again,
							// which fetches the list fresh so the change is shown.
							finish();
							startActivity(getIntent());
						}
					});

					AlertDialog alert = AD.create();
					alert.show();
					styleDialogButtons(alert, true, false);

				}
			});
		} catch (Exception e) {

		}


	}

	/**
	 * Each known method adds METHOD_NAME and the shared SERVICE_CODE "MMIDGEN" to the given map.
	 * Generate also adds the account and mobile number, and delete adds the MMID as well. An
	 * unknown method returns the map unchanged.
	 */
	@Override
	public JSONObject buildParams(String method, JSONObject map) {

		if (method.equalsIgnoreCase("getCustMMID")) {
			map.put("METHOD_NAME", method);
			map.put("SERVICE_CODE", "MMIDGEN");
		} else if (method.equalsIgnoreCase("generateMMID")) {
			map.put("METHOD_NAME", method);
			map.put("SERVICE_CODE", "MMIDGEN");
			map.put("ACCOUNT_NO", accountNo);
			map.put("MOBILE_NUMBER", mobileNumber);
		} else if (method.equalsIgnoreCase("deleteMMID")) {
			map.put("METHOD_NAME", method);
			map.put("SERVICE_CODE", "MMIDGEN");
			map.put("ACCOUNT_NO", accountNo);
			map.put("MMID", mmid);
			map.put("MOBILE_NUMBER", mobileNumber);
		}
		return map;

	}

	@Override
	public void handleResult(String method, JSONObject map) {
		try {
			// Cleared first, so a new request can be sent whatever the outcome below.
			requestInProgress = false;
			if (method.equals("getCustMMID")) {

				if (!hasError()) {
					AppState.setCustomerMmids(map);
					// The list view is only touched on the UI thread, because this callback may
					// arrive on another thread.
					currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							populateMmidList();
						}
					});
				} else {
					// In secure mode a failed list fetch clears the stored list. Outside secure
					// mode every error, whatever its cause, is treated as an expired session.
					if (AppState.secureMode) {
						AppState.setCustomerMmids(null);
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
				}

			} else if (method.equals("generateMMID")) {

				if (!hasError()) {
					showMessageDialog("MMID generated Successfully");
				} else {
					if (AppState.secureMode) {
						showErrorDialog(getMessage());
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
				}
			} else if (method.equals("deleteMMID")) {
				if (!hasError()) {
					showMessageDialog("MMID deleted Successfully");
				} else {
					if (AppState.secureMode) {
						showErrorDialog(getMessage());
					} else {
						showErrorAndRestart("Session Expired! Please LOGIN again");
					}
				}
			}
		}catch(Exception e){

		}
	}

	@Override
	public void onActionRequested(String action, String params) {

		if (action.equalsIgnoreCase("GENERATE")) {
			// split takes a regular expression, so the pipe is escaped. For "12345|AB1234",
			// accountNo becomes "12345" and mmid "AB1234". Params without a pipe throw
			// ArrayIndexOutOfBoundsException at the second index.
			String[] paramTokens = params.split("\\|");
			accountNo = paramTokens[0];
			mmid = paramTokens[1];

			callService("getCustData", "generateMMID");
		} else if (action.equalsIgnoreCase("DELETE")) {
			String[] paramTokens = params.split("\\|");
			accountNo = paramTokens[0];
			mmid = paramTokens[1];

			showDeleteConfirmation();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
try {
		currentActivity = this;
		Bundle extras = getIntent().getExtras();
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setTypeface(AppState.regularFont);

		fetchMmidList("getCustMMID");
	}catch(Exception e){

	}}

	@Override
	protected void onResume() {
		super.onResume();
		appContext = currentActivity;
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
			return;
		}
	}

	/**
	 * Rebuilds rows from the reply stored by the last successful list fetch. Accounts under
	 * MMIDLIST get ACCOUNT_NUMBER and ACCOUNT_MMID, with "" for absent keys. Accounts under
	 * NONMMIDAC_LIST get only ACCOUNT_NUMBER. Accounts that have an MMID always come first.
	 */
	public void populateMmidList() {

		rows.clear();

		JSONObject customerMmids = (JSONObject) AppState.getCustomerMmids();
		// Assumes a prior successful fetch; a null stored reply throws here.
		mobileNumber = (String) customerMmids.get("MOBILE_NUMBER");

		if (customerMmids.containsKey("MMIDLIST")) {

			ArrayList tmpList = (JSONArray) customerMmids
					.get("MMIDLIST");

			if (tmpList != null && tmpList.size() > 0) {
				for (Object item : tmpList) {
					JSONObject map = (JSONObject) item;
					HashMap<String, String> tmpMap = new HashMap<String, String>();

					if (map.containsKey("ACCOUNT_NUMBER")) {
						tmpMap.put("ACCOUNT_NUMBER", map.get("ACCOUNT_NUMBER")
								.toString());
					} else {
						tmpMap.put("ACCOUNT_NUMBER", "");
					}

					if (map.containsKey("ACCOUNT_MMID")) {
						tmpMap.put("ACCOUNT_MMID", map.get("ACCOUNT_MMID")
								.toString());
					} else {
						tmpMap.put("ACCOUNT_MMID", "");
					}

					rows.add(tmpMap);
				}
			}
			// The MMIDLIST array read from the reply is emptied once its entries have been copied
			// into rows.
			if (tmpList != null) {
				tmpList.clear();
			}
		}

		if (customerMmids.containsKey("NONMMIDAC_LIST")) {

			ArrayList tmpList = (JSONArray) customerMmids
					.get("NONMMIDAC_LIST");

			if (tmpList != null && tmpList.size() > 0) {
				for (Object item : tmpList) {
					JSONObject map = (JSONObject) item;
					HashMap<String, String> tmpMap = new HashMap<String, String>();

					if (map.containsKey("ACCOUNT_NUMBER")) {
						tmpMap.put("ACCOUNT_NUMBER", map.get("ACCOUNT_NUMBER")
								.toString());
					} else {
						tmpMap.put("ACCOUNT_NUMBER", "");
					}

					rows.add(tmpMap);
				}
			}
		}
		// A new adapter is built from rows on each call instead of updating the previous one.
		ListView list = (ListView) findViewById(android.R.id.list);

		MmidListAdapter listAdap = new MmidListAdapter(currentActivity, rows,
				currentActivity);
		list.setAdapter(listAdap);
	}

}
