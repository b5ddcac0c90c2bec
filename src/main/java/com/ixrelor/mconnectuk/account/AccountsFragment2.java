/*
 * Shows the customer's SBA accounts from the cached customer details and fetches either the
 * account details or a mini statement for the account the user picks. onCreateView builds the
 * list, and the adapter's callback reaches onAccountAction, which records selectedAccount and asks
 * the base class to call the service. buildRequestParams and handleResponse both read
 * selectedAccount, so it must be set before a request goes out. A successful response is stored in
 * AppConfig and opens the matching screen; otherwise a message is shown or the session restarts.
 */
package com.ixrelor.mconnectuk.account;

import org.json.simple.JSONArray;

import org.json.simple.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.BaseHostFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountsFragment2 extends BaseHostFragment {

	/**
	 * The field is static, so each new view replaces it for every instance of the fragment.
	 */
	public static View rootView;
	List<AccountDetails> accounts = new ArrayList<AccountDetails>();
	public AccountDetails selectedAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.account_main, container, false);

		try {
			context = getActivity();
			// The list is a field that outlives the view, so it is emptied before each rebuild to
			// avoid duplicate rows.
			accounts.clear();
			JSONObject responseMap = (JSONObject) AppConfig
					.getCustomerDetails();
			JSONArray accList = (JSONArray) responseMap
					.get("ACCOUNTS");
			for (Object o : accList) {
				HashMap<String, Object> acc = (JSONObject) o;
				// Only entries whose AC_TYPE equals "SBA", ignoring case, become rows, and all
				// others are skipped.
				if (acc.get("AC_TYPE").toString().equalsIgnoreCase("SBA")) {
					AccountDetails details = new AccountDetails();
					details.setAccountType(acc.get("AC_TYPE").toString());
					if (acc.containsKey("AVL_BAL"))
						details.setAvailableBalance(acc.get("AVL_BAL")
								.toString());
					// The CustId, branch, formatted number and last transaction values are passed
					// to setters that keep nothing.
					if (acc.containsKey("CustId"))
						details.setCustId(acc.get("CustId").toString());
					if (acc.containsKey("AC_BRN")) {
						details.setBranch(acc.get("AC_BRN").toString());
					}
					if (acc.containsKey("AC_NO_FORMATTED")) {
						details.setFormattedAccountNumber(acc.get(
								"AC_NO_FORMATTED").toString());
					}
					if (acc.containsKey("AC_NO")) {
						details.setAccountNumber(acc.get("AC_NO").toString());
					}
					if (acc.containsKey("AC_NAME")) {
						details.setAccountName(acc.get("AC_NAME").toString());
					}
					if (acc.containsKey("LastTxnAmt")) {
						details.setLastTxnAmount(acc.get("LastTxnAmt")
								.toString());
					}
					if (acc.containsKey("LastTxnDate")) {
						details.setLastTxnDate(acc.get("LastTxnDate")
								.toString());
					}
					details.setCurrencyCode(acc.containsKey("ACC_CUR_CODE") ? acc.get("ACC_CUR_CODE").toString() : "");
					accounts.add(details);
				}
			}

			// set accounts to listview
			ListView listView = ((ListView) rootView
					.findViewById(android.R.id.list));
			listView.setAdapter(new AccountListAdapter(getActivity(), accounts,
					new AccountListAdapter.AccountActionListener() {
						@Override
						public void onAccountAction(String action, int index) {
							AccountsFragment2.this.onAccountAction(action,
									index);
						}
					}));

		} catch (Exception e) {
		}
		return rootView;
	}

	public void onAccountAction(String action, int index) {
		try {
			// An index outside the list throws here and the exception is swallowed, so no request
			// is made.
			selectedAccount = accounts.get(index);
			if (action != null && action.equalsIgnoreCase("ACC_DETAILS"))
				this.requestService("getAccountDetails_INTL_ISO");
			else if (action != null && action.equalsIgnoreCase("ACC_STMT"))
				this.requestService("getMiniStatement");
		} catch (Exception e) {
		}
	}

	public void requestService(String method) {
		// Any other method name is ignored. Both accepted names go through the same base-class
		// call, with the method as its second argument.
		if (method.equals("getAccountDetails_INTL_ISO")
				|| method.equals("getMiniStatement"))
			this.callService("getCustData", method);
	}

	@Override
	public void onResume() {
		super.onResume();
		context = this.getActivity();
		if (!this.isSessionValid()) {
			showMessageAndRestart("Session Expired! Please LOGIN again");
		}
	}

	@Override
	public JSONObject buildRequestParams(
			String method, JSONObject data) {

		// A details request carries only the method name, a statement request also adds a service
		// code, and any other method returns the data unchanged without an account number.
		if (method.equalsIgnoreCase("getAccountDetails_INTL_ISO")) {
			data.put("METHOD_NAME", method);
		} else if (method.equalsIgnoreCase("getMiniStatement")) {
			data.put("METHOD_NAME", method);
			data.put("SERVICE_CODE", "ACMINSTMT");
		} else {
			return data;
		}

		// This needs selectedAccount to have been set by onAccountAction, and the line throws if
		// it is still null.
		data.put("ACC_NUM", selectedAccount.getAccountNumber());
		data.put("efields", "ACC_NUM");
		return data;
	}

	@Override
	public void handleResponse(String method,
			JSONObject tag) {

		try {

			String msg;

			if (method.equals("getAccountDetails_INTL_ISO")) {
				// With no pending message, the ACDTLS array is stored and the details screen opens
				// if the array is non-empty. With a pending message, the session restarts outside
				// secure mode, and inside secure mode the message is shown.
				if (!hasLastMessage()) {
					JSONArray acc = (JSONArray) tag.get("ACDTLS");
					AppConfig.setAccountDetails(acc);
					if (acc.size() > 0) {
						Intent accintend = new Intent(getActivity(),
								ParticularAccount.class);
						startActivity(accintend);
						return;
					} else
						msg = "Account Details not found.";
				} else if (!AppConfig.secureMode) {
					showMessageAndRestart("Session Expired! Please LOGIN again");
					return;
				} else
					msg = getLastMessage();

			} else if (method.equals("getMiniStatement")) {
				// Set in advance so that an empty TRAN_DETAILS array falls through to this
				// message.
				msg = "Transaction Details not found.";

				if (!hasLastMessage()) {
					JSONArray acc = (JSONArray) tag
							.get("TRAN_DETAILS");
					AppConfig.setMiniStatement(acc);
					if (acc.size() > 0) {
						Intent accintend = new Intent(getActivity(),
								AccountStatement.class);
						// The statement screen gets the account number, balance and currency from
						// selectedAccount.
						accintend.putExtra("ACC_NUM",
								selectedAccount.getAccountNumber());
						accintend.putExtra("AVL_BAL",
								selectedAccount.getAvailableBalance());
						accintend.putExtra("CURR_CODE",
								selectedAccount.getCurrencyCode());
						startActivity(accintend);
						return;
					}
				} else if (!AppConfig.secureMode) {
					showMessageAndRestart("Session Expired! Please LOGIN again");
					return;
				} else
					msg = getLastMessage();
			} else
				return;

			// Reached only when no screen was started and no restart was triggered.
			showMessage(msg);

		} catch (Exception e) {
		}
	}

}
