/*
 * Tests the passbook's offline screens by writing transactions straight into the local database
 * and opening each screen with an intent whose AC_NO names the account. synced writes a matching
 * pair of ACCOUNT_TRAN and ACCOUNT_TRAN_NOTES rows, and syncedNovember seeds four rows: one
 * credit, T1, and debits T2, T3 and T4. The tests cover the filter form, the amount bounds, adding
 * a note and category, and category totals over a chosen range. Expected lists are latest first.
 */
package com.ixrelor.mconnectuk.epassbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The passbook's offline jobs, on transactions already synced into the local database. */
@RunWith(RobolectricTestRunner.class)
public class PassbookTest {

    /**
     * Must equal the AC_NO extra that forAccount puts on every intent.
     */
    private static final String AC = "30995012345678";

    private static ArrayList<ContentValues> sql(String sql, String... args) {
        // Each call opens its own helper and closes it in finally, so a failing statement does not
        // leave the database open.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication()).open();
        try {
            return db.query(sql, args);
        } finally {
            db.close();
        }
    }

    /** One synced transaction (date dd-MM-yyyy) with its notes row, as EbookAccount stores them. */
    private static void synced(String date, String id, String drcr, String amount, String narration, String category) {
        // Reorders "DD-MM-YYYY" into "YYYYMMDD", the form used by TRAN_DATE_YYYYMMDD and as the
        // prefix of the value-date and order keys.
        String ymd = date.substring(6) + date.substring(3, 5) + date.substring(0, 2);
        // TXN_AMT keeps the shown form while TXN_AMT_REAL drops the commas: "3,000.00" becomes
        // "3000.00". Every row gets the same time of day, 101500, after its date.
        sql("INSERT INTO ACCOUNT_TRAN(ACC_NUM,TRAN_DATE,TRAN_DATE_YYYYMMDD,TXN_ID,TXN_DB_CR,TXN_AMT,TXN_AMT_REAL,"
                + "BAL_AFTER_TXN,TXN_NARRATION,DTL_SL,TXN_VALUE_DATE,TRAN_TYPE,TRAN_SUB_TYPE,INSTRUMENT_NUM,TRAN_ORDERBY)"
                + " VALUES (?,?,?,?,?,?,?,'0',?,0,?,'T','CI','',?)",
                AC, date, ymd, id, drcr, amount, amount.replace(",", ""), narration, ymd + "101500", ymd + "101500");
        // The notes row carries the category and starts with an empty note.
        sql("INSERT INTO ACCOUNT_TRAN_NOTES(ACC_NUM,TRAN_DATE,TRAN_DATE_YYYYMMDD,TXN_ID,TXN_NOTES,TXN_CATEGORY,TXN_AMT,"
                + "TXN_AMT_REAL,TXN_DB_CR,TRAN_TYPE,TRAN_SUB_TYPE,INSTRUMENT_NUM,TXN_VALUE_DATE,DTL_SL)"
                + " VALUES (?,?,?,?,'',?,?,?,?,'T','CI','',?,0)",
                AC, date, ymd, id, category, amount, amount.replace(",", ""), drcr, ymd + "101500");
    }

    private static void syncedNovember() {
        // T1 is the only credit. Its Miscellaneous category therefore never counts as an expense.
        synced("01-11-2026", "T1", "Credit", "3,000.00", "Salary Northwind Ltd", "Miscellaneous");
        synced("12-11-2026", "T2", "Debit", "42.50", "Direct debit Thames Water", "Utility");
        synced("20-11-2026", "T3", "Debit", "1,200.00", "Standing order rent", "Household");
        synced("21-11-2026", "T4", "Debit", "67.25", "Card payment Tesco", "Miscellaneous");
    }

    private static Intent forAccount() {
        return new Intent().putExtra("AC_NO", AC);
    }

    private static List<String> ids(ArrayList<java.util.HashMap<String, String>> rows) {
        List<String> ids = new ArrayList<String>();
        for (java.util.HashMap<String, String> row : rows) {
            ids.add(row.get("TXN_ID"));
        }
        return ids;
    }

