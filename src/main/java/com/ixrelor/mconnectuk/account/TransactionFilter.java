/*
 * Fills the form from the extras it was opened with, lets the user pick an account and edit dates
 * and amounts, and on Proceed copies the form into fields that buildParams turns into the request.
 * handleResult checks for an error, stores the reply with setFilteredTransactions and forwards
 * every filter value as extras. The fields carry one filter from the click, through the request,
 * to the next screen.
 */
package com.ixrelor.mconnectuk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;

/**
 * Filter form of the transaction history, opened by TransactionHist with the filter extras. The
 * accounts come from the getServiceForFilter reply stored in AppConfig.getFilterServices(); dates
 * (dd-MM-yyyy) and amounts are typed. Proceed fetches the first page with getTransactionHistNew,
 * stores it for TransactionHistFilter and opens that screen with the same extras.
 */
public class TransactionFilter extends MConnectBaseActivity {

    /**
     * Static so the click handler, onResume and handleResult share this instance as context; it is
     * replaced each time the screen is created.
     */
    public static Activity activity;

    Spinner accountSpinner;
    EditText fromDateField, toDateField, fromAmountField, toAmountField;
    ArrayList<String> accountNumbers = new ArrayList<String>();
    /**
     * The STATUS, DATE_TYPE and FB_STATUS values come only from the extras and are passed on
     * unchanged; the rest are overwritten at each Proceed.
     */
    String serviceCode, accountNumber, fromDate, toDate, fromAmount, toAmount, status, dateType, fbStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;
            appContext = this;

            serviceCode = getIntent().getStringExtra("SERVICE_CODE");
            accountNumber = getIntent().getStringExtra("ACCOUNT_NUMBER");
            status = getIntent().getStringExtra("STATUS");
            dateType = getIntent().getStringExtra("DATE_TYPE");
            fbStatus = getIntent().getStringExtra("FB_STATUS");

            accountSpinner = (Spinner) findViewById(R.id.account);
            fromDateField = (EditText) findViewById(R.id.fromdate);
            toDateField = (EditText) findViewById(R.id.todate);
            fromAmountField = (EditText) findViewById(R.id.fromAmount);
            toAmountField = (EditText) findViewById(R.id.uptoAmount);
            fromDateField.setText(getIntent().getStringExtra("FROM_DATE"));
            toDateField.setText(getIntent().getStringExtra("TO_DATE"));
            fromAmountField.setText(getIntent().getStringExtra("FROM_AMT"));
            toAmountField.setText(getIntent().getStringExtra("TO_AMT"));

            // The rest of setup, including the Proceed listener, runs only after this loop reads
            // every AC_NO; any exception ends onCreate quietly.
            for (Object account : (JSONArray) ((JSONObject) AppConfig.getFilterServices()).get("ACCOUNTS")) {
                accountNumbers.add(((JSONObject) account).get("AC_NO").toString());
            }
            accountSpinner.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, accountNumbers));
            // indexOf gives -1 when the passed account is absent or null, and max turns that into
            // 0, so the first account is selected.
            accountSpinner.setSelection(Math.max(0, accountNumbers.indexOf(accountNumber)));

            Button proceed = (Button) findViewById(R.id.proceed);
            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no accounts the spinner has no selection, and String.valueOf yields the
                    // text "null".
                    accountNumber = String.valueOf(accountSpinner.getSelectedItem());
                    fromDate = fromDateField.getText().toString().trim();
                    toDate = toDateField.getText().toString().trim();
                    // Grouping commas are removed, so "1,500" is sent as "1500"; other characters
                    // stay.
                    fromAmount = fromAmountField.getText().toString().replace(",", "").trim();
                    toAmount = toAmountField.getText().toString().replace(",", "").trim();
                    // The reply comes back to handleResult under the same name, after buildParams
                    // has filled in the fields.
                    callService("getCustData", "getTransactionHistNew");
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the shared context back at this screen after returning to it, before the session
        // check can show an error.
        appContext = activity;
        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }

    @Override
    public JSONObject buildParams(String action, JSONObject params) {
        // Other actions pass params through untouched.
        if (action.equalsIgnoreCase("getTransactionHistNew")) {
            params.put("METHOD_NAME", action);
            // "0" asks for the first page.
            params.put("TXN_NUM", "0");
            params.put("TABLE_NAME", "");
            // All values are the ones copied at the last Proceed click; the extras-only ones may
            // be null if the caller left them out.
            params.put("ACCOUNT_NUMBER", accountNumber);
            params.put("SERVICE_CODE", serviceCode);
            params.put("FROM_DATE", fromDate);
            params.put("TO_DATE", toDate);
            params.put("FROM_AMT", fromAmount);
            params.put("TO_AMT", toAmount);
            params.put("STATUS", status);
            params.put("FB_STATUS", fbStatus);
        }
        return params;
    }

    @Override
    public void handleResult(String action, JSONObject output) {
        try {
            if (action.equals("getTransactionHistNew")) {
                // Outside secure mode any error is treated as an expired session and the app
                // restarts; inside it, the reply's message is shown and the form stays.
                if (hasError()) {
                    if (!AppConfig.secureMode)
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    else
                        showErrorDialog(getMessage());
                    return;
                }
                // TransactionHistFilter shows the first page from here.
                AppConfig.setFilteredTransactions(output);
                Intent intent = new Intent(activity, TransactionHistFilter.class);
                // The next screen gets exactly the filter that produced the stored reply.
                intent.putExtra("SERVICE_CODE", serviceCode);
                intent.putExtra("ACCOUNT_NUMBER", accountNumber);
                intent.putExtra("FROM_DATE", fromDate);
                intent.putExtra("TO_DATE", toDate);
                intent.putExtra("FROM_AMT", fromAmount);
                intent.putExtra("TO_AMT", toAmount);
                intent.putExtra("STATUS", status);
                intent.putExtra("DATE_TYPE", dateType);
                intent.putExtra("FB_STATUS", fbStatus);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }
}
