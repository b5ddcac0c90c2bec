/*
 * Tests the passbook jobs that fetch from TestBank's server: the statement sync and its offline
 * reuse, the empty-month marker, the spend analyser and the holiday list. The helpers build
 * server-side transaction rows for the savings account AC, dated relative to today. They also go
 * from the home page through the passbook landing to the account screen, tap the first account's
 * statement, and project one column out of a list of row maps. Server rows are added to or removed
 * from the "transactions" section before the tap that syncs them.
 */
package com.ixrelor.mconnectuk.epassbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.ixrelor.mconnectuk.BobHomeMenuPage;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.TestBank;
import com.ixrelor.mconnectuk.request.BobPassbookLanding;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The passbook's jobs that ask the bank: the statement sync, the spend analyser and the holidays. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PassbookServerTest {

    /**
     * The savings account the seeded rows are attached to, and whose statement the first account
     * row opens.
     */
    private static final String AC = "30995012345678";

    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        // Formats the date dd-MM-yyyy in the default time zone. daysAgo(0) is today and daysAgo(3)
        // is three calendar days earlier.
        return new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
    }

    /** A transaction of the savings account as the bank stores it. */
    private static JSONObject stored(String id, String date, String drcr, String amount, String narration) {
        JSONObject txn = new JSONObject();
        txn.put("TXN_ID", id);
        txn.put("AC_NO", AC);
        txn.put("TXN_DATE", date);
        txn.put("TXN_DB_CR", drcr);
        txn.put("TXN_AMT", amount);
        txn.put("BAL_AFTER_TXN", "0.00");
        txn.put("TXN_NARRATION", narration);
        return txn;
    }

    /** Logged in, the passbook opened from the home, its savings group chosen. */
    private static EbookAccount savingsPassbook() {
        // TestBank.login() both logs in and yields the home page activity, which get() returns.
        BobHomeMenuPage home = TestBank.login().get();
        home.findViewById(R.id.homepassbook).performClick();
        BobPassbookLanding landing = Robolectric.buildActivity(BobPassbookLanding.class, TestBank.nextStarted(home)).setup().get();
        // layoutMenu1 opens the savings group of accounts.
        landing.findViewById(R.id.layoutMenu1).performClick();
        return Robolectric.buildActivity(EbookAccount.class, shadowOf(landing).getNextStartedActivity()).setup().get();
    }

    private static void tapStatement(EbookAccount accounts) {
        ListView list = accounts.findViewById(android.R.id.list);
        // Row 0 is the account. A freshly built row still carries the adapter's listener, so
        // clicking its accdetailsLayout starts the statement screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.accdetailsLayout).performClick();
    }

    /**
     * Keeps row order and adds null for rows that lack the column.
     */
    private static List<String> field(ArrayList<HashMap<String, String>> rows, String name) {
        List<String> values = new ArrayList<String>();
        for (HashMap<String, String> row : rows) {
            values.add(row.get(name));
        }
        return values;
    }

    @Test
    public void syncsAStatementAndShowsItOffline() {
        EbookAccount accounts = savingsPassbook();
        JSONArray bank = TestBank.server().bank().section("transactions");
        // TXN_AMT is kept formatted, with a thousands comma, as in "1,200.00".
        bank.add(stored("TP1", daysAgo(20), "C", "2000.00", "Salary Northwind Ltd"));
        bank.add(stored("TP2", daysAgo(3), "D", "1,200.00", "Standing order rent"));
        tapStatement(accounts);
        AccountTran passbook = Robolectric.buildActivity(AccountTran.class, TestBank.nextStarted(accounts)).setup().get();
        List<String> synced = field(passbook.transactions, "TXN_ID");
        // containsAll is used because the account already has other transactions.
        assertTrue(synced.containsAll(List.of("TP1", "TP2")));
        assertEquals("Balance : 5,040.25", ((TextView) passbook.findViewById(R.id.balance)).getText().toString());

        // With the server stopped, a second account screen built from the same intent can only
        // show what the first sync saved. The final assertEquals therefore requires the same IDs
        // in the same order.
        TestBank.server().stop();
        EbookAccount again = Robolectric.buildActivity(EbookAccount.class, accounts.getIntent()).setup().get();
        tapStatement(again);
        AccountTran offline = Robolectric.buildActivity(AccountTran.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals(synced, field(offline.transactions, "TXN_ID"));
    }

    @Test
    public void anEmptyMonthIsKeptAsAMarkerUntilATransactionArrives() {
        EbookAccount accounts = savingsPassbook();
        JSONArray bank = TestBank.server().bank().section("transactions");
        // Removes every stored transaction of AC, so the sync finds nothing for the account.
        bank.removeAll(TestBank.server().bank().transactionsOf(AC));
        tapStatement(accounts);
        AccountTran passbook = Robolectric.buildActivity(AccountTran.class, TestBank.nextStarted(accounts)).setup().get();
        // The month label uses "MMM yyyy" in the default locale, so the only row is the marker
        // narration "NO_ROW@@@[" + month + "]".
        String month = new SimpleDateFormat("MMM yyyy").format(Calendar.getInstance().getTime());
        assertEquals(List.of("NO_ROW@@@[" + month + "]"), field(passbook.transactions, "TXN_NARRATION"));

        // A transaction dated today falls in the marked month.
        bank.add(stored("TP3", daysAgo(0), "C", "150.00", "Cash deposit"));
        passbook.findViewById(R.id.refresh).performClick();
        // The refreshed statement is taken from the next activity started by the account screen.
        AccountTran refreshed = Robolectric.buildActivity(AccountTran.class, TestBank.nextStarted(accounts)).setup().get();
        // The marker is gone and only the new transaction remains.
        assertEquals(List.of("Cash deposit"), field(refreshed.transactions, "TXN_NARRATION"));
    }

    @Test
    public void spendAnalyserFromTheHomeShowsMonthlyBarsAndTheLatestMonthsCategories() {
        BobHomeMenuPage home = TestBank.login().get();
        home.findViewById(R.id.homespendanalyzer).performClick();
        SpendAnalyzer spend = Robolectric.buildActivity(SpendAnalyzer.class, TestBank.nextStarted(home)).setup().get();
        BarData bars = ((BarChart) spend.findViewById(R.id.chart1)).getData();
        // Six monthly labels, with the month before the last at zero. The last bar equals the sum
        // of the categories listed below: 67.25 + 1,550.00 + 100.00 + 312.40 + 42.50 = 2,072.15.
        assertEquals(List.of("Jun", "Jul", "Aug", "Sep", "Oct", "Nov"), bars.getXVals());
        assertEquals(0f, bars.getDataSet().getEntries().get(4).getVal(), 0.001f);
        assertEquals(2072.15f, bars.getDataSet().getEntries().get(5).getVal(), 0.001f);

        ListView list = spend.findViewById(android.R.id.list);
        // The category list gets its adapter later than the chart, so the test waits before
        // reading rows.
        TestBank.waitFor(() -> list.getAdapter() != null);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.txtCategory)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtAmount)).getText());
        }
        // Categories appear by name, and amounts show a thousands comma but no currency sign.
        assertEquals(List.of("Food 67.25", "Household 1,550.00", "Miscellaneous 100.00", "Personal 312.40",
                "Utility 42.50"), shown);

        // Row 1 is Household, whose detail screen is expected to list two transactions.
        list.getAdapter().getView(1, null, list).findViewById(R.id.detailLayout).performClick();
        SpendAnalyzerTran household = Robolectric.buildActivity(SpendAnalyzerTran.class, TestBank.nextStarted(spend)).setup().get();
        assertEquals(2, ((ListView) household.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void holidaysFromTheHomeListThisYearsHolidaysOfTheChosenState() {
        BobHomeMenuPage home = TestBank.login().get();
        home.findViewById(R.id.homeholidays).performClick();
        EbookHoliday screen = Robolectric.buildActivity(EbookHoliday.class, TestBank.nextStarted(home)).setup().get();
        // Opening the holidays screen shows a state choice dialog with two entries, of which
        // Scotland is position 1.
        AlertDialog states = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, states.getListView().getCount());
        assertEquals("Scotland", states.getListView().getItemAtPosition(1));
        // A null view is allowed here. Position and id 1 select Scotland.
        states.getListView().performItemClick(null, 1, 1);
        // The chosen state is shown in brackets at the end of the label.
        assertTrue(((TextView) screen.findViewById(R.id.lblholidayList)).getText().toString().endsWith("[Scotland]"));

        // Back to January with the calendar's "<".
        View previous = ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.calendar_view)).getChildAt(0)).getChildAt(0);
        // Calendar.MONTH is zero-based, so this presses "<" once for each month after January. In
        // March, for example, MONTH is 2 and there are two presses, while in January there are
        // none.
        for (int month = Calendar.getInstance().get(Calendar.MONTH); month > 0; month--) {
            previous.performClick();
        }
        ListView list = screen.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.holyDate)).getText() + " "
                    + ((TextView) row.findViewById(R.id.holyDesc)).getText());
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Dates use dd-MM-yyyy with the current year, and only the chosen state's January holidays
        // are listed.
        assertEquals(List.of("01-01-" + year + " New Year's Day", "02-01-" + year + " 2nd January"), shown);
    }
}
