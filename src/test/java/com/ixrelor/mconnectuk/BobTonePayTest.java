/*
 * Tone-pay screen test after a test login. Picking an account shows its balance. A tone check that
 * decodes no payment ends with an error dialog, and the payment card stays hidden.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BobTonePayTest {

    @Test
    public void showsTheBalanceAndARecordingEndsWithTheExpiredSdk() {
        TestBank.login();
        BobTonePay screen = Robolectric.buildActivity(BobTonePay.class).setup().get();
        MaterialBetterSpinner account = screen.findViewById(R.id.fromaccntSpinner);
        // The user picks the first account of the list
        account.showDropDown();
        // Lets the dropdown list fill before its first row is selected.
        ShadowLooper.idleMainLooper();
        account.setListSelection(0);
        account.performCompletion();
        TextView balance = screen.findViewById(R.id.avlbalance);
        // The balance appears only after the selection is handled, so the test polls until it is
        // shown.
        TestBank.waitFor(() -> balance.getText().length() > 0);
        assertEquals("30995012345678", account.getText().toString());
        assertEquals("GBP 5,040.25", balance.getText().toString());

        // The refused SDK decodes no payment: its "Expired" ends the recording
        screen.findViewById(R.id.checktone).performClick();
        // The result dialog of the recording arrives later, so the test polls until one is
        // showing.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Invalid Transaction Data",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // With no payment decoded, card_view2 stays visible and card_view3 stays hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_view2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.card_view3).getVisibility());
    }
}
