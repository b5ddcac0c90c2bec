/*
 * Checks the MPIN change reached from the home screen's side menu: the new MPIN is accepted and
 * the bank's stored hash becomes the new one.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.common.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BobAfterLoginChangeMpinTest {

    @Test
    public void sideMenuChangesTheMpin() {
        BobHomeMenuPage home = TestBank.login().get();
        ListView menu = home.findViewById(R.id.menu_list);
        // Clicks list position 1, the second menu entry. The intent that click starts is then used
        // to build the change-MPIN screen.
        menu.performItemClick(null, 1, 1);
        BobAfterLoginChangeMpin screen = Robolectric.buildActivity(BobAfterLoginChangeMpin.class, TestBank.nextStarted(home)).setup().get();
        ((EditText) screen.findViewById(R.id.oldvalue)).setText(TestBank.MPIN);
        ((EditText) screen.findViewById(R.id.newvalue)).setText("2580");
        ((EditText) screen.findViewById(R.id.confirmvalue)).setText("2580");
        screen.findViewById(R.id.confirm).performClick();

        // The result dialog appears only after the change request completes, so the test polls for
        // it.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your mPIN has been changed successfully", message.getText().toString());
        // The stored value must equal the new MPIN hashed with the customer id and the app's
        // password salt, which shows the change reached the bank.
        assertEquals(HashUtils.hashWithSalts("2580", TestBank.CUSTOMER_ID, AppConfig.passwordSalt), TestBank.server().bank().customerById(TestBank.CUSTOMER_ID).get("MPIN_HASH"));
    }
}
