/*
 * Login tests: the right password opens the home screen with the customer's accounts loaded, and a
 * wrong one shows the bank's error and opens nothing.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BobLoginActivityTest {

    @Test
    public void loginOpensTheHomeWithTheCustomersAccounts() {
        BobHomeMenuPage home = TestBank.login().get();

        assertTrue(AppConfig.secureMode);
        assertFalse(AppConfig.loginToken.isEmpty());
        JSONArray fromAccounts = (JSONArray) ((JSONObject) AppConfig.getFromAccounts()).get("FRMAC");
        // The first from-account loaded at login must be the test customer's account.
        assertEquals("30995012345678", ((JSONObject) fromAccounts.get(0)).get("AC_NO"));
        assertEquals("Welcome Eleanor Whitfield", ((TextView) home.findViewById(R.id.homewelcome)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheBanksMessage() {
        BobLoginActivity login = Robolectric.buildActivity(BobLoginActivity.class, TestBank.splash(TestBank.DEVICE_ID)).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText("9999");

        // Entering the password alone submits the login, so the test only waits for the bank's
        // refusal dialog.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Invalid Application Password.", message.getText().toString());
        // A refused login leaves secure mode off and starts no screen.
        assertFalse(AppConfig.secureMode);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
