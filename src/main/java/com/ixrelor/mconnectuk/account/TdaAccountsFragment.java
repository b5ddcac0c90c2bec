/*
 * Lists the customer's accounts whose AC_TYPE is RD and requests details or a mini statement for
 * the chosen one. onCreateView rebuilds accountList from the ACCOUNTS array in AppConfig's
 * customer details and hands it to an AccountListAdapter6, whose onAction callbacks go to
 * onAccountAction. That method stores the tapped account in selectedAccount before calling
 * requestAccountService, because buildRequestParams and handleResponse both read it. A successful
 * response is saved in AppConfig and opens ParticularAccount or AccountStatement; otherwise a
 * message is shown or the session is restarted.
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
 * List View of RD Accounts
 */

public class TdaAccountsFragment extends BaseHostFragment {
	/**
	 * Passed to the adapter; indexes coming back from row actions are looked up here.
	 */
	List<TdaAccount> accountList = new ArrayList<>();
	/**
	 * Last account acted on; buildRequestParams and handleResponse rely on it being set first.
	 */
	public TdaAccount selectedAccount;
	public static View rootView;

	/**
	 * Matching ignores case, so "Acc_Details" also asks for account details. selectedAccount is
	 * replaced even when the action turns out unknown and the method returns. A bad index throws
	 * before the assignment, leaving the previous account selected and nothing requested.
	 */
	public void onAccountAction(String action, int index) {	// On Action on Item of List at Index
		try {
			selectedAccount = accountList.get(index);	// Get Account
			// Perform Action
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
	 * Only exact, case-sensitive names pass; other values do nothing.
	 */
	public void requestAccountService(String actType) {
		// Request for only specific types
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
			// Emptied so recreating the view does not append the same accounts again.
			accountList.clear();
			JSONObject customerDetails = (JSONObject) AppConfig.getCustomerDetails();
			JSONArray cards = (JSONArray)customerDetails.get("ACCOUNTS");

			for (Iterator resource = cards.iterator(); resource.hasNext(); ) {
				HashMap<String,Object> accountDetails = (JSONObject) resource.next();
				// Together with the next check, this keeps only entries whose AC_TYPE equals RD,
				// ignoring case. A key present with a null value passes this check and then throws
				// on toString, which aborts the whole loop.
				if (!accountDetails.containsKey("AC_TYPE"))
					continue;

				if (!accountDetails.get("AC_TYPE").toString().equalsIgnoreCase("RD"))
					continue;

				TdaAccount tdaAccount = new TdaAccount();

				// Passed on, but TdaAccount keeps nothing for it.
				tdaAccount.setAccountType(accountDetails.get("AC_TYPE").toString());			// AC_TYPE

				if(accountDetails.containsKey("AVL_BAL"))	{
					tdaAccount.setAvailableBalance(accountDetails.get("AVL_BAL").toString());
				}

				if(accountDetails.containsKey("CustId"))	{
					tdaAccount.setCustomerId(accountDetails.get("CustId").toString());
				}

				if(accountDetails.containsKey("AC_BRN"))	{
					tdaAccount.setBranchCode(accountDetails.get("AC_BRN").toString());
				}

				if(accountDetails.containsKey("AC_NO_FORMATTED"))	{
					tdaAccount.setFormattedAccountNumber(accountDetails.get("AC_NO_FORMATTED").toString());	// FormattedAccountNumber
				}

				if(accountDetails.containsKey("AC_NO"))	{
					tdaAccount.setAccountNumber(accountDetails.get("AC_NO").toString());
				}

				if(accountDetails.containsKey("AC_NAME"))	{
					tdaAccount.setAccountName(accountDetails.get("AC_NAME").toString());
				}

				if(accountDetails.containsKey("LastTxnAmt"))	{
					tdaAccount.setLastTxnAmount(accountDetails.get("LastTxnAmt").toString());
				}

				if(accountDetails.containsKey("LastTxnDate"))	{
					tdaAccount.setLastTxnDate(accountDetails.get("LastTxnDate").toString()); // LastTxnDate
				}
				// The empty default keeps the currency text from showing "null"; other missing
				// fields stay null.
				String currencyCode = "";
				if(accountDetails.containsKey("ACC_CUR_CODE"))	{
					currencyCode = accountDetails.get("ACC_CUR_CODE").toString();
				}

				tdaAccount.setCurrencyCode(currencyCode);	// Currency Code

				accountList.add(tdaAccount);
			}

			ListView listview =(ListView) rootView.findViewById(android.R.id.list);
			AccountListAdapter6 accountAdapter = new AccountListAdapter6(getActivity(), accountList, new AccountListAdapter6.ActionListener() {
				@Override
				public void onAction(String action, int index) {
					TdaAccountsFragment.this.onAccountAction(action, index);
				}
			});

			// Reached only if the loop finished; any exception above leaves the list without an
			// adapter, even for accounts already collected.
			listview.setAdapter(accountAdapter);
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
	 * For the two known ids, this sets METHOD_NAME and adds SERVICE_CODE for the mini statement.
	 * It then adds the selected account number under ACC_NUM. Other ids come back unchanged.
	 * selectedAccount must not be null for the two known ids.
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
	 * Both ids follow the same shape. With no last message, the response array (ACDTLS or
	 * TRAN_DETAILS) is stored in AppConfig; if it has entries, the matching screen is started and
	 * the method returns, and an empty array leads to a not-found message. With a last message,
	 * secure mode shows it and otherwise the session is restarted.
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
					// If TRAN_DETAILS is absent, size() below throws and the catch ends handling
					// without any message.
					ArrayList cardStatement = (JSONArray)responseMap.get("TRAN_DETAILS");
					AppConfig.setMiniStatement(cardStatement);	// Store Data Received for Transactions
					if (cardStatement.size() > 0) {
						Intent dPayments = new Intent(getActivity(), AccountStatement.class);
						dPayments.putExtra("ACC_NUM", selectedAccount.getAccountNumber());	// Account Number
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
