/*
 * Runs the mCommerce screens (mobile and DTH recharges, quick and Bharat bill payments, registered
 * billers and credit cards) from the BobMCommerce menu through the confirmation and MPIN dialog,
 * checking the bank's answer and the SAVINGS balance the test bank holds. menu opens a row's
 * screen, choose taps a picker field and clicks the named item in the list dialog it shows,
 * account picks SAVINGS and waits for its balance, and pay finishes a bill confirmation and
 * returns the bank's message. The bill forms keep the biller's generated fields in static arrays,
 * inputFields and inputs, which the tests read and fill once the biller is chosen. Every test logs
 * in first.
 */
package com.ixrelor.mconnectuk.mcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.BobFavouriteList;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.TestBank;
import com.ixrelor.mconnectuk.beneficiary.BeneficiarySelectList;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfConfirmation;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfReceipt;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Recharges, bill payments, billers and credit cards from the mCommerce menu, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MCommerceTest {

    static final String SAVINGS = "30995012345678";

    @Before
    public void login() {
        TestBank.login();
    }

    static double balance() {
        // The balance is read from the bank, not the screen, so it shows what was really debited.
        return Double.parseDouble(String.valueOf(TestBank.server().bank().account(SAVINGS).get("AVL_BAL")));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the mCommerce menu's row opens. */
    static Intent menu(int row) {
        BobMCommerce menu = open(BobMCommerce.class, null);
        menu.findViewById(row).performClick();
        // TestBank.nextStarted gives the screen the menu row started.
        return TestBank.nextStarted(menu);
    }

    /** Taps a picker field and chooses the item from the list it shows. */
    static void choose(View field, String item) {
        Dialog before = ShadowDialog.getLatestDialog();
        // One ACTION_UP event at the field's origin is dispatched; a new dialog must follow,
        // checked next.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog() != before);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Items are compared with equals against the string, so only an exact item matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                // No view is passed; position and id are both the item's index.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails naming the missing item, rather than leaving the field unset.
        fail("no " + item);
    }

    static void account(View field, TextView balance) {
        choose(field, SAVINGS);
        // The balance text starting with GBP shows the account's balance has arrived.
        TestBank.waitFor(() -> balance.getText().toString().startsWith("GBP"));
    }

    /** Message of the next dialog the action shows. */
    static String message(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // The dialog must also be showing and hold a message view, so a dialog still being built
        // is not read.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Proceed on the confirmation the form started and the MPIN; the message the bank answers. */
    static String pay(Activity form) {
        // proceed on the form must already have started the confirmation, taken here from its
        // started intents.
        BillPayConfirmation confirmation = open(BillPayConfirmation.class, shadowOf(form).getNextStartedActivity());
        confirmation.findViewById(R.id.proceed).performClick();
        // Setting the MPIN text sends it; message then waits for the dialog with the bank's
        // answer.
        return message(() -> ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mpin)).setText(TestBank.MPIN));
    }

    @Test
    public void mobileRecharge() {
        double before = balance();
        BobMobRecharge form = open(BobMobRecharge.class, menu(R.id.rechargeLayout1));
        account(form.accountInput, form.balanceView);
        choose(form.operatorInput, "Vodafone");
        form.numberInput.setText("7700900999");
        form.amountInput.setText("10");
        form.proceedButton.performClick();

        // split drops everything from " Reference" on, so only the fixed part of the answer is
        // compared.
        assertEquals("Recharge of GBP 10.00 for 7700900999 (Vodafone) is successful.", pay(form).split(" Reference")[0]);
        assertEquals(before - 10, balance(), 0.001);
    }

    @Test
    public void favouriteRechargeFillsTheForm() {
        // TYPE FAV2 opens the list of saved recharges.
        BobFavouriteList favourites = open(BobFavouriteList.class, new Intent().putExtra("TYPE", "FAV2"));
        ListView rows = favourites.findViewById(android.R.id.list);
        TestBank.waitFor(() -> rows.getAdapter() != null);
        // Tapping a favourite's details starts BobMobRecharge with its operator and number already
        // filled.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.detailsLayout).performClick();
        BobMobRecharge form = open(BobMobRecharge.class, TestBank.nextStarted(favourites));
        assertEquals("EE", form.operatorInput.getText().toString());
        assertEquals("7700900123", form.numberInput.getText().toString());
        account(form.accountInput, form.balanceView);
        form.proceedButton.performClick();

        // peek leaves the intent in place for pay to take; a mobile recharge is sent as PAYMENT_ID
        // PREPAID.
        assertEquals("PREPAID", shadowOf(form).peekNextStartedActivity().getStringExtra("PAYMENT_ID"));
        // No amount was typed, so the 20.00 in the answer came with the favourite.
        assertTrue(pay(form).startsWith("Recharge of GBP 20.00 for 7700900123 (EE)"));
    }

    @Test
    public void dthRechargeOfASavedBeneficiary() {
        double before = balance();
        BobDTHRecharge form = open(BobDTHRecharge.class, menu(R.id.rechargeLayout2));
        account(form.accountInput, form.balanceView);
        form.selectBenefButton.performClick();
        Intent request = TestBank.nextStarted(form);
        BeneficiarySelectList list = open(BeneficiarySelectList.class, request);
        ListView rows = list.findViewById(android.R.id.list);
        // Picking the first saved DTH beneficiary sets the list's result, handed back to the form
        // as the answer to its request.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.checked).performClick();
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // The operator comes from the chosen beneficiary, not from the form.
        assertEquals("Sky", form.operatorInput.getText().toString());
        form.amountInput.setText("15");
        form.proceedButton.performClick();

        assertTrue(pay(form).startsWith("Recharge of GBP 15.00 for 40011223344 (Sky)"));
        assertEquals(before - 15, balance(), 0.001);
    }

    /** The quick-pay form with the biller chosen and its fields built. */
    static BobQuickBillPay quickPay(Class<? extends BobQuickBillPay> screen, int row, String category, String biller) {
        BobQuickBillPay form = open(screen, menu(row));
        account(form.accountInput, form.balanceView);
        choose(form.categoryInput, category);
        // The biller field becomes visible only once the category's billers have loaded.
        TestBank.waitFor(() -> form.billerInput.getVisibility() == View.VISIBLE);
        choose(form.billerInput, biller);
        // The biller's fields are built after it is chosen; a non-empty static array shows they
        // are ready.
        TestBank.waitFor(() -> BobQuickBillPay.inputFields != null && BobQuickBillPay.inputFields.length > 0);
        return form;
    }

    @Test
    public void quickBillPayPaysTheBillDue() {
        double before = balance();
        BobQuickBillPay form = quickPay(BobQuickBillPay.class, R.id.billPayLayout2, "Water", "Thames Water");
        BobQuickBillPay.inputFields[0].setText("TW123456");
        form.amountInput.setText("38.60");
        form.proceedButton.performClick();
        // Proceed here may start the confirmation only after a server round trip, so the test
        // waits for it.
        TestBank.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        assertTrue(pay(form).startsWith("Payment of GBP 38.60 to Thames Water is successful."));
        assertEquals(before - 38.60, balance(), 0.001);
        // Paying marks the bill due BL1002 as paid in the bank.
        assertEquals("Y", TestBank.server().bank().find("billerDues", "BILL_ID", "BL1002").get("PAID"));
    }

    @Test
    public void bharatBillPayEndsOnTheReceipt() {
        double before = balance();
        BobQuickBillPay form = quickPay(BobBharatBillPay.class, R.id.billPayLayout4, "Gas", "Northern Gas");
        BobQuickBillPay.inputFields[0].setText("40017788");
        // Calling the focus listener with false stands in for leaving the field, which fetches the
        // bill and fills the amount.
        BobQuickBillPay.inputFields[0].getOnFocusChangeListener().onFocusChange(BobQuickBillPay.inputFields[0], false);
        TestBank.waitFor(() -> form.amountInput.getText().toString().equals("56.75"));
        form.proceedButton.performClick();
        Intent confirmation = shadowOf(form).getNextStartedActivity();
        // TYPE BHARATHBILLPAY is what the confirmation is started with for this kind of payment.
        assertEquals("BHARATHBILLPAY", confirmation.getStringExtra("TYPE"));

        BillPayConfirmation confirm = open(BillPayConfirmation.class, confirmation);
        confirm.findViewById(R.id.proceed).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mpin)).setText(TestBank.MPIN);
        BharatBillPayReceipt receipt = open(BharatBillPayReceipt.class, TestBank.nextStarted(confirm));
        ListView lines = receipt.findViewById(android.R.id.list);
        // The receipt lists five lines, the amount paid being row 2.
        assertEquals(5, lines.getAdapter().getCount());
        assertEquals("GBP 56.75", ((TextView) lines.getAdapter().getView(2, null, lines).findViewById(R.id.value)).getText().toString());
        assertEquals(before - 56.75, balance(), 0.001);
    }

    @Test
    public void payARegisteredBiller() {
        double before = balance();
        BobRegisteredBillPay form = open(BobRegisteredBillPay.class, menu(R.id.billPayLayout1));
        account(form.fromAccountField, form.availableBalanceView);
        form.selectBenefButton.performClick();
        Intent request = TestBank.nextStarted(form);
        RegBillPayBeneficiaryList list = open(RegBillPayBeneficiaryList.class, request);
        ListView rows = list.findViewById(android.R.id.list);
        // Tapping a row's main layout picks that biller and sets the list's result.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.mainLayout).performClick();
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // inputs[1] is filled from the chosen biller's details.
        assertEquals("4402117733", BobRegisteredBillPay.inputs[1].getText().toString());
        form.amountField.setText("20");
        form.proceedButton.performClick();

        assertTrue(pay(form).startsWith("Payment of GBP 20.00 to Home electricity is successful."));
        assertEquals(before - 20, balance(), 0.001);
    }

    @Test
    public void registerAndDeleteABiller() {
        Intent manage = menu(R.id.benefManagement);
        MobDthBeneficiaryList billers = open(MobDthBeneficiaryList.class, manage);
        // This button on the biller list starts the registration form.
        billers.registeredBillPayButton.performClick();
        BobRegisterBillPayBenef form = open(BobRegisterBillPayBenef.class, TestBank.nextStarted(billers));
        form.nickNameInput.setText("Flat water");
        choose(form.categorySpinner, "Water");
        TestBank.waitFor(() -> form.billerSpinner.getVisibility() == View.VISIBLE);
        choose(form.billerSpinner, "Thames Water");
        TestBank.waitFor(() -> BobRegisterBillPayBenef.inputFields != null && BobRegisterBillPayBenef.inputFields.length > 0);
        BobRegisterBillPayBenef.inputFields[0].setText("TW654321");
        // Registering a biller ends on a message without an MPIN dialog.
        assertEquals("Thames Water has been registered as Flat water.", message(() -> form.proceedButton.performClick()));
        JSONObject added = TestBank.server().bank().find("registeredBillers", "BILLER_SHORT_NAME", "Flat water");
        // The value typed in the biller's field is stored as its authenticator details.
        assertEquals("TW654321", added.get("BILLS_AUTHENTICATORS_DETAILS"));

        MobDthBeneficiaryList list = open(MobDthBeneficiaryList.class, menu(R.id.benefManagement));
        ListView rows = list.findViewById(android.R.id.list);
        int row = 0;
        // Finds the row of the new biller by name; without one the loop runs past the end and get
        // throws.
        while (!"Flat water".equals(list.beneficiaryRows.get(row).get("BILLER_SHORT_NAME"))) {
            row++;
        }
        // Delete raises the MPIN dialog; entering the MPIN sends it.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.deleteLayout).performClick();
        assertEquals("Deleted successfully.", message(() ->
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mpin)).setText(TestBank.MPIN)));
        assertNull(TestBank.server().bank().find("registeredBillers", "BILLER_SHORT_NAME", "Flat water"));
    }

    static void type(EditText field, String text) {
        // Appends one character at a time, so the field's text watchers run once per character as
        // they would while typing.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void registerPayAndDeregisterACard() {
        double before = balance();
        BobCardRegister register = open(BobCardRegister.class, menu(R.id.billPayLayout3));
        type(register.cardNumberField, "4111222233334444");
        type(register.confirmCardField, "4111222233334444");
        register.proceedButton.performClick();
        assertEquals("Card has been registered Successfully!", message(() ->
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mpin)).setText(TestBank.MPIN)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // OK on the registration success dialog starts the card payment screen.
        BobCardPayment card = open(BobCardPayment.class, TestBank.nextStarted(register));
        // The card number is shown with only its first and last four digits.
        assertEquals("4111-XXXX-XXXX-4444", card.cardNumberView.getText().toString());
        // Make payment brings up the payment fields used next.
        card.makePaymentButton.performClick();
        card.accountSpinner.setText(SAVINGS, false);
        card.accountSpinner.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestBank.waitFor(() -> card.balanceView.getText().toString().startsWith("GBP"));
        card.amountField.setText("100");
        card.remarksField.setText("Card bill");
        card.proceedButton.performClick();
        // A card payment goes through the fund transfer confirmation, not the bill one.
        FundTrfConfirmation confirmation = open(FundTrfConfirmation.class, shadowOf(card).getNextStartedActivity());
        confirmation.findViewById(R.id.proceed).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mpin)).setText(TestBank.MPIN);
        assertEquals(FundTrfReceipt.class.getName(), TestBank.nextStarted(confirmation).getComponent().getClassName());
        assertEquals(before - 100, balance(), 0.001);

        card.deregisterButton.performClick();
        assertEquals("Card has been deregistered Successfully!", message(() ->
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mpin)).setText(TestBank.MPIN)));
        // Deregistering leaves no card in the bank's creditCards section.
        assertTrue(TestBank.server().bank().section("creditCards").isEmpty());
    }

    @Test
    public void proceedRightAfterANewCategoryWaitsForItsBiller() {
        BobQuickBillPay form = quickPay(BobQuickBillPay.class, R.id.billPayLayout2, "Electricity", "London Power");
        // Choosing a new category drops the biller chosen before.
        choose(form.categoryInput, "Water");
        form.proceedButton.performClick();
        // Proceed before a biller of the new category is chosen starts nothing.
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void billerFieldBreakingItsRuleIsRefused() {
        BobQuickBillPay form = quickPay(BobQuickBillPay.class, R.id.billPayLayout2, "Electricity", "London Power");
        // "12345" breaks the rule on the consumer number field.
        BobQuickBillPay.inputFields[0].setText("12345");
        // The second biller field is a picker, chosen like any other.
        choose(BobQuickBillPay.inputFields[1], "Monthly");
        form.amountInput.setText("84.20");
        assertEquals("Please check Consumer Number", message(() -> form.proceedButton.performClick()));
        // Corrected and left, the field fetches the bill; paying waits for another tap.
        BobQuickBillPay.inputFields[0].setText("4402117733");
        BobQuickBillPay.inputFields[0].getOnFocusChangeListener().onFocusChange(BobQuickBillPay.inputFields[0], false);
        // detailsLoaded is set once the bill has been fetched for the corrected number.
        TestBank.waitFor(() -> form.detailsLoaded);
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void partialPaymentRules() {
        BobQuickBillPay form = quickPay(BobQuickBillPay.class, R.id.billPayLayout2, "Electricity", "London Power");
        BobQuickBillPay.inputFields[0].setText("4402117733");
        choose(BobQuickBillPay.inputFields[1], "Monthly");
        // For 4402117733 with Monthly the bill due of 84.20 fills the amount.
        TestBank.waitFor(() -> form.amountInput.getText().toString().equals("84.20"));
        form.amountInput.setText("50");
        // 50 is less than the 84.20 due, and this biller refuses a partial payment.
        assertEquals("Partial Payment not Allowed", message(() -> form.proceedButton.performClick()));

        // Without a bill due, this biller takes no payment at all.
        BobQuickBillPay.inputFields[0].setText("9999999999");
        BobQuickBillPay.inputFields[0].getOnFocusChangeListener().onFocusChange(BobQuickBillPay.inputFields[0], false);
        // No bill is due for 9999999999, so the amount is cleared.
        TestBank.waitFor(() -> form.amountInput.getText().toString().isEmpty());
        form.amountInput.setText("50");
        assertEquals("Quick Billpayment not Allowed", message(() -> form.proceedButton.performClick()));
    }

    @Test
    public void rechargeAboveTheBalanceIsRefused() {
        BobMobRecharge form = open(BobMobRecharge.class, menu(R.id.rechargeLayout1));
        account(form.accountInput, form.balanceView);
        choose(form.operatorInput, "EE");
        form.numberInput.setText("7700900123");
        // 999999 is over the SAVINGS balance.
        form.amountInput.setText("999999");
        assertEquals("Insufficient balance", message(() -> form.proceedButton.performClick()));
        // "." holds no number, so it counts as no amount at all.
        form.amountInput.setText(".");
        assertEquals("Please enter Amount", message(() -> form.proceedButton.performClick()));
        // None of the refusals started the confirmation.
        assertNull(shadowOf(form).peekNextStartedActivity());
    }
}
