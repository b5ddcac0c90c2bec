/*
 * Home-screen tests after a test login: the accounts entry opens the account tabs, the back button
 * logs out after a confirmation, and a stale login time makes the next resume end the session.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BobHomeMenuPageTest {

    /**
     * Waits for an AlertDialog, asserts its message and returns it so the caller can press a
     * button.
     */
    private static AlertDialog dialogSaying(String text) {
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void accountsEntryOpensTheAccountTabsWithTheCustomersAccounts() {
        BobHomeMenuPage home = TestBank.login().get();

        home.findViewById(R.id.homeaccounts).performClick();

        assertEquals(BobAccount.class.getName(), TestBank.nextStarted(home).getComponent().getClassName());
        // The customer details loaded at login hold a non-empty ACCOUNTS array.
        assertFalse(((JSONArray) ((JSONObject) AppConfig.getCustomerDetails()).get("ACCOUNTS")).isEmpty());
    }

    @Test
    public void backLogsOutToTheSplash() {
        BobHomeMenuPage home = TestBank.login().get();

        home.onBackPressed();
        dialogSaying("Do you want to logout?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(BobSplashActivity.class.getName(), TestBank.nextStarted(home).getComponent().getClassName());
        // Logging out turns secure mode off and leaves an empty token, whereas an expired session
        // below leaves it null.
        assertFalse(AppConfig.secureMode);
        assertEquals("", AppConfig.loginToken);
    }

    @Test
    public void expiredSessionReturnsToTheSplash() {
        ActivityController<BobHomeMenuPage> home = TestBank.login();
        // Moving the stored login time back by one minute more than the session length makes the
        // next resume treat the session as expired.
        AppConfig.calendar.add(Calendar.MINUTE, -(AppConfig.sessionMinutes + 1));

        // Pausing and resuming runs the screen's resume-time session check.
        home.pause().resume();
        dialogSaying("Session Expired! Please LOGIN again").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(BobSplashActivity.class.getName(), TestBank.nextStarted(home.get()).getComponent().getClassName());
        assertEquals(null, AppConfig.loginToken);
    }
}
