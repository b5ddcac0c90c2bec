/*
 * The number comes from the MOBILE_NUMBER extra, and the field is editable only when MANUAL is
 * exactly "1". Confirm checks the number with validateLength at 10 and sends regGenerateOtp
 * through getCustData2. On success handleResult opens the OTP screen with the number as MOB_NUM;
 * on failure it shows the error and keeps this screen for another try.
 */
package com.ixrelor.mconnectuk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

/**
 * Shows the mobile number the bank found for the registration SMS (MOBILE_NUMBER; typed in by the
 * user when MANUAL is "1"). Confirming asks the bank to send the registration OTP to it
 * (regGenerateOtp with the SMS's key), then the OTP screen opens.
 */
public class BobMobileActivity extends MConnectBaseActivity {

    private EditText mobileNoField;
    private Button confirmButton, cancelButton;

    public void submitAction(String mName) {
        if (mName.equalsIgnoreCase("regGenerateOtp")) {
            // A number failing validateLength at 10 stops here; nothing is sent.
            if (!validateLength(R.id.mobileno, "Mobile Number", true, 10)) {
                return;
            }
            callService("getCustData2", mName);
        }
    }

    @Override
    public JSONObject buildParams(String mName, JSONObject request) {
        if (mName.equals("regGenerateOtp")) {
            request.put("METHOD_NAME", mName);
            request.put("MOBILE_NUMBER", String.valueOf(mobileNoField.getText()));
            request.put("REFNUM", getIntent().getStringExtra("REG_KEY"));
        }
        return request;
    }

    @Override
    public void handleResult(String mName, JSONObject result) {
        if (mName.equals("regGenerateOtp")) {
            if (hasError()) {
                showErrorDialog(getMessage());
                return;
            }
            Intent intent = new Intent(this, BobOtpActivity.class);
            // The field's text, edited or not, is what the OTP screen receives.
            intent.putExtra("MOB_NUM", String.valueOf(mobileNoField.getText()));
            startActivity(intent);
            // Finished so back from the OTP screen skips this one.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mobileNoField = (EditText) findViewById(R.id.mobileno);
            confirmButton = (Button) findViewById(R.id.confirm);
            cancelButton = (Button) findViewById(R.id.cancel);
            mobileNoField.setTypeface(AppConfig.boldFont);
            confirmButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);
            mobileNoField.setText(getIntent().getStringExtra("MOBILE_NUMBER"));
            // "1".equals is null-safe: a missing MANUAL extra disables editing, as does any value
            // other than "1".
            mobileNoField.setEnabled("1".equals(getIntent().getStringExtra("MANUAL")));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAction("regGenerateOtp");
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
