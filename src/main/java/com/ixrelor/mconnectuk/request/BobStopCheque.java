/*
 * Sends a cheque request with REQ_STATUS "S" for one of the customer's savings, current or
 * overdraft accounts. It uses the same "getCustData" service and "getChequeStatus_ISO" method as
 * the inquiry screen, which sends "I". onCreate fills the spinner from AppConfig.getFromAccounts()
 * and sets up the buttons. Proceed goes through the two checks in onProceed and then calls
 * requestChequeStatus, with buildParams supplying the account and cheque number. handleResult
 * either shows an error or shows the reply's "ChqStatus" and closes the screen.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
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
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;

public class BobStopCheque extends MConnectBaseActivity {


    TextView titleView;
    MaterialBetterSpinner accountSpinner;
    EditText chequeNo;
    Button proceedButton,cancelButton;
    public static Activity activity;

    /**
     * Any method name other than "getChequeStatus_ISO" is ignored, so this is the only request the
     * screen sends.
     */
    public void requestChequeStatus(String method) {

        if (method.equals("getChequeStatus_ISO"))
            callService("getCustData", method);
    }

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        // The account number comes from the spinner's displayed text and the cheque number from
        // the field exactly as typed; neither is trimmed.
        if (method.equalsIgnoreCase("getChequeStatus_ISO")) {
            params.put("METHOD_NAME", method);
            params.put("ACC_NUM", accountSpinner.getText()+"");
            params.put("CHQ_NUM", chequeNo.getText()+"");
            params.put("REQ_STATUS", "S");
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

                // secureMode decides the error path. When it is off, every error is treated as an
                // expired session and login restarts. When it is on, the service message appears
                // in a dialog and the screen stays open.
                if (hasError()) {
                    if(!AppConfig.secureMode){
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    }else{
                        showErrorDialog(getMessage());
                    }

                } else {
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

            activity = this;
            appContext = this;
            getIntent().getExtras();
            titleView = (TextView) findViewById(R.id.title);
            // These views use the ids accountSpinner and chequeno, and onProceed validates by the
            // same ids.
            accountSpinner = (MaterialBetterSpinner) findViewById(R.id.accountSpinner);
            chequeNo = (EditText) findViewById(R.id.chequeno);
            proceedButton = (Button) findViewById(R.id.proceed);
            cancelButton = (Button) findViewById(R.id.cancel);

            titleView.setTypeface(AppConfig.regularFont);
            accountSpinner.setTypeface(AppConfig.boldFont);
            chequeNo.setTypeface(AppConfig.boldFont);
            proceedButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);
            JSONArray accountData = (JSONArray) ((JSONObject) AppConfig.getFromAccounts()).get("FRMAC");

            if (accountData != null && accountData.size() > 0) {
                // only SBA, CAA and ODA accounts are offered
                int count = 0;
                // Two passes run over FRMAC: counting first sizes the array exactly, then the
                // matching account numbers are copied in list order. With SBA, LAA, ODA entries,
                // the array holds two numbers, the first and the third.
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

                // Preselection checks the unfiltered size. It happens only when the customer has
                // exactly one account and that account is SBA, CAA or ODA.
                if (accountData.size() == 1 && data.length > 0)
                    accountSpinner.setText(data[0]);

            }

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
        // activity is static, so appContext points at the most recently created instance of this
        // screen.
        appContext = activity;
        if(!isSessionValid()){
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }


    /**
     * An account must be chosen and the cheque number must pass validateLength before
     * requestChequeStatus runs; a failed check returns without sending anything.
     */
    public void onProceed() {

        if (!validateSpinner(R.id.accountSpinner,getResources().getString(
                R.string.lblstopcheque_1)))
            return;

        if(!validateLength(R.id.chequeno, getResources().getString(R.string.lblstopcheque_2), true, 1))

            return;
            requestChequeStatus("getChequeStatus_ISO");

    }
}
