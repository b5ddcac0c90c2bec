/*
 * Lists the customer's PPF accounts and opens their details or mini statement on request.
 * onCreateView rebuilds accountList from the ACCOUNTS array in the cached customer details,
 * keeping entries whose AC_TYPE is PPF. It binds that list to a PpfAccountAdapter whose row taps
 * come back to onAccountAction. That method records the tapped account in selectedAccount and
 * starts the service call through requestAccountService. buildRequestParams and handleResponse
 * then read selectedAccount for its number, balance and currency. A successful response is stored
 * in AppConfig before ParticularAccount or AccountStatement is started; otherwise a message is
 * shown or the session is restarted.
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

/**
 * List View of PPF Accounts
 */
public class PpfAccountsFragment extends BaseHostFragment  {

	/**
	 * Row positions from the adapter index into this list, since the adapter is built on it.
	 */
	List<PpfAccount> accountList = new ArrayList<>();
	/**
	 * Set on each tap and read while the request is built and the response handled, so it must be
	 * set before any service call.
	 */
	public PpfAccount selectedAccount;
	public static View rootView;

    /**
     * Matching ignores case, so "acc_stmt" also maps to getMiniStatement. A null or unknown action
     * returns after selectedAccount has already changed. An index outside the list throws before
     * the assignment, so nothing is requested and the previous account stays selected.
     */
    public void onAccountAction(String action, int index) {	// On Action on Item of List at Index
		try {
			selectedAccount = accountList.get(index);	// Get Account
			// Decide Action
			String requestType = null;
			if (action != null && action.equalsIgnoreCase("ACC_DETAILS")) {
				requestType = "getAccountDetails_INTL_ISO";
			} else if (action != null && action.equalsIgnoreCase("ACC_STMT")) {
				requestType = "getMiniStatement";
			} else {
				return;
			}

			requestAccountService(requestType);
		} catch (Exception e) {
		}
    }

