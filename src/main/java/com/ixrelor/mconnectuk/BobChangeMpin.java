/*
 * Reads its inputs from the Intent: MOB_NUM, APP_PWD, PWD_SALT and RND_SALT must be passed by the
 * screen that opens it. The button validates both fields and sends regSetMpin; buildParams builds
 * the request from the new mPIN and the extras. On success handleResult stores the salts in
 * AppConfig, where the login screen's hash reads them, before opening that screen. Nothing is
 * stored on failure, so a retry sends the same extras again.
 */
package com.ixrelor.mconnectuk;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

/**
 * Last step of registration: the mPIN is chosen and sent with the application password (APP_PWD,
 * already hashed) as regSetMpin, which binds this device to the customer; then the login opens.
 */
public class BobChangeMpin extends MConnectBaseActivity {

    private EditText newMpinField, confirmMpinField;
    private Button confirmButton, cancelButton;
    /**
     * 4 unless AppConfig.pinLength is non-empty; e.g. "6" makes the filters and both checks 6.
     */
    int mPinLength = 4;

    public void submitAction(String mName) {
        if (mName.equalsIgnoreCase("regSetMpin")) {
            // Both fields must pass validateLength; the first failure stops the submit.
            if (!validateLength(R.id.newmpin, "mPIN", true, mPinLength)
                    || !validateLength(R.id.confirmmpin, "Confirm mPIN", true, mPinLength)) {
                return;
            }
            // e.g. 1234 and 1243 fail here, and focus moves to the confirm field.
            if (!String.valueOf(newMpinField.getText()).equals(String.valueOf(confirmMpinField.getText()))) {
                showErrorDialog("mPIN and Confirm mPIN do not match.");
                requestFocus(confirmMpinField);
                return;
            }
            // Sent through getCustData2, as the login and registration screens send, not
            // getCustData as the logged-in screens do.
            callService("getCustData2", mName);
        }
    }

    @Override
    public JSONObject buildParams(String mName, JSONObject request) {
        if (mName.equals("regSetMpin")) {
            request.put("METHOD_NAME", mName);
            // Sent exactly as received; this screen does not hash it.
            request.put("HASHED_MPINPWD", getIntent().getStringExtra("APP_PWD"));
            // Salted with the customer id and the PWD_SALT extra, not AppConfig.passwordSalt,
            // which is only set after this request succeeds; no random salt is added, unlike the
            // logged-in screens.
            request.put("HASHED_TPINPWD", HashUtils.hashWithSalts(String.valueOf(newMpinField.getText()),
                    AppConfig.customerId, getIntent().getStringExtra("PWD_SALT")));
        }
        return request;
    }

    @Override
    public void handleResult(String mName, JSONObject result) {
        if (mName.equals("regSetMpin")) {
            if (hasError()) {
                showErrorDialog(getMessage());
                return;
            }
            // Copied only after success, so the login's hash uses the salts that came with this
            // registration.
            AppConfig.randomSalt = getIntent().getStringExtra("RND_SALT");
            AppConfig.passwordSalt = getIntent().getStringExtra("PWD_SALT");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Non-cancelable, so OK is the only way on; it opens the login and closes this
                    // screen, so back does not return here.
                    AlertDialog dialog = new AlertDialog.Builder(BobChangeMpin.this)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("Your device has been registered successfully. Please login with your application password.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    startActivity(new Intent(BobChangeMpin.this, BobLoginActivity.class));
                                    finish();
                                }
                            })
                            .create();
                    dialog.show();
                    styleDialogButtons(dialog, true, false);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Stored before the views are set up, so it is kept even if setup below fails.
            AppConfig.mobileNo = getIntent().getStringExtra("MOB_NUM");
            newMpinField = (EditText) findViewById(R.id.newmpin);
            confirmMpinField = (EditText) findViewById(R.id.confirmmpin);
            confirmButton = (Button) findViewById(R.id.confirm);
            cancelButton = (Button) findViewById(R.id.cancel);
            newMpinField.setTypeface(AppConfig.boldFont);
            confirmMpinField.setTypeface(AppConfig.boldFont);
            confirmButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);
            if (!AppConfig.pinLength.equalsIgnoreCase("")) {
                mPinLength = Integer.parseInt(AppConfig.pinLength);
            }
            // One filter for both fields caps input at the length both checks require.
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(mPinLength)};
            newMpinField.setFilters(filters);
            confirmMpinField.setFilters(filters);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAction("regSetMpin");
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
}
