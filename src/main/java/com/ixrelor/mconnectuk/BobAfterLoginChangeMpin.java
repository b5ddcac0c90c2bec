/*
 * Validates the three fields, sends the change as one request named by the operation field, and
 * reports the reply. The confirm button calls submitAction, which checks every length and then the
 * match before callService; buildParams and handleResult act only for that same operation name.
 * The four package-private fields are all that differ between the mPIN change and the password
 * change, so a subclass sets them in its constructor, before onCreate wires the button to them.
 */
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
 * the new one in the form the bank stores. The application password is changed the same way.
 */
public class BobAfterLoginChangeMpin extends MConnectBaseActivity {

    /** What is changed: its operation, its label, its name in the success message, its hash key. */
    String operation = "changeMpin", label = "mPIN", description = "mPIN", hashKey = "HASHED_TPINPWD";
    private EditText oldMpinField, newMpinField, confirmMpinField;
    private Button confirmButton, cancelButton;
    /**
     * Fallback used when AppConfig.pinLength is empty; onCreate may replace it, and every filter
     * and length check uses the result.
     */
    int mPinLength = 4;

    public void submitAction(String mName) {
        if (mName.equalsIgnoreCase(operation)) {
            // Each field must pass validateLength at mPinLength; the first failure stops the
            // submit, so the later fields are not checked.
            if (!validateLength(R.id.oldvalue, "Current " + label, true, mPinLength)
                    || !validateLength(R.id.newvalue, "New " + label, true, mPinLength)
                    || !validateLength(R.id.confirmvalue, "Confirm " + label, true, mPinLength)) {
                return;
            }
            // e.g. new 1234 and confirm 1243 fail here, and focus moves to the confirm field.
            if (!String.valueOf(newMpinField.getText()).equals(String.valueOf(confirmMpinField.getText()))) {
                showErrorDialog("New " + label + " and Confirm " + label + " do not match.");
                requestFocus(confirmMpinField);
                return;
            }
            callService("getCustData", mName);
        }
    }

    @Override
    public JSONObject buildParams(String mName, JSONObject request) {
        if (mName.equals(operation)) {
            request.put("METHOD_NAME", mName);
            // The current value is salted with the customer id and passwordSalt, then hashed again
            // with this session's randomSalt, so what is sent depends on that salt; the new value
            // gets no random salt. With hashKey HASHED_TPINPWD the keys are HASHED_TPINPWD and
            // NEW_HASHED_TPINPWD.
            request.put(hashKey, HashUtils.hashConcatenated(HashUtils.hashWithSalts(String.valueOf(oldMpinField.getText()),
                    AppConfig.customerId, AppConfig.passwordSalt), AppConfig.randomSalt));
            request.put("NEW_" + hashKey, HashUtils.hashWithSalts(String.valueOf(newMpinField.getText()),
                    AppConfig.customerId, AppConfig.passwordSalt));
        }
        return request;
    }

    @Override
    public void handleResult(String mName, JSONObject result) {
        if (mName.equals(operation)) {
            // Success closes the screen after the message. On failure a logged-in session
            // (secureMode) keeps the form open for another try; otherwise the app restarts.
            if (!hasError()) {
                showErrorAndFinish("Your " + description + " has been changed successfully");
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
            oldMpinField = (EditText) findViewById(R.id.oldvalue);
            newMpinField = (EditText) findViewById(R.id.newvalue);
            confirmMpinField = (EditText) findViewById(R.id.confirmvalue);
            confirmButton = (Button) findViewById(R.id.confirm);
            cancelButton = (Button) findViewById(R.id.cancel);
            oldMpinField.setTypeface(AppConfig.boldFont);
            newMpinField.setTypeface(AppConfig.boldFont);
            confirmMpinField.setTypeface(AppConfig.boldFont);
            confirmButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);
            // An empty pinLength keeps 4; e.g. "6" makes every filter and check 6.
            if (!AppConfig.pinLength.equalsIgnoreCase("")) {
                mPinLength = Integer.parseInt(AppConfig.pinLength);
            }
            // One filter array is shared by the three fields, so none accepts more characters than
            // the checks require.
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(mPinLength)};
            oldMpinField.setFilters(filters);
            newMpinField.setFilters(filters);
            confirmMpinField.setFilters(filters);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the operation field, so a subclass's operation reaches submitAction.
                    submitAction(operation);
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
        // Points appContext back at this screen each time it returns to the front, then leaves for
        // login if the session has lapsed.
        appContext = this;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }
}
