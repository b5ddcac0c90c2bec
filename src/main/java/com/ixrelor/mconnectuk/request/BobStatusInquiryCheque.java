/*
 * Looks up the status of a cheque on one of the customer's accounts. onCreate lists the savings,
 * current and overdraft accounts from AppConfig.getFromAccounts() in the spinner and wires the
 * buttons. Proceed validates both inputs through onProceed, then requestChequeStatus calls the
 * "getCustData" service with method "getChequeStatus_ISO". buildParams adds the account, the
 * cheque number and REQ_STATUS "I" for that method. handleResult shows either the error or the
 * returned "ChqStatus" text, the latter in a dialog that finishes the screen.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;

public class BobStatusInquiryCheque extends MConnectBaseActivity {

    TextView titleView;
    MaterialBetterSpinner accountSpinner;
    EditText chequeNo;
    Button proceedButton,cancelButton;
    public static Activity activity;

    /**
     * Only "getChequeStatus_ISO" triggers a call; any other name does nothing.
     */
    public void requestChequeStatus(String method) {

        if (method.equals("getChequeStatus_ISO"))
            callService("getCustData", method);
    }

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        // For any other method name the params pass through untouched.
        if (method.equalsIgnoreCase("getChequeStatus_ISO")) {
            params.put("METHOD_NAME", method);
            params.put("ACC_NUM", accountSpinner.getText()+"");
            params.put("CHQ_NUM", chequeNo.getText()+"");
            params.put("REQ_STATUS", "I");
            params.put("efields", "ACC_NUM");
        }
        return params;
    }

    @Override
    public void handleResult(String method, JSONObject res) {
        try {
            // requestInProgress is reset before the result is handled.
            requestInProgress = false;
            AppConfig.loggingEnabled = true;


            if (method.equals("getChequeStatus_ISO")) {

                // With AppConfig.secureMode off, every error is shown as an expired session and
                // the app restarts. With it on, the service's own message is shown and the user
                // stays on the screen.
                if (hasError()) {
                    if(!AppConfig.secureMode){
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    }else {
                        showErrorDialog(getMessage());
                    }

                } else {
                    // The value is cast to String, so a reply without "ChqStatus" passes null
                    // here.
                    showErrorAndFinish((String) res.get("ChqStatus"));
                }

            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // appContext is set again in onResume, from the static activity field.
            activity = this;
            appContext = this;
            getIntent().getExtras();
            titleView = (TextView) findViewById(R.id.title);
            chequeNo = (EditText) findViewById(R.id.chequeNo);
            accountSpinner = (MaterialBetterSpinner) findViewById(R.id.fromaccntSpinner);
            proceedButton =(Button)findViewById(R.id.proceed);
            cancelButton = (Button)findViewById(R.id.cancel);

            titleView.setTypeface(AppConfig.regularFont);
            accountSpinner.setTypeface(AppConfig.boldFont);
            chequeNo.setTypeface(AppConfig.boldFont);
            proceedButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);

            // An account missing SCHEME_TYPE or AC_NO throws in the loops below. The catch at the
            // end of onCreate then skips wiring the buttons.
            JSONArray accountData = (JSONArray) ((JSONObject) AppConfig.getFromAccounts()).get("FRMAC");

            if (accountData != null && accountData.size() > 0) {
                // only SBA, CAA and ODA accounts are offered
                int count = 0;
                // The first pass only counts matching accounts so the array can be sized exactly.
                // The second pass fills it in the same order. For FRMAC entries SBA, TDA, CAA,
                // count is 2 and data holds the first and third account numbers.
                for (Object account1 : accountData) {
                    HashMap<String, String> accountMap1 = (JSONObject) account1;
                    if (accountMap1.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
                            || accountMap1.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")
                            || accountMap1.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        count++;
                    }
                }


                String[] data = new String[count];
                int i = 0;
                for (Object account : accountData) {
                    HashMap<String, String> accountMap = (JSONObject) account;
                    if (accountMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")
                            || accountMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")
                            || accountMap.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        data[i++] = accountMap.get("AC_NO").toString();
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, data);
                accountSpinner.setAdapter(adapter);

                // The size test uses the full list, not the filtered one. A qualifying account is
                // preselected only when it is the customer's only account.
                if (accountData.size() == 1 && data.length > 0)
                    accountSpinner.setText(data[0]);

            }

            accountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {


                }
            });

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
        // The session is checked every time the screen comes back to the front, not only on first
        // start.
        if(!isSessionValid()){
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }
}


public void onProceed() {


    // Each check ends Proceed when it fails, so the request goes out only when both the account
    // and the cheque number pass.
    if (!validateSpinner(R.id.fromaccntSpinner, getResources().getString(R.string.lblstatusinquiry_cheque_1)))
        return;

    if(!validateLength(R.id.chequeNo, getResources().getString(R.string.lblstatusinquiry_cheque_2), true, 1))

        return;
    requestChequeStatus("getChequeStatus_ISO");

}}
