/*
 * Collects a cardless cash withdrawal (account, amount and remarks) and passes it to the shared
 * confirmation screen. onCreate lists the customer's SBA, CAA and ODA accounts from the stored
 * from-accounts. Picking an account, or having exactly one, sends validateCLCOtpRequest; a
 * successful validation in handleResult then requests getAccountBalance, and showAvailableBalance
 * writes the result to the balance view. Proceed runs submitCardlessRequest, which checks the
 * fields, amount rules and balance, writes a summary into AppState.confirmationRows and starts
 * FundTrfConfirmation with request code 2. onActivityResult clears those rows when the
 * confirmation screen returns, and closes this screen only on RESULT_OK.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Card less cash activity
 */
public class BobCardlessCash extends MConnectBaseActivity {

    /**
     * Static and assigned in onCreate, so it refers to the most recently created instance; intents
     * and UI-thread posts go through it.
     */
    public static Activity activity;

    TextView titleView, balanceLabel, balanceView;
    MaterialBetterSpinner accountSpinner;

    EditText amountEdit, remarksEdit;
    Button proceedButton, cancelButton;

    /**
     * Raw AvailBal string from the balance response, replaced by its formatted form on the UI
     * thread; set to empty when the response has no balance.
     */
    String availableBalance;

    /**
     * Request for CustomerData based on methodName
     *
     * @param methodName the method name
     */
    public void requestAccountData(String methodName) {
        // Only these two methods are forwarded through the getCustData service; other names are
        // ignored without a request.
        if (methodName.equals("getAccountBalance")
                || methodName.equals("validateCLCOtpRequest")) {
            callService("getCustData", methodName);
        }
    }


    /**
     * Validates the form and opens the confirmation screen
     */

    public void submitCardlessRequest() {

        // The account and amount checks run first and return early on failure, before the amount
        // is parsed below.
        if (!validateSpinner(R.id.fromaccntSpinner, getResources().getString(R.string.lblcardlesscash_1))) {
            return;
        }
        if (!validateLength(R.id.amount, getResources().getString(R.string.lblcardlesscash_3), true, 1)) {
            return;
        }

        // The checks run in order and only the first failure is shown: 2050 gets the multiples
        // message, 2100 gets the limit message, and exactly 2000 passes the limit check.
        if (!isMultipleOf100(String.valueOf(amountEdit.getText()))) {
            showErrorDialog("Entered amount should be in multiples of 100");
        } else if (Double.parseDouble(String.valueOf(amountEdit.getText())) > 2000) {
            showErrorDialog("Amount should not exceed 2000");
        } else if (!isAmountAtLeast(String.valueOf(balanceView.getText()), String.valueOf(amountEdit.getText()))) {
            showErrorDialog("Insufficient balance");
        } else if (validateLength(R.id.remarks, getResources().getString(R.string.lblcardlesscash_4), false, 0)) {
            // The shared AppState.confirmationRows is reused as the confirmation rows, so any earlier
            // contents are cleared first.
            ArrayList<HashMap<String, String>> confirmDetails = AppState.confirmationRows;
            confirmDetails.clear();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("KEY", getResources().getString(R.string.lblcardlesscash_1));
            map.put("DESC", String.valueOf(accountSpinner.getText()).trim());
            confirmDetails.add(map);

            map = new HashMap<String, String>();
            map.put("KEY", getResources().getString(R.string.lblcardlesscash_3));
            map.put("DESC", String.valueOf(amountEdit.getText()));
            confirmDetails.add(map);

            map = new HashMap<String, String>();
            map.put("KEY", getResources().getString(R.string.lblcardlesscash_4));
            map.put("DESC", String.valueOf(remarksEdit.getText()));
            confirmDetails.add(map);

            // Request code 2 is the value onActivityResult matches to clear the rows and, on
            // success, close this screen.
            Intent i = new Intent(activity, FundTrfConfirmation.class);
            i.putExtra("TITLE", String.valueOf(titleView.getText()));
            i.putExtra("TYPE", "CLCREQ");
            startActivityForResult(i, 2);
        }

    }


    /**
     * @param enteredAmount amount entered as string
     * @return true if entered amount is a multiple of 100
     */
    public boolean isMultipleOf100(String enteredAmount) {
        // parseDouble throws NumberFormatException for non-numeric text, and this method does not
        // catch it. For example, "300" gives 300 % 100 = 0 (true), "250" gives 50 (false), and
        // "100.5" gives 0.5 (false).
        Double amount = Double.valueOf(Double.parseDouble(enteredAmount));
        return amount % 100 == 0;
    }

    /**
     * Builds the parameters for communication
     */
    @Override
    public JSONObject buildParams(String actionMethod, JSONObject paramResponse) {
        JSONObject response = paramResponse;
        // The two methods send the same account under different keys, ACC_NUM and ACNT_NO, and in
        // each case efields names that key.
        if (actionMethod.equalsIgnoreCase("getAccountBalance")) {
            response.put("METHOD_NAME", actionMethod);
            response.put("ACC_NUM", String.valueOf(accountSpinner.getText()));
            response.put("efields", "ACC_NUM");
        } else if (actionMethod.equalsIgnoreCase("validateCLCOtpRequest")) {
            response.put("METHOD_NAME", actionMethod);
            response.put("ACNT_NO", String.valueOf(accountSpinner.getText()));
            response.put("efields", "ACNT_NO");
        }
        return response;
    }


