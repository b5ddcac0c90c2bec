/*
 * Receives SMS Retriever broadcasts, takes the first run of six digits from the message, and
 * passes it, with the SIM subscription id when that extra is present, to the callback last
 * registered through setOtpCallback.
 */
package com.ixrelor.mconnectuk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.apache.commons.lang3.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IncomingSms extends BroadcastReceiver {

    String otp = "";
    /**
     * Static, so one callback serves every receiver instance and each registration replaces the
     * previous one; setting null stops delivery.
     */
    private static ActionCallback otpCallback;

    public static void setOtpCallback(ActionCallback callback, String myVar) {
        otpCallback = callback;
    }

    public static String extractOtp(String message) {
        // Finds the first six consecutive digits anywhere, with no word boundaries: "code 1234567"
        // yields "123456", and no match gives an empty string.
        Pattern p = Pattern.compile("(\\d{6})");
        Matcher m = p.matcher(message);
        if (m.find()) {
            return m.group(0); // return 6 digit number
        }
        return "";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Only SUCCESS is handled; any other status code, such as a timeout, falls through
            // with no action.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String sim = "";

                    // Extract SMS
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                    // sim stays empty when this extra is absent.
                    if (extras.containsKey("com.google.android.gms.auth.api.phone.EXTRA_SIM_SUBSCRIPTION_ID")) {
                        int subscriptionId = (int) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SIM_SUBSCRIPTION_ID");
                        sim = String.valueOf(subscriptionId);
                    }

                    // Extract OTP
                    otp = extractOtp(message);
                    // The callback fires only when StringUtils.isNumeric accepts the extracted value, a callback
                    // is registered, and BobOtpActivity reports itself as in the foreground.
                    if (StringUtils.isNumeric(otp)) {
                        // StringUtils.isNumeric is false for an empty string, so a message without
                        // six digits never reaches the callback.
                        if (otpCallback != null && BobOtpActivity.isForeground()) {
                            otpCallback.onAction(otp, sim);
                        }
                    }

                    break;
            }
        }
    }
}
