/*
 * Lists the customer's accounts whose AC_TYPE is CCA, taken from AppConfig's customer details, and
 * when a row action fires it requests either the account details or a mini statement for that row
 * through callService. onAccountAction records the chosen row in selectedAccount first, because
 * buildRequestParams puts that account's number into the request and handleResponse passes its
 * number, balance and currency on to the statement screen. A successful reply is stored in
 * AppConfig before ParticularAccount or AccountStatement starts. An empty list or a returned
 * message is shown to the user instead.
 */
package com.ixrelor.mconnectuk.account;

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
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccountFragment extends BaseHostFragment {

	public static View rootView;

	/**
	 * Holds only the CCA rows built in onCreateView, in list order, so a row position from the
	 * adapter indexes straight into it.
	 */
	List<AccountItem> accounts = new ArrayList<>();

	public AccountItem selectedAccount;

	public void onAccountAction(String actionCode, int accountPosition) {
		try {
			// Set before any request so the later request and response steps see the same account;
			// a position outside the list throws here and is caught, so nothing is sent.
			selectedAccount = accounts.get(accountPosition);
			String method = "";
			// Action codes match case-insensitively; any other code, including null, returns
			// without a request.
			if (actionCode != null && actionCode.equalsIgnoreCase("ACC_DETAILS")) {
				method = "getAccountDetails_INTL_ISO";
			} else if (actionCode!=null&&actionCode.equalsIgnoreCase("ACC_STMT")) {
				method = "getMiniStatement";
			}
			else{
				return;
			}
			fetchAccountData(method);
		} catch (Exception e) {
		}	}

	public void fetchAccountData(String methodId) {
		// Only the two supported method ids reach callService, each sent under the name
		// "getCustData".
		if (methodId.equals("getAccountDetails_INTL_ISO") || methodId.equals("getMiniStatement")) {
			callService("getCustData", methodId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.account_main, container, false);
		try {
			context = getActivity();
			// Cleared first because the view can be created again while this fragment instance and
			// its list survive; without it rows would repeat.
			accounts.clear();
			JSONArray respCCAList = (JSONArray) ((JSONObject) AppConfig.getCustomerDetails()).get("ACCOUNTS");
			Iterator iterator = respCCAList.iterator();
			while (iterator.hasNext()) {
				HashMap respAccountsMap = (JSONObject) iterator.next();
				// Rows of any other AC_TYPE are skipped; AC_TYPE must be present or toString
				// throws, and the catch then skips the adapter setup below.
				if (respAccountsMap.get("AC_TYPE").toString().equalsIgnoreCase("CCA")) {
					AccountItem accountItem = new AccountItem();
					accountItem.setAccType(respAccountsMap.get("AC_TYPE").toString());
					if (respAccountsMap.containsKey("AVL_BAL"))
						accountItem.setBalance(respAccountsMap.get("AVL_BAL").toString());
					if (respAccountsMap.containsKey("CustId"))
						accountItem.setCustId(respAccountsMap.get("CustId").toString());
					if (respAccountsMap.containsKey("AC_BRN"))
						accountItem.setBranch(respAccountsMap.get("AC_BRN").toString());
					if (respAccountsMap.containsKey("AC_NO_FORMATTED"))
						accountItem.setFormattedAccNumber(respAccountsMap.get("AC_NO_FORMATTED").toString());
					if (respAccountsMap.containsKey("AC_NO"))
						accountItem.setAccNumber(respAccountsMap.get("AC_NO").toString());
					if (respAccountsMap.containsKey("AC_NAME"))
						accountItem.setAccName(respAccountsMap.get("AC_NAME").toString());
					if (respAccountsMap.containsKey("LastTxnAmt"))
						accountItem.setLastTxnAmount(respAccountsMap.get("LastTxnAmt").toString());
					if (respAccountsMap.containsKey("LastTxnDate"))
						accountItem.setLastTxnDate(respAccountsMap.get("LastTxnDate").toString());
					// The currency code is stored through setCurrency and defaults to an empty
					// string when absent.
					accountItem.setCurrency(respAccountsMap.containsKey("ACC_CUR_CODE")?respAccountsMap.get("ACC_CUR_CODE").toString():"");
					accounts.add(accountItem);
				}
			}
			ListView accountListView = (ListView) rootView.findViewById(android.R.id.list);
			// The listener forwards each row action to this fragment's onAccountAction, passing
			// the row position unchanged.
			AccountListAdapter2 adapter = new AccountListAdapter2(getActivity(), accounts, new AccountListAdapter2.AccountActionListener() {
				@Override
				public void onAccountAction(String actioncode, int pos) {
					AccountFragment.this.onAccountAction(actioncode, pos);
				}
			});
			accountListView.setAdapter(adapter);
		} catch (Exception ex) {
		}return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		context = getActivity();
		// Checked on every resume, so a fragment brought back after the session ended sends the
		// user to log in again.
		if (!isSessionValid()) {
			showMessageAndRestart("Session Expired! Please LOGIN again");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public JSONObject buildRequestParams(String methodId, JSONObject reqMap) {
		// Both methods send METHOD_NAME and only the mini statement adds SERVICE_CODE; any other
		// id gets the map back untouched, without ACC_NUM.
		if (methodId.equalsIgnoreCase("getAccountDetails_INTL_ISO")) {
			reqMap.put("METHOD_NAME", methodId);
		} else if (methodId.equalsIgnoreCase("getMiniStatement")) {
			reqMap.put("METHOD_NAME", methodId);
			reqMap.put("SERVICE_CODE", "ACMINSTMT");
		} else {
			return reqMap;
		}
		// Reads selectedAccount, so this relies on onAccountAction having run first.
		reqMap.put("ACC_NUM", selectedAccount.getAccNumber());
		reqMap.put("efields", "ACC_NUM");
		return reqMap;
	}

	@Override
	public void handleResponse(String methodId, JSONObject resMap) {
		try {
			String errMsg;
			if (methodId.equals("getAccountDetails_INTL_ISO")) {
				// With no pending message the reply list is stored in AppConfig even when empty,
				// and the next screen reads it from there.
				if (!hasLastMessage()) {
					ArrayList accountList = (JSONArray) resMap.get("ACDTLS");
					AppConfig.setAccountDetails(accountList);
					if (accountList.size() > 0) {
						Intent intent = new Intent(getActivity(), ParticularAccount.class);
						startActivity(intent);
						return;
					} else {
						errMsg = "Account Details not found.";
					}
				} else {
					// When a message is present, outside secureMode it is treated as an expired
					// session and the app restarts; in secureMode the message itself is shown.
					if (!(AppConfig.secureMode)) {
						showMessageAndRestart("Session Expired! Please LOGIN again");
						return;
					} else {
						errMsg = getLastMessage();
					}
				}
			} else if (methodId.equals("getMiniStatement")) {
				if (!hasLastMessage()) {
					ArrayList crossBkingList = (JSONArray) resMap.get("TRAN_DETAILS");
					AppConfig.setMiniStatement(crossBkingList);
					if (crossBkingList.size() > 0) {
						Intent intent = new Intent(getActivity(), AccountStatement.class);
						intent.putExtra("ACC_NUM", selectedAccount.getAccNumber());
						intent.putExtra("AVL_BAL", selectedAccount.getBalance());
						// The currency code is read through getCurrency, matching how onCreateView
						// stored it.
						intent.putExtra("CURR_CODE", selectedAccount.getCurrency());
						startActivity(intent);
						return;
					} else {
						errMsg = "Transaction Details not found.";
					}
				} else {
					if (!(AppConfig.secureMode)) {
						showMessageAndRestart("Session Expired! Please LOGIN again");
						return;
					} else {
						errMsg = getLastMessage();
					}
				}
			} else {
				// Responses for any other method id are ignored here.
				return;
			}
			// Reached only on the failure paths above, since each success path returns right after
			// starting its activity.
			showMessage(errMsg);
		} catch (Exception e) {
		}
	}
}
