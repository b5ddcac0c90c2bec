/*
 * Collects a source account, a scheme, an amount and a term, checks them against the chosen
 * scheme's limits and the account balance, then asks the service for rate and maturity details
 * before handing off to FundTrfConfirmation. onCreate fills the account spinner and wires the
 * listeners. Choosing an account sends getAccountBalance, and picking a scheme copies that
 * scheme's limits into the string fields. Proceed runs submitRdOpening, which sends
 * getRdRoiDetails. Both replies come back through handleResult on an arbitrary thread, so UI work
 * is posted through the static activity. The reply to getRdRoiDetails runs openConfirmation, which
 * fills the shared AppState.confirmationRows and starts the confirmation screen with request code
 * 2, and onActivityResult clears those rows again.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfConfirmation;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class BobOpenRD extends MConnectBaseActivity
{
    /**
     * Static handle to the live instance, set in onCreate. Service callbacks post their view
     * updates through it with runOnUiThread, so it must be assigned before any reply arrives.
     */
    public static Activity activity;

    TextView titleView,availableBalanceLabel,availableBalanceView,minAmountView,tenureDepositView,minPeriodView,nomineeLabel;
    EditText amountEdit,schemeEdit,monthsEdit, daysEdit;
    Button proceedButton, cancelButton;
    MaterialBetterSpinner accountSpinner;
    LinearLayout tenure1Layout,tenure2Layout,tenure3Layout;
    SwitchCompat nomineeSwitch;

    /**
     * Balance string as returned under AvailBal. It is replaced by its formatted form once shown,
     * and is empty when the reply carries no balance.
     */
    String availableBalance;
    /**
     * Limits of the selected scheme, kept as strings and copied from schemeList when a scheme is
     * picked. The defaults of "0", and a multiple of "1", apply until then. submitRdOpening parses
     * them with BigDecimal, Double and Integer.parseInt, so they must hold plain numbers.
     */
    String minDays = "0";
    String maxDays = "0";
    String minMonths = "0";
    String maxMonths = "0";
    String minAmount = "0";
    String maxAmount = "0";
    String multipleAmount = "1";
    /**
     * Code of the picked scheme, sent as SCHM_CODE to the rate lookup and again to the
     * confirmation screen.
     */
    String schemeCode ="";
    /**
     * Filled from ROI and MATDATE of the getRdRoiDetails reply. A value left empty keeps its row
     * out of the confirmation list.
     */
    String interestRate ="";
    String maturityDate ="";

    /**
     * Static list rebuilt on every opening of the scheme picker. Each map holds one scheme's CODE,
     * NAME, RENEWAL and limit strings, in the same order as the picker adapter's entries.
     */
    public static ArrayList<HashMap<String, String>> schemeList = new ArrayList<>();

    /**
     * Called from handleResult for getAccountBalance, possibly off the UI thread, which is why the
     * view updates are posted. A null reply, or one without AvailBal, blanks the balance view so a
     * previous account's figure is cleared.
     */
    public void showAvailableBalance(JSONObject info)
    {
        if(info == null || !info.containsKey("AvailBal"))
        {
            availableBalance = "";
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    availableBalanceView.setText("");
                }
            });
            return;
        }
        availableBalance = (String)info.get("AvailBal");

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Formatting runs inside the posted runnable and writes back to the field, so the
                // field holds the formatted text only after the UI thread has run it. An empty
                // balance is left as it is.
                if(!availableBalance.equalsIgnoreCase(""))
                    availableBalance = formatAmount(availableBalance);
                availableBalanceView.setTypeface(AppState.boldFont);
                availableBalanceView.setText("GBP " + availableBalance);
                // Focus moves to the scheme field, the next input after the account.
                schemeEdit.requestFocus();
            }
        });
    }

    /**
     * Rebuilds schemeList and the dialog adapter from AppState.getSchemeTypes, then shows a list
     * dialog. The row the user picks is matched back to schemeList by its name.
     */
    public void showSchemePicker()
    {
        // Cleared first so that repeated openings don't pile up duplicate entries.
        schemeList.clear();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,R.layout.dialogbox_selection);
        JSONObject retmap = (JSONObject) AppState.getSchemeTypes();
        JSONArray cardList = (JSONArray)retmap.get("DBCARDLIST");
        // With no DBCARDLIST array, or an empty one, the dialog still opens but lists nothing.
        if(cardList!=null && cardList.size()>0) {
            for (Object element : cardList) {
                // Every listed key is read with toString, so each scheme entry must carry all ten
                // keys. If one is missing, a NullPointerException ends the loop, and the touch
                // listener in onCreate catches it, so the picker is not shown.
                HashMap<String, String> eachdata = (JSONObject) element;
                adapter.add(eachdata.get("NAME").toString());
                HashMap<String, String> item = new HashMap<>();
                item.clear();
                item.put("CODE", eachdata.get("CODE").toString());
                item.put("NAME", eachdata.get("NAME").toString());
                item.put("MIN_DAYS", eachdata.get("MIN_DAYS").toString());
                item.put("MAX_MONTHS", eachdata.get("MAX_MONTHS").toString());
                item.put("MAX_DAYS", eachdata.get("MAX_DAYS").toString());
                item.put("MIN_MONTHS", eachdata.get("MIN_MONTHS").toString());
                item.put("RENEWAL", eachdata.get("RENEWAL").toString());
                item.put("MIN_AMT", eachdata.get("MIN_AMT").toString());
                item.put("MAX_AMT", eachdata.get("MAX_AMT").toString());
                item.put("MULTI_AMT", eachdata.get("MULTI_AMT").toString());
                schemeList.add(item);
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // A custom title view replaces the plain dialog title so it can use the primary colour and
        // the regular font.
        TextView textview = new TextView(BobOpenRD.this);
        textview.setText(getResources().getString(R.string.lblopenRd_3));
        textview.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        textview.setPadding(10, 30, 10, 30);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(getResources().getColor(R.color.white));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textview.setTypeface(AppState.regularFont);
        alertDialogBuilder.setCustomTitle(textview);

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // Picking a row fills the scheme field and copies that scheme's limits into the activity
        // fields. An AlertDialog list closes by itself once an item is chosen.
        alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                final String strName = adapter.getItem(which);
                schemeEdit.setText(strName);
                // Matching is by NAME, ignoring case. If two schemes share a name, each match runs
                // in turn and the last one's code and limits stay.
                for(int i=0; i<schemeList.size(); i++)
                {
                    if(schemeList.get(i).get("NAME").equalsIgnoreCase(strName))
                    {
                        schemeCode = schemeList.get(i).get("CODE");

                        // Term fields are cleared and made visible before the new limits are
                        // applied, so an earlier scheme's entered term or hidden field does not
                        // carry over.
                        monthsEdit.setText("");
                        daysEdit.setText("");
                        monthsEdit.setVisibility(View.VISIBLE);
                        daysEdit.setVisibility(View.VISIBLE);

                        if(schemeList.get(i).containsKey("MIN_DAYS"))
                            minDays = schemeList.get(i).get("MIN_DAYS");
                        if(schemeList.get(i).containsKey("MAX_DAYS"))
                            maxDays = schemeList.get(i).get("MAX_DAYS");
                        if(schemeList.get(i).containsKey("MIN_MONTHS"))
                            minMonths = schemeList.get(i).get("MIN_MONTHS");
                        if(schemeList.get(i).containsKey("MAX_MONTHS"))
                            maxMonths = schemeList.get(i).get("MAX_MONTHS");
                        if(schemeList.get(i).containsKey("MIN_AMT"))
                            minAmount = schemeList.get(i).get("MIN_AMT");
                        if(schemeList.get(i).containsKey("MAX_AMT"))
                            maxAmount = schemeList.get(i).get("MAX_AMT");
                        if(schemeList.get(i).containsKey("MULTI_AMT"))
                            multipleAmount = schemeList.get(i).get("MULTI_AMT");

                        // The amount hint is rebuilt from the new limits, with formatAmount
                        // applied to both the minimum and the multiple.
                        minAmountView.setText("Minimum :GBP " + formatAmount(minAmount) + " in multiples of " + formatAmount(multipleAmount));
                        minAmountView.setVisibility(View.VISIBLE);

                        // When minimum equals maximum for both days and months, the scheme fixes
                        // the term and the fields are prefilled with it. Example: MIN_MONTHS 12,
                        // MAX_MONTHS 12, MIN_DAYS 0 and MAX_DAYS 0 prefill 12 months and 0 days,
                        // and the days field is then hidden below.
                        if(minDays.equalsIgnoreCase(maxDays)&&minMonths.equalsIgnoreCase(maxMonths))
                        {
                            monthsEdit.setText(maxMonths);
                            daysEdit.setText(maxDays);
                        }
                        // The range text depends on which minimums are non-zero. When both are
                        // "0", none of these branches sets the text.
                        if(!minDays.equalsIgnoreCase("0") && !minMonths.equalsIgnoreCase("0"))
                            minPeriodView.setText("Minimum:" + minMonths + " months " + minDays + " days  -to- Maximum:" + maxMonths + " months " + maxDays + " days");
                        else if(minDays.equalsIgnoreCase("0") && !minMonths.equalsIgnoreCase("0"))
                            minPeriodView.setText("Minimum:" + minMonths + " months -to- Maximum:" + maxMonths + " months");
                        else if(!minDays.equalsIgnoreCase("0") && minMonths.equalsIgnoreCase("0"))
                            minPeriodView.setText("Minimum:" + minDays + " days  -to- Maximum:" + maxDays + " days");

                        // A unit whose minimum and maximum are both "0" is hidden. Which term
                        // fields stay visible decides which values submitRdOpening checks and
                        // openConfirmation shows. Example: MIN_DAYS 0, MAX_DAYS 0, MIN_MONTHS 6
                        // and MAX_MONTHS 60 hide days and leave months for a term of 6 to 60.
                        if((minDays.equalsIgnoreCase("0")) && (minDays.equalsIgnoreCase(maxDays)))
                            daysEdit.setVisibility(View.GONE);
                        if((minMonths.equalsIgnoreCase("0")) && (minMonths.equalsIgnoreCase(maxMonths)))
                            monthsEdit.setVisibility(View.GONE);

                        tenure1Layout.setVisibility(View.VISIBLE);
                        tenure2Layout.setVisibility(View.VISIBLE);
                        minPeriodView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The styling runs after show because the dialog's buttons are only created at that point,
        // and getButton returns null before then.
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        styleDialogButtons(alert);
    }

    /**
     * Runs the checks in order and stops at the first failure with an error dialog. Only when
     * every check passes does it request getRdRoiDetails, whose reply opens the confirmation. The
     * account, scheme and amount field checks come before any parsing of the amount.
     */
    public void submitRdOpening()
    {
        if(!validateSpinner(R.id.fromaccntSpinner, getResources().getString(R.string.lblopenRd_1)))
            return;
        if(!validateLength(R.id.schemeTypeSpinner, getResources().getString(R.string.lblscheme), false, 1))
            return;
        if(!validateLength(R.id.amount, getResources().getString(R.string.lblopenRd_5), true, 1))
            return;

        // Limits are compared as BigDecimal, so 100 and 100.00 count as equal. Example with
        // MIN_AMT 50, MAX_AMT 5000 and MULTI_AMT 10: 45 fails the multiples check, 40 passes it
        // but fails the minimum, 6000 fails the maximum, and 500 goes on to the balance check.
        BigDecimal minAmt = new BigDecimal(minAmount);
        BigDecimal maxAmt = new BigDecimal(maxAmount);
        BigDecimal givenAmt = new BigDecimal(String.valueOf(amountEdit.getText()));

        if (!isMultipleOf(String.valueOf(amountEdit.getText())))
        {
            showErrorDialog("Entered amount should be in multiples of " + formatAmount(multipleAmount));
            return;
        }
        if (givenAmt.compareTo(minAmt) < 0)
        {
            showErrorDialog("Amount should not be less than GBP " + formatAmount(minAmount));
            return;
        }
        if (givenAmt.compareTo(maxAmt) > 0)
        {
            showErrorDialog("Amount should be less than GBP " + formatAmount(maxAmount));
            return;
        }

        // The entered amount is compared with the balance through isAmountAtLeast, which is given
        // the current text of the balance view.
        if(!isAmountAtLeast(String.valueOf(availableBalanceView.getText()), String.valueOf(amountEdit.getText())))
        {
            showErrorDialog("Insufficient balance");
            return;
        }

        // Term checks follow the visibility the scheme picker set. With neither field shown, the
        // term comes from the scheme alone and is not checked here. isShown is also false when a
        // parent layout is hidden, not only when the field itself is.
        if(!monthsEdit.isShown() && !daysEdit.isShown())
        {
            requestService("getRdRoiDetails");
            return;
        }
        else if(monthsEdit.isShown() && !daysEdit.isShown())
        {
            if (!validateLength(R.id.monthsSpinner, getResources().getString(R.string.lblopenRd_8), false, 1))
                return;
            // Example with MIN_MONTHS 6 and MAX_MONTHS 60: 3 is refused as below the minimum, 72
            // as above the maximum, and 12 goes on to the rate request.
            if(Integer.parseInt(String.valueOf(monthsEdit.getText())) < Integer.parseInt(minMonths))
            {
                showErrorDialog("Invalid Months, Minimum " + minMonths + " months allowed");
                return;
            }
            if(Integer.parseInt(String.valueOf(monthsEdit.getText())) > Integer.parseInt(maxMonths))
            {
                showErrorDialog("Invalid Months, Maximum " + maxMonths + " months allowed");
                return;
            }
            requestService("getRdRoiDetails");
            return;
        }
        else if(!monthsEdit.isShown() && daysEdit.isShown())
        {
            // Same pattern as the months-only case, bounded by MIN_DAYS and MAX_DAYS.
            if (!validateLength(R.id.daysSpinner, getResources().getString(R.string.lblopenRd_9), false, 1))
                return;
            if(Integer.parseInt(String.valueOf(daysEdit.getText())) < Integer.parseInt(minDays))
            {
                showErrorDialog("Invalid Days, Minimum " + minDays + " days allowed");
                return;
            }
            if(Integer.parseInt(String.valueOf(daysEdit.getText())) > Integer.parseInt(maxDays))
            {
                showErrorDialog("Invalid Days, Maximum " + maxDays + " days allowed");
                return;
            }
            requestService("getRdRoiDetails");
            return;
        }
        else
        {
            // When both fields are shown, months are checked fully before days, so a bad months
            // value is reported first. Each unit is bounded on its own, and the two are never
            // combined into one length.
            if (!validateLength(R.id.monthsSpinner, getResources().getString(R.string.lblopenRd_8), false, 1))
                return;
            if(Integer.parseInt(String.valueOf(monthsEdit.getText())) < Integer.parseInt(minMonths))
            {
                showErrorDialog("Invalid Months, Minimum " + minMonths + " months allowed");
                return;
            }
            if(Integer.parseInt(String.valueOf(monthsEdit.getText())) > Integer.parseInt(maxMonths))
            {
                showErrorDialog("Invalid Months, Maximum " + maxMonths + " months allowed");
                return;
            }
            if (!validateLength(R.id.daysSpinner, getResources().getString(R.string.lblopenRd_9), false, 1))
                return;
            if(Integer.parseInt(String.valueOf(daysEdit.getText())) < Integer.parseInt(minDays))
            {
                showErrorDialog("Invalid Days, Minimum " + minDays + " days allowed");
                return;
            }
            if(Integer.parseInt(String.valueOf(daysEdit.getText())) > Integer.parseInt(maxDays))
            {
                showErrorDialog("Invalid Days, Maximum " + maxDays + " days allowed");
                return;
            }
            requestService("getRdRoiDetails");
        }
    }

    /**
     * Only these two names are forwarded, both through callService with "getCustData", and any
     * other name is ignored. buildParams and handleResult branch on the same two names.
     */
    public void requestService(String method)
    {
        if (method.equals("getAccountBalance") || method.equals("getRdRoiDetails"))
            callService("getCustData", method);
    }

    /**
     * Styles only the message view and the negative button. Either may be absent from a dialog,
     * hence the null checks.
     */
    public void styleDialogButtons(AlertDialog alertDialog)
    {
        TextView textView = alertDialog.findViewById(android.R.id.message);
        if(textView !=null)
        {
            textView.setTypeface(AppState.boldFont);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        Button btn1 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(btn1 != null)
        {
            btn1.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn1.setTypeface(AppState.mediumFont);
        }
    }

    /**
     * Takes the double remainder of the amount by MULTI_AMT. Example: 250 with a multiple of 50
     * leaves 0 and passes, while 260 leaves 10 and fails. A multiple of "1" refuses fractions such
     * as 10.5, and a multiple of "0" gives NaN, so every amount is refused.
     */
    public boolean isMultipleOf(String value)
    {
        double doubleAmount = Double.valueOf(Double.parseDouble(value));
        return (doubleAmount % Double.parseDouble(multipleAmount)) == 0;
    }

    @Override
    public JSONObject buildParams(String method, JSONObject parent)
    {
        // The balance request sends the chosen account as ACC_NUM and lists ACC_NUM under efields.
        if (method.equalsIgnoreCase("getAccountBalance"))
        {
            parent.put("METHOD_NAME", method);
            parent.put("ACC_NUM", String.valueOf(accountSpinner.getText()));
            parent.put("efields", "ACC_NUM");
        }
        else if (method.equalsIgnoreCase("getRdRoiDetails"))
        {
            // The rate request carries the account, scheme code, amount and term. An empty term
            // field is sent as "0", the same substitution openConfirmation makes for the intent
            // extras.
            parent.put("METHOD_NAME", method);
            parent.put("ACNUM", String.valueOf(accountSpinner.getText()));
            parent.put("SCHM_CODE", schemeCode);
            parent.put("TRAN_AMT", String.valueOf(amountEdit.getText()));
            if(!String.valueOf(monthsEdit.getText()).equalsIgnoreCase(""))
                parent.put("MONTHS", String.valueOf(monthsEdit.getText()));
            else
                parent.put("MONTHS","0");
            if(!String.valueOf(daysEdit.getText()).equalsIgnoreCase(""))
                parent.put("DAYS", String.valueOf(daysEdit.getText()));
            else
                parent.put("DAYS","0");
        }
        // Any other method name returns parent unchanged.
        return parent;
    }

    @Override
    public void handleResult(final String method, JSONObject info)
    {
        try
        {
            // requestInProgress is reset before branching, so it is cleared for error replies as
            // well.
            requestInProgress = false;
            if (method.equals("getAccountBalance"))
            {
                // Outside secureMode, an error on the balance call ends in showErrorAndRestart. In
                // secureMode, only the reply's message is shown.
                if (hasError())
                {
                    if(!AppState.secureMode)
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    else
                        showErrorDialog(getMessage());
                    return;
                }
                showAvailableBalance(info);
            }
            else if (method.equals("getRdRoiDetails"))
            {
                // Reset before the error check so that a failed lookup keeps no rate or date from
                // an earlier reply.
                interestRate= "";
                maturityDate= "";

                if (hasError())
                {
                    showErrorDialog(getMessage());
                    return;
                }

                if(info.containsKey("ROI"))
                    interestRate= (String)info.get("ROI");
                if(info.containsKey("MATDATE"))
                    maturityDate= (String)info.get("MATDATE");

                // openConfirmation reads views and starts an activity, so it is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openConfirmation();
                    }
                });
            }
        }
        catch(Exception e){
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 2 matches the startActivityForResult call in openConfirmation. RESULT_OK
        // clears the shared rows and closes this screen. RESULT_CANCELED only clears them, leaving
        // the form filled for another attempt.
        appContext = activity;
        if(requestCode==2)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                AppState.confirmationRows.clear();
                finish();
            }
            if(resultCode == Activity.RESULT_CANCELED)
            {
                AppState.confirmationRows.clear();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // activity and appContext are set first because the picker, the service callbacks and
            // onActivityResult all rely on them.
            activity = this;
            appContext = this;
            getIntent().getExtras();

            titleView = (TextView) findViewById(R.id.title);
            availableBalanceLabel = (TextView) findViewById(R.id.lblavlbalance);
            availableBalanceView = (TextView) findViewById(R.id.avlbalance);
            amountEdit = (EditText)findViewById(R.id.amount);
            accountSpinner = (MaterialBetterSpinner) findViewById(R.id.fromaccntSpinner);
            schemeEdit = (EditText)findViewById(R.id.schemeTypeSpinner);
            monthsEdit = (EditText)findViewById(R.id.monthsSpinner);
            daysEdit = (EditText)findViewById(R.id.daysSpinner);
            minAmountView = (TextView) findViewById(R.id.lblminAmount);
            tenureDepositView = (TextView) findViewById(R.id.lbltenureDeposit);
            minPeriodView = (TextView) findViewById(R.id.lblminPeriod);
            nomineeLabel = (TextView) findViewById(R.id.lblnominReq);
            nomineeSwitch = (SwitchCompat) findViewById(R.id.nominReq);

            tenure1Layout = (LinearLayout)findViewById(R.id.tenure1);
            tenure2Layout = (LinearLayout)findViewById(R.id.tenure2);
            tenure3Layout = (LinearLayout)findViewById(R.id.tenure3);
            // The tenure rows, the range text, the amount hint and the term fields start hidden,
            // and the scheme picker shows them once a scheme is chosen.
            tenure1Layout.setVisibility(View.GONE);
            tenure2Layout.setVisibility(View.GONE);
            tenure3Layout.setVisibility(View.GONE);
            minPeriodView.setVisibility(View.GONE);

            proceedButton = (Button) findViewById(R.id.proceed);
            cancelButton = (Button) findViewById(R.id.cancel);

            titleView.setTypeface(AppState.regularFont);

            availableBalanceLabel.setTypeface(AppState.boldFont);
            amountEdit.setTypeface(AppState.boldFont);
            accountSpinner.setTypeface(AppState.boldFont);
            schemeEdit.setTypeface(AppState.boldFont);
            monthsEdit.setTypeface(AppState.boldFont);
            daysEdit.setTypeface(AppState.boldFont);
            minAmountView.setTypeface(AppState.boldFont);
            minAmountView.setVisibility(View.GONE);
            tenureDepositView.setTypeface(AppState.boldFont);
            minPeriodView.setTypeface(AppState.boldFont);
            nomineeLabel.setTypeface(AppState.boldFont);
            nomineeSwitch.setTypeface(AppState.boldFont);

            proceedButton.setTypeface(AppState.mediumFont);
            cancelButton.setTypeface(AppState.mediumFont);

            JSONObject retmap = (JSONObject) AppState.getFromAccounts();
            JSONArray fromacc = (JSONArray) retmap.get("FRMAC");

            // Makes two passes over FRMAC. The first counts accounts whose SCHEME_TYPE is SBA, CAA
            // or ODA to size the array, and the second fills it with their AC_NO values in the
            // same order. The two filters must stay identical, or the index overruns the array or
            // leaves null slots. Example: types SBA, another type, then CAA give items 2 and an
            // array holding the first and third AC_NO.
            if (fromacc != null && fromacc.size() > 0)
            {
                int index = 0;
                int items = 0;

                for (Object element : fromacc)
                {
                    HashMap<String, String> eachdata = (JSONObject) element;
                    String acctype = eachdata.get("SCHEME_TYPE").toString();
                    if(acctype.equalsIgnoreCase("SBA")||acctype.equalsIgnoreCase("CAA")||acctype.equalsIgnoreCase("ODA"))
                    {
                        items++;
                    }
                }

                String[] items1 = new String[items];
                for (Object element : fromacc)
                {
                    HashMap<String, String> eachdata = (JSONObject) element;
                    String accType = eachdata.get("SCHEME_TYPE").toString();
                    if(accType.equalsIgnoreCase("SBA")||accType.equalsIgnoreCase("CAA")||accType.equalsIgnoreCase("ODA"))
                    {
                        items1[index++] = eachdata.get("AC_NO").toString();
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, items1);
                accountSpinner.setAdapter(adapter);

                // The balance is fetched straight away only when the customer has exactly one
                // account and it qualifies. Otherwise, choosing from the spinner triggers it.
                // Example: two accounts with one SBA give items 1 but a fromacc size of 2, so
                // nothing is preselected.
                if(fromacc.size() == 1 && items == 1)
                {
                    accountSpinner.setText(items1[0]);
                    requestService("getAccountBalance");
                }
            }

            accountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    requestService("getAccountBalance");
                }
            });

            // Without a key listener the scheme field accepts no typing. Touching it opens the
            // picker on ACTION_UP, and any exception thrown while building the picker is caught
            // and the touch reported as unhandled.
            schemeEdit.setKeyListener(null);
            schemeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_expand_more_black_18dp, 0);
            schemeEdit.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    try
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            showSchemePicker();
                            return true;
                        }
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                    return false;
                }
            });

            // The term fields stay hidden until a picked scheme sets their visibility.
            monthsEdit.setVisibility(View.GONE);
            daysEdit.setVisibility(View.GONE);

            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finish();
                }
            });

            proceedButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    submitRdOpening();
                }
            });
        }
        catch(Exception e){
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // appContext is reassigned on every resume, and an invalid session sends the user back to
        // log in.
        appContext = activity;
        if(!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }

    public void openConfirmation()
    {
        // Rebuilds the shared AppState.confirmationRows as KEY/DESC pairs in this order: account,
        // scheme, rate and maturity date when the reply had them, amount, then term. Clearing
        // first stops rows from an earlier attempt from being shown.
        AppState.confirmationRows.clear();

        HashMap<String, String> dtl1 = new HashMap<>();
        dtl1.put("KEY", getResources().getString(R.string.lblopenRd_1));
        dtl1.put("DESC", String.valueOf(accountSpinner.getText()).trim());
        AppState.confirmationRows.add(dtl1);

        HashMap<String, String> dtl2 = new HashMap<>();
        dtl2.put("KEY", getResources().getString(R.string.lblscheme));
        dtl2.put("DESC", String.valueOf(schemeEdit.getText()).trim());
        AppState.confirmationRows.add(dtl2);

        if(!interestRate.equalsIgnoreCase(""))
        {
            HashMap<String, String> dtl3 = new HashMap<>();
            dtl3.put("KEY", getResources().getString(R.string.lblintrate));
            dtl3.put("DESC", interestRate);
            AppState.confirmationRows.add(dtl3);
        }

        if(!maturityDate.equalsIgnoreCase(""))
        {
            HashMap<String, String> dtl4 = new HashMap<>();
            dtl4.put("KEY", getResources().getString(R.string.lblmatDate));
            dtl4.put("DESC", maturityDate);
            AppState.confirmationRows.add(dtl4);
        }

        HashMap<String, String> dtl5 = new HashMap<>();
        dtl5.put("KEY", getResources().getString(R.string.lblrddepAmt));
        dtl5.put("DESC", String.valueOf(amountEdit.getText()).trim());
        AppState.confirmationRows.add(dtl5);

        HashMap<String, String> dtl6 = new HashMap<>();
        dtl6.put("KEY", getResources().getString(R.string.lblopenRd_7));
        // Term text follows the same visibility rules as the checks. Example: 12 months and 15
        // days, both shown, give "12 Months / 15 Days". With neither field shown, DESC is never
        // set and the row is added with only its KEY.
        if(monthsEdit.isShown() && daysEdit.isShown()) {
            dtl6.put("DESC", String.valueOf(monthsEdit.getText()).trim() + " Months / " + String.valueOf(daysEdit.getText()).trim() + " Days");
        }
        else if(monthsEdit.isShown() && !daysEdit.isShown()) {
            dtl6.put("DESC", String.valueOf(monthsEdit.getText()).trim() + " Months ");
        }
        else if(!monthsEdit.isShown() && daysEdit.isShown()) {
            dtl6.put("DESC", String.valueOf(daysEdit.getText()).trim() + " Days ");
        }
        AppState.confirmationRows.add(dtl6);

        // The extras repeat the values sent to getRdRoiDetails, with empty term fields sent as
        // "0". TYPE "RDOPEN" and NOMIN "Y" are fixed here, and request code 2 is the one
        // onActivityResult checks.
        Intent finalPage = new Intent(activity, FundTrfConfirmation.class);

        finalPage.putExtra("TITLE", String.valueOf(titleView.getText()));
        finalPage.putExtra("TYPE", "RDOPEN");
        finalPage.putExtra("ACNT_NUMBER", String.valueOf(accountSpinner.getText()));
        finalPage.putExtra("TRAN_AMOUNT", String.valueOf(amountEdit.getText()));
        finalPage.putExtra("SCHM_CODE", schemeCode);
        if(!String.valueOf(monthsEdit.getText()).equalsIgnoreCase(""))
            finalPage.putExtra("MONTHS", String.valueOf(monthsEdit.getText()));
        else
            finalPage.putExtra("MONTHS", "0");
        if(!String.valueOf(daysEdit.getText()).equalsIgnoreCase(""))
            finalPage.putExtra("DAYS", String.valueOf(daysEdit.getText()));
        else
            finalPage.putExtra("DAYS", "0");
        finalPage.putExtra("NOMIN", "Y");
        startActivityForResult(finalPage, 2);
    }
}
