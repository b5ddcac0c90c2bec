/*
 * Runs each service request screen opened from the home page's requests entry, plus the fixed and
 * recurring deposit flow, under Robolectric against TestBank's server. Every helper follows one
 * pattern: capture the latest dialog, click, then wait for a newer dialog that holds a given view.
 * Waiting on a view tells the error alert, the MPIN dialog and the receipt apart. Fields,
 * including the autocomplete account pickers, are set directly as text. Results are checked in
 * dialog text and in the bank data. Every expected reference is SR000001, so each test relies on
 * starting with fresh server data.
 */
package com.ixrelor.mconnectuk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.BobHomeMenuPage;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.TestBank;
import com.ixrelor.mconnectuk.account.DepositReceiptHist;
import com.ixrelor.mconnectuk.fundtransfer.DepositReceipt;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfConfirmation;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfReceipt;

import org.json.simple.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/** Service requests and deposits from the home's Requests entry, against the demo customer's data. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * The account every request and deposit here is made from.
     */
    private static final String SAVINGS = "30995012345678";
    /**
     * Asserts that the last click on from started screen, then builds screen with that intent so
     * its extras arrive.
     */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        Intent intent = TestBank.nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static BobRequest requests() {
        BobHomeMenuPage home = TestBank.login().get();
        home.findViewById(R.id.homerequests).performClick();
        return open(BobRequest.class, home);
    }

    /**
     * Clicks the entry with this layout id on the requests screen and opens the screen it starts.
     */
    private static <T extends Activity> T row(BobRequest requests, int layout, Class<T> screen) {
        requests.findViewById(layout).performClick();
        return open(screen, requests);
    }

    /** The next dialog after the one shown now that holds this view. */
    private static Dialog dialogWith(Dialog before, int id) {
        // Matches on a view id, not a dialog type, because the MPIN and receipt dialogs are told
        // apart only by the views they hold.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks the view, then gives the MPIN in the dialog it opens. */
    private static void confirmWithMpin(View proceed) {
        // Captured before the click so the MPIN dialog it raises counts as new. Typing the MPIN is
        // the last step; callers then wait for the outcome.
        Dialog before = ShadowDialog.getLatestDialog();
        proceed.performClick();
        ((EditText) dialogWith(before, R.id.mpin).findViewById(R.id.mpin)).setText(TestBank.MPIN);
    }

    /** The message of the alert the click leads to. */
    private static String messageAfter(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        // Also needs non-empty message text, so a newer dialog with no message view, or an empty
        // one, is passed over.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && text(ShadowDialog.getLatestDialog(), android.R.id.message).length() > 0);
        return text(ShadowDialog.getLatestDialog(), android.R.id.message);
    }

    /**
     * Works for any TextView, including the autocomplete pickers. It sets their text without
     * choosing from the dropdown.
     */
    private static void setText(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void chequeBookRequestGetsAReceipt() {
        BobChequeBookRequest screen = row(requests(), R.id.requestLayout1, BobChequeBookRequest.class);
        setText(screen, R.id.fromaccntSpinner, SAVINGS);
        confirmWithMpin(screen.findViewById(R.id.proceed));
        // The receipt is the dialog holding lblmessage5; its transaction id is the first one the
        // fresh data hands out.
        Dialog receipt = dialogWith(ShadowDialog.getLatestDialog(), R.id.lblmessage5);
        assertEquals("Your request for 1 cheque book(s) for account " + SAVINGS
                + " is registered. It will be sent to your communication address.", text(receipt, R.id.lblmessage2));
        assertEquals("Transaction ID :SR000001", text(receipt, R.id.lblmessage3));
        receipt.findViewById(R.id.close).performClick();
        // Idling the looper lets the close action run, after which the request screen must be
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chequeStatusTellsAPaidCheque() {
        BobStatusInquiryCheque screen = row(requests(), R.id.requestLayout2, BobStatusInquiryCheque.class);
        setText(screen, R.id.fromaccntSpinner, SAVINGS);
        setText(screen, R.id.chequeNo, "000101");
        assertEquals("Cheque 000101 is PAID on 04-11-2026 for GBP 250.00.", messageAfter(screen.findViewById(R.id.proceed)));
    }

    @Test
    public void aStoppedChequeReportsStopped() {
        BobRequest requests = requests();
        BobStopCheque stop = row(requests, R.id.requestLayout3, BobStopCheque.class);
        setText(stop, R.id.accountSpinner, SAVINGS);
        setText(stop, R.id.chequeno, "000110");
        // Stopping the same cheque twice: the first call stops it, and the second is refused
        // because its status is already STOPPED.
        assertEquals("Payment of cheque 000110 is stopped.", messageAfter(stop.findViewById(R.id.proceed)));
        assertEquals("Cheque 000110 cannot be stopped, its status is STOPPED", messageAfter(stop.findViewById(R.id.proceed)));

        BobStatusInquiryCheque inquiry = row(requests, R.id.requestLayout2, BobStatusInquiryCheque.class);
        setText(inquiry, R.id.fromaccntSpinner, SAVINGS);
        setText(inquiry, R.id.chequeNo, "000110");
        // The stop is recorded with today's date, formatted dd-MM-yyyy like the inquiry text.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        assertEquals("Cheque 000110 is STOPPED since " + today + ".", messageAfter(inquiry.findViewById(R.id.proceed)));
    }

    /**
     * Moves the current date back by the given number of days in the default time zone; daysAgo(0)
     * is today.
     */
    private static String daysAgo(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -days);
        return new SimpleDateFormat("dd-MM-yyyy").format(date.getTime());
    }

    @Test
    public void statementRequestIsSentForThePeriod() {
        BobReqStmt screen = row(requests(), R.id.requestLayout5, BobReqStmt.class);
        setText(screen, R.id.accountSpinner, SAVINGS);
        // With no from date entered, the default period is yesterday to today. The part in
        // parentheses is not checked.
        String message = messageAfter(screen.findViewById(R.id.proceed));
        assertTrue(message, message.startsWith("Statement of account " + SAVINGS + " from " + daysAgo(1) + " to " + daysAgo(0) + " ("));
        assertTrue(message, message.endsWith("will be sent to eleanor.whitfield@example.co.uk. Reference SR000001."));
    }

    @Test
    public void statementPeriodIsAtMost90Days() {
        BobReqStmt screen = row(requests(), R.id.requestLayout5, BobReqStmt.class);
        setText(screen, R.id.accountSpinner, SAVINGS);
        // 91 days back is refused and 90 is accepted, so the limit includes the 90th day.
        setText(screen, R.id.fromdate, daysAgo(91));
        assertEquals("Maximum 3 months allowed", messageAfter(screen.findViewById(R.id.proceed)));
        setText(screen, R.id.fromdate, daysAgo(90));
        assertTrue(messageAfter(screen.findViewById(R.id.proceed)).startsWith("Statement of account " + SAVINGS + " from " + daysAgo(90)));
    }

    @Test
    public void interestCertificateForTheChosenYear() {
        BobIntCertificate screen = row(requests(), R.id.requestLayout6, BobIntCertificate.class);
        // Takes the part after the first "|" of the FIN_YEAR extra. The expected text uses its
        // first four characters as the start year and everything from index 5 as the end year.
        String year = screen.getIntent().getStringExtra("FIN_YEAR").split("\\|")[1];
        setText(screen, R.id.accountSpinner, SAVINGS);
        setText(screen, R.id.financialYearSpinner, year);
        assertEquals("Interest certificate of account " + SAVINGS + " from 01-04-" + year.substring(0, 4) + " to 31-03-"
                        + year.substring(5) + " (interest GBP 0.00) will be sent to eleanor.whitfield@example.co.uk. Reference SR000001.",
                messageAfter(screen.findViewById(R.id.proceed)));
    }

    @Test
    public void form26asIsRequestedForThePan() {
        BobView26as screen = row(requests(), R.id.requestLayout9, BobView26as.class);
        // The PAN screen's picker lists SAVINGS first.
        assertEquals(SAVINGS, ((AutoCompleteTextView) screen.findViewById(R.id.accountSpinner)).getAdapter().getItem(0));
        setText(screen, R.id.accountSpinner, SAVINGS);
        // With no PAN entered, the screen stops at the PAN message before sending anything.
        assertEquals("Please enter PAN", messageAfter(screen.findViewById(R.id.proceed)));
        setText(screen, R.id.panno, "ABCDE1234F");
        assertEquals("Form 26AS for PAN ABCDE1234F (account " + SAVINGS + ") will be sent to eleanor.whitfield@example.co.uk."
                + " Reference SR000001.", messageAfter(screen.findViewById(R.id.proceed)));
    }

    @Test
    public void emailChangedIsReadBack() {
        BobRequest requests = requests();
        BobSetEmail screen = row(requests, R.id.requestLayout18, BobSetEmail.class);
        assertEquals("eleanor.whitfield@example.co.uk", ((TextView) screen.findViewById(R.id.existingemailID)).getText().toString());
        setText(screen, R.id.newemailID, "eleanor@example.org");
        screen.findViewById(R.id.proceed).performClick();
        // The email change goes through the shared transfer confirmation and receipt screens.
        FundTrfConfirmation confirm = open(FundTrfConfirmation.class, screen);
        confirmWithMpin(confirm.findViewById(R.id.proceed));
        open(FundTrfReceipt.class, confirm);

        // A fresh email screen must show the new address as the existing one, so the change was
        // stored.
        BobSetEmail again = row(requests, R.id.requestLayout18, BobSetEmail.class);
        assertEquals("eleanor@example.org", ((TextView) again.findViewById(R.id.existingemailID)).getText().toString());
    }

    @Test
    public void aadhaarSeedingGetsAReceipt() {
        BobAadhaarSeed screen = row(requests(), R.id.requestLayout4, BobAadhaarSeed.class);
        setText(screen, R.id.accountSpinner, SAVINGS);
        setText(screen, R.id.aadhaarno, "123456789012");
        setText(screen, R.id.confaadhaarno, "123456789012");
        confirmWithMpin(screen.findViewById(R.id.proceed));
        Dialog receipt = dialogWith(ShadowDialog.getLatestDialog(), R.id.lblmessage5);
        // Only the last four digits are shown in the receipt, while the bank data keeps all
        // twelve.
        assertEquals("Aadhaar number XXXXXXXX9012 is seeded to account " + SAVINGS + ".", text(receipt, R.id.lblmessage2));
        assertEquals("123456789012", TestBank.server().bank().account(SAVINGS).get("AADHAAR_NO"));
    }

    @Test
    public void aadhaarNeedsTwelveDigitsConfirmed() {
        BobAadhaarSeed screen = row(requests(), R.id.requestLayout4, BobAadhaarSeed.class);
        setText(screen, R.id.accountSpinner, SAVINGS);
        // Eleven digits are refused on length while the confirmation field is still empty. Twelve
        // digits with a different confirmation give the invalid message.
        setText(screen, R.id.aadhaarno, "12345678901");
        assertEquals("Aadhaar Number must be at least 12 characters long", messageAfter(screen.findViewById(R.id.proceed)));
        setText(screen, R.id.aadhaarno, "123456789012");
        setText(screen, R.id.confaadhaarno, "123456789013");
        assertEquals("Invalid Aadhaar Number", messageAfter(screen.findViewById(R.id.proceed)));
    }

    /**
     * Row positions in the deposit list: open fixed, open recurring, view deposits.
     */
    private static final int FD = 0, RD = 1, VIEW = 2;

    /** Taps the row of the deposit list (FD, RD or VIEW). */
    private static void tapProduct(BobFdRdInfoList list, int row) {
        ListView products = list.findViewById(android.R.id.list);
        products.getAdapter().getView(row, null, products).findViewById(R.id.submitLayout).performClick();
    }

    /** The deposit form after the info dialog of the product's row, its from account picked and its balance shown. */
    private static <T extends Activity> T depositForm(BobFdRdInfoList list, int row, Class<T> screen) {
        // Tapping a product first shows an info dialog holding lblmessage4; the form opens only
        // after that dialog's close view is clicked.
        Dialog before = ShadowDialog.getLatestDialog();
        tapProduct(list, row);
        dialogWith(before, R.id.lblmessage4).findViewById(R.id.close).performClick();
        T form = open(screen, list);
        AutoCompleteTextView from = form.findViewById(R.id.fromaccntSpinner);
        from.setText(SAVINGS);
        // Setting the text does not fire an item click, so the picker's listener is called by hand
        // with position 0. The form then loads the balance, which the wait below checks for.
        from.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestBank.waitFor(() -> ((TextView) form.findViewById(R.id.avlbalance)).getText().toString().startsWith("GBP "));
        return form;
    }

    private static void pickScheme(Activity form, int index) {
        Dialog before = ShadowDialog.getLatestDialog();
        // The same ACTION_UP touch as on other spinners opens the scheme choices as an alert.
        form.findViewById(R.id.schemeTypeSpinner).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    private static double balance() {
        // Going through String.valueOf lets this parse AVL_BAL whether it is stored as a number or
        // as text.
        return Double.parseDouble(String.valueOf(TestBank.server().bank().account(SAVINGS).get("AVL_BAL")));
    }

    /** Confirms the deposit form; the receipt's values. */
    private static String openDeposit(Activity form) {
        form.findViewById(R.id.proceed).performClick();
        FundTrfConfirmation confirm = open(FundTrfConfirmation.class, form);
        confirmWithMpin(confirm.findViewById(R.id.proceed));
        // The receipt's TRAN_ID must name a transaction on SAVINGS. VALUES holds fields joined by
        // "@@@": index 0 is the new deposit account, 1 the amount and 2 the rate.
        Intent receipt = TestBank.nextStarted(confirm);
        assertEquals(SAVINGS, TestBank.server().bank().find("transactions", "TXN_ID", receipt.getStringExtra("TRAN_ID")).get("AC_NO"));
        return receipt.getStringExtra("VALUES");
    }

    /** The deposit is listed under VIEW. */
    private static void assertListed(BobFdRdInfoList list, String acNo) {
        tapProduct(list, VIEW);
        open(DepositReceiptHist.class, list);
        // Opening the history screen must leave AppConfig's deposit ACLIST holding the new
        // account.
        assertTrue(((JSONArray) ((Map) AppConfig.getDepositAccounts()).get("ACLIST")).toString().contains(acNo));
    }

    @Test
    public void openFdDebitsTheAccountAndShowsAmongTheDeposits() {
        BobFdRdInfoList list = row(requests(), R.id.requestLayout8, BobFdRdInfoList.class);
        BobOpenFD form = depositForm(list, FD, BobOpenFD.class);
        pickScheme(form, 1);
        // Scheme 1 fills the months field with 12 on its own.
        assertEquals("12", ((TextView) form.findViewById(R.id.monthsSpinner)).getText().toString());
        setText(form, R.id.amount, "1000");
        double before = balance();
        String[] values = openDeposit(form).split("@@@");
        assertEquals("GBP 1000.00", values[1]);
        assertEquals("4.25 %", values[2]);
        // The balance must fall by exactly the deposit, to within 0.001.
        assertEquals(before - 1000, balance(), 0.001);
        assertListed(list, values[0]);
    }

    @Test
    public void openRdTakesTheFirstInstalment() {
        BobFdRdInfoList list = row(requests(), R.id.requestLayout8, BobFdRdInfoList.class);
        BobOpenRD form = depositForm(list, RD, BobOpenRD.class);
        pickScheme(form, 1);
        setText(form, R.id.monthsSpinner, "24");
        setText(form, R.id.amount, "50");
        double before = balance();
        String[] values = openDeposit(form).split("@@@");
        assertEquals("GBP 50.00", values[1]);
        // The new account is stored with AC_TYPE RD.
        assertEquals("RD", TestBank.server().bank().account(values[0]).get("AC_TYPE"));
        assertEquals(before - 50, balance(), 0.001);
        assertListed(list, values[0]);
    }

    @Test
    public void fdAmountAndTenureKeepToTheScheme() {
        BobFdRdInfoList list = row(requests(), R.id.requestLayout8, BobFdRdInfoList.class);
        BobOpenFD form = depositForm(list, FD, BobOpenFD.class);
        pickScheme(form, 0);
        // Each row holds an amount, a days value and the expected message. 900 is a multiple of
        // 100 but below the minimum, so the multiple check comes first. 99000 passes every amount
        // rule but exceeds the balance. The days rows use a valid 1000 and test the range of 7 to
        // 179 days at each end.
        String[][] cases = {
                {"1050", "30", "Entered amount should be in multiples of 100.00"},
                {"900", "30", "Amount should not be less than GBP 1,000.00"},
                {"100100", "30", "Amount should be less than GBP 100,000.00"},
                {"99000", "30", "Insufficient balance"},
                {"1000", "6", "Invalid Days, Minimum 7 days allowed"},
                {"1000", "180", "Invalid Days, Maximum 179 days allowed"},
        };
        for (String[] c : cases) {
            setText(form, R.id.amount, c[0]);
            setText(form, R.id.daysSpinner, c[1]);
            assertEquals(c[2], messageAfter(form.findViewById(R.id.proceed)));
        }
    }
}
