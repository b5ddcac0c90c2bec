package com.ixrelor.mconnectuk;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

/**
 * Change of the mPIN after login: the current mPIN is sent hashed with this session's random salt,
 * the new one in the form the bank stores.
 */
public class BobAfterLoginChangeMpin extends MConnectBaseActivity {

    private EditText oldMpinField, newMpinField, confirmMpinField;
    private Button confirmButton, cancelButton;
    int mPinLength = 4;

    public void submitAction(String mName) {
        if (mName.equalsIgnoreCase("changeMpin")) {
            if (!validateLength(R.id.oldmpin, "Current mPIN", true, mPinLength)
                    || !validateLength(R.id.newmpin, "New mPIN", true, mPinLength)
                    || !validateLength(R.id.confirmmpin, "Confirm mPIN", true, mPinLength)) {
                return;
            }
            if (!String.valueOf(newMpinField.getText()).equals(String.valueOf(confirmMpinField.getText()))) {
                showErrorDialog("New mPIN and Confirm mPIN do not match.");
                requestFocus(confirmMpinField);
                return;
            }
            callService("getCustData", mName);
        }
    }

    @Override
    public JSONObject buildParams(String mName, JSONObject request) {
        if (mName.equals("changeMpin")) {
            request.put("METHOD_NAME", mName);
            request.put("HASHED_TPINPWD", HashUtils.hashConcatenated(HashUtils.hashWithSalts(String.valueOf(oldMpinField.getText()),
                    AppConfig.customerId, AppConfig.transactionId), AppConfig.referenceNumber));
            request.put("NEW_HASHED_TPINPWD", HashUtils.hashWithSalts(String.valueOf(newMpinField.getText()),
                    AppConfig.customerId, AppConfig.transactionId));
        }
        return request;
    }

    @Override
    public void handleResult(String mName, JSONObject result) {
        if (mName.equals("changeMpin")) {
            if (!hasError()) {
                showErrorAndFinish("Your mPIN has been changed successfully");
            } else if (AppConfig.secureMode) {
                showErrorDialog(getMessage());
            } else {
                showErrorAndRestart(getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            oldMpinField = (EditText) findViewById(R.id.oldmpin);
            newMpinField = (EditText) findViewById(R.id.newmpin);
            confirmMpinField = (EditText) findViewById(R.id.confirmmpin);
            confirmButton = (Button) findViewById(R.id.confirm);
            cancelButton = (Button) findViewById(R.id.cancel);
            oldMpinField.setTypeface(AppConfig.boldFont);
            newMpinField.setTypeface(AppConfig.boldFont);
            confirmMpinField.setTypeface(AppConfig.boldFont);
            confirmButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);
            if (!AppConfig.loginType.equalsIgnoreCase("")) {
                mPinLength = Integer.parseInt(AppConfig.loginType);
            }
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(mPinLength)};
            oldMpinField.setFilters(filters);
            newMpinField.setFilters(filters);
            confirmMpinField.setFilters(filters);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAction("changeMpin");
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = this;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }
}
