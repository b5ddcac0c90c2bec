/*
 * Lists every account whose type is not one of eight excluded codes and fetches details or a mini
 * statement for the one tapped. onCreateView turns the matching cached entries into OtherAccount
 * objects and gives that list to AccountListAdapter4, whose listener forwards taps to
 * onItemAction. onItemAction sets selectedAccount and chooses a request name, and sendRequest
 * hands it to callService. buildRequestParams and handleResponse, overrides of BaseHostFragment,
 * read selectedAccount to add the account number and to pass balance and currency to the statement
 * screen.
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
 * Class for maintaining all other accounts
 */

public class OtherAccountsFragment extends BaseHostFragment {

    /**
     * Static and shared by all instances; each onCreateView overwrites it.
     */
    public static View rootView;
    /**
     * Set on each tap, before the action is checked, and read when the request is built and when a
     * statement reply arrives.
     */
    public OtherAccount selectedAccount;
    /**
     * Same list object the adapter holds, so a tapped position indexes it directly.
     */
    List<OtherAccount> accounts = new ArrayList<OtherAccount>();

    /**
     * Method for onclick of action on account list
     * @param action action
     * @param position position
     */
    public void onItemAction(String action, int position) {
        try {

            String req = "";
            // An out-of-range position throws here and the catch ends the tap silently.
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
     * @param req request to be sent
     */
    public void sendRequest(String req){
        // The two known names go to callService under getCustData; any other name is ignored.
        if (req.equals("getAccountDetails_INTL_ISO") || req.equals("getMiniStatement")){
            callService("getCustData", req);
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

            // Cleared first so recreating the view does not duplicate entries.
            accounts.clear();
            JSONObject data = (JSONObject) AppConfig.getCustomerDetails();

            // A missing customer object or ACCOUNTS array throws; the catch below then returns the
            // layout with no adapter set.
            JSONArray plist = (JSONArray) data.get("ACCOUNTS");
            Iterator<HashMap> iterator = plist.iterator();
            while (iterator.hasNext()) {
                HashMap map = (JSONObject) iterator.next();
                // Keeps every AC_TYPE not matched by the eight codes listed here, in any letter
                // case; entries without AC_TYPE are skipped. A code added to the list moves those
                // accounts out of this tab.
                if (map.containsKey("AC_TYPE")
                        && (!map.get("AC_TYPE").toString().equalsIgnoreCase("SBA")
                        && !map.get("AC_TYPE").toString().equalsIgnoreCase("CAA")
                        && !map.get("AC_TYPE").toString().equalsIgnoreCase("ODA")
                        && !map.get("AC_TYPE").toString().equalsIgnoreCase("CCA")
                        && !map.get("AC_TYPE").toString().equalsIgnoreCase("TDA")
                        && !map.get("AC_TYPE").toString().equalsIgnoreCase("RD")
                        && !map.get("AC_TYPE").toString().equalsIgnoreCase("LAA")
                        && !map.get("AC_TYPE").toString().equalsIgnoreCase("PPF"))) {
                    OtherAccount acc = new OtherAccount();

                    acc.setAccountType(map.get("AC_TYPE")
                            .toString());

                    if (map.containsKey("AVL_BAL")) {
                        acc.setAvailableBalance(map
                                .get("AVL_BAL")
                                .toString());
                    }

                    if (map.containsKey("CustId")) {
                        acc.setCustomerId(map
                                .get("CustId")
                                .toString());
                    }

                    if (map.containsKey("AC_BRN")) {
                        acc.setBranchCode(map.get("AC_BRN")
                                .toString());
                    }

                    if (map.containsKey("AC_NO_FORMATTED")) {
                        acc.setFormattedAccountNumber(map.get(
                                "AC_NO_FORMATTED").toString());
                    }

                    if (map.containsKey("AC_NO")) {
                        acc.setAccountNumber(map
                                .get("AC_NO").toString());
                    }

                    if (map.containsKey("AC_NAME")) {
                        acc.setAccountName(map.get("AC_NAME")
                                .toString());
                    }

                    if (map.containsKey("LastTxnAmt")) {
                        acc.setLastTxnAmount(map
                                .get("LastTxnAmt")
                                .toString());
                    }

                    if (map.containsKey("LastTxnDate")) {
                        acc.setLastTxnDate(map
                                .get("LastTxnDate")
                                .toString());
                    }

                    // An absent currency becomes an empty string; for other absent keys the setter
                    // is skipped.
                    acc.setCurrencyCode(map.containsKey(
                            "ACC_CUR_CODE") ? map
                            .get("ACC_CUR_CODE")
                            .toString()
                            : "");

                    accounts.add(acc);
                }
            }

            ListView listView = (ListView) rootView
                    .findViewById(android.R.id.list);
            // AccountListAdapter4 formats AVL_BAL for display, so a balance of "1500" shows as
            // "1,500.000".
            AccountListAdapter4 adapter = new AccountListAdapter4(getActivity(),
                    accounts, new AccountListAdapter4.AccountActionListener() {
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

        // Case-insensitive here, exact in handleResponse. Unknown types return params untouched,
        // without ACC_NUM.
        if (reqType.equalsIgnoreCase("getAccountDetails_INTL_ISO")) {
            params.put("METHOD_NAME", reqType);
        } else if (reqType.equalsIgnoreCase("getMiniStatement")) {
            params.put("METHOD_NAME", reqType);
            params.put("SERVICE_CODE", "ACMINSTMT");
        } else {
            return params;
        }

        // Needs selectedAccount from a prior tap; both handled types send its number and list
        // ACC_NUM in efields.
        params.put("ACC_NUM",
                selectedAccount.getAccountNumber());
        params.put("efields", "ACC_NUM");

        return params;
    }

    @Override
    public void handleResponse(String reqType, JSONObject respParams) {

        try {
            if (reqType.equals("getAccountDetails_INTL_ISO")) {
                // With a pending last message no data is read: outside secure mode the session is
                // treated as expired, otherwise the message text is shown.
                if (!hasLastMessage()) {

                    JSONArray list = (JSONArray) respParams.get("ACDTLS");
                    // Stored before checking size, so an empty reply still overwrites the previous
                    // details.
                    AppConfig.setAccountDetails(list);

                    if (list.size() > 0) {
                        Intent in = new Intent(getActivity(),
                                ParticularAccount.class);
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

                    // If TRAN_DETAILS is absent, list is null, size() throws, and the reply is
                    // dropped by the catch below.
                    JSONArray list = (JSONArray) respParams.get("TRAN_DETAILS");
                    AppConfig.setMiniStatement(list);

                    if (list.size() > 0) {
                        Intent in = new Intent(getActivity(), AccountStatement.class);

                        // The statement screen receives number, balance and currency of the tapped
                        // account as extras.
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
