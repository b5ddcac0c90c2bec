/*
 * Requests a Form 26AS for the customer. onCreate sets its layout, fills the spinner from
 * TransferForm.accounts and wires Cancel and Proceed. onProceed checks the inputs and calls the
 * "getCustData" service with "generateForm26AS", whose fields come from buildParams. handleResult
 * shows either the error or the reply's "MESSAGE", the latter in a dialog that finishes the
 * screen.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;
import com.ixrelor.mconnectuk.fundtransfer.TransferForm;
import org.json.simple.JSONObject;

/**
 * Form 26AS request: Proceed checks the account and the 10-character PAN, sends
 * "generateForm26AS" and shows the bank's reply.
 */
public class BobView26as extends MConnectBaseActivity {

    TextView titleView;
    MaterialBetterSpinner accountSpinner;
    EditText panNo;
    Button proceedButton,cancelButton;
    public static Activity activity;

    /**
     * Results from other screens are ignored: the override is empty and does not call super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is set before any of the views below are looked up.
            setContentView(R.layout.bob_view26as);


            activity = this;
            appContext = this;
            getIntent().getExtras();
            titleView = (TextView) findViewById(R.id.title);
            accountSpinner = (MaterialBetterSpinner) findViewById(R.id.accountSpinner);
            panNo = (EditText) findViewById(R.id.panno);
            proceedButton = (Button) findViewById(R.id.proceed);
            cancelButton = (Button) findViewById(R.id.cancel);

            titleView.setTypeface(AppConfig.regularFont);

            accountSpinner.setTypeface(AppConfig.boldFont);
            panNo.setTypeface(AppConfig.boldFont);

            proceedButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);

            // The customer's savings, current and overdraft accounts, as on the cheque screens.
            String[] data = TransferForm.accounts("SBA", "CAA", "ODA");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_dropdown_item_1line,
                    data);
            accountSpinner.setAdapter(adapter);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onProceed();
                }

            });


        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = activity;
        if(!isSessionValid()){
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }


    /**
     * The || short-circuits, so when no account is chosen the PAN check does not run and only the
     * account message appears.
     */
    public void onProceed() {
        if (!validateSpinner(R.id.accountSpinner, getResources().getString(R.string.lblaadhaarseeding_1))
                || !validateLength(R.id.panno, getResources().getString(R.string.lblview26as_1), true, 10))
            return;
        callService("getCustData", "generateForm26AS");
    }


    @Override
    public void handleResult(String method, JSONObject res) {
        // The method name is not checked, so any reply that reaches this screen is handled as a
        // Form 26AS result.
        requestInProgress = false;
        if (hasError()) {
            if (!AppConfig.secureMode) {
                showErrorAndRestart("Session Expired! Please LOGIN again");
            } else {
                showErrorDialog(getMessage());
            }
        } else {
            // String.valueOf turns a missing "MESSAGE" into the text "null" rather than passing a
            // null message.
            showErrorAndFinish(String.valueOf(res.get("MESSAGE")));
        }
    }

    /**
     * Fills params for "getAccountBalance" and "generateForm26AS"; for any other method they come
     * back unchanged.
     */
    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        // The account goes under ACC_NUM here but under ACNT_NUM for Form 26AS. The PAN is trimmed
        // of surrounding spaces and the account text is not.
        if (method.equalsIgnoreCase("getAccountBalance")) {
            params.put("METHOD_NAME", method);
            params.put("ACC_NUM", accountSpinner.getText() + "");
            params.put("efields", "ACC_NUM");
        } else if (method.equalsIgnoreCase("generateForm26AS")) {
            params.put("METHOD_NAME", method);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("ACNT_NUM", String.valueOf(accountSpinner.getText()));
            params.put("PAN_NO", String.valueOf(panNo.getText()).trim());
            params.put("efields", "CUST_ID");
        }
        return params;
    }
}
