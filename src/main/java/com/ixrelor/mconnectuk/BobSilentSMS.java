/*
 * Runs SMS-based registration. After the user confirms and a SIM is found, it fetches a string
 * from the server, opens an SMS app prefilled for the provider number, and then requests
 * checkMobileNo. The two requests go through callService as "getRandomString" and then
 * "checkMobileNo". buildParams fills each request, and handleResult chains them. regKey carries
 * the first reply's string into the second request and on to BobMobileActivity. PROVIDER_NUM and
 * SMS_KEY come from the starting intent. Phone-state and coarse-location permissions are requested
 * in onCreate, and a denial ends the screen.
 */
package com.ixrelor.mconnectuk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;
import permission.request.util.PermissionCallback;
import permission.request.util.PermissionManager;

public class BobSilentSMS extends MConnectBaseActivity {

    Button confirmButton;
    TextView instruction1View;
    TextView instruction2View;
    TextView instruction3View;
    /**
     * Empty until a getRandomString reply arrives; checkSimAndRequest resets it at each attempt.
     */
    public String regKey = "";
    public String providerNum = "";
    public String smsKey = "";
    Activity activity;

    /**
     * On API 22 and above, a null active subscription list counts as no SIM and stops the request.
     * Below that level the check is skipped. Any exception shows a generic error.
     */
    public void checkSimAndRequest() {
        try {
            boolean isSimAvailable = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager manager = SubscriptionManager.from(getApplicationContext());
                if (manager.getActiveSubscriptionInfoList() == null) {
                    showErrorDialog("SIM unavailable");
                    isSimAvailable = false;
                }
            }
            if (!isSimAvailable) {
                return;
            }
            regKey = "";
            callService("getCustData2", "getRandomString");

        } catch (Exception ex) {
            showErrorDialog("Unable to Continue");
        }
    }

    @Override
    public JSONObject buildParams(String type, JSONObject params) {
        try {
            if (type.equals("getRandomString")) {
                params.put("METHOD_NAME", type);
                // The device identifier is sent from AppState.deviceId under the "IMEI" key in
                // both requests.
                params.put("IMEI", AppState.deviceId);
            } else if (type.equals("checkMobileNo")) {
                params.put("METHOD_NAME", type);
                params.put("IMEI", AppState.deviceId);
                // REFNUM is the string received in the getRandomString reply.
                params.put("REFNUM", regKey);
            }
        } catch (Exception e) {
        }
        return params;
    }

    /**
     * Successful replies return early. An error reply to either known request falls through to the
     * single showErrorDialog. Unknown request names return with nothing shown.
     */
    @Override
    public void handleResult(String requestName, final JSONObject params) {
        try {
            if (requestName.equals("getRandomString")) {
                if (!hasError()) {
                    // A missing SMS_ENCRYPT_STR makes toString throw, and the catch ends handling
                    // silently.
                    regKey = params.get("SMS_ENCRYPT_STR").toString();
                    // sendSmsAndProceed starts an activity and may show a dialog, so it runs on
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            sendSmsAndProceed();
                        }
                    });
                    return;
                }
            } else if (requestName.equals("checkMobileNo")) {
                if (!hasError()) {
                    // The number from the reply and the same regKey go to BobMobileActivity.
                    String mobileNum = params.get("MOBILE_NUM").toString();
                    Intent intent = new Intent(getApplicationContext(), BobMobileActivity.class);
                    intent.putExtra("MOBILE_NUMBER", mobileNum);
                    intent.putExtra("REG_KEY", regKey);
                    intent.putExtra("MANUAL", "0");
                    startActivity(intent);
                    finish();
                    return;
                }
            } else {
                return;
            }
            showErrorDialog(getMessage());
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;
            confirmButton = (Button) findViewById(R.id.confirm);
            confirmButton.setTypeface(AppState.mediumFont);
            instruction1View = (TextView) findViewById(R.id.instruction1);
            instruction1View.setTypeface(AppState.boldFont);
            instruction2View = (TextView) findViewById(R.id.instruction2);
            instruction2View.setTypeface(AppState.boldFont);
            instruction3View = (TextView) findViewById(R.id.instruction3);
            instruction3View.setTypeface(AppState.boldFont);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        checkSimAndRequest();
                    } catch (Exception ex) {
                        showErrorDialog("Unable to Continue");
                    }
                }
            });
            // Denying either permission calls showErrorAndFinish. Granting does nothing further,
            // and the flow waits for the confirm button.
            PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionCallback() {
                @Override
                public void onDenied(String str) {
                    showErrorAndFinish("Sorry, we need all the Permission to continue with login process.");

                }

                @Override
                @SuppressLint({"MissingPermission"})
                public void onGranted() {
                }
            });
            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards the result to PermissionManager so the callback registered in onCreate can run. The
     * request code is not used.
     */
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        PermissionManager.getInstance().onRequestPermissionsResult(strArr, iArr);
    }

    public void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    // Opens the SMS app with the registration key addressed to the provider, then checks the mobile number.
    public void sendSmsAndProceed() {
        try {
            // A missing extra turns into the text "null" in the URI or message, because of string
            // concatenation.
            providerNum = getIntent().getStringExtra("PROVIDER_NUM");
            smsKey = getIntent().getStringExtra("SMS_KEY");
            try {
                // The message body is the SMS_KEY extra, a space, then regKey. It is also kept in
                // AppState.registrationSms.
                AppState.registrationSms = smsKey + " " + regKey;
                // ACTION_SENDTO with an smsto: URI opens an SMS app with the body filled in; this
                // code does not send the message itself.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + providerNum));
                smsIntent.putExtra("sms_body", AppState.registrationSms);
                startActivity(smsIntent);
                // Requested right after startActivity returns, without waiting for the user to
                // send the SMS.
                callService("getCustData2", "checkMobileNo");
            } catch (Exception e) {
                showErrorDialog("Unable to Continue");
            }
        } catch (Exception e) {
        }
    }
}
