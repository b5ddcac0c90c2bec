/*
 * Fills the static AppConfig.confirmationRows with two KEY/DESC maps and opens ConfirmationPage
 * with a TITLE extra. It then checks that the title is shown in upper case and that the list shows
 * the rows in the order they were added.
 */
package com.ixrelor.mconnectuk.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** No line of the code starts the confirmation page, so it is opened as its code reads: a TITLE and AppConfig.confirmationRows. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationPageTest {

    /**
     * Each row is a map keyed "KEY" and "DESC", which the assertions read back into lblkey and
     * lbldesc.
     */
    private static void addRow(String key, String desc) {
        HashMap<String, String> row = new HashMap<>();
        row.put("KEY", key);
        row.put("DESC", desc);
        AppConfig.confirmationRows.add(row);
    }

    @Test
    public void showsTheTitleAndTheRows() {
        // confirmationRows is static and outlives a single test, so it is cleared first. Otherwise
        // rows left by other tests would break the count of 2.
        AppConfig.confirmationRows.clear();
        addRow("Account", "30995012345678");
        addRow("Amount", "GBP 25.00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationPage.class).putExtra("TITLE", "Bill payment");
        ConfirmationPage page = Robolectric.buildActivity(ConfirmationPage.class, intent).setup().get();

        // "Bill payment" in the extra comes back as "BILL PAYMENT".
        assertEquals("BILL PAYMENT", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ListView list = page.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second row added, so the list keeps insertion order.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Amount", ((TextView) second.findViewById(R.id.lblkey)).getText().toString());
        assertEquals("GBP 25.00", ((TextView) second.findViewById(R.id.lbldesc)).getText().toString());
    }
}
