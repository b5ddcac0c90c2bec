/*
 * Shows the customer's loan accounts and fetches details or a mini statement for the account the
 * user taps. onCreateView keeps the cached customer entries of type LAA as AccountSummary objects
 * in accounts and hands that list to a NoBalanceAccountListAdapter whose callback goes to
 * onItemAction. onItemAction records selectedAccount and picks a request name, and sendRequest
 * passes it to callService. The BaseHostFragment overrides buildRequestParams and handleResponse
 * use selectedAccount to fill the request and to act on the reply. selectedAccount must therefore
 * have been set by a tap before either of them reads it.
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
 * Class for maintaining loan accounts
 */

public class LoanAccountsFragment extends BaseHostFragment {

    /**
     * Static, so it holds the view of whichever instance inflated last.
     */
    public static View rootView;
    /**
     * Positions from the adapter index this list directly, since the same list object is handed to
     * the adapter.
     */
    List<AccountSummary> accounts = new ArrayList<AccountSummary>();
    public AccountSummary selectedAccount;

    /**
     * Method for onclick of action on account list
     * @param action action of click
     * @param position position
     */
    public void onItemAction(String action, int position) {
        try {
            String req = "";
            // An out-of-range position throws here and the catch ends the tap with no request;
            // because this runs before the action check, an unknown action still replaces
            // selectedAccount.
            selectedAccount = accounts.get(position);
            if (action != null && action.equalsIgnoreCase("ACC_DETAILS")) {
                req = "getAccountDetails_INTL_ISO";
            } else if (action != null && action.equalsIgnoreCase("ACC_STMT")) {
                req = "getMiniStatement";
            } else {
                return;
            }
            sendRequest(req);
        } catch (Exception e) {
        }
    }

