package com.ixrelor.mconnectuk;

import org.json.simple.JSONObject;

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

/**
 * Forgot password screen
 **/



public class BobForgotPasswordActivity extends MConnectBaseActivity {

    private EditText mobileNoField, mPinField;
    private Button confirmButton, cancelButton;
    int mPinLength=4;

    /**
     * Method to validate mobile number
     **/

    private boolean validateMobileNumber() {
        String msg;
        if (String.valueOf(mobileNoField.getText()).trim().isEmpty()) {
            msg = "Mobile Number cannot be blank.";
        } else if (String.valueOf(mobileNoField.getText()).length() >= 10) {
            // On success focus moves on to the mPIN field, so the user can keep typing.
            requestFocus(mPinField);
            return true;
        } else {
            msg = "Invalid Mobile Number.";
        }
        showErrorDialog(msg);
        requestFocus(mobileNoField);
        return false;
    }


    /**
     * Method to validate mPIN
     **/

    private boolean validateMpin() {
        String msg;
        if (String.valueOf(mPinField.getText()).trim().isEmpty()) {
            msg = "mPIN cannot be blank.";
        } else if (String.valueOf(mPinField.getText()).length() >= mPinLength) {
            return true;
        } else {
            msg = "Invalid mPIN.";
        }
        showErrorDialog(msg);
        requestFocus(mPinField);
        return false;
    }

    /**
     * Validates the input and calls the service for the given action
     **/

    public void submitAction(String mName) {
        if (mName.equalsIgnoreCase("forgotPasswordBOB")) {
            // The mobile number is checked first, so only one error dialog appears when both
            // fields are wrong.
            if (!validateMobileNumber()) {
                return;
            }
            if (!validateMpin()) {
                return;
            }
            // Both actions go through the "getCustData2" service; mName picks the request fields
            // in buildParams and the branch in handleResult.
            callService("getCustData2", mName);
        }
    }

    /**
     * Method to access the values entered by user and add to request object
     **/

    @Override
    public JSONObject buildParams(String mName, JSONObject request) {
        try {
            if (mName.equals("forgotPasswordBOB")) {
                // The mPIN is hashed with customerId and passwordSalt as salts, then that hash is
                // hashed again with randomSalt, so all three AppConfig values must be set
                // before this request is built.
                String hashForPasswordWithSalt = HashUtils.hashWithSalts(String.valueOf(mPinField.getText()), AppConfig.customerId, AppConfig.passwordSalt);
                String mpinConcatReferenceNumValue = HashUtils.hashConcatenated(hashForPasswordWithSalt, AppConfig.randomSalt);
                request.put("METHOD_NAME", "forgotPasswordBOB");
                request.put("MOBILE_NUMBER", String.valueOf(mobileNoField.getText()));
                request.put("HASHED_TPINPWD", mpinConcatReferenceNumValue);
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
        try {
            String errorValue = null;
            if (mName.equals("forgotPasswordBOB")) {
                // An error flagged by the base activity wins over an "errorMessage" key in the
                // result.
                if (hasError()) {
                    errorValue = getMessage();
                }else if(result.containsKey("errorMessage")){
                    errorValue = result.get("errorMessage").toString();
                }else {
                    // The mobile number is stored in AppConfig.mobileNo before the next screen
                    // opens, and this screen then closes so Back does not return to it.
                    AppConfig.mobileNo=String.valueOf(mobileNoField.getText());
                    startActivity(new Intent(BobForgotPasswordActivity.this,BobForgotSetPasswordActivity.class));
                    finish();
                    return;
                }
                showErrorDialog (errorValue);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds the views and listeners of the forgot password screen
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mobileNoField = (EditText) findViewById(R.id.mobileno);
            mPinField = (EditText) findViewById(R.id.mpin);
            confirmButton = (Button) findViewById(R.id.confirm);
            cancelButton = (Button) findViewById(R.id.cancel);
            mobileNoField.setTypeface(AppConfig.boldFont);
            mPinField.setTypeface(AppConfig.boldFont);
            confirmButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);
            if(!AppConfig.pinLength.equalsIgnoreCase(""))
            {
                // A non-empty pinLength is read as the mPIN length, so it must hold a decimal
                // integer; otherwise parseInt throws, the catch swallows it, and the rest of the
                // view and listener setup is skipped.
                mPinLength = Integer.parseInt(AppConfig.pinLength);
            }
            // The LengthFilter caps mPIN input at mPinLength, so a field that reaches mPinLength
            // in the watcher is also full; with "6" in pinLength the field stops at 6 characters.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(mPinLength);
            mPinField.setFilters(FilterArray);
            mPinField.setFilters(FilterArray);
            mPinField.addTextChangedListener(new FieldTextWatcher(mPinField));
            mobileNoField.addTextChangedListener(new FieldTextWatcher(mobileNoField));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAction("forgotPasswordBOB");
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


    //Validation Text Watcher
    private class FieldTextWatcher implements TextWatcher {
        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.mpin:
                    // Typing the last mPIN character submits at once, so reaching the full length
                    // acts like pressing Confirm and runs both validations.
                    if (mPinField.getText().toString().length() == mPinLength) {
                        submitAction("forgotPasswordBOB");
                    }
                    break;
                case R.id.mobileno:
                    // Ten digits only triggers validation here, which moves focus to the mPIN
                    // field; longer numbers pass validateMobileNumber too but are not checked
                    // while typing.
                    if (mobileNoField.getText().toString().length() == 10) {
                        validateMobileNumber();
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }



}
