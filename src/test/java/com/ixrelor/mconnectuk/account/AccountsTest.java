/*
 * Opens the demo customer's accounts from a fresh login and checks several screens. These are the
 * account tabs, their balances under another default locale, one account's details and mini
 * statement, the deposit receipts, and transaction history with and without the filter. Every
 * screen is reached by clicking in the previous one and building the activity from the intent it
 * started, after checking that the intent names the expected class. Messages the app shows instead
 * of opening a screen are read from the latest AlertDialog.
 */
package com.ixrelor.mconnectuk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.ixrelor.mconnectuk.BobAccount;
import com.ixrelor.mconnectuk.BobHomeMenuPage;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.TestBank;
import com.ixrelor.mconnectuk.request.BobFdRdInfoList;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The accounts of the demo customer (stubs/server/bank.json) from the home's Accounts entry. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static final String SAVINGS = "30995012345678";

    /**
     * Takes the next started intent off the queue, fails if it names another class, and builds the
     * screen from it so its extras arrive.
     */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        Intent intent = TestBank.nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Each call logs in again, so every test starts from the server's data file.
     */
    private static BobAccount accounts() {
        BobHomeMenuPage home = TestBank.login().get();
        home.findViewById(R.id.homeaccounts).performClick();
        return open(BobAccount.class, home);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row for the position from the adapter; clicks on its views run the
        // listeners the adapter set on them.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list of the tab with this title, shown. */
    private static ListView tab(BobAccount screen, String title) {
        // Finds the page by its title, not its position, then selects it and idles so the
        // fragment's view exists before its list is read. An unknown title fails the test.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getPageTitle(i).equals(title)) {
                pager.setCurrentItem(i);
                ShadowLooper.idleMainLooper();
                Fragment fragment = adapter.getItem(i);
                return (ListView) fragment.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static String dialogMessage() {
        // Waits specifically for an androidx AlertDialog, so a dialog of another type is never
        // read as the message.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tabsListTheCustomersAccountsByType() {
        BobAccount screen = accounts();

        // Eight tab titles, each paired with the single account expected on that tab; the pager
        // must have exactly eight pages.
        String[][] tabs = {{"SAVINGS", SAVINGS}, {"CURRENT", "30995087654321"}, {"OVER DRAFT", "30995011112222"},
                {"CASH CREDIT", "30995033334444"}, {"TERM DEPOSIT", "30995055556666"},
                {"RECURRING DEPOSIT", "30995077778888"}, {"LOAN", "30995099990000"}, {"OTHER TYPE", "30995066667777"}};
        assertEquals(tabs.length, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
        for (String[] tab : tabs) {
            ListView list = tab(screen, tab[0]);
            // The tab title is passed as the assertion message, so a failure names the tab.
            assertEquals(tab[0], 1, list.getAdapter().getCount());
            assertEquals(tab[0], tab[1], text(row(list, 0), R.id.accNum));
        }
        View cashCredit = row(tab(screen, "CASH CREDIT"), 0);
        assertEquals("Eleanor Whitfield", text(cashCredit, R.id.accName));
        // A cash credit balance keeps its minus sign.
        assertEquals("-312.40", text(cashCredit, R.id.avlBalance));
        assertEquals("GBP", text(cashCredit, R.id.avlBalanceSymb));
        // The tab list shows balances with grouping commas: 5040.25 appears as 5,040.25.
        assertEquals("5,040.25", text(row(tab(screen, "SAVINGS"), 0), R.id.avlBalance));
    }

    @Test
    public void balancesKeepTheirDecimalPointAndSignInACommaLocale() {
        Locale locale = Locale.getDefault();
        // Under GERMANY the default number format would give 5.040,25. The expected values keep
        // the UK form, so the balance text must not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            BobAccount screen = accounts();

            String[][] balances = {{"SAVINGS", "5,040.25"}, {"CURRENT", "2,800.00"}, {"OVER DRAFT", "-350.00"},
                    {"CASH CREDIT", "-312.40"}, {"TERM DEPOSIT", "10,000.00"}, {"RECURRING DEPOSIT", "1,200.00"},
                    {"OTHER TYPE", "0.00"}};
            for (String[] balance : balances) {
                assertEquals(balance[0], balance[1], text(row(tab(screen, balance[0]), 0), R.id.avlBalance));
            }
        } finally {
            // Restored in finally, so a failure here does not leave later tests in this JVM
            // running under the German locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void detailsShowTheAccountsStoredValues() {
        BobAccount screen = accounts();

        row(tab(screen, "CURRENT"), 0).findViewById(R.id.accdetailsLayout).performClick();
        ListView list = (ListView) open(ParticularAccount.class, screen).findViewById(android.R.id.list);

        // Six label and value rows. Row 0 is the account number and row 5 the balance, shown here
        // without grouping (2800.00, against 2,800.00 on the tab).
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("ACCOUNT NUMBER", text(row(list, 0), R.id.lblaccdetails));
        assertEquals("30995087654321", text(row(list, 0), R.id.accdetails));
        assertEquals("2800.00", text(row(list, 5), R.id.accdetails));
    }

    @Test
    public void miniStatementShowsTheLatestTransactions() {
        BobAccount screen = accounts();

        row(tab(screen, "SAVINGS"), 0).findViewById(R.id.accstmtLayout).performClick();
        ListView list = (ListView) open(AccountStatement.class, screen).findViewById(android.R.id.list);

        assertEquals(SAVINGS, text(row(list, 0), R.id.accNum));
        assertEquals("5040.25", text(row(list, 0), R.id.avlBalance));
        BarChart chart = (BarChart) row(list, 1).findViewById(R.id.chart1);
        // The chart in row 1 has one bar for each of the last four transactions; the first bar is
        // a debit of 67.25, held as a negative value.
        assertEquals(4, chart.getData().getDataSet().getEntries().size());
        assertEquals(-67.25f, chart.getData().getDataSet().getEntries().get(0).getVal(), 0.001f);
        assertEquals("Last 4 Transactions", text(row(list, 2), R.id.tranTile));
        assertEquals("Card payment Tesco Stores", text(row(list, 2), R.id.tranNaration));
        // Six rows in all: the account header, the chart and four transactions (1 + 1 + 4).
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void accountWithoutTransactionsShowsTheCodesMessage() {
        BobAccount screen = accounts();

        row(tab(screen, "OTHER TYPE"), 0).findViewById(R.id.accstmtLayout).performClick();

        assertEquals("Transaction Details not found.", dialogMessage());
        // The message must come instead of a statement screen; a null next intent shows that
        // nothing was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void depositReceiptsOpenTheirDetails() {
        TestBank.login();
        // Built directly rather than from the home screen; the login above sets the session it
        // needs.
        BobFdRdInfoList deposits = Robolectric.buildActivity(BobFdRdInfoList.class).setup().get();
        ListView products = (ListView) deposits.findViewById(android.R.id.list);
        // Row 2 of the product list is the product whose receipts are opened.
        row(products, 2).findViewById(R.id.submitLayout).performClick();
        DepositReceiptHist receipts = open(DepositReceiptHist.class, deposits);
        ListView list = (ListView) receipts.findViewById(android.R.id.list);

        // Two receipts; in the details of the second one, row 1 holds its account number.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Recurring Deposit", text(row(list, 1), R.id.depositType));
        assertEquals("01-10-2026", text(row(list, 1), R.id.depositopendate));
        row(list, 1).findViewById(R.id.detailsLayout).performClick();
        ListView details = (ListView) open(DepositReceiptHistDtls.class, receipts).findViewById(android.R.id.list);

        assertEquals("Account Number", text(row(details, 1), R.id.lblkey));
        assertEquals("30995077778888", text(row(details, 1), R.id.lbldesc));
    }

    private static TransactionHist history() {
        BobHomeMenuPage home = TestBank.login().get();
        home.findViewById(R.id.homehistory).performClick();
        return open(TransactionHist.class, home);
    }

    @Test
    public void historyFromTheHomeListsTheCustomersTransactionsOfAllAccounts() {
        TransactionHist hist = history();
        ListView list = (ListView) hist.findViewById(android.R.id.list);

        // Three transactions across all the customer's accounts; the details of row 1 show an
        // account other than the savings account.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Card payment Tesco Stores", text(row(list, 0), R.id.tranType));
        assertEquals("18-11-2026", text(row(list, 1), R.id.tranDate));
        assertEquals("Card payment Amazon UK", text(row(list, 2), R.id.tranType));
        row(list, 1).findViewById(R.id.trandetailsLayout).performClick();
        ListView details = (ListView) open(TransactionHistDtls.class, hist).findViewById(android.R.id.list);
        assertEquals("30995087654321", text(row(details, 1), R.id.lbldesc));
        assertEquals("ATM withdrawal Oxford Street", text(row(details, 3), R.id.lbldesc));
    }

    /** The history filter form from TransactionHist's filter icon, for the account at this place. */
    private static TransactionFilter filter() {
        // Goes from the home screen to history, then to the filter form through the filter icon.
        TransactionHist hist = history();
        hist.findViewById(R.id.filter).performClick();
        return open(TransactionFilter.class, hist);
    }

    @Test
    public void historyPagesThroughTheTransactions() {
        TransactionFilter form = filter();
        // Proceeds with the form's default choices.
        form.findViewById(R.id.proceed).performClick();
        TransactionHistFilter hist = open(TransactionHistFilter.class, form);
        ListView list = (ListView) hist.findViewById(android.R.id.list);

        // Four rows before paging. Clicking row 3's more control must grow the list to five, after
        // which row 3 shows a transaction date.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Card payment Tesco Stores", text(row(list, 0), R.id.tranType));
        row(list, 3).findViewById(R.id.moreLayout).performClick();
        TestBank.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("01-11-2026", text(row(list, 3), R.id.tranDate));

        row(list, 1).findViewById(R.id.trandetailsLayout).performClick();
        ListView details = (ListView) open(TransactionHistDtls.class, hist).findViewById(android.R.id.list);
        // In the details of row 1, row 0 holds the transaction id and row 3 the narration.
        assertEquals("T000003", text(row(details, 0), R.id.lbldesc));
        assertEquals("Direct debit Thames Water", text(row(details, 3), R.id.lbldesc));
    }

    @Test
    public void historyOfAnAccountWithoutTransactionsShowsTheCodesMessage() {
        TransactionFilter form = filter();
        ((Spinner) form.findViewById(R.id.account)).setSelection(7);
        // The account at spinner position 7 is submitted, and the request for it is expected to
        // bring the message below.
        form.findViewById(R.id.proceed).performClick();
        TransactionHistFilter hist = open(TransactionHistFilter.class, form);

        assertEquals("Account Details not available.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the alert must finish the history screen; the method reference serves as the
        // wait condition.
        TestBank.waitFor(hist::isFinishing);
    }
}