    @Test
    public void filtersThePassbookByDateAmountAndType() {
        syncedNovember();
        EbookTransactionFilter form = Robolectric.buildActivity(EbookTransactionFilter.class, forAccount()).setup().get();
        ((EditText) form.findViewById(R.id.fromdate)).setText("10-11-2026");
        ((EditText) form.findViewById(R.id.todate)).setText("20-11-2026");
        ((EditText) form.findViewById(R.id.fromAmount)).setText("40");
        ((EditText) form.findViewById(R.id.uptoAmount)).setText("2000");
        form.findViewById(R.id.btndebitType).performClick();
        form.findViewById(R.id.proceed).performClick();

        AccountTranFilter list = Robolectric.buildActivity(AccountTranFilter.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertEquals(List.of("T3", "T2"), ids(list.transactions));
    }

    @Test
    public void amountFilterTakesTheAmountAsTypedAndEitherBound() {
        syncedNovember();
        // TRANTYPE "A" with blank remarks and dates leaves only the amount bounds to filter. The
        // credit T1 passes, so "A" does not limit by type.
        Intent filter = forAccount().putExtra("REMARKS", "").putExtra("FROMDATE", "").putExtra("UPTODATE", "")
                .putExtra("TRANTYPE", "A");
        AccountTranFilter atLeast = Robolectric.buildActivity(AccountTranFilter.class,
                new Intent(filter).putExtra("FROMAMT", "1,200").putExtra("UPTOAMT", "")).setup().get();
        assertEquals(List.of("T3", "T1"), ids(atLeast.transactions));

        AccountTranFilter atMost = Robolectric.buildActivity(AccountTranFilter.class,
                new Intent(filter).putExtra("FROMAMT", "").putExtra("UPTOAMT", "` 67.25")).setup().get();
        assertEquals(List.of("T4", "T2"), ids(atMost.transactions));
    }

    @Test
    public void addsANoteAndACategoryToATransaction() {
        syncedNovember();
        AccountTran passbook = Robolectric.buildActivity(AccountTran.class, forAccount()).setup().get();
        ListView list = passbook.findViewById(android.R.id.list);
        // Latest first: T4, T3, T2, T1; each is the first of its day, so it carries the date.
        View row = list.getAdapter().getView(2, null, list);
        // Row 2 is T2, as the comment above orders them.
        assertEquals("12-11-2026", ((TextView) row.findViewById(R.id.tranDate)).getText().toString());
        row.findViewById(R.id.mainLayout).performClick();

        // The for-result intent is kept so that the same request can be answered with
        // receiveResult below.
        Intent toNotes = shadowOf(passbook).getNextStartedActivityForResult().intent;
        EbookAddNotes notes = Robolectric.buildActivity(EbookAddNotes.class, toNotes).setup().get();
        // addcomments reveals the remarks field, and proceed saves the typed note before the
        // category is chosen.
        notes.findViewById(R.id.addcomments).performClick();
        ((EditText) notes.findViewById(R.id.remarks)).setText("Quarterly water bill");
        notes.findViewById(R.id.proceed).performClick();
        notes.findViewById(R.id.tagLayout).performClick();
        // Runs main-looper tasks due within a second, so that the category sheet is attached and
        // findFragmentByTag finds it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CategoryBottomSheet sheet = (CategoryBottomSheet) notes.getSupportFragmentManager().findFragmentByTag("CATEGORY");
        // menu8 is the entry expected back as "Transportation".
        sheet.getDialog().findViewById(R.id.menu8).performClick();
        notes.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());

        // Delivering the result makes the passbook show the saved note and category on the same
        // row.
        shadowOf(passbook).receiveResult(toNotes, Activity.RESULT_OK, new Intent());
        assertEquals("Quarterly water bill", passbook.transactions.get(2).get("TXN_NOTES"));
        assertEquals("Transportation", passbook.transactions.get(2).get("TXN_CATEGORY"));
    }

    /**
     * Walks the view tree depth-first, so pickers come back in layout order: the from-date first,
     * then the to-date.
     */
    private static void collect(View view, List<DatePicker> pickers) {
        if (view instanceof DatePicker) {
            pickers.add((DatePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    @Test
    public void totalsExpensesPerCategoryOverAChosenRange() {
        syncedNovember();
        synced("02-12-2026", "T5", "Debit", "500.00", "Card payment Currys", "Household");
        EbookExpense expense = Robolectric.buildActivity(EbookExpense.class, forAccount()).setup().get();
        ViewPager pager = expense.findViewById(R.id.viewpager);
        // Page 4 is the custom-range page. The looper is idled so that its view exists before the
        // dateRange click.
        pager.setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        Fragment custom = ((FragmentPagerAdapter) pager.getAdapter()).getItem(4);
        custom.getView().findViewById(R.id.dateRange).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        List<DatePicker> pickers = new ArrayList<DatePicker>();
        collect(range.getWindow().getDecorView(), pickers);
        // DatePicker months start at 0, so 10 is the eleventh month and the range covers the
        // seeded rows but not T5.
        pickers.get(0).updateDate(2026, 10, 1);
        pickers.get(1).updateDate(2026, 10, 30);
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        View page = custom.getView();
        // Income is T1 alone. Expense is 42.50 + 1,200.00 + 67.25 = 1,309.75, and T5 is left out
        // because it falls after the range.
        assertEquals("3,000.00", ((TextView) page.findViewById(R.id.income)).getText().toString());
        assertEquals("1,309.75", ((TextView) page.findViewById(R.id.expense)).getText().toString());
        ListView categories = page.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View row = categories.getAdapter().getView(i, null, categories);
            shown.add(((TextView) row.findViewById(R.id.txtCategory)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtAmount)).getText());
        }
        // Miscellaneous shows only T4's 67.25 because T1 is a credit. Amounts carry a leading
        // backtick.
        assertEquals(List.of("Household `1,200.00", "Miscellaneous `67.25", "Utility `42.50"), shown);

        categories.getAdapter().getView(0, null, categories).findViewById(R.id.detailLayout).performClick();
        EBookExpenseDetail detail = Robolectric.buildActivity(EBookExpenseDetail.class,
                shadowOf(expense).getNextStartedActivity()).setup().get();
        ListView household = detail.findViewById(android.R.id.list);
        // Household holds T3 only inside the range, so its detail list has one row even though T5
        // shares the category.
        assertEquals(1, household.getAdapter().getCount());
    }
}
