/*
 * Walks the forgot-password path from login, through the mobile number and MPIN, to a new
 * password. It then proves the new password opens the home screen. Each screen is built from the
 * intent the previous one started, chaining them as the app does.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BobForgotPasswordActivityTest {

    @Test
    public void newPasswordSetWithTheMpinIsTheOneLoginTakes() {
        // Starts from a device the test bank knows, so the splash leads to login.
        BobLoginActivity login = Robolectric.buildActivity(BobLoginActivity.class, TestBank.splash(TestBank.DEVICE_ID)).setup().get();
        login.findViewById(R.id.forgotpassword).performClick();
        BobForgotPasswordActivity forgot = Robolectric.buildActivity(BobForgotPasswordActivity.class, TestBank.nextStarted(login)).setup().get();
        ((EditText) forgot.findViewById(R.id.mobileno)).setText(TestBank.MOBILE);
        ((EditText) forgot.findViewById(R.id.mpin)).setText(TestBank.MPIN);
        // No click follows the two fields; the test relies on the forgot screen moving on from the
        // entered values alone.
        BobForgotSetPasswordActivity set = Robolectric.buildActivity(BobForgotSetPasswordActivity.class, TestBank.nextStarted(forgot)).setup().get();
        ((EditText) set.findViewById(R.id.setpassword)).setText("8642");
        ((EditText) set.findViewById(R.id.setconfirmpassword)).setText("8642");
        // The positive button of the confirmation dialog leads back to login.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BobLoginActivity again = Robolectric.buildActivity(BobLoginActivity.class, TestBank.nextStarted(set)).setup().get();
        ((EditText) again.findViewById(R.id.password)).setText("8642");
        // Entering the new password is the only step, and the next screen started must be the home
        // menu.
        assertEquals(BobHomeMenuPage.class.getName(), TestBank.nextStarted(again).getComponent().getClassName());
    }
}