    /**
     * Method for sending request to service
     * @param req request
     */
    public void sendRequest(String req) {
        // Only the two names produced by onItemAction reach callService, both under the same first
        // argument; any other name does nothing.
        if (req.equals("getAccountDetails_INTL_ISO") || req.equals("getMiniStatement")) {
            callService("getCustData", req);
            return;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.account_main, container, false);

        try {
            context = getActivity();

            // Cleared first so a recreated view does not list the same accounts twice.
            accounts.clear();
            JSONObject data = (JSONObject) AppConfig.getCustomerDetails();

            // If the customer data or its ACCOUNTS array is missing, the exception is swallowed
            // below and the layout is returned with no adapter.
            JSONArray plist = (JSONArray) data.get("ACCOUNTS");
            Iterator<HashMap> iterator = plist.iterator();
            while (iterator.hasNext()) {
                HashMap map = (JSONObject) iterator.next();
                // Matches LAA in any letter case; entries without AC_TYPE are skipped.
                if (map.containsKey("AC_TYPE")
                        && (map.get("AC_TYPE").toString()
                        .equalsIgnoreCase("LAA"))) {
                    AccountSummary acc = new AccountSummary();

                    acc.setAccountType(map.get("AC_TYPE")
                            .toString());

                    if (map.containsKey("AVL_BAL")) {
                        acc.setAvailableBalance(map.get("AVL_BAL")
                                .toString());
                    }

                    if (map.containsKey("CustId")) {
                        acc.setCustomerId(map.get("CustId")
                                .toString());
                    }

                    if (map.containsKey("AC_BRN")) {
                        acc.setBranch(map.get("AC_BRN").toString());
                    }

                    if (map.containsKey("AC_NO_FORMATTED")) {
                        acc.setFormattedAccountNumber(map.get(
                                "AC_NO_FORMATTED").toString());
                    }

                    if (map.containsKey("AC_NO")) {
                        acc.setAccountNumber(map.get("AC_NO")
                                .toString());
                    }

                    if (map.containsKey("AC_NAME")) {
                        acc.setAccountName(map.get("AC_NAME")
                                .toString());
                    }

                    if (map.containsKey("LastTxnAmt")) {
                        acc.setLastTxnAmount(map.get("LastTxnAmt")
                                .toString());
                    }

                    if (map.containsKey("LastTxnDate")) {
                        acc.setLastTxnDate(map.get("LastTxnDate")
                                .toString());
                    }

                    // Currency falls back to an empty string, while for other absent keys the
                    // setter is simply not called.
                    acc.setCurrencyCode(map.containsKey(
                            "ACC_CUR_CODE") ? map.get(
                            "ACC_CUR_CODE").toString() : "");

                    accounts.add(acc);
                }
            }

            ListView listView = (ListView) rootView.findViewById(android.R.id.list);
            NoBalanceAccountListAdapter adapter = new NoBalanceAccountListAdapter(
                    getActivity(), accounts, new NoBalanceAccountListAdapter.NoBalanceAccountActionListener() {
                @Override
                public void onAccountAction(String action, int position) {
                    onItemAction(action, position);
                }
            });
            listView.setAdapter(adapter);

        } catch (Exception e) {
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        context = getActivity();

        if (!isSessionValid()) {
            showMessageAndRestart("Session Expired! Please LOGIN again");
        }
    }

    @Override
    public JSONObject buildRequestParams(String reqType, JSONObject params) {

        // Names are compared ignoring case here but exactly in sendRequest and handleResponse. Any
        // other type returns params unchanged, without ACC_NUM. For getMiniStatement the map ends
        // with METHOD_NAME, SERVICE_CODE ACMINSTMT, ACC_NUM and efields naming ACC_NUM.
        if (reqType.equalsIgnoreCase("getAccountDetails_INTL_ISO")) {
            params.put("METHOD_NAME", reqType);
        } else if (reqType.equalsIgnoreCase("getMiniStatement")) {
            params.put("METHOD_NAME", reqType);
            params.put("SERVICE_CODE", "ACMINSTMT");
        } else {
            return params;
        }

        params.put("ACC_NUM",
                selectedAccount.getAccountNumber());
        params.put("efields", "ACC_NUM");

        return params;
    }

    @Override
    public void handleResponse(String reqType, JSONObject respParams) {

        try {
            if (reqType.equals("getAccountDetails_INTL_ISO")) {
                // A pending last message replaces the data: outside secure mode it is handled as
                // an expired session, and in secure mode its text is shown.
                if (!hasLastMessage()) {

                    JSONArray list = (JSONArray) respParams.get("ACDTLS");
                    // Stored before the size check, so an empty reply still replaces what
                    // AppConfig held; ParticularAccount is started with no extras.
                    AppConfig.setAccountDetails(list);

                    if (list.size() > 0) {
                        Intent in = new Intent(getActivity(), ParticularAccount.class);
                        startActivity(in);
                    } else {
                        showMessage("Account Details not found.");
                    }
                } else {
                    if (!AppConfig.secureMode) {
                        showMessageAndRestart("Session Expired! Please LOGIN again");
                    } else {
                        showMessage(getLastMessage());
                    }
                }
            } else if (reqType.equals("getMiniStatement")) {

                if (!hasLastMessage()) {

                    // A missing TRAN_DETAILS key gives null, list.size() then throws, and the
                    // catch drops the reply without any message.
                    JSONArray list = (JSONArray) respParams.get("TRAN_DETAILS");
                    AppConfig.setMiniStatement(list);

                    if (list.size() > 0) {
                        Intent in = new Intent(getActivity(), AccountStatement.class);

                        // Number, balance and currency come from selectedAccount as extras,
                        // alongside the transactions stored in AppConfig.
                        in.putExtra("ACC_NUM", selectedAccount.getAccountNumber());
                        in.putExtra("AVL_BAL", selectedAccount.getAvailableBalance());
                        in.putExtra("CURR_CODE", selectedAccount.getCurrencyCode());

                        startActivity(in);
                    } else {
                        showMessage("Transaction Details not found.");
                    }
                } else {
                    if (!AppConfig.secureMode) {
                        showMessageAndRestart("Session Expired! Please LOGIN again");
                    } else {
                        showMessage(getLastMessage());
                    }
                }

            }
        } catch (Exception e) {
        }
    }

}
