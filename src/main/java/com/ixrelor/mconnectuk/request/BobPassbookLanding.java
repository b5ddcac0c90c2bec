/*
 * Shows the passbook landing screen: six tiles, one per account group, each opening the passbook
 * account list for that group. onCreate reads the ACCOUNTS array from AppState's customer details,
 * drops PPF accounts and builds two parallel lists in group order. In those lists, accounts holds
 * AccountDetails objects and the static allAccounts holds string maps of the same fields. Each
 * tile's click handler walks both lists by shared index and copies matching maps into the static
 * filteredAccounts. It then either shows an error or stores that list in AppState and starts
 * EbookAccount with the group name and the DATE extra. onResume sends the user back to login when
 * the session has lapsed.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.account.AccountDetails;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;
import com.ixrelor.mconnectuk.epassbook.EbookAccount;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BobPassbookLanding extends MConnectBaseActivity {

    /**
     * Holds the live instance; the click handlers use it as the Intent context, and onResume
     * restores appContext from it.
     */
    public static Activity activity;

    /**
     * Static, so it outlives the activity; it is cleared at the start of onCreate to drop entries
     * from an earlier visit. Index i here refers to the same account as index i in accounts.
     */
    public static ArrayList<HashMap<String, String>> allAccounts = new ArrayList<HashMap<String, String>>();
    /**
     * Rebuilt on every tile click. The same list object is handed to AppState, so a later click
     * clears and refills the list that AppState was given.
     */
    public static ArrayList<HashMap<String, String>> filteredAccounts = new ArrayList<HashMap<String, String>>();
    LinearLayout savingsLayout, currentLayout, loanLayout, termDepositLayout, overdraftLayout, othersLayout;
    TextView savingsText, currentText, loanText, termDepositText, overdraftText, othersText, messageText1, messageText2, titleText;
    /**
     * Parallel to allAccounts: both are appended in the same step, so their indexes line up.
     */
    List<AccountDetails> accounts = new ArrayList<AccountDetails>();
    /**
     * The DATE extra from the launching intent, passed on unchanged to EbookAccount.
     */
    String date;

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        // Nothing in this class calls a service, so no request parameters are built and null is
        // returned.
        return null;
    }

    @Override
    public void handleResult(String method, JSONObject result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = BobPassbookLanding.this;
        new DatabaseHelper(getBaseContext());

        date = getIntent().getStringExtra("DATE");

        savingsLayout = (LinearLayout) findViewById(R.id.layoutMenu1);
        currentLayout = (LinearLayout) findViewById(R.id.layoutMenu2);
        loanLayout = (LinearLayout) findViewById(R.id.layoutMenu3);
        termDepositLayout = (LinearLayout) findViewById(R.id.layoutMenu4);
        overdraftLayout = (LinearLayout) findViewById(R.id.layoutMenu5);
        othersLayout = (LinearLayout) findViewById(R.id.layoutMenu6);

        savingsText = (TextView) findViewById(R.id.txtMenu1);
        savingsText.setTypeface(AppState.boldFont);
        currentText = (TextView) findViewById(R.id.txtMenu2);
        currentText.setTypeface(AppState.boldFont);
        loanText = (TextView) findViewById(R.id.txtMenu3);
        loanText.setTypeface(AppState.boldFont);
        termDepositText = (TextView) findViewById(R.id.txtMenu4);
        termDepositText.setTypeface(AppState.boldFont);
        overdraftText = (TextView) findViewById(R.id.txtMenu5);
        overdraftText.setTypeface(AppState.boldFont);
        othersText = (TextView) findViewById(R.id.txtMenu6);
        othersText.setTypeface(AppState.boldFont);

        messageText1 = (TextView) findViewById(R.id.txtMessage1);
        messageText1.setTypeface(AppState.boldFont);

        messageText2 = (TextView) findViewById(R.id.txtMessage2);
        messageText2.setTypeface(AppState.boldFont);
        messageText1.setText(AppState.customerName);
        messageText2.setText("Cust ID: "+AppState.customerId);

        titleText = (TextView) findViewById(R.id.title);
        titleText.setTypeface(AppState.regularFont);

        // Both lists are cleared together so they stay aligned when the screen is created again.
        accounts.clear();
        allAccounts.clear();

        JSONObject result = ((JSONObject) AppState.getCustomerDetails());
        ArrayList<JSONObject> accountList = (JSONArray) result.get("ACCOUNTS");

        // Sets the order of the groups. The outer loop walks them so accounts end up grouped: for
        // example, ACCOUNTS of types LAA, SBA, XYZ and PPF become SBA, LAA, XYZ, with PPF left
        // out.
        ArrayList accountTypes = new ArrayList();
        accountTypes.add("SBA");
        accountTypes.add("CAA");
        accountTypes.add("ODA");
        accountTypes.add("TDA");
        accountTypes.add("LAA");
        accountTypes.add("OTHERS");

        // Each account matches at most one group, because OTHERS takes only types outside the five
        // named ones, so no account is added twice. The cost is six passes over the account list.
        for(int l=0;l<accountTypes.size();l++) {
            for (JSONObject my : accountList) {
                AccountDetails accountDetails = null;
                HashMap<String, String> accountMap = new HashMap<String, String>();
                accountMap.clear();

                // The match rule, compared case-insensitively: skip PPF; otherwise take the
                // account when its AC_TYPE equals the current group, or when the group is OTHERS
                // and AC_TYPE is none of SBA, CAA, ODA, TDA or LAA.
                if (!my.get("AC_TYPE").toString().equalsIgnoreCase("PPF") && (((String) accountTypes.get(l)).equalsIgnoreCase(my.get("AC_TYPE").toString()) || (((String) accountTypes.get(l)).equalsIgnoreCase("OTHERS") && !my.get("AC_TYPE").toString().equalsIgnoreCase("SBA") && !my.get("AC_TYPE").toString().equalsIgnoreCase("CAA") && !my.get("AC_TYPE").toString().equalsIgnoreCase("ODA") && !my.get("AC_TYPE").toString().equalsIgnoreCase("TDA") && !my.get("AC_TYPE").toString().equalsIgnoreCase("LAA")))) {
                    accountDetails = new AccountDetails();
                    String type="";
                    // Maps the code to the display name that the tile handlers filter on: SBA
                    // becomes Savings, CAA Current, TDA Term Deposit, ODA Overdraft, LAA Loan, and
                    // anything else Others.
                    if (my.get("AC_TYPE").toString().equalsIgnoreCase("SBA")) type="Savings";
                    else if (my.get("AC_TYPE").toString().equalsIgnoreCase("CAA")) type="Current";
                    else if (my.get("AC_TYPE").toString().equalsIgnoreCase("TDA")) type="Term Deposit";
                    else if (my.get("AC_TYPE").toString().equalsIgnoreCase("ODA")) type="Overdraft";
                    else if (my.get("AC_TYPE").toString().equalsIgnoreCase("LAA")) type="Loan";
                    else type ="Others";
                    accountDetails.setAccountType(type);
                    accountMap.put("AC_TYPE", type);
                    my.get("AC_TYPE").toString();

                    // Each optional field is copied only when present, so a map may lack keys and
                    // the matching AccountDetails field is then left unset.
                    if (my.containsKey("AVL_BAL")) {
                        accountDetails.setAvailableBalance(my.get("AVL_BAL").toString());
                        accountMap.put("AVL_BAL", my.get("AVL_BAL").toString());
                    }

                    if (my.containsKey("CustId")) {
                        accountDetails.setCustId(my.get("CustId").toString());
                        accountMap.put("CustId", my.get("CustId").toString());
                    }

                    if (my.containsKey("AC_BRN")) {
                        accountDetails.setBranch(my.get("AC_BRN").toString());
                        accountMap.put("AC_BRN", my.get("AC_BRN").toString());

                    }
                    if (my.containsKey("AC_NO_FORMATTED")) {
                        accountDetails.setFormattedAccountNumber(my.get("AC_NO_FORMATTED").toString());
                        accountMap.put("AC_NO_FORMATTED", my.get("AC_NO_FORMATTED").toString());
                    }
                    if (my.containsKey("AC_NO")) {
                        accountDetails.setAccountNumber(my.get("AC_NO").toString());
                        accountMap.put("AC_NO", my.get("AC_NO").toString());
                    }
                    if (my.containsKey("AC_NAME")) {
                        accountMap.put("AC_NAME", my.get("AC_NAME").toString());
                        accountDetails.setAccountName(my.get("AC_NAME").toString());
                    }
                    if (my.containsKey("LastTxnAmt")) {
                        accountDetails.setLastTxnAmount(my.get("LastTxnAmt").toString());
                        accountMap.put("LastTxnAmt", my.get("LastTxnAmt").toString());
                    }
                    if (my.containsKey("LastTxnDate")) {
                        accountMap.put("LastTxnDate", my.get("LastTxnDate").toString());
                        accountDetails.setLastTxnDate(my.get("LastTxnDate").toString());
                    }
                    // Added together so that index i of allAccounts and index i of accounts point
                    // at the same account.
                    allAccounts.add(accountMap);
                    accounts.add(accountDetails);
                }
            }
        }

        // Each of the six handlers differs only in the display type it matches and the TYPE extra
        // it sends.
        savingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filtering by index relies on accounts and allAccounts having equal length and
                // the same order, which onCreate guarantees.
                filteredAccounts.clear();
                if (allAccounts.size() > 0) {
                    for (int i = 0; i < allAccounts.size(); i++) {
                        if (accounts.get(i).getAccountType().equalsIgnoreCase("Savings")) {
                            filteredAccounts.add(allAccounts.get(i));
                        }
                    }
                }
                // An empty group shows an error and stays on this screen instead of opening an
                // empty list.
                if (filteredAccounts.size() == 0) {
                    showErrorDialog("No accounts found for the selected account type");
                } else {
                    // EbookAccount receives the accounts through AppState; only the group name and
                    // DATE travel in the intent.
                    AppState.setAccountList(filteredAccounts);
                    Intent intent = new Intent(activity, EbookAccount.class);
                    intent.putExtra("TYPE", "Savings");
                    intent.putExtra("DATE", date);
                    startActivity(intent);
                }
            }
        });

        currentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filteredAccounts.clear();
                if (allAccounts.size() > 0) {
                    for (int i = 0; i < allAccounts.size(); i++) {
                        if (accounts.get(i).getAccountType().equalsIgnoreCase("Current")) {
                            filteredAccounts.add(allAccounts.get(i));
                        }
                    }
                }
                if (filteredAccounts.size() == 0) {
                    showErrorDialog("No accounts found for the selected account type");
                } else {
                    AppState.setAccountList(filteredAccounts);
                    Intent intent = new Intent(activity, EbookAccount.class);
                    intent.putExtra("TYPE", "Current");
                    intent.putExtra("DATE", date);
                    startActivity(intent);
                }

            }
        });

        loanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filteredAccounts.clear();
                if (allAccounts.size() > 0) {
                    for (int i = 0; i < allAccounts.size(); i++) {
                        if (accounts.get(i).getAccountType().equalsIgnoreCase("Loan")) {
                            filteredAccounts.add(allAccounts.get(i));
                        }
                    }
                }
                if (filteredAccounts.size() == 0) {
                    showErrorDialog("No accounts found for the selected account type");
                } else {

                    AppState.setAccountList(filteredAccounts);
                    Intent intent = new Intent(activity, EbookAccount.class);
                    intent.putExtra("TYPE", "Loan");
                    intent.putExtra("DATE", date);
                    startActivity(intent);
                }
            }
        });


        termDepositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filteredAccounts.clear();
                if (allAccounts.size() > 0) {
                    for (int i = 0; i < allAccounts.size(); i++) {
                        if (accounts.get(i).getAccountType().equalsIgnoreCase("Term Deposit")) {
                            filteredAccounts.add(allAccounts.get(i));
                        }
                    }
                }
                if (filteredAccounts.size() == 0) {
                    showErrorDialog("No accounts found for the selected account type");
                } else {

                    AppState.setAccountList(filteredAccounts);
                    Intent intent = new Intent(activity, EbookAccount.class);
                    intent.putExtra("TYPE", "Term Deposit");
                    intent.putExtra("DATE", date);
                    startActivity(intent);
                }
            }
        });


        overdraftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filteredAccounts.clear();
                if (allAccounts.size() > 0) {
                    for (int i = 0; i < allAccounts.size(); i++) {
                        // Matches the display name "Overdraft", while the TYPE extra below sends
                        // the longer label "Overdraft/Cash Credit".
                        if (accounts.get(i).getAccountType().equalsIgnoreCase("Overdraft")) {
                            filteredAccounts.add(allAccounts.get(i));
                        }
                    }
                }
                if (filteredAccounts.size() == 0) {
                    showErrorDialog("No accounts found for the selected account type");
                } else {
                    AppState.setAccountList(filteredAccounts);
                    Intent intent = new Intent(activity, EbookAccount.class);
                    intent.putExtra("TYPE", "Overdraft/Cash Credit");
                    intent.putExtra("DATE", date);
                    startActivity(intent);
                }
            }
        });


        othersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filteredAccounts.clear();
                if (allAccounts.size() > 0) {
                    for (int i = 0; i < allAccounts.size(); i++) {
                        // Catches every account outside the five named groups; PPF accounts never
                        // reach this filter because they were dropped when the lists were built.
                        if (accounts.get(i).getAccountType().equalsIgnoreCase("Others")) {
                            filteredAccounts.add(allAccounts.get(i));
                        }
                    }
                }
                if (filteredAccounts.size() == 0) {
                    showErrorDialog("No accounts found for the selected account type");
                } else {
                    AppState.setAccountList(filteredAccounts);
                    Intent intent = new Intent(activity, EbookAccount.class);
                    intent.putExtra("TYPE", "Others");
                    intent.putExtra("DATE", date);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points appContext back at this instance whenever the screen returns to the front, before
        // the session check.
        appContext = activity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }
}