	/**
	 * Uses case-sensitive equals, so only the exact names set by onAccountAction get through;
	 * anything else is ignored.
	 */
	public void requestAccountService(String actType) {
		// Check Request Type for allowed service
		if (actType.equals("getAccountDetails_INTL_ISO") || actType.equals("getMiniStatement")) {
			callService("getCustData", actType);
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
			// Cleared first so a recreated view does not list each account twice.
			accountList.clear();
			JSONObject customerDetails = (JSONObject) AppConfig.getCustomerDetails();
			// If ACCOUNTS is missing, iterating it throws and the catch below skips setAdapter, so
			// the list gets no adapter at all.
			JSONArray cards = (JSONArray)customerDetails.get("ACCOUNTS");

			for (Iterator resource = cards.iterator(); resource.hasNext(); ) {
				HashMap<String,Object> accountDetails = (JSONObject) resource.next();
				// Keeps only PPF accounts. An entry without AC_TYPE is skipped.
				if (accountDetails.get("AC_TYPE") == null || !accountDetails.get("AC_TYPE").toString().equalsIgnoreCase("PPF"))
					continue;

				PpfAccount ppfAccount = new PpfAccount();

				// The type is passed on, but PpfAccount stores nothing for it.
				ppfAccount.setAccountType(accountDetails.get("AC_TYPE").toString());			// AC_TYPE

				if(accountDetails.containsKey("AVL_BAL"))	{
					ppfAccount.setAvailableBalance(accountDetails.get("AVL_BAL").toString());
				}

				if(accountDetails.containsKey("CustId"))	{
					ppfAccount.setCustomerId(accountDetails.get("CustId").toString());
				}

				if(accountDetails.containsKey("AC_BRN"))	{
					ppfAccount.setBranchCode(accountDetails.get("AC_BRN").toString());
				}

				if(accountDetails.containsKey("AC_NO_FORMATTED"))	{
					ppfAccount.setFormattedAccountNumber(accountDetails.get("AC_NO_FORMATTED").toString());	// FormattedAccountNumber
				}

				if(accountDetails.containsKey("AC_NO"))	{
					ppfAccount.setAccountNumber(accountDetails.get("AC_NO").toString());
				}

				if(accountDetails.containsKey("AC_NAME"))	{
					ppfAccount.setAccountName(accountDetails.get("AC_NAME").toString());
				}

				if(accountDetails.containsKey("LastTxnAmt"))	{
					ppfAccount.setLastTxnAmount(accountDetails.get("LastTxnAmt").toString());
				}

				if(accountDetails.containsKey("LastTxnDate"))	{
					ppfAccount.setLastTxnDate(accountDetails.get("LastTxnDate").toString()); // LastTxnDate
				}

				// Defaults to an empty string so the row shows no currency rather than "null";
				// name, number and balance get no such default.
				String currencyCode = "";
				if(accountDetails.containsKey("ACC_CUR_CODE"))	{
					currencyCode = accountDetails.get("ACC_CUR_CODE").toString();
				}

				ppfAccount.setCurrencyCode(currencyCode);	// Currency Code

				accountList.add(ppfAccount);
			}

			ListView listview =(ListView) rootView.findViewById(android.R.id.list);
			PpfAccountAdapter ppfAccountAdapter = new PpfAccountAdapter(getActivity(), accountList, new PpfAccountAdapter.PpfItemListener() {
				@Override
				public void onAccountAction(String action, int index) {
					PpfAccountsFragment.this.onAccountAction(action, index);
				}
			});

			listview.setAdapter(ppfAccountAdapter);
		} catch (Exception e) {
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		context = getActivity();
		if (!isSessionValid()) { // Session expired
			showMessageAndRestart("Session Expired! Please LOGIN again");
		}
	}

	/**
	 * Only the account details and mini statement ids receive METHOD_NAME and ACC_NUM, with
	 * SERVICE_CODE added for the statement. Any other id returns the params untouched. Both known
	 * paths dereference selectedAccount, which must already be set.
	 */
	@Override
	public JSONObject buildRequestParams(String requestId, JSONObject requestParams) { // Called before calling service for requested method name
		// build map to pass data to server
        if (requestId.equalsIgnoreCase("getAccountDetails_INTL_ISO")) { // Account Details Request
			requestParams.put("METHOD_NAME", requestId);
		} else if (requestId.equalsIgnoreCase("getMiniStatement")) {
			requestParams.put("METHOD_NAME", requestId);
			requestParams.put("SERVICE_CODE", "ACMINSTMT");
        } else {
            return requestParams;
        }

        requestParams.put("ACC_NUM", selectedAccount.getAccountNumber());	// Account Number
		requestParams.put("efields", "ACC_NUM");
        return requestParams;
    }

	/**
	 * For either request with no last message, the response array is stored in AppConfig and, when
	 * it is non-empty, the next screen opens; an empty array shows a not-found message. When a
	 * last message exists, secure mode shows it and otherwise the session is restarted. A response
	 * missing its array makes size() throw, and the catch ends handling with no message.
	 */
	@Override
	public void handleResponse(String messageCode, JSONObject responseMap) { // Handle Response from service calls
	    try {
			if (messageCode.equals("getAccountDetails_INTL_ISO")) {	// Account Details Request
				String alertMsg = "";
				if (!hasLastMessage()) {
	                ArrayList cardDetails = (JSONArray)responseMap.get("ACDTLS");
					AppConfig.setAccountDetails(cardDetails);	// Store Data Received
					if (cardDetails.size() > 0) {
						Intent particularCard = new Intent(getActivity(), ParticularAccount.class);	// Move to Particular Account Page
						startActivity(particularCard);
						return;
					} else {
						alertMsg = "Account Details not found.";	// No details received
					}
				} else if (!AppConfig.secureMode) {
					showMessageAndRestart("Session Expired! Please LOGIN again");
					return;
				} else {
					alertMsg = getLastMessage();	// Last message
				}

				showMessage(alertMsg);	// Show Message
			} else if (messageCode.equals("getMiniStatement")) {
				String sErrMsg = "";
				if (!hasLastMessage()) {
					ArrayList cardStatement = (JSONArray)responseMap.get("TRAN_DETAILS");
					AppConfig.setMiniStatement(cardStatement);	// Store Data Received for Transactions
					if (cardStatement.size() > 0) {
						Intent dPayments = new Intent(getActivity(), AccountStatement.class);
						dPayments.putExtra("ACC_NUM", selectedAccount.getAccountNumber());	// Account Number
						// May be null when the account entry had no AVL_BAL.
						dPayments.putExtra("AVL_BAL", selectedAccount.getAvailableBalance());	// Available Balance
						dPayments.putExtra("CURR_CODE", selectedAccount.getCurrencyCode());	// Currency Code
						startActivity(dPayments);
						return;
					} else {
						sErrMsg = "Transaction Details not found.";	// No transactions found
					}
				} else if (!AppConfig.secureMode) {
					showMessageAndRestart("Session Expired! Please LOGIN again");
					return;
				} else {
					sErrMsg = getLastMessage();	// Last message
				}

				showMessage(sErrMsg);	// Show Message
			}
		} catch (Exception e) {
		}
	}
}
