/*
 * Collects a new app password twice and checks both entries. It then hashes the password and
 * passes the hash, with both salts, to BobTermsCondition. The USER_ID and USER_NAME extras go into
 * AppState only at submit time. minLength is both the minimum and, through a shared length filter,
 * the maximum, so an accepted entry has exactly that many characters. The watchers move the flow
 * on without a tap: a full password field is validated, and a full confirm field submits. No
 * server request is made from this screen.
 */
package com.ixrelor.mconnectuk;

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

/**
 * Sets the app password. The password is hashed with the customer id and the password salt before it
 * is passed on, so the plain text never leaves this screen.
 */
public class BobSetPasswordActivity extends MConnectBaseActivity {
    private EditText passwordField;
    private EditText confirmPasswordField;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * The default is 4. onCreate replaces it with AppState.pinLength when that is non-empty, and
     * the same value caps input length.
     */
    int minLength = 4;

    /**
     * The checks run in order: blank after trimming, then shorter than minLength on the untrimmed
     * text, then different from the password field. Each failure keeps focus on the confirm field.
     */
    private boolean validateConfirmPassword() {
        if (String.valueOf(confirmPasswordField.getText()).trim().isEmpty()) {
            showErrorDialog("Confirm Password cannot be blank.");
            requestFocus(confirmPasswordField);
            return false;
        } else if (String.valueOf(confirmPasswordField.getText()).length() < minLength) {
            showErrorDialog("Invalid Confirm Password.");
            requestFocus(confirmPasswordField);
            return false;
        }else if (!String.valueOf(confirmPasswordField.getText()).equalsIgnoreCase(String.valueOf(passwordField.getText()))) {
            showErrorDialog("Invalid Confirm Password.");
            requestFocus(confirmPasswordField);
            return false;
        }
        return true;
    }

    /**
     * On success, focus moves to the confirm field, so filling the password lets the user go
     * straight on to the second entry.
     */
    private boolean validatePassword() {
        if (String.valueOf(passwordField.getText()).trim().isEmpty()) {
            showErrorDialog("Password cannot be blank.");
            requestFocus(passwordField);
            return false;
        } else if (String.valueOf(passwordField.getText()).length() < minLength) {
            showErrorDialog("Invalid Password.");
            requestFocus(passwordField);
            return false;
        }
        requestFocus(confirmPasswordField);
        return true;
    }

    /**
     * Only "validateAppPassword", in any case, is handled. Both validators run before the intent
     * is read, so a failed check leaves AppState.customerId and customerName as they were.
     */
    public void  submitPassword(String list) {
        if (list.equalsIgnoreCase("validateAppPassword")) {
            if (!validatePassword()) {
                return;
            }
            if (!validateConfirmPassword()) {
                return;
            }
            // This must be set before hashing, because hashWithSalts reads AppState.customerId.
            AppState.customerId = getIntent().getStringExtra("USER_ID");
            AppState.customerName = getIntent().getStringExtra("USER_NAME");
            String randomSalt = getIntent().getStringExtra("RND_SALT");
            String passwordSalt = getIntent().getStringExtra("PWD_SALT");
            // The hash input is the plain password, AppState.customerId and the PWD_SALT extra.
            // Both salts are passed on unhashed for the next screen.
            String app_pwd = HashUtils.hashWithSalts(String.valueOf(passwordField.getText()), AppState.customerId, passwordSalt);
            Intent intent = new Intent(this, BobTermsCondition.class);
            intent.putExtra("MOB_NUM", AppState.mobileNo);
            intent.putExtra("APP_PWD", app_pwd);
            intent.putExtra("RND_SALT", randomSalt);
            intent.putExtra("PWD_SALT", passwordSalt);
            // Finishing here removes this screen from the back stack.
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns null, since this screen never calls callService.
     */
    @Override
    public JSONObject buildParams(String type, JSONObject params) {
        return null;
    }

    @Override
    public void handleResult(String responseName, JSONObject params) {
    }

    // Validates each field as soon as it reaches the required length.
    private class PasswordTextWatcher implements TextWatcher {

        /**
         * The field this watcher was attached to; its id picks the password or confirm branch.
         */
        private View view;

        private PasswordTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.setpassword:
                    // With minLength 4, the fourth password character triggers validation and
                    // moves focus, and the length filter blocks a fifth character.
                    if (passwordField.getText().toString().length() == minLength) {
                        validatePassword();
                    }
                    break;
                case R.id.setconfirmpassword:
                    // The last confirm character submits. If the password field is still short,
                    // validatePassword reports that before the confirm checks run.
                    if (confirmPasswordField.getText().toString().length() == minLength) {
                        submitPassword("validateAppPassword");
                    }
                    break;
            }
        }

        public void afterTextChanged(Editable s) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppState.mobileNo = getIntent().getStringExtra("MOB_NUM");
            passwordField = (EditText) findViewById(R.id.setpassword);
            confirmPasswordField = (EditText) findViewById(R.id.setconfirmpassword);
            confirmButton = (Button) findViewById(R.id.confirm);
            cancelButton = (Button) findViewById(R.id.cancel);
            passwordField.setTypeface(AppState.boldFont);
            confirmPasswordField.setTypeface(AppState.boldFont);
            confirmButton.setTypeface(AppState.mediumFont);
            cancelButton.setTypeface(AppState.mediumFont);
            // A non-numeric pinLength throws NumberFormatException. The catch then skips the
            // filters, watchers and button setup below.
            if (!AppState.pinLength.equalsIgnoreCase(""))
                minLength = Integer.parseInt(AppState.pinLength);
            // One filter array serves both fields, so both share the same cap of minLength
            // characters.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(minLength);
            passwordField.setFilters(filters);
            confirmPasswordField.setFilters(filters);
            passwordField.addTextChangedListener(new PasswordTextWatcher(passwordField));
            confirmPasswordField.addTextChangedListener(new PasswordTextWatcher(confirmPasswordField));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    submitPassword("validateAppPassword");
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });
        } catch (Exception ex) {
        }
    }

}