    @Override
    public void handleResult(String serviceName, JSONObject response) {

        try {

            // Cleared before dispatch, so it is reset on success, error and exception paths alike.
            requestInProgress = false;


            if (serviceName.equals("getAccountBalance")) {
                if (!hasError()) {
                    showAvailableBalance(response);
                } else if (AppState.secureMode) {
                    showErrorDialog(getMessage());
                } else {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                }
            } else if (serviceName.equals("validateCLCOtpRequest")) {
                if (!hasError()) {
                    // A successful validation leads straight into the balance request, so a
                    // balance appears only for an account that has passed validation.
                    requestAccountData("getAccountBalance");
                } else if (AppState.secureMode) {
                    // In secure mode, a failed validation goes through showErrorAndFinish, whereas
                    // a balance error only shows a dialog.
                    showErrorAndFinish(getMessage());
                } else {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Restores appContext to this screen when the confirmation screen returns.
        appContext = activity;

        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Confirmed: the shared rows are cleared and the withdrawal form closes.
                AppState.confirmationRows.clear();
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                // Cancelled: the rows are cleared but the form stays open for changes.
                AppState.confirmationRows.clear();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            activity = this;
            appContext = this;
            Bundle b = getIntent().getExtras();

            titleView = (TextView) findViewById(R.id.title);

            balanceLabel = (TextView) findViewById(R.id.lblavlbalance);
            balanceView = (TextView) findViewById(R.id.avlbalance);


            amountEdit = (EditText) findViewById(R.id.amount);
            remarksEdit = (EditText) findViewById(R.id.remarks);
            applyAlphanumericFilter(remarksEdit);

            accountSpinner = (MaterialBetterSpinner) findViewById(R.id.fromaccntSpinner);
            proceedButton = (Button) findViewById(R.id.proceed);
            cancelButton = (Button) findViewById(R.id.cancel);

            TextView cardTitle = (TextView) findViewById(R.id.cardtitle);
            cardTitle.setTypeface(AppState.boldFont);
            titleView.setTypeface(AppState.regularFont);

            balanceLabel.setTypeface(AppState.boldFont);

            amountEdit.setTypeface(AppState.boldFont);
            remarksEdit.setTypeface(AppState.boldFont);

            accountSpinner.setTypeface(AppState.boldFont);
            ImageView cLCInfo = (ImageView) findViewById(R.id.cardinfo);


            cLCInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardlessCashInfoDialog dl = new CardlessCashInfoDialog();
                    dl.show(getFragmentManager(), "");
                }
            });


            proceedButton.setTypeface(AppState.mediumFont);
            cancelButton.setTypeface(AppState.mediumFont);

            JSONObject fromAccounts = (JSONObject) AppState.getFromAccounts();
            ArrayList respArr = (JSONArray) fromAccounts.get("FRMAC");


            if (respArr != null && respArr.size() > 0) {
                // Eligible accounts are gathered in two passes over FRMAC. The first pass counts
                // SBA, CAA and ODA entries case-insensitively to size the array, and the second
                // copies their AC_NO values; for example, types SBA, FD, CAA give a two-entry
                // array.
                int iter = 0;
                for (Iterator i = respArr.iterator(); i.hasNext(); ) {
                    JSONObject item = (JSONObject) i.next();
                    if (item.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || item.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || item.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        iter++;
                    }
                }
                int schemeCount = iter;
                String[] toAccntDetails = new String[schemeCount];
                iter = 0;
                for (Iterator i = respArr.iterator(); i.hasNext(); ) {
                    JSONObject item = (JSONObject) i.next();
                    if (item.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") || item.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA") || item.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        toAccntDetails[iter] = item.get("AC_NO").toString();
                        iter++;
                    }
                }
                ArrayAdapter<String> toAccntAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, toAccntDetails);
                accountSpinner.setAdapter(toAccntAdapter);
                // With a single eligible account, it is filled in and validated at once, because
                // no item click would otherwise send the request.
                if (schemeCount == 1) {
                    accountSpinner.setText(toAccntDetails[0]);
                    requestAccountData("validateCLCOtpRequest");
                }
            }


            accountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every selection, including re-picking the same account, runs validation
                    // again and then the balance request.
                    requestAccountData("validateCLCOtpRequest");
                }
            });


            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitCardlessRequest();
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        appContext = activity;

        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }


    /**
     * Shows available balance
     *
     * @param response the response
     */
    public void showAvailableBalance(JSONObject response) {
        // A null response, or one without AvailBal, clears both the stored value and the balance
        // view.
        if (response != null && response.containsKey("AvailBal")) {
            availableBalance = (String) response.get("AvailBal");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Formatting is skipped for an empty balance, so the view then shows "GBP " on
                    // its own.
                    if (!availableBalance.equalsIgnoreCase(""))
                        availableBalance = formatAmount(availableBalance);

                    balanceView.setTypeface(AppState.boldFont);
                    balanceView.setText("GBP " + availableBalance);
                    // Moves focus to the amount field once a balance is shown.
                    amountEdit.requestFocus();
                }
            });
        } else {
            availableBalance = "";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    balanceView.setText("");
                }
            });
        }
    }
}
