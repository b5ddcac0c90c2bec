/*
 * Typing the last character or pressing the button calls submitAction, which validates and sends
 * login through getCustData2. buildParams hashes the typed password with the salts already in
 * AppConfig, so they must be set before this screen opens. handleResult copies the reply into
 * AppConfig (token, mobile number, name, accounts, calculators, notifications), turns secureMode
 * on, stores any passed topic and opens the home, passing on an ACTION extra. On failure the field
 * is cleared and the message shown.
 */
package com.ixrelor.mconnectuk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelor.mconnectuk.common.HashUtils;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Login of a registered device: the application password, hashed as the other password screens
 * hash it, is sent as "login"; the reply fills what the logged-in screens read, then the home
 * opens.
 */
public class BobLoginActivity extends MConnectBaseActivity {

    private EditText passwordField;
    private Button loginButton;
    private TextView userNameView;
    private TextView forgotPasswordView;
    /**
     * Replaced in onCreate by AppConfig.pinLength when that is non-empty; the password must be
     * exactly this long.
     */
    int passwordLength = 4;

    /**
     * Input that is blank or only spaces is reported as blank; shorter than passwordLength as
     * invalid. The filter caps input at passwordLength, so passing means exactly that length. Both
     * failures return focus to the field.
     */
    private boolean validatePassword() {
        if (String.valueOf(passwordField.getText()).trim().isEmpty()) {
            showErrorDialog("Application Password cannot be blank.");
        } else if (String.valueOf(passwordField.getText()).length() < passwordLength) {
            showErrorDialog("Invalid Application Password.");
        } else {
            return true;
        }
        requestFocus(passwordField);
        return false;
    }

    public void submitAction(String mName) {
        if (mName.equalsIgnoreCase("login")) {
            if (!validatePassword()) {
                return;
            }
            // The reply comes back to handleResult under login.
            callService("getCustData2", mName);
        }
    }

    @Override
    public JSONObject buildParams(String mName, JSONObject request) {
        if (mName.equals("login")) {
            // Salted with the customer id and PASSWORD_SALT, then with the RANDOM_SALT of this
            // session, as checkIMEI gave them.
            String hashedPassword = HashUtils.hashConcatenated(HashUtils.hashWithSalts(String.valueOf(passwordField.getText()),
                    AppConfig.customerId, AppConfig.passwordSalt), AppConfig.randomSalt);
            request.put("METHOD_NAME", mName);
            request.put("HASHED_MPINPWD", hashedPassword);
        }
        return request;
    }

    @Override
    public void handleResult(String mName, JSONObject result) {
        try {
            if (mName.equals("login")) {
                // The field is cleared on the UI thread, so the next full entry triggers the text
                // watcher's submit again.
                if (hasError()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            passwordField.setText("");
                        }
                    });
                    showErrorDialog(getMessage());
                    return;
                }
                // A non-string UNO, MOBILE_NO or CUST_NAME throws here and ends in the generic
                // error below.
                AppConfig.loginToken = (String) result.get("UNO");
                AppConfig.mobileNo = (String) result.get("MOBILE_NO");
                AppConfig.customerName = (String) result.get("CUST_NAME");
                AppConfig.setFromAccounts(result);
                // The calculators' list (CALCLIST) is read from this slot.
                AppConfig.setCalculators(result);
                // Cleared first so a repeated login does not duplicate entries; without MNOTIFY
                // the list stays empty.
                AppConfig.notifications.clear();
                JSONArray notifications = (JSONArray) result.get("MNOTIFY");
                if (notifications != null) {
                    for (Object item : notifications) {
                        // Each notification is copied into its own HashMap of the JSON object's
                        // entries.
                        AppConfig.notifications.add(new HashMap<String, String>((JSONObject) item));
                    }
                }
                // The logged-in screens read secureMode on error: when true they show the message,
                // when false they restart to login.
                AppConfig.secureMode = true;
                // The login time, taken as the reply is handled.
                AppConfig.calendar = Calendar.getInstance();

                // The topic is passed on by the splash only when it differs from the stored one.
                String topic = getIntent().getStringExtra("TOPIC");
                // A null or empty topic leaves the stored FCM_TOPIC as it is.
                if (topic != null && !topic.equals("")) {
                    getSharedPreferences("FCM_TOPIC", Context.MODE_PRIVATE).edit().putString("FCM_TOPIC", topic).apply();
                }

                Intent homeIntent = new Intent(this, BobHomeMenuPage.class);
                // An ACTION passed to login is forwarded so the home receives it.
                if (getIntent().hasExtra("ACTION")) {
                    homeIntent.putExtra("ACTION", getIntent().getStringExtra("ACTION"));
                }
                startActivity(homeIntent);
                // Closed so back from the home does not return to the login.
                finish();
            }
        } catch (Exception e) {
            // Any failure while reading the reply leaves the user on this screen with a generic
            // message.
            showErrorDialog("Unable to process the request,Please try again.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            passwordField = (EditText) findViewById(R.id.password);
            loginButton = (Button) findViewById(R.id.login);
            userNameView = (TextView) findViewById(R.id.username);
            forgotPasswordView = (TextView) findViewById(R.id.forgotpassword);
            passwordField.setTypeface(AppConfig.boldFont);
            loginButton.setTypeface(AppConfig.mediumFont);
            userNameView.setTypeface(AppConfig.regularFont);
            forgotPasswordView.setTypeface(AppConfig.boldFont);
            userNameView.setText("Welcome " + AppConfig.customerName);

            // e.g. pinLength "6" makes the filter, the check and the auto-submit all use 6.
            if (!AppConfig.pinLength.equalsIgnoreCase("")) {
                passwordLength = Integer.parseInt(AppConfig.pinLength);
            }
            passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
            // A full password logs in at once, as the other password screens submit when full.
            passwordField.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires once the text reaches passwordLength; e.g. with 4 the fourth character
                    // submits, with no button press.
                    if (passwordField.getText().toString().length() == passwordLength) {
                        submitAction("login");
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAction("login");
                }
            });
            forgotPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BobLoginActivity.this, BobForgotPasswordActivity.class));
                }
            });
        } catch (Exception e) {
        }
    }
}
