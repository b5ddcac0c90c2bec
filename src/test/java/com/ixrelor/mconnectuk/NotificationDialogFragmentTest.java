/*
 * Seeds the shared notification list with one entry and checks that the dialog fragment lists
 * exactly one row.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NotificationDialogFragmentTest {

    @Test
    public void listsTheStoredNotifications() {
        HashMap<String, String> notice = new HashMap<>();
        notice.put("MNOTIFY_MSG", "Your statement is ready");
        // The list is static and shared, so it is cleared first; entries left over from other code
        // would otherwise change the count.
        AppState.notifications.clear();
        AppState.notifications.add(notice);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        // show() only commits a fragment transaction; idling the main looper runs it, so that
        // getDialog() and its list exist.
        fragment.show(host.getFragmentManager(), "notifications");
        ShadowLooper.idleMainLooper();

        ListView list = fragment.getDialog().findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
    }
}
