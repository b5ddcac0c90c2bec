/*
 * Lets the customer request an interest certificate for one account and one financial year.
 * onCreate fills the account spinner with the numbers of SBA, LAA and TDA accounts from AppState's
 * customer details, and fills the year spinner from the "|"-separated FIN_YEAR extra. The proceed
 * button validates both spinners and calls requestCertificate, which hands the "generateIntCert"
 * method to callService. buildParams reads the two spinners to fill the request, so it relies on
 * onCreate having bound them first; handleResult either takes the error path or finishes with the
 * reply's MESSAGE. The static activity39 keeps the live instance so onResume and the dialog's OK
 * handler can reach it.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import androidx.appcompat.app.AlertDialog;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;

public class BobIntCertificate extends MConnectBaseActivity {

    /**
     * Set in onCreate to the current instance; onResume restores appContext from it, and the
     * message dialog reads its focused view to hide the keyboard.
     */
    public static Activity activity39;
    Bundle extras = null;
    TextView titleView;
    MaterialBetterSpinner accountSpinner, financialYearSpinner;
    Button proceedButton;

    /**
     * Builds and shows a non-cancelable, single-button dialog on the UI thread, so it may be
     * called from any thread. Pressing OK only hides the soft keyboard, and only when a view in
     * activity39 has focus; any exception is swallowed.
     */
    public void showMessageDialog(final String message) {
        try {
            final Activity activity = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(getResources().getString(R.string.app_name));
                    alert.setMessage(message);
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                View view = activity39.getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();
                    styleDialogButtons(dialog, true, false);
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public JSONObject buildParams(String method, JSONObject params) {
        // Only the "generateIntCert" method adds fields; for any other method the params come back
        // unchanged.
        if (method.equalsIgnoreCase("generateIntCert")) {
            // financial year entries look like "startYear-endYear"
            String year = String.valueOf(financialYearSpinner.getText());
            // For an entry "A-B", years[0] is A and years[1] is B, giving FROM_DATE "01-04-A" and
            // UPTO_DATE "31-03-B", so the range runs from 1 April of the first year to 31 March of
            // the second.
            String[] years = year.split("-");
            params.put("METHOD_NAME", method);
            params.put("ACNT_NUM", String.valueOf(accountSpinner.getText()));
            params.put("FROM_DATE", "01-04-"+years[0]);
            params.put("UPTO_DATE", "31-03-"+years[1]);

            params.put("SERVICE_CODE", "INTCERT");
        }
        return params;
    }

    @Override
    public void handleResult(String method, JSONObject result) {
        try {
            // Cleared before any branch runs, so the flag is reset on the error path and the
            // success path alike.
            requestInProgress = false;
            if (method.equals("generateIntCert")) {
                // On error, secureMode decides the outcome: when it is off, the user is sent back
                // to login with a session-expired message; when it is on, the message from
                // getMessage is shown in a dialog and the screen stays open.
                if (hasError()) {
                    if(!AppState.secureMode)showErrorAndRestart("Session Expired! Please LOGIN again");
                    else {
                        showMessageDialog(getMessage());
                    }
                } else {
                    // On success the reply's MESSAGE is shown and the screen closes; a missing
                    // MESSAGE is shown as the text "null" because of String.valueOf.
                    showErrorAndFinish(String.valueOf(result.get("MESSAGE")));
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity39 = this;
            appContext = BobIntCertificate.this;
            extras = getIntent().getExtras();

            titleView = (TextView) findViewById(R.id.title);

            accountSpinner = (MaterialBetterSpinner) findViewById(R.id.accountSpinner);
            financialYearSpinner = (MaterialBetterSpinner) findViewById(R.id.financialYearSpinner);

            proceedButton = (Button) findViewById(R.id.proceed);

            titleView.setTypeface(AppState.regularFont);
            accountSpinner.setTypeface(AppState.boldFont);
            financialYearSpinner.setTypeface(AppState.boldFont);

            proceedButton.setTypeface(AppState.mediumFont);

            JSONObject result = ((JSONObject) AppState.getCustomerDetails());
            ArrayList<JSONObject> accountList = (JSONArray) result.get("ACCOUNTS");
            // With no ACCOUNTS list, or an empty one, the account spinner gets no adapter.
            if (accountList != null && accountList.size() > 0) {
                int i = 0;
                // The first pass only counts eligible accounts so the array can be sized exactly;
                // for example, types SBA, CAA and TDA give a length of 2.
                for (JSONObject my : accountList) {
                    if (my.get("AC_TYPE").toString().equalsIgnoreCase("SBA") ||
                            my.get("AC_TYPE").toString().equalsIgnoreCase("LAA") ||
                            my.get("AC_TYPE").toString().equalsIgnoreCase("TDA")) {
                        i++;
                    }
                }
                String objValues[] = new String[i];
                i = 0;
                // The second pass fills the array in the same order with the AC_NO of each SBA,
                // LAA or TDA account.
                for (JSONObject my : accountList) {
                    if (my.get("AC_TYPE").toString().equalsIgnoreCase("SBA") ||
                            my.get("AC_TYPE").toString().equalsIgnoreCase("LAA") ||
                            my.get("AC_TYPE").toString().equalsIgnoreCase("TDA")) {
                        objValues[i] = my.get("AC_NO").toString();
                        i++;
                    }
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_dropdown_item_1line, objValues);
                accountSpinner.setAdapter(dataAdapter);
                // Pre-selects the account only when the customer has exactly one account and that
                // account is eligible; a single eligible account among several still has to be
                // picked by hand.
                if (accountList.size() == 1 && objValues.length == 1) {
                    accountSpinner.setText(objValues[0]);
                }
            }

            // FIN_YEAR holds years joined by "|", so "A-B|C-D" gives the two choices "A-B" and
            // "C-D"; the split pattern is escaped because "|" is a regex metacharacter.
            String financeYear = String.valueOf(extras.get("FIN_YEAR"));
            String[] lines1 = financeYear.split("\\|");
            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, lines1);
            financialYearSpinner.setAdapter(dataAdapter1);

            proceedButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both the account and the financial year must be chosen before the request
                    // is built.
                    if (!validateSpinner(R.id.accountSpinner, getResources().
                            getString(R.string.lblaadhaarseeding_1))) {
                        return;
                    } else if (!validateSpinner(R.id.financialYearSpinner, "Financial Year")) {
                        return;
                    } else {
                        requestCertificate("generateIntCert");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points appContext back at this instance each time the screen returns, then sends the
        // user back to login if the session is no longer valid.
        appContext = activity39;
        if (!isSessionValid()) showErrorAndRestart("Session Expired! Please LOGIN again");
    }

    /**
     * Only "generateIntCert" triggers a call; "getCustData" is passed along with the method name,
     * which is the name that buildParams and handleResult test for.
     */
    public void requestCertificate(String method) {
        if (method.equals("generateIntCert")) {
            callService("getCustData", method);
        }
    }
}
