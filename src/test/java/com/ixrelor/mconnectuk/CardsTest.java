/*
 * Walks from the logged-in home through a menu screen to the card lists. Each test then checks
 * both what the app shows and what the in-process server's bank data holds afterwards. Every step
 * that reaches the server is followed by a wait, because replies come on a background thread. The
 * helpers poll for the next started screen, for a newly shown dialog with a given view, or for a
 * non-empty alert message. A dialog captured before an action is passed in, so that only a dialog
 * shown after it can end the wait.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.fundtransfer.FundTrfConfirmation;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfReceipt;
import com.ixrelor.mconnectuk.request.BobPremium;
import com.ixrelor.mconnectuk.request.BobRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Debit card hotlisting (Requests) and mVisa (Premium) for the demo customer's two cards. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * The account debited by the mVisa payment, since pay() pays from the savings card in row 1.
     */
    private static final String SAVINGS = "30995012345678";
    /**
     * Card numbers looked up in the server's cards section, to see the effect of hotlisting and of
     * mVisa registration on the stored records.
     */
    private static final String SAVINGS_CARD = "4571230012345678";
    private static final String CURRENT_CARD = "5412750098765432";
    /**
     * Takes the next started intent off the queue and fails if it names a different screen. It
     * then builds that screen from the intent, so the intent's extras reach the activity.
     */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        Intent intent = TestBank.nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Each call logs in from scratch, which restarts the server from its data file. It clicks the
     * home entry, checks the menu screen that opens, then clicks a tile on that menu and opens the
     * screen the tile starts.
     */
    private static <T extends Activity> T fromHome(int entry, Class<? extends Activity> menu, int row, Class<T> screen) {
        BobHomeMenuPage home = TestBank.login().get();
        home.findViewById(entry).performClick();
        Activity list = open(menu, home);
        list.findViewById(row).performClick();
        return open(screen, list);
    }

    private static Dialog dialogWith(Dialog before, int id) {
        // Comparing against the earlier dialog stops an older dialog that has the same view from
        // ending the wait; passing null accepts any dialog.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the next alert with a message. */
    private static String message(Dialog before) {
        // The MPIN dialog, and any dialog without a message view or with an empty one, is passed
        // over. The first alert that carries text is the one returned.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).length() > 0);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The list once it shows this many rows. */
    private static ListView list(Activity screen, int rows) {
        ListView list = screen.findViewById(android.R.id.list);
        // Waiting for an exact count means a list that is still loading, or holds a different
        // number of rows, times out instead of passing.
        TestBank.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Clicks the button of the list row, then gives the MPIN; the message that follows. */
    private static String withMpin(ListView list, int row, int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        // The row is built fresh from the adapter, and the click on its button is the action under
        // test.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        Dialog mpin = dialogWith(before, R.id.mpin);
        ((EditText) mpin.findViewById(R.id.mpin)).setText(TestBank.MPIN);
        // Nothing more is clicked after the PIN is typed; the wait relies on that entry alone to
        // lead to the reply message.
        return message(mpin);
    }

    private static JSONObject card(String number) {
        // Reads the record straight from the server's bank data, not from anything the app holds.
        return TestBank.server().bank().find("cards", "CARD_NUMBER", number);
    }

    @Test
    public void aHotlistedCardIsBlocked() {
        BobCardHotlistingList screen = fromHome(R.id.homerequests, BobRequest.class, R.id.requestLayout7, BobCardHotlistingList.class);
        // Three rows; row 1 is the savings card, as its masked number shows.
        ListView cards = list(screen, 3);
        assertEquals("XXXX XXXX XXXX 5678", screen.cardRows.get(1).get("MASK_CARD_NUMBER"));
        assertEquals("Card XXXX XXXX XXXX 5678 is blocked.", withMpin(cards, 1, R.id.select));
        // The block is checked on the server's stored record as well as in the message the app
        // shows.
        assertEquals("BLOCKED", card(SAVINGS_CARD).get("STATUS"));
    }

    private static BobmVisaList mVisa() {
        BobmVisaList screen = fromHome(R.id.homepremium, BobPremium.class, R.id.premiumLayout2, BobmVisaList.class);
        // Opening mVisa first shows an information dialog; it is closed here so that later dialog
        // waits only see what follows.
        dialogWith(null, R.id.lblmessage6).findViewById(R.id.close).performClick();
        return screen;
    }

    /** Pays the merchant from the card of row 1 (the savings card); the confirmation screen. */
    private static FundTrfConfirmation pay(BobmVisaList screen, String amount) {
        ListView cards = list(screen, 3);
        // Captured before the click, so the payment dialog can be told apart from the dialogs
        // shown before it.
        Dialog before = ShadowDialog.getLatestDialog();
        cards.getAdapter().getView(1, null, cards).findViewById(R.id.makepayment).performClick();
        AlertDialog payment = (AlertDialog) dialogWith(before, R.id.merchantId);
        ((EditText) payment.findViewById(R.id.merchantId)).setText("4000123412341234");
        ((EditText) payment.findViewById(R.id.amount)).setText(amount);
        // Submitting the payment dialog starts the confirmation screen, which open() checks and
        // then builds.
        payment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FundTrfConfirmation confirm = open(FundTrfConfirmation.class, screen);
        // Recorded before proceed is clicked, so the MPIN dialog that follows counts as new.
        Dialog shown = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.proceed).performClick();
        ((EditText) dialogWith(shown, R.id.mpin).findViewById(R.id.mpin)).setText(TestBank.MPIN);
        // Returned so the caller can wait either for the screen the confirmation starts next or
        // for a refusal message.
        return confirm;
    }

    @Test
    public void mVisaRegistersACardAndPaysAMerchant() {
        BobmVisaList screen = mVisa();
        ListView cards = list(screen, 3);
        // Row 0 carries the count 1 before the current card is registered.
        assertEquals("1", screen.cardRows.get(0).get("COUNT"));
        assertEquals("Card XXXX XXXX XXXX 5432 is registered for mVisa.", withMpin(cards, 2, R.id.select));
        assertEquals("Y", card(CURRENT_CARD).get("MVISA"));

        // AVL_BAL may be held as a string or as a number, so it goes through String.valueOf before
        // parsing.
        double balance = Double.parseDouble(String.valueOf(TestBank.server().bank().account(SAVINGS).get("AVL_BAL")));
        // Opening the receipt checks that the confirmation moved on to it, and it also waits for
        // the payment reply.
        open(FundTrfReceipt.class, pay(screen, "12.50"));
        // 12.50 must come off the savings balance; the 0.001 tolerance absorbs floating-point
        // error.
        assertEquals(balance - 12.5, Double.parseDouble(String.valueOf(TestBank.server().bank().account(SAVINGS).get("AVL_BAL"))), 0.001);
        JSONArray transactions = TestBank.server().bank().section("transactions");
        // The payment is expected as the last entry of the server's transactions section.
        assertEquals("mVisa Corner Cafe London", ((JSONObject) transactions.get(transactions.size() - 1)).get("TXN_NARRATION"));
    }

    @Test
    public void mVisaPaymentAboveTheCustomersLimitIsRefused() {
        BobmVisaList screen = mVisa();
        // A per-customer mVisa limit with a per-transaction maximum of 10. It is added to the
        // server's data after the screen opens but before the payment is made.
        JSONObject limit = new JSONObject();
        limit.put("CUST_ID", TestBank.CUSTOMER_ID);
        limit.put("SERVICE_CODE", "MVISA");
        limit.put("MIN_AMOUNT", "1");
        limit.put("MAX_AMOUNT", "10");
        limit.put("MAX_AMT_FOR_DAY", "20");
        limit.put("MAX_AMT_FOR_WEEK", "50");
        limit.put("MAX_AMT_FOR_MON", "100");
        TestBank.server().bank().section("user_limits").add(limit);
        Dialog before = ShadowDialog.getLatestDialog();
        pay(screen, "12.50");
        // 12.50 is above the maximum of 10, so the payment must be refused with this text. The
        // MPIN dialog shown during pay() is skipped, because message() only accepts a dialog with
        // non-empty message text.
        assertEquals("Amount exceeds your limit of GBP 10 per transaction for mVisa Payment", message(before));
    }
}
