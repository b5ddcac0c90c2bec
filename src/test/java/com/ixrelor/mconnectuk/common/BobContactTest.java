/*
 * Checks the contact screen, which shows the helpline number and, when tapped without the
 * CALL_PHONE permission, shows a prompt asking for it. Once the permission is granted, the same
 * tap starts an ACTION_CALL, and the website row starts a view of the site's address.
 */
package com.ixrelor.mconnectuk.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.ixrelor.mconnectuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BobContactTest {

    @Test
    public void callsTheHelplineAndOpensTheWebsite() {
        BobContact contact = Robolectric.buildActivity(BobContact.class).setup().get();
        assertEquals("+44 20 0000 0000", ((TextView) contact.findViewById(R.id.txtcustomerCare)).getText().toString());

        contact.findViewById(R.id.customerCareLayout).performClick();
        // The prompt is shown by a posted task, so the main looper is idled before the latest
        // dialog is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Please enable Telephone in App permission settings",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Grants the permission and repeats the same tap, so the second click takes the call path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.customerCareLayout).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI carries only the digits of the shown number: the plus sign and the spaces
        // are dropped.
        assertEquals("tel:442000000000", call.getDataString());

        contact.findViewById(R.id.websiteLayout).performClick();
        assertEquals("http://www.mobileapp.example", shadowOf(contact).getNextStartedActivity().getDataString());
    }
}
