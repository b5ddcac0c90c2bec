/*
 * Runs the My Setup screens end to end under Robolectric, starting from the logged-in home page
 * that TestBank gives. Results are checked both on screen and in the bank data behind
 * TestBank.server(). Each step clicks a view and then opens the activity that click started.
 * Dialogs are found by waiting until ShadowDialog's latest dialog is not the one captured before
 * the click, so every dialog helper needs that earlier dialog taken first. The tests change bank
 * rows and static AppConfig fields; only the update test restores what it changed.
 */
package com.ixrelor.mconnectuk.mysetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.BobHomeMenuPage;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.TestBank;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.request.BobChequeBookRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My setup from the home: delinking, the account list, limits, language and update. */
@RunWith(RobolectricTestRunner.class)
public class MySetupTest {

    /**
     * Account numbers as they appear in the test bank's data: the delink test removes CURRENT, and
     * OVERDRAFT is marked unlinked directly in the data.
     */
    private static final String CURRENT = "30995087654321";
    private static final String OVERDRAFT = "30995011112222";

    /**
     * Takes the intent that the last click on from started and asserts that it targets screen. It
     * then builds screen with that same intent, so the intent's extras reach the new activity.
     */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        Intent intent = TestBank.nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Logs in, taps the setup tile on the home page and returns the setup screen that tap started.
     */
    private static BobMySetup mySetup() {
        BobHomeMenuPage home = TestBank.login().get();
        home.findViewById(R.id.homemysetup).performClick();
        return open(BobMySetup.class, home);
    }

