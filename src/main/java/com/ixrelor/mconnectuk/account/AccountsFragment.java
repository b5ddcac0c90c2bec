/*
 * Lists the customer's TDA accounts and lets the user open an account's details or mini statement.
 * onCreateView builds AccountItem2 rows from the ACCOUNTS array in AppConfig's customer details
 * and gives them to a CompactAccountListAdapter, whose row taps come back through
 * handleAccountAction. That method records selectedAccount and requests a service through
 * callService. buildRequestParams adds the selected account number to the request, and
 * handleResponse stores the returned list in AppConfig and opens ParticularAccount or
 * AccountStatement, or shows a message. Both overrides read selectedAccount, so it must be set
 * before they run.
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

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AccountsFragment extends BaseHostFragment {

	/**
	 * Static, so it holds the view most recently inflated by any instance of this fragment.
	 */
	public static View rootView;
	public AccountItem2 selectedAccount;
	/**
	 * Rebuilt on each onCreateView; a position reported by the adapter indexes straight into this
	 * list.
	 */
	List<AccountItem2> accounts = new ArrayList<AccountItem2>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.account_main, container, false);
		try {
			context = getActivity();
			// Cleared first so that recreating the view does not append the same accounts a second
			// time.
			accounts.clear();
			// A missing ACCOUNTS key or an unexpected type throws into the empty catch below,
			// which returns the layout with no adapter set.
			JSONArray accountsList = (JSONArray) ((JSONObject) AppConfig.getCustomerDetails()).get(
					"ACCOUNTS");
			Iterator it = accountsList.iterator();
			while (it.hasNext()) {
				HashMap accountObj = (JSONObject)it.next();
				// Only entries whose AC_TYPE equals TDA, ignoring case, become rows; entries with
				// any other type or with no AC_TYPE are skipped.
				if (accountObj.containsKey("AC_TYPE") && accountObj.get("AC_TYPE").toString().equalsIgnoreCase("TDA")){
					AccountItem2 ai= new AccountItem2();
					ai.setAccountType(accountObj.get("AC_TYPE").toString());
					if (accountObj.containsKey("AVL_BAL"))
						ai.setAvailableBalance(accountObj.get("AVL_BAL").toString());
					if (accountObj.containsKey("CustId"))
						ai.setCustomerId(accountObj.get("CustId").toString());
					if (accountObj.containsKey("AC_BRN"))
						ai.setBranch(accountObj.get("AC_BRN").toString());
					if (accountObj.containsKey("AC_NO_FORMATTED"))
						ai.setFormattedAccountNumber(accountObj.get("AC_NO_FORMATTED").toString());
					if (accountObj.containsKey("AC_NO"))
						ai.setAccountNumber(accountObj.get("AC_NO").toString());
					if (accountObj.containsKey("AC_NAME"))
						ai.setAccountName(accountObj.get("AC_NAME").toString());
					if (accountObj.containsKey("LastTxnAmt"))
						ai.setLastTxnAmount(accountObj.get("LastTxnAmt").toString());
					if (accountObj.containsKey("LastTxnDate"))
						ai.setLastTxnDate(accountObj.get("LastTxnDate").toString());
					// The currency defaults to an empty string, while a missing name, number or
					// balance stays null.
					ai.setCurrencyCode(accountObj.containsKey("ACC_CUR_CODE") ? accountObj.get("ACC_CUR_CODE").toString() : "");
					accounts.add(ai);
				}
			}

			ListView list = (ListView) rootView.findViewById(android.R.id.list);
			// The listener passes each tap's action and row position on to handleAccountAction.
			CompactAccountListAdapter adapter = new CompactAccountListAdapter(getActivity(), accounts,
					new CompactAccountListAdapter.CompactAccountActionListener() {
						@Override
						public void onAccountAction(String action, int position) {
							handleAccountAction(action, position);
						}
					});
			list.setAdapter(adapter);

		} catch (Exception e) { }
		return rootView;
	}

	/**
	 * Sets selectedAccount first, even for an unknown action. It then maps ACC_DETAILS to
	 * getAccountDetails_INTL_ISO and ACC_STMT to getMiniStatement; a null or other action sends
	 * nothing. An out-of-range position throws and is silently swallowed.
	 */
	public void handleAccountAction(String action, int position)
	{
		try{
			selectedAccount = accounts.get(position);
			String serviceName = "";
			if (action != null)
			{
				if (action.equalsIgnoreCase("ACC_DETAILS"))
					serviceName = "getAccountDetails_INTL_ISO";
				else if (action.equalsIgnoreCase("ACC_STMT"))
					serviceName = "getMiniStatement";
				else
					return;
				requestAccountService(serviceName);
			}
		}
		catch(Exception e) {}
	}

	/**
	 * Only the two known service names pass; each is sent through callService with getCustData as
	 * the first argument.
	 */
	public void requestAccountService(String serviceName)
	{
		if (serviceName.equals("getAccountDetails_INTL_ISO") || serviceName.equals("getMiniStatement"))
			callService("getCustData", serviceName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		context = getActivity();

		// The session is checked again each time the fragment resumes, and an invalid session
		// triggers the restart message.
		if (!isSessionValid())
			showMessageAndRestart("Session Expired! Please LOGIN again");
	}

	/**
	 * Both services get METHOD_NAME, and the statement also gets SERVICE_CODE ACMINSTMT. Then
	 * ACC_NUM comes from selectedAccount and efields is set to ACC_NUM. Any other service name
	 * gets params back untouched, and a null selectedAccount throws here.
	 */
	@Override
	public JSONObject buildRequestParams(String serviceName, JSONObject params)
	{
		if (serviceName.equalsIgnoreCase("getAccountDetails_INTL_ISO"))
			params.put("METHOD_NAME", serviceName);
		else if (serviceName.equalsIgnoreCase("getMiniStatement")) {
			params.put("METHOD_NAME", serviceName);
			params.put("SERVICE_CODE", "ACMINSTMT");
		}
		else 
			return params;

		params.put("ACC_NUM", selectedAccount.getAccountNumber());
		params.put("efields", "ACC_NUM");

		return params;
	}

	/**
	 * For each service, a pending last message means failure: outside secureMode the user is sent
	 * to restart, and in secureMode that message is shown. Otherwise the list is saved in
	 * AppConfig; a non-empty list opens the next screen and an empty one shows a not-found
	 * message. An exception, such as a missing ACDTLS or TRAN_DETAILS key, is swallowed and
	 * nothing is shown.
	 */
	@Override
	public void handleResponse(String serviceName, JSONObject responseObj)
	{
		try {
			if (serviceName.equals("getAccountDetails_INTL_ISO")) {
				String errMessage = "";
				if (!hasLastMessage()) {
					ArrayList accountDetailsList = (JSONArray) responseObj.get("ACDTLS");
					AppConfig.setAccountDetails(accountDetailsList);
					if (accountDetailsList.size() > 0) {
						Intent accDtls = new Intent(getActivity(), ParticularAccount.class);
						startActivity(accDtls);
						return;
					} else//Account Details not found
						errMessage = "Account Details not found.";
				} else {
					if (!AppConfig.secureMode) {
						showMessageAndRestart("Session Expired! Please LOGIN again");
						return;
					}
					else
						errMessage = getLastMessage();
				}
				showMessage(errMessage);
			}
			else if (serviceName.equals("getMiniStatement")) {
				String errMessage = "";
				if (!hasLastMessage()) {
					ArrayList txnHistoryList = (JSONArray) responseObj.get("TRAN_DETAILS");
					AppConfig.setMiniStatement(txnHistoryList);
					if (txnHistoryList.size() > 0) {
						Intent txnHistoryDtls = new Intent(getActivity(),
								AccountStatement.class);
						// The statement screen gets the selected account's number, balance and
						// currency as extras, and the currency may be an empty string.
						txnHistoryDtls.putExtra("ACC_NUM", selectedAccount.getAccountNumber());
						txnHistoryDtls.putExtra("AVL_BAL", selectedAccount.getAvailableBalance());
						txnHistoryDtls.putExtra("CURR_CODE", selectedAccount.getCurrencyCode());
						startActivity(txnHistoryDtls);
						return;
					} else//Transaction Details not found
						errMessage = "Transaction Details not found.";
				} else {
					if (!AppConfig.secureMode) {
						showMessageAndRestart("Session Expired! Please LOGIN again");
						return;
					}
					else
						errMessage = getLastMessage();
				}
				showMessage(errMessage);
			}
		} catch(Exception e) {}
	}

}
