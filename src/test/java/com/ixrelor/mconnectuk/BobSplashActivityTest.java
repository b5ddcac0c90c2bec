/*
 * Splash routing tests: a registered device goes to login, an unknown one goes to SMS registration
 * with the provider number, and an older app is offered an update it may decline.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BobSplashActivityTest {

    @Test
    public void registeredDeviceGoesToLogin() {
        // splash gives back the intent that the splash screen started for the given device id.
        Intent next = TestBank.splash(TestBank.DEVICE_ID);

        assertEquals(BobLoginActivity.class.getName(), next.getComponent().getClassName());
        // A known device also sets the app's customer id.
        assertEquals(TestBank.CUSTOMER_ID, AppConfig.customerId);
    }

    @Test
    public void unknownDeviceGoesToSmsRegistration() {
        Intent next = TestBank.splash("358240059999990");

        assertEquals(BobSilentSMS.class.getName(), next.getComponent().getClassName());
        // An unknown device is handed the provider number to send its registration SMS to.
        assertEquals("447700900999", next.getStringExtra("PROVIDER_NUM"));
    }

    @Test
    public void olderAppIsOfferedTheUpdateAndMayGoOnToLogin() {
        TestBank.phone(TestBank.DEVICE_ID);
        // Raises the bank's required app version after the device is set up as known, so the
        // splash offers an update before routing.
        TestBank.server().bank().settings().put("APP_VERSION", 2L);
        BobSplashActivity splash = Robolectric.buildActivity(BobSplashActivity.class).setup().get();
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // The update dialog's message is the bank's APP_URL setting.
        assertEquals(TestBank.server().bank().settings().get("APP_URL"),
                ((TextView) update.findViewById(android.R.id.message)).getText().toString());

        // Declining the update still continues to login.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(BobLoginActivity.class.getName(), TestBank.nextStarted(splash).getComponent().getClassName());
    }
}
