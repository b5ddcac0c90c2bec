/*
 * Runs the OTP step of registration: it takes a six-character code, sends it to the server, and
 * routes the customer on from the reply. The code reaches the static otpField by typing, or
 * through onAction once IncomingSms has this activity as its callback. Reaching six characters or
 * pressing confirm calls submitAction, which validates the code and calls callService with
 * "validateRegOTP"; buildParams and handleResult match on that same name. handleResult stores the
 * customer id, name and both salts, then starts BobCheckPassword through a dialog when the stored
 * device identifier differs, or otherwise starts BobSetPasswordActivity directly.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BobOtpActivity extends MConnectBaseActivity implements ActionCallback {
    Context context;
    /**
     * Static and reassigned in every onCreate, so it points at the field of the most recently
     * created instance.
     */
    public static EditText otpField;
    private Button confirmButton;
    private Button cancelButton;
    String custId = "";
    String custName = "";
    /**
     * Shared by all instances; it is true from onResume until onPause and is read through
     * isForeground.
     */
    private static boolean foreground = false;
    Activity activity;

    public static void setForeground() {
        foreground = true;
    }

    public static boolean isForeground() {
        return foreground;
    }

    /**
     * Starts the Play services SMS Retriever for this context. Nothing here depends on whether the
     * task succeeds, and any exception while starting it is caught, so the screen opens either
     * way.
     */
    public void registerSmsRetriever() {
        try {
            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });
        } catch (Exception e){}
    }

    public static void clearForeground() {
        foreground = false;
    }

    /**
     * The checks run in order: blank after trimming, then fewer than 6 characters on the untrimmed
     * text. For example, "  12  " is not blank and has length 6, so it passes both. Each failure
     * shows a dialog and returns focus to the field.
     */
    private boolean validateOtp() {
        if (otpField.getText().toString().trim().isEmpty()) {
            showErrorDialog("OTP cannot be blank.");
            requestFocus(otpField);
            return false;
        } else if (String.valueOf(otpField.getText()).length() < 6) {
            showErrorDialog("Invalid OTP.");
            requestFocus(otpField);
            return false;
        }
        return true;
    }

    /**
     * Only "validateRegOTP", in any case, is acted on; any other string does nothing. The action
     * name is passed to callService as the request type, and buildParams and handleResult check
     * for that name.
     */
    public void submitAction(String list) {
        if (list.equalsIgnoreCase("validateRegOTP")) {
            if (!validateOtp()) {
                return;
            }
            callService("getCustData2", list);
        }
    }

    // Submits the OTP automatically once six digits have been entered.
    private class OtpTextWatcher implements TextWatcher {

        /**
         * The field this watcher was attached to; its id picks the branch in onTextChanged.
         */
        private View view;

        private OtpTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.otp:
                    // Fires on any change that leaves exactly 6 characters. Pasting 7 at once does
                    // not submit, but deleting from 7 back to 6 does.
                    if (otpField.getText().toString().length() == 6) {
                        submitAction("validateRegOTP");
                    }
                    break;
            }
        }

        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * For "validateRegOTP" this puts METHOD_NAME, the raw OTP text and efields "OTP" into the
     * given params object and returns that same object. Other types return it unchanged.
     */
    @Override
    public JSONObject buildParams(String type, JSONObject params) {
        try {
            if (type.equals("validateRegOTP")) {
                params.put("METHOD_NAME", type);
                params.put("OTP", String.valueOf(otpField.getText()));
                params.put("efields", "OTP");
            }
        } catch (Exception e) {
        }
        return params;
    }

    /**
     * Builds the dialog through runOnUiThread, so callers on any thread can use it.
     * setCancelable(false) means only Continue or Cancel closes it, and both of them finish this
     * screen.
     */
    public void showDeviceChangeDialog() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage("We are detecting a Device Change, please enter your existing Application password and mPIN to register the new device ");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Carries the same extras as the set-password path, read from the
                            // fields and AppState values that handleResult has just set.
                            Intent intent = new Intent(activity, BobCheckPassword.class);
                            intent.putExtra("MOB_NUM", AppState.mobileNo);
                            intent.putExtra("USER_ID", custId);
                            intent.putExtra("USER_NAME", custName);
                            intent.putExtra("RND_SALT", AppState.randomSalt);
                            intent.putExtra("PWD_SALT", AppState.passwordSalt);
                            startActivity(intent);
                            finish();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Styling happens after show, because an AlertDialog creates its buttons when
                    // it is shown.
                    styleDialogButtons(dialog, true, true);

                }
            });
        } catch (Exception ex) {
        }

    }

    @Override
    public void handleResult(String requestName, JSONObject params) {
        try {

            if (requestName.equals("validateRegOTP")) {
                // Cleared on each validateRegOTP reply, so values from an earlier reply never
                // reach the next screen.
                custId = "";
                custName = "";
                if (!hasError()) {
                    // A missing "ULIST" throws and is silently swallowed.
                    JSONObject response = params;
                    JSONArray list = (JSONArray) response.get("ULIST");
                    // Only the first user entry with a customer id and name is used.
                    for (Object item : list) {
                        JSONObject map = (JSONObject) item;
                        if (map.containsKey("CID") && map.containsKey("CNAME")) {
                            custId = map.get("CID").toString();
                            custName = map.get("CNAME").toString();
                            // These two keys are read without a containsKey check. If either is
                            // missing, toString throws and the outer catch ends handling with no
                            // message shown.
                            AppState.randomSalt = map.get("RANDOM_SALT").toString();
                            AppState.passwordSalt = map.get("PASSWORD_SALT").toString();
                            // The device-change path runs only when DEVICE_IMEI exists and
                            // differs, ignoring case, from getDeviceImei(). An absent DEVICE_IMEI
                            // goes straight to setting the password.
                            if (map.containsKey("DEVICE_IMEI") && !map.get("DEVICE_IMEI").toString().equalsIgnoreCase(getDeviceImei())) {
                                showDeviceChangeDialog();
                                break;
                            } else {
                                Intent intent = new Intent(this, BobSetPasswordActivity.class);
                                intent.putExtra("MOB_NUM", AppState.mobileNo);
                                intent.putExtra("USER_ID", custId);
                                intent.putExtra("USER_NAME", custName);
                                intent.putExtra("RND_SALT", AppState.randomSalt);
                                intent.putExtra("PWD_SALT", AppState.passwordSalt);
                                startActivity(intent);
                                finish();
                                break;
                            }
                        }
                    }
                } else {
                    // The error text comes from the base class's getMessage.
                    showErrorDialog(getMessage());
                }
            } else if (requestName.equals("regRegenerateOtp")) {
                // A regenerate reply only empties the field, so the next six characters submit
                // again.
                otpField.setText("");
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Setting the text fires OtpTextWatcher, so a delivered six-character code submits without a
     * tap. The second value is stored through saveSlot, using the context set in onCreate.
     */
    @Override
    public void onAction(String s1, String s2) {
        otpField.setText(s1);
        MConnectBaseActivity.saveSlot(context, s2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try block. A failure at any step leaves the later views, listeners
        // and the SMS callback unset.
        try {
            activity = this;
            context = this;
            registerSmsRetriever();
            otpField = (EditText) findViewById(R.id.otp);
            confirmButton = (Button) findViewById(R.id.confirm);
            cancelButton = (Button) findViewById(R.id.cancel);
            // Both onward intents read the mobile number back from AppState.
            AppState.mobileNo = getIntent().getStringExtra("MOB_NUM");
            otpField.setTypeface(AppState.boldFont);
            confirmButton.setTypeface(AppState.mediumFont);
            cancelButton.setTypeface(AppState.mediumFont);
            otpField.addTextChangedListener(new OtpTextWatcher(otpField));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    submitAction("validateRegOTP");
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            // Registers this activity as the ActionCallback that onAction serves, with an empty
            // second argument.
            IncomingSms.setOtpCallback(this, "");
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearForeground();
    }
}
