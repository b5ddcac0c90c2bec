/*
 * Collects a new application password twice, checks both entries against the configured PIN
 * length, salts and hashes the password, and submits it through the base activity's service call.
 * onCreate reads the PIN length, caps both fields at it and attaches watchers: filling the
 * password field validates it, and filling the confirm field submits the form. submitAction runs
 * both validators before callService, and buildParams and handleResult react to the same
 * "setApplicationPassword" name. After a successful update, a dialog that cannot be dismissed
 * otherwise leads to the login screen and closes this one.
 */
package com.ixrelor.mconnectuk;

import org.json.simple.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

/**
 * Set new password screen
 **/
public class BobForgotSetPasswordActivity extends MConnectBaseActivity {

    private EditText passwordField, confirmPasswordField;
    private Button confirmButton, cancelButton;
    /**
     * Defaults to 4 and is replaced in onCreate by AppConfig.pinLength when that is non-empty; it
     * serves as the minimum length in both validators, the maximum length through the input
     * filter, and the trigger length in the watcher.
     */
    int mPinLength=4;

    /**
     * Method to validate confirm password field
     **/

    private boolean validateConfirmPassword() {
        // Whitespace-only input counts as blank because of trim, but the length check uses the
        // untrimmed text.
        String msg;
        if (String.valueOf(confirmPasswordField.getText()).trim().isEmpty()) {
            msg = "Confirm Password cannot be blank.";
        } else if ((String.valueOf(confirmPasswordField.getText()).length()>= mPinLength && String.valueOf(confirmPasswordField.getText()).equalsIgnoreCase(String.valueOf(passwordField.getText())))) {
            return true;
        } else {
            msg = "Invalid Confirm Password.";
        }
        showErrorDialog(msg);
        requestFocus(confirmPasswordField);
        return false;
    }


    /**
     * Method to validate password field
     **/

    private boolean validatePassword() {
        String msg;
        if (String.valueOf(passwordField.getText()).trim().isEmpty()) {
            msg = "Password cannot be blank.";
        } else {
            if (String.valueOf(passwordField.getText()).length() >= mPinLength) {
                // Moving focus to the confirm field on success lets the user keep typing there
                // without tapping it.
                requestFocus(confirmPasswordField);
                return true;
            } else {
                msg = "Invalid Password.";
            }
        }
        showErrorDialog(msg);
        requestFocus(passwordField);
        return false;
    }


    /**
     * Validates the input and calls the service for the given action
     **/

    public void submitAction(String mName) {
        // Any other name is ignored, so nothing is validated or sent.
        if (mName.equalsIgnoreCase("setApplicationPassword")) {
            if (!validatePassword()) {
                return;
            }
            if (!validateConfirmPassword()) {
                return;
            }
            // The password must pass before the confirmation is checked, so at most one error
            // dialog is shown per submit.
            callService("getCustData2", mName);
        }
    }

    /**
     * Method to access the values entered by user and add to request object
     **/

    @Override
    public JSONObject buildParams(String mName, JSONObject request) {
        // Any exception during hashing is swallowed, and the request is returned as it was without
        // the method name or hash.
        try {
            if (mName.equals("setApplicationPassword")) {
                // The password is salted with customerId and passwordSalt and sent once as
                // HASHED_MPINPWD, without the randomSalt step used on the forgot password
                // screen.
                String encryptPasswordWithSalt = HashUtils.hashWithSalts(String.valueOf(passwordField.getText()), AppConfig.customerId, AppConfig.passwordSalt);
                request.put("METHOD_NAME", "setApplicationPassword");
                // Only the hashed value is put in the request; the raw password text is never
                // added.
                request.put("HASHED_MPINPWD", encryptPasswordWithSalt);
            }
        } catch (Exception ignored) {
        }
        return request;
    }

    /**
     * Method to handle the server response
     **/

    @SuppressWarnings("rawtypes")
    @Override
    public void handleResult(String mName, JSONObject result) {
        try{
            // hasError and getMessage come from the base activity and describe the outcome of the
            // service call; no errorMessage key in the result is checked on this screen.
            if (mName.equals("setApplicationPassword")) {
                if (hasError()) {
                    showErrorDialog(getMessage());
                }else{
                    showSuccessDialog("Your application password has been updated successfully");
                    // The return skips nothing further here; the success dialog now owns
                    // navigation off this screen.
                    return;
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Method to show the success dialog
     **/
    public void showSuccessDialog(String msg){
        try{
            // Kept as a Context so the Runnable and click listener below can cast it back to an
            // Activity for the dialog builder and the Intent.
            final Context currentContext = this;
            final String succMsg = msg;
            // The dialog is built and shown on the UI thread whatever thread this method is called
            // from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            (Activity) currentContext);
                    builder.setTitle(getResources()
                            .getString(R.string.app_name));
                    builder.setMessage(succMsg);
                    // Because the dialog cannot be cancelled, OK is the only way out: it opens the
                    // login screen and finishes this activity.
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent intent = new Intent((Activity) currentContext, BobLoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    // Styling is applied after show, once the dialog's buttons exist.
                    styleDialogButtons(alert, true, false);
                }
            });

        }catch(Exception ex){

        }
    }

    /**
     * Binds the views and listeners of the set password screen
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            passwordField = (EditText) findViewById(R.id.setpassword);
            confirmPasswordField = (EditText) findViewById(R.id.setconfirmpassword);
            confirmButton = (Button) findViewById(R.id.confirm);
            cancelButton = (Button) findViewById(R.id.cancel);
            passwordField.setTypeface(AppConfig.boldFont);
            confirmPasswordField.setTypeface(AppConfig.boldFont);
            confirmButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);
            // A non-empty pinLength must hold a decimal integer; if parseInt throws, the catch
            // skips all remaining setup, including the filters and listeners.
            if(!AppConfig.pinLength.equalsIgnoreCase(""))
            {
                mPinLength = Integer.parseInt(AppConfig.pinLength);
            }
            // One filter array is shared by both fields, so neither can exceed mPinLength
            // characters; with pinLength "6", each field stops at 6.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(mPinLength);
            passwordField.setFilters(FilterArray);
            confirmPasswordField.setFilters(FilterArray);
            // Each watcher keeps its own field and dispatches on that field's id.
            passwordField.addTextChangedListener(new PasswordTextWatcher(passwordField));
            confirmPasswordField.addTextChangedListener(new PasswordTextWatcher(confirmPasswordField));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAction("setApplicationPassword");
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ignored) {
        }
    }

    //Validating text watchers to call particular action on hitting the pin length

    private class PasswordTextWatcher implements TextWatcher {

        private View view;

        private PasswordTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.setpassword:
                    // Because the filter caps input at mPinLength, this equality means the field
                    // has just become full.
                    if (passwordField.getText().toString().length() == mPinLength) {
                        validatePassword();
                    }
                    break;
                case R.id.setconfirmpassword:
                    if (confirmPasswordField.getText().toString().length() == mPinLength) {
                        // Filling the confirm field submits the whole form, which validates the
                        // password again before the confirmation.
                        submitAction("setApplicationPassword");
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
