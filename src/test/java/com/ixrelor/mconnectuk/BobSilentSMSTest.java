/*
 * Runs a new device's full registration. The splash sends the unknown device to SMS registration,
 * and the user's SMS links the phone number. The OTP, delivered through the SMS retriever
 * broadcast, moves the flow on; then a password and MPIN are set after the terms are accepted. The
 * first login stores the device id on the customer. Bank and LoginOps drive the bank side between
 * screens.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Bank;
import server.LoginOps;

@RunWith(RobolectricTestRunner.class)
public class BobSilentSMSTest {

    private static final String MOBILE = "7700900456";

    @Test
    public void newDeviceRegistersBySmsAndOtpThenLogsIn() throws Exception {
        // The bank does not know this device id, so the splash starts SMS registration.
        BobSilentSMS silent = Robolectric.buildActivity(BobSilentSMS.class, TestBank.splash("358240052222220")).setup().get();
        Bank bank = TestBank.server().bank();
        silent.findViewById(R.id.confirm).performClick();
        Intent composer = TestBank.nextStarted(silent);
        // The composer is addressed to the provider number that the splash passes on as
        // PROVIDER_NUM.
        assertEquals("smsto:447700900999", composer.getDataString());
        // The user sends the composed SMS from this phone's number.
        LoginOps.receiveSms(bank, MOBILE, composer.getStringExtra("sms_body"));

        BobMobileActivity mobile = Robolectric.buildActivity(BobMobileActivity.class, TestBank.nextStarted(silent)).setup().get();
        // The mobile screen is prefilled with the number the bank learned from the SMS.
        assertEquals(MOBILE, ((EditText) mobile.findViewById(R.id.mobileno)).getText().toString());
        mobile.findViewById(R.id.confirm).performClick();
        BobOtpActivity otp = Robolectric.buildActivity(BobOtpActivity.class, TestBank.nextStarted(mobile)).setup().get();
        // The bank's OTP SMS reaches the app through the SMS retriever.
        otp.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, LoginOps.lastSmsTo(bank, MOBILE)));

        // Receiving the OTP alone moves the flow on to setting a password.
        BobSetPasswordActivity password = Robolectric.buildActivity(BobSetPasswordActivity.class, TestBank.nextStarted(otp)).setup().get();
        ((EditText) password.findViewById(R.id.setpassword)).setText("1122");
        ((EditText) password.findViewById(R.id.setconfirmpassword)).setText("1122");
        BobTermsCondition terms = Robolectric.buildActivity(BobTermsCondition.class, TestBank.nextStarted(password)).setup().get();
        String page = shadowOf((WebView) terms.findViewById(R.id.termsCondition)).getLastLoadedUrl();
        // Opening the asset proves the page the terms screen loaded is packaged with the app,
        // since open throws otherwise.
        terms.getAssets().open(page.replace("file:///android_asset/", "")).close();
        terms.findViewById(R.id.agree).performClick();
        BobChangeMpin mpin = Robolectric.buildActivity(BobChangeMpin.class, TestBank.nextStarted(terms)).setup().get();
        ((EditText) mpin.findViewById(R.id.newmpin)).setText("3344");
        ((EditText) mpin.findViewById(R.id.confirmmpin)).setText("3344");
        mpin.findViewById(R.id.confirm).performClick();
        // After the MPIN is set, the dialog's positive button leads to login.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BobLoginActivity login = Robolectric.buildActivity(BobLoginActivity.class, TestBank.nextStarted(mpin)).setup().get();
        // The login screen greets the newly registered customer by name.
        assertEquals("Welcome Rajesh Patel", ((TextView) login.findViewById(R.id.username)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText("1122");
        assertEquals(BobHomeMenuPage.class.getName(), TestBank.nextStarted(login).getComponent().getClassName());
        // The bank now holds this device's id for the customer, which is what later marks the
        // device as registered.
        assertEquals("358240052222220", bank.customerByMobile(MOBILE).get("DEVICE_IMEI"));
    }
}