    /** The message of the next alert dialog (not the one shown before). */
    private static AlertDialog dialog(Dialog before) {
        // Comparing with before stops a dialog left open by an earlier step from matching. before
        // must be captured before the click that raises the new dialog.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Only types TestBank.MPIN into the dialog's field. The tests wait for the result right after
     * this, with no button press.
     */
    private static void enterMpin(Dialog before) {
        ((EditText) dialog(before).findViewById(R.id.mpin)).setText(TestBank.MPIN);
    }

    /**
     * The returned row is live: values put into it show up in later server answers, which the link
     * and refresh tests rely on.
     */
    private static JSONObject account(String acNo) {
        return TestBank.server().bank().account(acNo);
    }

    @Test
    public void delinkingAnAccountTakesItOffTheFromAccounts() {
        BobMySetup setup = mySetup();
        setup.findViewById(R.id.setupLayout4).performClick();
        OperativeAcLink links = open(OperativeAcLink.class, setup);
        int row = 0;
        // Scans schemeRows for the row whose ACNO is CURRENT. The loop has no bound, so it ends in
        // an index exception if the account is not listed.
        while (!CURRENT.equals(links.schemeRows.get(row).get("ACNO"))) {
            row++;
        }
        ListView list = links.findViewById(android.R.id.list);
        // Whatever dialog is latest once the link screen is open becomes the baseline, so the MPIN
        // dialog raised by the delink click is the one found.
        Dialog instructions = ShadowDialog.getLatestDialog();
        // getView builds the row view straight from the adapter, so clicking its delink view runs
        // the row's listener without the list being laid out.
        list.getAdapter().getView(row, null, list).findViewById(R.id.delinkLayout).performClick();
        enterMpin(instructions);

        // The MPIN dialog is now the latest, so using it as the baseline makes the wait return the
        // result alert instead.
        AlertDialog done = dialog(ShadowDialog.getLatestDialog());
        assertEquals("Account " + CURRENT + " delinked successfully.", message(done));
        // Pressing OK restarts the link screen from links; by then AppConfig's from accounts must
        // no longer hold CURRENT.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OperativeAcLink again = open(OperativeAcLink.class, links);
        assertFalse(AppConfig.getFromAccounts().toString().contains(CURRENT));
        again.findViewById(R.id.delinkaccview).performClick();
        ViewDelinkAc delinked = open(ViewDelinkAc.class, again);
        // The test expects the delinked account at index 1 of delinkRows.
        assertEquals(CURRENT, delinked.delinkRows.get(1).get("ACNO"));

        // A fresh cheque book form, built with no intent, must offer exactly two from accounts,
        // neither of them CURRENT. This shows the delink reaches other screens.
        BobChequeBookRequest form = Robolectric.buildActivity(BobChequeBookRequest.class).setup().get();
        ListAdapter fromAccounts = ((AutoCompleteTextView) form.findViewById(R.id.fromaccntSpinner)).getAdapter();
        assertEquals(2, fromAccounts.getCount());
        assertFalse(CURRENT.equals(fromAccounts.getItem(0)) || CURRENT.equals(fromAccounts.getItem(1)));
    }

    @Test
    public void aDelinkedAccountIsLinkedBack() {
        BobMySetup setup = mySetup();
        // Marking OVERDRAFT unlinked before the link screen opens is what puts it on the delinked
        // list, where the click below expects it at row 1.
        account(OVERDRAFT).put("LINKED", "N");
        setup.findViewById(R.id.setupLayout4).performClick();
        OperativeAcLink links = open(OperativeAcLink.class, setup);
        links.findViewById(R.id.delinkaccview).performClick();
        ViewDelinkAc delinked = open(ViewDelinkAc.class, links);
        ListView list = delinked.findViewById(android.R.id.list);
        Dialog before = ShadowDialog.getLatestDialog();
        list.getAdapter().getView(1, null, list).findViewById(R.id.link).performClick();
        enterMpin(before);

        AlertDialog done = dialog(ShadowDialog.getLatestDialog());
        assertEquals("Account " + OVERDRAFT + " linked successfully.", message(done));
        // A successful link finishes the delinked list screen before the alert is dismissed.
        assertTrue(delinked.isFinishing());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OperativeAcLink again = open(OperativeAcLink.class, links);
        assertTrue(again.schemeRows.stream().anyMatch(row -> OVERDRAFT.equals(row.get("ACNO"))));
    }

    @Test
    public void refreshShowsTheAccountsTheBankHasNow() {
        BobMySetup setup = mySetup();
        setup.findViewById(R.id.setupLayout5).performClick();
        SyncAccountList sync = open(SyncAccountList.class, setup);
        // Four accounts are listed before anything changes in the bank data.
        assertEquals(4, sync.listView.getAdapter().getCount());

        // After OVERDRAFT is unlinked in the data, a refresh must drop the list to three and
        // remove it from the FRMAC array in AppConfig.
        account(OVERDRAFT).put("LINKED", "N");
        sync.findViewById(R.id.refreshAcc).performClick();
        TestBank.waitFor(() -> sync.listView.getAdapter().getCount() == 3);
        assertFalse(((JSONArray) ((JSONObject) AppConfig.getFromAccounts()).get("FRMAC")).toString().contains(OVERDRAFT));
    }

    /** MyLimits with the mVisa service (bounds 1 to 1000, day 2000, week 5000, month 10000) picked. */
    private static MyLimits limitsForMVisa(BobMySetup setup) {
        // Taken before the tile click and reused below, so both the first dialog and the spinner's
        // list are found as newer than it.
        Dialog before = ShadowDialog.getLatestDialog();
        setup.findViewById(R.id.setupLayout8).performClick();
        // The limits tile first raises a dialog with a close view, and MyLimits opens only after
        // that dialog is closed.
        TestBank.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.close) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        MyLimits limits = open(MyLimits.class, setup);
        // An ACTION_UP touch at (0, 0) opens the service spinner's choices as an alert dialog.
        limits.serviceSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView services = dialog(before).getListView();
        // Position and id 4 pick the fifth service, the one described in the comment above.
        services.performItemClick(null, 4, 4);
        return limits;
    }

