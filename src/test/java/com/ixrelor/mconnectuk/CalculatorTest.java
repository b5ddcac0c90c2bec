/*
 * Drives the calculators screen after a login. The loan calculator is reached by clicking a row of
 * its list and then opening the activity that click started. The deposit calculator is the pager's
 * second page and is filled in through its fields. Each test waits for the result views to fill
 * before comparing their text, because the figures only appear after the main looper runs.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Built fresh before every test, after a login, so the app's session state is already set; the
     * helpers read their views from it.
     */
    private BobCalculator calculators;

    @Before
    public void openCalculators() {
        TestBank.login();
        calculators = Robolectric.buildActivity(BobCalculator.class).setup().get();
    }

    /** The loan calculator opened from the list, on its minimum amount, rate and tenure. */
    private BobLoanCalculator openLoan(int row) {
        ListView list = calculators.findViewById(android.R.id.list);
        // The row is built straight from the adapter, not taken from the laid-out list, so the
        // click runs the listener the adapter attached to the card; the shadow records the intent
        // it starts.
        list.getAdapter().getView(row, null, list).findViewById(R.id.card_view).performClick();
        // The recorded intent is taken off the queue and replayed into a new activity, because
        // Robolectric does not start the next screen by itself.
        Intent loan = shadowOf(calculators).getNextStartedActivity();
        return Robolectric.buildActivity(BobLoanCalculator.class, loan).setup().get();
    }

    private DepositCalculatorFragment depositTab() {
        ViewPager pager = calculators.findViewById(R.id.viewpager);
        // Selecting page 1 and then idling the main looper lets the pager create and attach the
        // deposit fragment before its fields are touched.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        return (DepositCalculatorFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(1);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void loanEmi() {
        BobLoanCalculator loan = openLoan(1);
        TextView emi = loan.findViewById(R.id.loan_emi);
        // The EMI view stays empty until the calculation has run, so the test polls instead of
        // reading it at once.
        TestBank.waitFor(() -> emi.length() > 0);

        // Car Loan: 5000 at 7.5% over 12 months
        assertEquals("Car Loan", text(loan.findViewById(R.id.title)));
        // These agree with the reducing-balance formula: r = 0.075 / 12 = 0.00625 and 1.00625^12 ≈
        // 1.07763, so 5000 × 0.00625 × 1.07763 / 0.07763 ≈ 433.788. The total is twelve times the
        // unrounded 433.7875, which gives 5205.45 and not 12 × 433.79 = 5205.48.
        assertEquals("433.79", text(emi));
        assertEquals("5205.45", text(loan.findViewById(R.id.loan_total_pay)));
    }

    @Test
    public void depositMaturity() {
        DepositCalculatorFragment deposit = depositTab();
        deposit.paymentModeSpinner.setText("Cumulative Interest");
        deposit.fdAmountInput.setText("10000");
        deposit.fdRateInput.setText("5");
        deposit.fdYearSpinner.setText("1");
        deposit.fdCalculateButton.performClick();
        TestBank.waitFor(() -> deposit.fdMaturityText.length() > 0);

        // Matches quarterly compounding over one year: 10000 × 1.0125^4 ≈ 10509.45, so the
        // interest is 509.45.
        assertEquals("509.45", text(deposit.fdInterestText));
        assertEquals("10509.45", text(deposit.fdMaturityText));
    }

    @Test
    public void inputsOutOfBoundsAreHeldOrRefused() {
        // The loan amount's last step stops at the loan's maximum
        BobLoanCalculator loan = openLoan(1);
        SeekBar amount = loan.findViewById(R.id.loan_amount_seek);
        // Moving the bar to its last step must set the amount field to the loan's maximum exactly.
        amount.setProgress(amount.getMax());
        assertEquals("100000", text(loan.loanAmountInput));

        // A rate above 30% is put back; a zero amount gets the calculator's message
        DepositCalculatorFragment deposit = depositTab();
        // A valid 5 is set first so that the refused 45 has a previous value to fall back to.
        deposit.fdRateInput.setText("5");
        deposit.fdRateInput.setText("45");
        assertEquals("5", text(deposit.fdRateInput));

        deposit.paymentModeSpinner.setText("Cumulative Interest");
        deposit.fdAmountInput.setText("0");
        deposit.fdCalculateButton.performClick();
        // Idling lets the validation dialog be shown, so getLatestDialog returns it and not an
        // older one.
        ShadowLooper.idleMainLooper();
        assertEquals("Deposit Amount cannot be zero",
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));

        // A lone decimal point counts as no amount
        deposit.fdAmountInput.setText(".");
        deposit.fdCalculateButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter deposit amount",
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }
}
