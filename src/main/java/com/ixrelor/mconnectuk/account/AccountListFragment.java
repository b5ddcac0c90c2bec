/*
 * Lists the customer's "CAA" accounts and turns taps into back-end requests for account details or
 * a mini statement. onCreateView copies the matching entries from the cached customer JSON into
 * AccountInfo objects and binds them through AccountListAdapter3. A tap reaches openAccountAction,
 * which records selectedAccount and calls requestService. buildRequestParams and handleResponse
 * both read selectedAccount for these two methods, so it must be set before they run. Responses
 * are stored in AppConfig before ParticularAccount or AccountStatement is opened.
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
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccountListFragment extends BaseHostFragment {
    /**
     * Static, so it holds whichever view the latest onCreateView inflated.
     */
    public static View accountMainView;
    List<AccountInfo> accountList = new ArrayList<AccountInfo>();
    public AccountInfo selectedAccount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        accountMainView = inflater.inflate(R.layout.account_main, container, false);

        try {
            context = getActivity();
            // Cleared so that recreating the view does not list the same accounts twice.
            accountList.clear();
            // If "ACCOUNTS" is missing or not an array, the exception is caught below and the list
            // is left without an adapter.
            JSONArray menuList = (JSONArray) ((JSONObject)AppConfig.getCustomerDetails()).get("ACCOUNTS");
            for (final Object ref: menuList) {
                JSONObject menu = (JSONObject) ref;
                // The type match ignores case. An entry without "AC_TYPE" throws here and ends the
                // whole loop, so accounts after it are not listed.
                if (menu.get("AC_TYPE").toString().equalsIgnoreCase("CAA")) {
                    AccountInfo account = new AccountInfo();
                    account.setAccountType(menu.get("AC_TYPE").toString());
                    if (menu.containsKey("AVL_BAL")) account.setAvailableBalance(menu.get("AVL_BAL").toString());
                    if (menu.containsKey("CustId")) account.setCustomerId(menu.get("CustId").toString());
                    if (menu.containsKey("AC_BRN")) account.setBranch(menu.get("AC_BRN").toString());
                    if (menu.containsKey("AC_NO_FORMATTED")) account.setFormattedAccountNumber(menu.get("AC_NO_FORMATTED").toString());
                    if (menu.containsKey("AC_NO")) account.setAccountNumber(menu.get("AC_NO").toString());
                    if (menu.containsKey("AC_NAME")) account.setAccountName(menu.get("AC_NAME").toString());
                    if (menu.containsKey("LastTxnAmt")) account.setLastTxnAmount(menu.get("LastTxnAmt").toString());
                    if (menu.containsKey("LastTxnDate")) account.setLastTxnDate(menu.get("LastTxnDate").toString());
                    // Currency falls back to an empty string, so it is never null for a listed
                    // account. The other fields stay null when their keys are absent.
                    account.setCurrencyCode(menu.containsKey("ACC_CUR_CODE") ? menu.get("ACC_CUR_CODE").toString() : "");
                    accountList.add(account);
                }
            }

            ListView list = (ListView) accountMainView.findViewById(android.R.id.list);
            // The adapter's position indexes accountList directly. This works because the adapter
            // is given that same list, in the same order.
            AccountListAdapter3 adapter = new AccountListAdapter3(getActivity(), accountList, new AccountListAdapter3.AccountActionListener() {
                @Override
                public void onAccountAction(String action, int position) {
                    openAccountAction(action, position);
                }
            });
            list.setAdapter(adapter);
        }
        catch(Exception ex) {

        }

        return accountMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        context = getActivity();
        // Checked on every resume, so an expired session restarts login when the user returns to
        // this screen.
        if (!isSessionValid()) showMessageAndRestart("Session Expired! Please LOGIN again");
    }

    @Override
    public JSONObject buildRequestParams(String strMethodName, JSONObject input) {
        // Only these two method names gain fields. Any other request is returned unchanged and
        // carries no account number.
        if (strMethodName.equalsIgnoreCase("getAccountDetails_INTL_ISO")) {
            input.put("METHOD_NAME", strMethodName);
        } else if (strMethodName.equalsIgnoreCase("getMiniStatement")) {
            input.put("METHOD_NAME", strMethodName);
            input.put("SERVICE_CODE", "ACMINSTMT");
        } else {
            return input;
        }
        // Both requests carry the selected account's number. A null selectedAccount throws here.
        input.put("ACC_NUM", selectedAccount.getAccountNumber());
        input.put("efields", "ACC_NUM");
        return input;
    }

    @Override
    public void handleResponse(String strMethodName, JSONObject ref) {
        try {
            JSONArray list;
            if (strMethodName.equals("getAccountDetails_INTL_ISO")) {
                // A pending last message replaces normal handling. Outside secure mode it is
                // treated as session expiry and restarts login; in secure mode the message is
                // shown.
                if (!hasLastMessage()) {
                    list = (JSONArray) ref.get("ACDTLS");
                    // The list is stored even when empty, and the screen opens only when there is
                    // at least one row. If "ACDTLS" is missing, size() throws on null and the
                    // catch at the end means nothing is shown.
                    AppConfig.setAccountDetails(list);
                    if (list.size() > 0)
                        startActivity(new Intent(getActivity(), ParticularAccount.class));
                    else
                        showMessage("Account Details not found.");
                } else {
                    if (!AppConfig.secureMode)
                        showMessageAndRestart("Session Expired! Please LOGIN again");
                    else
                        showMessage(getLastMessage());
                    return;
                }
            } else if (strMethodName.equals("getMiniStatement")) {
                if (!hasLastMessage()) {
                    list = (JSONArray) ref.get("TRAN_DETAILS");
                    AppConfig.setMiniStatement(list);
                    if (list.size() > 0) {
                        Intent accStmt = new Intent(getActivity(), AccountStatement.class);
                        // The statement screen receives the number, balance and currency from the
                        // account tapped. The currency may be the empty fallback.
                        accStmt.putExtra("ACC_NUM", selectedAccount.getAccountNumber());
                        accStmt.putExtra("AVL_BAL", selectedAccount.getAvailableBalance());
                        accStmt.putExtra("CURR_CODE", selectedAccount.getCurrencyCode());
                        startActivity(accStmt);
                    } else
                        showMessage("Transaction Details not found.");
                } else {
                    if (!AppConfig.secureMode)
                        showMessageAndRestart("Session Expired! Please LOGIN again");
                    else
                        showMessage(getLastMessage());
                    return;
                }
            }
        } catch (Exception ex) { }
    }

    public void openAccountAction(String accAction, int position) {
        try {
            // Selection is set before the action is checked, so an unknown action still changes
            // selectedAccount. A position out of range throws, is caught, and sends no request.
            selectedAccount = accountList.get(position);

            String action = "";
            if (accAction!=null && accAction.equalsIgnoreCase("ACC_DETAILS")) {
                action = "getAccountDetails_INTL_ISO";
            } else if (accAction != null && accAction.equalsIgnoreCase("ACC_STMT")) {
                action = "getMiniStatement";
            } else {
                return;
            }

            requestService(action);
        } catch (Exception ex) {

        }
    }

    /**
     * Only the two supported names reach callService, and both go under "getCustData".
     */
    public void requestService(String strMethod) {
        if (strMethod.equals("getAccountDetails_INTL_ISO") || strMethod.equals("getMiniStatement"))
            callService("getCustData", strMethod);
    }
}
