/*
 * Walks each kind of fund transfer from its form through the confirmation and the MPIN dialog
 * against the test bank behind TestBank, checking the balances the bank holds before and after.
 * The helpers make up the chain: row taps a menu entry and returns the intent it started, open
 * builds that screen, pick chooses an account and waits for its balance, fill sets the amount and
 * remarks, and confirm or receipt runs the confirmation with an MPIN. message and shown catch the
 * next dialog an action raises, which is how refusals and server answers are read. Every test logs
 * in first, and balances are read straight from the bank rather than from the screens.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.TestBank;
import com.ixrelor.mconnectuk.beneficiary.BeneficiarySelectList;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Each kind of transfer from its form through the confirmation and MPIN, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FundTransferTest {

    /**
     * Account numbers known to the test bank; OVERDRAFT is the one amountOverTheBalanceIsRefused
     * expects to have less than 100 available.
     */
    static final String SAVINGS = "30995012345678";
    static final String CURRENT = "30995087654321";
    static final String RAJESH = "30995022223333";
    static final String OVERDRAFT = "30995011112222";

    @Before
    public void login() {
        TestBank.login();
    }

    static double balance(String acNo) {
        // String.valueOf turns the AVL_BAL field into text whatever type it is stored as, and
        // parseDouble reads it; a missing field becomes "null" and throws NumberFormatException.
        return Double.parseDouble(String.valueOf(TestBank.server().bank().account(acNo).get("AVL_BAL")));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen a menu row starts. */
    static Intent row(Activity menu, int row) {
        // getNextStartedActivity also removes the intent it returns, so each started screen is
        // handed out once.
        menu.findViewById(row).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Picks the account and waits for its balance. */
    static void pick(MaterialBetterSpinner spinner, String value, TextView balance) {
        // Setting the text with filtering off and then calling the item click listener directly
        // stands in for a tap on the dropdown, which is never opened.
        spinner.setText(value, false);
        spinner.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Pass null for a spinner that shows no balance, such as the destination account.
        if (balance != null) {
            // The balance arrives from the server; text starting with GBP is the sign the answer
            // is on screen.
            TestBank.waitFor(() -> balance.getText().toString().startsWith("GBP"));
        }
    }

    /** Proceeds on the confirmation and enters the MPIN (sent at four digits). */
    static FundTrfConfirmation confirm(Intent confirmation, String mpin) {
        FundTrfConfirmation screen = open(FundTrfConfirmation.class, confirmation);
        // Proceed raises the MPIN dialog; setting the text is all it takes, no button is pressed.
        screen.findViewById(R.id.proceed).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mpin)).setText(mpin);
        return screen;
    }

    /** The confirmation with the right MPIN ends on the receipt; its transaction id. */
    static String receipt(Activity form) {
        // TestBank.nextStarted on the confirmation gives the screen it started once the MPIN was
        // accepted, which must be the receipt.
        Intent receipt = TestBank.nextStarted(confirm(shadowOf(form).getNextStartedActivity(), TestBank.MPIN));
        assertEquals(FundTrfReceipt.class.getName(), receipt.getComponent().getClassName());
        return receipt.getStringExtra("TRAN_ID");
    }

    /** The text view of the next dialog the action shows, once it holds a text. */
    static TextView shown(Runnable action, int view) {
        // Remembering the dialog that is already up lets the wait tell the new one from it.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // Waits for a newer dialog that holds the view and for that view to have text, since the
        // text may be filled in after the dialog appears.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(view) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(view)).length() > 0);
        return ShadowDialog.getLatestDialog().findViewById(view);
    }

    static String message(Runnable action) {
        // android.R.id.message is the message view of a standard alert dialog.
        return shown(action, android.R.id.message).getText().toString();
    }

    /** Picks the first saved beneficiary of the form's list and hands it back to the form. */
    static void selectBeneficiary(TransferForm form) {
        // The button starts BeneficiarySelectList; its intent is kept as the request the result
        // answers.
        form.selectBenefButton.performClick();
        Intent request = TestBank.nextStarted(form);
        BeneficiarySelectList list = open(BeneficiarySelectList.class, request);
        ListView rows = list.findViewById(android.R.id.list);
        // getView builds row 0 afresh; clicking its checked view picks that beneficiary and sets
        // the list's result intent.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.checked).performClick();
        // receiveResult hands the list's result back to the form as an activity result for the
        // kept request.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    static void fill(TransferForm form, String amount) {
        // Remarks are always "Test"; only the amount changes from test to test.
        form.amount.setText(amount);
        form.remarks.setText("Test");
    }

    @Test
    public void ownAccountTransferMovesTheMoney() {
        // Both balances are taken before the transfer and compared after with a tolerance of 0.001
        // for double rounding.
        double from = balance(SAVINGS), to = balance(CURRENT);
        // withinBankLayout1 on the fund transfer menu starts the own account form.
        BobOwnAccnt form = open(BobOwnAccnt.class, row(open(BobFundTransfer.class, null), R.id.withinBankLayout1));
        pick(form.fromAccSpinner, SAVINGS, form.balanceView);
        pick(form.toAccSpinner, CURRENT, null);
        fill(form, "25");
        // Proceed checks the form and starts the confirmation, which receipt then picks up.
        form.proceedButton.performClick();

        receipt(form);
        assertEquals(from - 25, balance(SAVINGS), 0.001);
        assertEquals(to + 25, balance(CURRENT), 0.001);
    }

    @Test
    public void thirdPartyTransferPaysTheNamedAccount() {
        double to = balance(RAJESH);
        BobWithinBank form = open(BobWithinBank.class, row(open(BobFundTransfer.class, null), R.id.withinBankLayout2));
        pick(form.fromAccSpinner, SAVINGS, form.avlBalance);
        form.ourAccNumber.setText(RAJESH);
        // Typing the account number starts a lookup; the holder's name appearing shows the number
        // was accepted.
        TestBank.waitFor(() -> form.accName.getText().toString().equals("Rajesh Patel"));
        form.amount.setText("40");
        form.remarks.setText("Dinner");
        form.proceedButton.performClick();

        receipt(form);
        assertEquals(to + 40, balance(RAJESH), 0.001);
    }

    @Test
    public void unknownAccountKeepsNoNameOfTheLastOne() {
        BobWithinBank form = open(BobWithinBank.class, row(open(BobFundTransfer.class, null), R.id.withinBankLayout2));
        pick(form.fromAccSpinner, SAVINGS, form.avlBalance);
        form.ourAccNumber.setText(RAJESH);
        TestBank.waitFor(() -> form.accName.getText().toString().equals("Rajesh Patel"));

        // For an unknown number the server's message is shown, and the name looked up for RAJESH
        // just before must be cleared.
        assertEquals("Invalid Account Number", message(() -> form.ourAccNumber.setText("30995000000000")));
        assertEquals("", form.accName.getText().toString());
    }

    @Test
    public void neftTransferToSavedBeneficiary() {
        double from = balance(SAVINGS);
        BobNeftTrf form = open(BobNeftTrf.class, row(open(BobFundTransfer.class, null), R.id.otherBankLayout2));
        pick(form.fromAccSpinner, SAVINGS, form.balanceView);
        selectBeneficiary(form);
        // payee[0] holds the chosen beneficiary's account number, here that of the first saved
        // beneficiary.
        assertEquals("20000041234567", form.payee[0]);
        fill(form, "15");
        form.proceedButton.performClick();

        receipt(form);
        assertEquals(from - 15, balance(SAVINGS), 0.001);
    }

    @Test
    public void impsTransferToMobileReachesItsMmidAccount() {
        double to = balance(RAJESH);
        BobIMPSTransfer menu = open(BobIMPSTransfer.class, row(open(BobFundTransfer.class, null), R.id.otherBankLayout1));
        // otherBankLayout2 on the IMPS menu starts the person to person form; the saved
        // beneficiary's MMID leads to RAJESH, whose balance is checked.
        BobImpsP2P form = open(BobImpsP2P.class, row(menu, R.id.otherBankLayout2));
        pick(form.fromAccSpinner, SAVINGS, form.balanceView);
        selectBeneficiary(form);
        fill(form, "12");
        form.proceedButton.performClick();

        receipt(form);
        assertEquals(to + 12, balance(RAJESH), 0.001);
    }

    @Test
    public void impsTransferToMerchantDebitsTheAccount() {
        double from = balance(SAVINGS);
        BobIMPSTransfer menu = open(BobIMPSTransfer.class, row(open(BobFundTransfer.class, null), R.id.otherBankLayout1));
        // The merchant row has to be visible before it is tapped; isShown also checks its parents.
        assertTrue(menu.findViewById(R.id.otherBankLayout3).isShown());
        BobImpsP2M form = open(BobImpsP2M.class, row(menu, R.id.otherBankLayout3));
        pick(form.fromAccSpinner, SAVINGS, form.balanceView);
        selectBeneficiary(form);
        fill(form, "8");
        form.proceedButton.performClick();

        receipt(form);
        assertEquals(from - 8, balance(SAVINGS), 0.001);
    }

    @Test
    public void remittanceShowsTheConvertedAmount() {
        double from = balance(SAVINGS);
        BobRapidFunds form = open(BobRapidFunds.class, row(open(BobFundTransfer.class, null), R.id.withinBankLayout3));
        pick(form.fromAccountSpinner, SAVINGS, form.balanceView);
        // The beneficiary list is loaded after the account is chosen; its adapter being set is the
        // sign it arrived.
        TestBank.waitFor(() -> form.beneficiarySpinner.getAdapter() != null);
        pick(form.beneficiarySpinner, "MUMBAI01", null);
        TestBank.waitFor(() -> form.beneName.getText().toString().equals("Sunita Shah"));
        form.amountInput.setText("10");
        // 10 GBP shows as 1055, a rate of 105.5 for MUMBAI01, worked out while the amount is
        // typed.
        assertEquals("1055", form.conAmt.getText().toString());
        form.remarksInput.setText("Family");
        form.proceedButton.performClick();

        receipt(form);
        assertEquals(from - 10, balance(SAVINGS), 0.001);
    }

    @Test
    public void amountTypedFirstIsConvertedAtTheBeneficiarysRate() {
        BobRapidFunds form = open(BobRapidFunds.class, row(open(BobFundTransfer.class, null), R.id.withinBankLayout3));
        // The amount is typed before the account and beneficiary, so the conversion has to follow
        // once DELHI02's rate is known.
        form.amountInput.setText("10");
        pick(form.fromAccountSpinner, SAVINGS, form.balanceView);
        TestBank.waitFor(() -> form.beneficiarySpinner.getAdapter() != null);
        pick(form.beneficiarySpinner, "DELHI02", null);
        TestBank.waitFor(() -> form.beneName.getText().toString().equals("Vikram Mehta"));
        form.remarksInput.setText("Family");
        form.proceedButton.performClick();

        // Row 8 of the confirmation rows carries the converted amount: 10 at 105.5 gives 1055.
        assertEquals("1055", AppState.confirmationRows.get(8).get("DESC"));
    }

    @Test
    public void cardlessCashGivesAnOtp() {
        double from = balance(SAVINGS);
        BobCardlessCash form = open(BobCardlessCash.class, null);
        pick(form.accountSpinner, SAVINGS, form.balanceView);
        form.amountEdit.setText("200");
        form.remarksEdit.setText("Cash");
        form.proceedButton.performClick();
        Intent confirmation = shadowOf(form).getNextStartedActivity();

        // After the MPIN the six digit OTP is shown in a dialog's lblmessage2a, not on a receipt.
        TextView otp = shown(() -> confirm(confirmation, TestBank.MPIN), R.id.lblmessage2a);
        assertTrue(otp.getText().toString().matches("\\d{6}"));
        assertEquals(from - 200, balance(SAVINGS), 0.001);
    }

    @Test
    public void cardlessAmountRules() {
        BobCardlessCash form = open(BobCardlessCash.class, null);
        pick(form.accountSpinner, SAVINGS, form.balanceView);
        form.remarksEdit.setText("Cash");
        form.amountEdit.setText("250");
        // 250 is not a multiple of 100; 2100 is, so it gets past that rule and meets the 2000
        // limit instead.
        assertEquals("Entered amount should be in multiples of 100", message(form.proceedButton::performClick));
        form.amountEdit.setText("2100");
        assertEquals("Amount should not exceed 2000", message(form.proceedButton::performClick));
        // Neither refusal started the confirmation.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void amountOverTheBalanceIsRefused() {
        BobOwnAccnt form = open(BobOwnAccnt.class, null);
        pick(form.fromAccSpinner, OVERDRAFT, form.balanceView);
        pick(form.toAccSpinner, SAVINGS, null);
        fill(form, "100");

        // The balance is checked on the form, before any confirmation is started.
        assertEquals("Insufficient balance", message(form.proceedButton::performClick));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void wrongMpinShowsTheServersMessage() {
        double from = balance(SAVINGS);
        BobOwnAccnt form = open(BobOwnAccnt.class, null);
        pick(form.fromAccSpinner, SAVINGS, form.balanceView);
        pick(form.toAccSpinner, CURRENT, null);
        fill(form, "5");
        form.proceedButton.performClick();
        Intent confirmation = shadowOf(form).getNextStartedActivity();
        // A one element array lets the lambda hand the screen back out, since a local it captures
        // must be effectively final.
        FundTrfConfirmation[] screen = new FundTrfConfirmation[1];

        // "0000" is not TestBank.MPIN; the server's refusal is shown in a dialog.
        assertEquals("Invalid MPIN. Please try again.", message(() -> screen[0] = confirm(confirmation, "0000")));
        assertNull(shadowOf(screen[0]).getNextStartedActivity());
        // A refused MPIN leaves the balance untouched.
        assertEquals(from, balance(SAVINGS), 0.001);
    }

    /** The row of the MMID list for the account. */
    static android.view.View mmidRow(ManageMMID screen, String acNo) {
        ListView list = screen.findViewById(android.R.id.list);
        // The adapter is set once the MMID list has arrived.
        TestBank.waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Matches on the end of the shown number, so a row showing other text before it still
            // matches; null comes back when no row does.
            if (((TextView) row.findViewById(R.id.accNumber)).getText().toString().endsWith(acNo)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The latest dialog has to be an androidx AlertDialog, or the cast fails.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void mmidIsGeneratedAndDeleted() {
        BobIMPSTransfer menu = open(BobIMPSTransfer.class, null);
        ManageMMID screen = open(ManageMMID.class, row(menu, R.id.manageMMID));
        // Generating an MMID for CURRENT ends on a success dialog.
        assertEquals("MMID generated Successfully", message(mmidRow(screen, CURRENT).findViewById(R.id.generate)::performClick));
        // Pressing OK starts a fresh ManageMMID, opened below to check the new state.
        press(DialogInterface.BUTTON_POSITIVE);
        // The MMID is read from the bank's mmids section to compare with what the screen shows.
        String mmid = String.valueOf(TestBank.server().bank().find("mmids", "AC_NO", CURRENT).get("MMID"));

        ManageMMID shown = open(ManageMMID.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("MMID :" + mmid, ((TextView) mmidRow(shown, CURRENT).findViewById(R.id.mmid)).getText().toString());
        // Delete first asks for confirmation; pressing yes sends the delete.
        assertEquals("Do you want to Delete", message(mmidRow(shown, CURRENT).findViewById(R.id.delete)::performClick));
        assertEquals("MMID deleted Successfully", message(() -> press(DialogInterface.BUTTON_POSITIVE)));
        // After the delete the bank holds no MMID for the account.
        assertNull(TestBank.server().bank().find("mmids", "AC_NO", CURRENT));
    }
}
