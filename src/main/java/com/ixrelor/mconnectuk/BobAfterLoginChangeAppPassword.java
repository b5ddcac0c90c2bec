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
 * Change of the application password after login: the current password is sent hashed with this session's random salt,
 * the new one in the form the bank stores.
 */
public class BobAfterLoginChangeAppPassword extends MConnectBaseActivity {

    private EditText oldPasswordField, newPasswordField, confirmPasswordField;
    private Button confirmButton, cancelButton;
    int passwordLength = 4;

    public void submitAction(String mName) {
        if (mName.equalsIgnoreCase("changeAppPassword")) {
            if (!validateLength(R.id.oldpassword, "Current Password", true, passwordLength)
                    || !validateLength(R.id.newpassword, "New Password", true, passwordLength)
                    || !validateLength(R.id.confirmpassword, "Confirm Password", true, passwordLength)) {
                return;
            }
            if (!String.valueOf(newPasswordField.getText()).equals(String.valueOf(confirmPasswordField.getText()))) {
                showErrorDialog("New Password and Confirm Password do not match.");
                requestFocus(confirmPasswordField);
                return;
            }
            callService("getCustData", mName);
        }
    }

    @Override
    public JSONObject buildParams(String mName, JSONObject request) {
        if (mName.equals("changeAppPassword")) {
            request.put("METHOD_NAME", mName);
            request.put("HASHED_MPINPWD", HashUtils.hashConcatenated(HashUtils.hashWithSalts(String.valueOf(oldPasswordField.getText()),
                    AppConfig.customerId, AppConfig.transactionId), AppConfig.referenceNumber));
            request.put("NEW_HASHED_MPINPWD", HashUtils.hashWithSalts(String.valueOf(newPasswordField.getText()),
                    AppConfig.customerId, AppConfig.transactionId));
        }
        return request;
    }

    @Override
    public void handleResult(String mName, JSONObject result) {
        if (mName.equals("changeAppPassword")) {
            if (!hasError()) {
                showErrorAndFinish("Your application password has been changed successfully");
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
            oldPasswordField = (EditText) findViewById(R.id.oldpassword);
            newPasswordField = (EditText) findViewById(R.id.newpassword);
            confirmPasswordField = (EditText) findViewById(R.id.confirmpassword);
            confirmButton = (Button) findViewById(R.id.confirm);
            cancelButton = (Button) findViewById(R.id.cancel);
            oldPasswordField.setTypeface(AppConfig.boldFont);
            newPasswordField.setTypeface(AppConfig.boldFont);
            confirmPasswordField.setTypeface(AppConfig.boldFont);
            confirmButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);
            if (!AppConfig.loginType.equalsIgnoreCase("")) {
                passwordLength = Integer.parseInt(AppConfig.loginType);
            }
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(passwordLength)};
            oldPasswordField.setFilters(filters);
            newPasswordField.setFilters(filters);
            confirmPasswordField.setFilters(filters);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAction("changeAppPassword");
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
