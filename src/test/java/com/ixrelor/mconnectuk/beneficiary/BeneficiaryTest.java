/*
 * Robolectric tests that drive the beneficiary screens against the TestBank server. Before each
 * test the user is logged in. Each screen is then built from the intent its previous screen
 * started, its fields are filled, and actions are confirmed through the MPIN dialog. Results are
 * checked either on the views or in the server's stored "beneficiaries" section. The tests expect
 * JOHNC and RAJESH to already exist on the server.
 */
package com.ixrelor.mconnectuk.beneficiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.TestBank;
import com.ixrelor.mconnectuk.fundtransfer.BobFundTransfer;
import com.ixrelor.mconnectuk.fundtransfer.BobWithinBank;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding, listing, picking and deleting beneficiaries. */
@RunWith(RobolectricTestRunner.class)
public class BeneficiaryTest {

    @Before
    public void login() {
        TestBank.login();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through its create, start and resume steps, so its views exist
        // before get() hands it back.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Enters the MPIN in the dialog the click opened (sent at four digits). */
    static void mpin(View button) {
        // The click has to come first, because it opens the dialog that getLatestDialog() reads
        // next.
        button.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mpin)).setText(TestBank.MPIN);
    }

    /** Waits for the dialog with this message and presses its OK. */
    static void ok(String message) {
        // Polls because the reply arrives asynchronously. The null check comes first, since a
        // latest dialog with no message view would make the cast and getText fail.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row of the list whose name shows the code; null if none. */
    static View row(Activity screen, String code) {
        ListView list = screen.findViewById(android.R.id.list);
        // Stops at once if the list has no adapter. Passing null as the convert view builds a
        // fresh row for every index.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.lblbenefName);
            if (name != null && code.equals(name.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static JSONObject stored(String code) {
        for (Object row : TestBank.server().bank().section("beneficiaries")) {
            // Stored IDs begin with the code followed by "@@@". Including the separator in the
            // prefix means "SISTER" does not match an ID that starts "SISTERX@@@".
            if (String.valueOf(((JSONObject) row).get("BENEFICIARY_ID")).startsWith(code + "@@@")) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    @Test
    public void addedBeneficiaryIsListedAndDeleted() {
        BobFundTransfer menu = open(BobFundTransfer.class, null);
        menu.findViewById(R.id.benefManagement).performClick();
        // Opening the next screen from the started intent carries over any extras the previous
        // screen set.
        BeneficiaryList list = open(BeneficiaryList.class, TestBank.nextStarted(menu));
        list.findViewById(R.id.thirdParty).performClick();
        BeneficiaryAdd add = open(BeneficiaryAdd.class, shadowOf(list).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.benefCode)).setText("SISTER");
        ((EditText) add.findViewById(R.id.benefName)).setText("Rajesh Current");
        ((EditText) add.findViewById(R.id.accNum)).setText("30995044445555");
        add.findViewById(R.id.proceed).performClick();
        BeneficiaryAddConfirmation confirmation = open(BeneficiaryAddConfirmation.class, shadowOf(add).getNextStartedActivity());
        mpin(confirmation.findViewById(R.id.proceed));
        ok("Beneficiary added successfully.");
        // Checks the record on the server rather than on the screen.
        assertEquals("30995044445555", stored("SISTER").get("BENEFICIARY_ACNT"));

        // A fresh list with no intent shows what the server now holds, including the new
        // beneficiary.
        BeneficiaryList shown = open(BeneficiaryList.class, null);
        row(shown, "JOHNC").findViewById(R.id.detailsLayout).performClick();
        ListView details = open(BeneficiaryDetails.class, shadowOf(shown).getNextStartedActivity()).findViewById(android.R.id.list);
        // The detail rows are positional: index 4 carries JOHNC's bank code and index 6 carries
        // the city.
        assertEquals("BARCGB22", ((TextView) details.getAdapter().getView(4, null, details).findViewById(R.id.lbldesc)).getText().toString());
        assertEquals("London", ((TextView) details.getAdapter().getView(6, null, details).findViewById(R.id.lbldesc)).getText().toString());
        View row = row(shown, "SISTER");
        assertNotNull(row);
        mpin(row.findViewById(R.id.deleteLayout));
        ok("Beneficiary deleted successfully.");
        // Deleting finishes the list screen, so the test waits for that before it reads the
        // server.
        TestBank.waitFor(shown::isFinishing);
        assertNull(stored("SISTER"));
    }

    @Test
    public void listAfterAFailedFetchHoldsNoEarlierOne() {
        // Opening the selection screen first makes one successful fetch happen before the server
        // stops.
        BobWithinBank form = open(BobWithinBank.class, null);
        form.findViewById(R.id.selectBenef).performClick();
        TestBank.nextStarted(form);
        BobFundTransfer menu = open(BobFundTransfer.class, null);
        TestBank.server().stop();
        menu.findViewById(R.id.benefManagement).performClick();
        // The list opened after the failed fetch must not still show RAJESH from that earlier
        // fetch.
        assertNull(row(open(BeneficiaryList.class, TestBank.nextStarted(menu)), "RAJESH"));
    }

    @Test
    public void savedBeneficiaryIsPickedOnTheTransferForm() {
        BobWithinBank form = open(BobWithinBank.class, null);
        form.findViewById(R.id.selectBenef).performClick();
        Intent request = TestBank.nextStarted(form);
        BeneficiarySelectList select = open(BeneficiarySelectList.class, request);
        row(select, "RAJESH").findViewById(R.id.checked).performClick();
        // Passes the picker's result back with the original request intent, so the form matches it
        // to its own request.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        // RAJESH's account number, filled in from the result.
        assertEquals("30995022223333", ((EditText) form.findViewById(R.id.ouraccNum)).getText().toString());
    }
}
