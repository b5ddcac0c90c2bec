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
import org.json.simple.JSONObject;

/**
 * Form 26AS view screen; the spinner gets two fixed entries and Proceed does nothing.
 */
public class BobView26as extends MConnectBaseActivity {

    TextView titleView;
    MaterialBetterSpinner accountSpinner;
    EditText panNo;
    Button proceedButton,cancelButton;
    public static Activity activity46;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is set here, before any findViewById call, so the lookups find views.
            setContentView(R.layout.bob_view26as);


            activity46 = this;
            // appContext points at this instance for base-class dialogs.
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

            // Fixed two-item list; no account data is read for this spinner.
            String[] data = new String[2];
            data[0] = "data1";
            data[1] = "data2";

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
        // Re-checked on resume so an expired session forces a login.
        appContext = activity46;
        if(!isSessionValid()){
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }


    public void onProceed() {

    }


    @Override
    public void handleResult(String method, JSONObject res) {

    }

    /**
     * Fills params only for "getAccountBalance"; for any other method they come back unchanged.
     */
    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        if (method.equalsIgnoreCase("getAccountBalance")) {
            params.put("METHOD_NAME", method);
            params.put("ACC_NUM", accountSpinner.getText() + "");
            params.put("efields", "ACC_NUM");
        }
        return params;
    }
}
