/*
 * Robolectric tests of the alerts screen after a test login. With notifications it lists the
 * logged-in customer's notifications; with none it shows a message dialog instead.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    @Test
    public void listsTheNotificationsOfTheLogin() {
        TestBank.login();
        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class).setup().get();
        // Runs pending main-thread work so the list is filled before it is read.
        ShadowLooper.idleMainLooper();

        ListView list = alerts.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 0 through the adapter to read its description text.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.description);
        assertEquals("Your statement for November 2026 is ready to view.", first.getText().toString());
    }

    @Test
    public void noNotificationsClosesWithAMessage() {
        TestBank.login();
        // Emptying the stored notifications after login sends the screen down its no-notifications
        // path.
        AppConfig.notifications.clear();
        Robolectric.buildActivity(AlertActivity.class).setup();
        ShadowLooper.idleMainLooper();

        assertEquals("You have no Notifications",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
