/*
 * Collects an application password and an mPin, checks their length, and sends both as salted
 * hashes in a deviceChangeReg request. Input reaches submit from two places: the confirm button,
 * or the mPin field filling up. submit validates the password first and then the mPin before it
 * calls the service. buildParams hashes the input with the user id and the salts read from this
 * screen's intent. handleResult either clears the fields on error, or copies those intent values
 * into AppState and opens BobLoginActivity.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

public class BobCheckPassword extends MConnectBaseActivity {

    private EditText passwordField;
    private EditText mpinField;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Set to this instance in onCreate, so the anonymous click, watcher and Runnable classes and
     * handleResult can reach the activity.
     */
    Activity activity;
    /**
     * Used both as the minimum accepted length and as the maximum length filter, so a valid entry
     * must be exactly this many characters; replaced in onCreate when AppState.pinLength is
     * non-empty.
     */
    int minLength = 4;


    /**
     * Returns true when the mPin is not blank and has at least minLength characters; otherwise it
     * shows an error dialog, focuses the mPin field and returns false. With minLength 4, "12"
     * fails as invalid. "   " fails as blank, because only the blank check trims. "1234" passes.
     */
    private boolean validateMpin() {
        String errorString = "";
        if (String.valueOf(mpinField.getText()).trim().isEmpty()) {
            errorString = "mPin cannot be blank.";
        } else if (String.valueOf(mpinField.getText()).length() >= minLength) {
            return true;
        } else {
            errorString = "Invalid mPin Password.";
        }

        showErrorDialog(errorString);
        requestFocus(mpinField);
        return false;
    }


    /**
     * Applies the same checks as validateMpin to the password field, but on success it moves focus
     * to the mPin field so typing continues there; the text watcher relies on this when the
     * password fills up.
     */
    private boolean validatePassword() {
        String errorString = "";
        if (String.valueOf(passwordField.getText()).trim().isEmpty()) {
            errorString = "Application Password cannot be blank.";
        } else if (String.valueOf(passwordField.getText()).length() >= minLength) {
            requestFocus(mpinField);
            return true;
        } else {
            errorString = "Invalid Application Password.";
        }

        showErrorDialog(errorString);
        requestFocus(passwordField);
        return false;
    }

    /**
     * Only the deviceChangeReg action is handled; any other value does nothing. Validation stops
     * at the first field that fails, so only one error dialog appears at a time.
     */
    public void submit(String nextAction) {
        // perform data validation and push to service

        if (nextAction.equalsIgnoreCase("deviceChangeReg")) {
            if (!validatePassword()) {
                return;
            } else if (!validateMpin()) {
                return;
            }
            // The matching branches of buildParams and handleResult key on the same
            // deviceChangeReg value that is passed here.
            callService("getCustData2", nextAction);
        }
    }

    @Override
    public JSONObject buildParams(String key, JSONObject params) {
        if (key.equalsIgnoreCase("deviceChangeReg")) {
            // USER_ID from the intent is stored in AppState.customerId before hashing, because it
            // is both one of the hash inputs and the USER_ID parameter.
            AppState.customerId=getIntent().getStringExtra("USER_ID");
            String seed=getIntent().getStringExtra("RND_SALT");
            String salt=getIntent().getStringExtra("PWD_SALT");

            // salted hash of the input, then combined with the random seed
            String hashedPassword = HashUtils.hashConcatenated(HashUtils.hashWithSalts(String.valueOf(passwordField.getText()), AppState.customerId,salt),seed);
            // The mPin goes through the same two hashing steps with the same id, salt and seed, so
            // the two hashes differ only by their input text.
            String hashedTpin = HashUtils.hashConcatenated(HashUtils.hashWithSalts(String.valueOf(mpinField.getText()), AppState.customerId,salt),seed);

            params.put("METHOD_NAME", key);
            params.put("USER_ID", AppState.customerId);
            params.put("HASHED_MPINPWD", hashedPassword);
            params.put("HASHED_TPINPWD", hashedTpin);
        }
        return params;
    }

    @Override
    public void handleResult(String key, JSONObject result) {
        if (key.equalsIgnoreCase("deviceChangeReg")) {
            // On failure both fields are cleared and focus returns to the password field. Clearing
            // fires the text watchers, but an empty field does not reach a positive minLength, so
            // no new submit follows.
            if (hasError()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        passwordField.setText("");
                        mpinField.setText("");
                        passwordField.requestFocus();
                    }
                });
                showErrorDialog(getMessage());
            } else {
                // The salts, id and name from the intent are copied into AppState only on success;
                // customerId was already set in buildParams.
                AppState.randomSalt=getIntent().getStringExtra("RND_SALT");
                AppState.passwordSalt=getIntent().getStringExtra("PWD_SALT");
                AppState.customerId=getIntent().getStringExtra("USER_ID");
                AppState.customerName=getIntent().getStringExtra("USER_NAME");

                startActivity(new Intent(activity,BobLoginActivity.class));
                // finish removes this screen from the back stack, so pressing back on the login
                // screen does not return here.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            activity = this;
            // Taken from the MOB_NUM extra; it is null when the intent lacks that extra.
            AppState.mobileNo=getIntent().getStringExtra("MOB_NUM");
            passwordField = findViewById(R.id.checkpassword);
            mpinField = findViewById(R.id.checkmpin);
            confirmButton = findViewById(R.id.confirm);
            cancelButton = findViewById(R.id.cancel);

            passwordField.setTypeface(AppState.boldFont);
            mpinField.setTypeface(AppState.boldFont);
            confirmButton.setTypeface(AppState.mediumFont);
            cancelButton.setTypeface(AppState.mediumFont);

            // pinLength must parse as an integer here; otherwise parseInt throws, and the catch
            // below swallows it, leaving the rest of the setup undone.
            if(!AppState.pinLength.equalsIgnoreCase(""))
                minLength=Integer.parseInt(AppState.pinLength);
            // Both fields share one filter array. LengthFilter blocks typing beyond minLength
            // characters, so with minLength 4 a fifth digit is rejected.
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(minLength);
            passwordField.setFilters(fArray);
            mpinField.setFilters(fArray);

            passwordField.addTextChangedListener(new PasswordTextWatcher(passwordField));
            mpinField.addTextChangedListener(new PasswordTextWatcher(mpinField));

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit("deviceChangeReg");
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception ce) {
        }
    }

    /**
     * Checks the watched view's id, so one class serves both input fields.
     */
    private class PasswordTextWatcher implements TextWatcher {
        private View view;

        private PasswordTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // once a field is full, validate it; a full mPin submits the form
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {

                case R.id.checkpassword:
                    // Equality is enough because the length filter keeps input at or below
                    // minLength, so this fires exactly when the field becomes full.
                    if (passwordField.getText().toString().length() == minLength) {
                        validatePassword();
                    }
                    break;
                case R.id.checkmpin:
                    if (mpinField.getText().toString().length() == minLength) {
                        submit("deviceChangeReg");
                    }
                    break;
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }
}