    /**
     * Values go in this field order: min, max, day, week, month. Extra values, such as the
     * expected message in the case rows, are ignored, and fewer than five throw.
     */
    private static void fill(MyLimits limits, String... values) {
        EditText[] fields = {limits.minAmountEdit, limits.maxAmountEdit, limits.maxAmountDayEdit,
                limits.maxAmountWeekEdit, limits.maxAmountMonthEdit};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
        }
    }

    @Test
    public void aLimitSetIsReadBack() {
        BobMySetup setup = mySetup();
        MyLimits limits = limitsForMVisa(setup);
        // Waits until the service's current bound has loaded, so the fields are filled only after
        // the loaded limits are shown.
        TestBank.waitFor(() -> "1000".equals(limits.maxAmountEdit.getText().toString()));
        fill(limits, "1", "300", "600", "900", "1200");
        limits.proceedButton.performClick();
        MyLimitsConfirmation confirm = open(MyLimitsConfirmation.class, limits);
        Dialog before = ShadowDialog.getLatestDialog();
        confirm.proceedButton.performClick();
        enterMpin(before);
        assertEquals("Your limits for mVisa Payment are updated.", message(dialog(ShadowDialog.getLatestDialog())));

        // The setup screen is reused, so the limits are read back from the bank through a fresh
        // MyLimits.
        MyLimits again = limitsForMVisa(setup);
        TestBank.waitFor(() -> "300".equals(again.maxAmountEdit.getText().toString()));
        assertEquals("600", again.maxAmountDayEdit.getText().toString());
        assertEquals("1200", again.maxAmountMonthEdit.getText().toString());
    }

    @Test
    public void limitsOutOfBoundsAreRefusedInOrder() {
        MyLimits limits = limitsForMVisa(mySetup());
        TestBank.waitFor(() -> "1000".equals(limits.maxAmountEdit.getText().toString()));
        // Each row breaks one rule more than the one before it, so each message also proves the
        // earlier checks passed. For example, row two has min 1, which is valid, but max 2000,
        // which is over 1000. The last row keeps every bound but has max 800 above day 500.
        String[][] cases = {
                {"0", "2000", "3000", "6000", "20000", "The Min Amount should not be less than 1"},
                {"1", "2000", "3000", "6000", "20000", "The Max Amount should not be greater than 1000"},
                {"1", "500", "3000", "6000", "20000", "The Max Amount for Day should not be greater than 2000"},
                {"1", "500", "1000", "6000", "20000", "The Max Amount for Week should not be greater than 5000"},
                {"1", "500", "1000", "4000", "20000", "The Max Amount for Month should not be greater than 10000"},
                {"1", "800", "500", "4000", "9000", "The Max Amount per Transaction cannot be greater than Max Amount for Day"},
        };
        for (String[] c : cases) {
            fill(limits, c);
            // A new baseline each round is needed because the previous error alert is still the
            // latest dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            limits.proceedButton.performClick();
            assertEquals(c[5], message(dialog(before)));
        }
    }

    @Test
    public void choosingTheLanguageKeepsItAndRedraws() {
        BobMySetup setup = mySetup();
        // Cleared first so that the assertion below proves the language choice set it.
        AppConfig.languageChanged = false;
        Dialog before = ShadowDialog.getLatestDialog();
        setup.findViewById(R.id.setupLayout2).performClick();
        // Item 0 of the language list is the one expected to store "en".
        dialog(before).getListView().performItemClick(null, 0, 0);

        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(setup).getString("LANG_KEY", null));
        assertEquals("en", MConnectBaseActivity.language);
        assertTrue(AppConfig.languageChanged);
        // Choosing a language finishes the setup screen and starts it again.
        assertTrue(setup.isFinishing());
        assertEquals(BobMySetup.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckSaysUpToDateOrOffersTheUpdate() {
        BobMySetup setup = mySetup();
        Dialog shown = ShadowDialog.getLatestDialog();
        setup.findViewById(R.id.setupLayout3).performClick();
        // With the update flag unset, the check reports the version as up to date.
        assertEquals("Your App is up to date. \n Current Version is : v1.0", message(dialog(shown)));

        // Static fields shared across the test run; the finally block sets both back to empty even
        // if an assertion fails.
        AppConfig.appUpdateAvailable = "Y";
        AppConfig.appUpdateMessage = "A new version of MConnect UK is available.";
        try {
            Dialog before = ShadowDialog.getLatestDialog();
            setup.findViewById(R.id.setupLayout3).performClick();
            AlertDialog update = dialog(before);
            assertEquals(AppConfig.appUpdateMessage, message(update));
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button's action comes through a message on the main looper, so the
            // looper is idled before the started activity is read.
            ShadowLooper.idleMainLooper();
            Intent store = shadowOf(setup).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse(AppConfig.playStoreUrl), store.getData());
            assertTrue(setup.isFinishing());
        } finally {
            AppConfig.appUpdateAvailable = "";
            AppConfig.appUpdateMessage = "";
        }
    }
}
