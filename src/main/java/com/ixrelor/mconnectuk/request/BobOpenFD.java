/*
 * Lets a customer open a fixed deposit. The user picks one of their savings, current or overdraft
 * accounts from AppConfig, picks a deposit scheme from AppConfig's scheme list, and enters an
 * amount and a tenure in months and/or days. Choosing a scheme loads its amount and tenure limits
 * into the string fields, and validateAndProceed checks the input against them. Two server calls
 * go through fetchFromServer, and buildParams and handleResult branch on the same keys:
 * "getAccountBalance" fills the balance label, and "getFdRoiDetails" returns rate and maturity
 * data for openConfirmation. openConfirmation hands a summary to FundTrfConfirmation, and
 * onActivityResult clears the shared rows once that screen returns.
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

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.fundtransfer.FundTrfConfirmation;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class BobOpenFD extends MConnectBaseActivity
{
    /**
     * Static handle to the running instance, set in onCreate. It is used for runOnUiThread, dialog
     * and adapter contexts, the confirmation Intent and restoring appContext.
     */
    public static Activity activity;
    /*initializing controls*/
    TextView titleView;
    TextView availBalanceLabel;
    TextView availBalanceView;
    TextView minAmountLabel;
    TextView tenureDepositLabel;
    TextView minPeriodLabel;
    TextView autoRenewLabel;
    SwitchCompat autoRenewSwitch;
    TextView nominReqLabel;
    SwitchCompat nominReqSwitch;
    LinearLayout tenure1Layout;
    LinearLayout tenure2Layout;
    LinearLayout tenure3Layout;
    LinearLayout tenure4Layout;
    EditText schemeTypeInput;
    EditText monthsInput;
    EditText daysInput;
    EditText amountInput;
    MaterialBetterSpinner fromAccountSpinner;
    Button proceedButton;
    Button cancelButton;
    /*initializing variables*/
    String availBalance;
    /**
     * Limits of the selected scheme, kept as strings and parsed with Integer.parseInt or
     * BigDecimal during validation. The "0" defaults stay until a scheme is picked in
     * showSchemePicker.
     */
    String minDays = "0";
    String maxDays = "0";
    String minMonths = "0";
    String maxMonths = "0";
    String minAmount = "0";
    String maxAmount = "0";
    /**
     * Step that deposit amounts must divide into. With the default "1", any whole amount passes
     * isMultipleOfMultiAmount.
     */
    String multiAmount = "1";
    String schemeCode = "";
    String roiValue = "";
    String maturityDate = "";
    /**
     * Shared list of scheme maps, one per entry of the scheme list. It is cleared and rebuilt each
     * time the picker opens, in the same order as the picker's names.
     */
    public static ArrayList<HashMap<String, String>> fdSchemes = new ArrayList<HashMap<String, String>>();

    static
    {
        new ArrayList<HashMap<String, String>>();
        new ArrayList<HashMap<String, String>>();
    }

    /**
     * Shows the balance from a getAccountBalance response. A response that is null or lacks
     * "AvailBal" empties both the stored balance and the label. The label text ("GBP " plus the
     * formatted balance) is what validateAndProceed later passes to isAmountAtLeast.
     */
    public void handleBalanceResponse(JSONObject response)
    {
        if(response != null && response.containsKey("AvailBal"))
        {
            availBalance = (String) response.get("AvailBal");
            // UI changes are posted with runOnUiThread so they run on the UI thread whichever
            // thread delivers the response.
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // An empty balance is shown as a bare "GBP " and is not passed to
                    // formatAmount.
                    if(!availBalance.equalsIgnoreCase(""))
                        availBalance = formatAmount(availBalance);
                    availBalanceView.setTypeface(AppConfig.boldFont);
                    availBalanceView.setText("GBP " + availBalance);
                    schemeTypeInput.requestFocus();
                }
            });
        }
        else
        {
            availBalance = "";
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    availBalanceView.setText("");
                }
            });
        }
    }

    /**
     * Looks up and styles the views, fills the source-account spinner, and wires the picker and
     * the buttons. Any exception thrown during setup is swallowed, so a failure part way through
     * leaves the screen partly wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        try
        {
            activity = this;
            appContext = this;
            getIntent().getExtras();
            titleView = (TextView) findViewById(R.id.title);
            availBalanceLabel = (TextView) findViewById(R.id.lblavlbalance);
            availBalanceView = (TextView) findViewById(R.id.avlbalance);
            amountInput = (EditText) findViewById(R.id.amount);
            fromAccountSpinner = (MaterialBetterSpinner) findViewById(R.id.fromaccntSpinner);
            schemeTypeInput = (EditText) findViewById(R.id.schemeTypeSpinner);
            monthsInput = (EditText) findViewById(R.id.monthsSpinner);
            daysInput = (EditText) findViewById(R.id.daysSpinner);
            minAmountLabel = (TextView) findViewById(R.id.lblminAmount);
            tenureDepositLabel = (TextView) findViewById(R.id.lbltenureDeposit);
            minPeriodLabel = (TextView) findViewById(R.id.lblminPeriod);
            autoRenewLabel = (TextView) findViewById(R.id.lblautorenew);
            autoRenewSwitch = (SwitchCompat) findViewById(R.id.autorenew);
            nominReqLabel = (TextView) findViewById(R.id.lblnominReq);
            nominReqSwitch = (SwitchCompat) findViewById(R.id.nominReq);
            tenure1Layout = (LinearLayout) findViewById(R.id.tenure1);
            tenure2Layout = (LinearLayout) findViewById(R.id.tenure2);
            tenure3Layout = (LinearLayout) findViewById(R.id.tenure3);
            tenure4Layout = (LinearLayout) findViewById(R.id.tenure4);
            // Tenure rows, the range label and the minimum-amount label stay hidden until a scheme
            // is chosen in showSchemePicker.
            tenure1Layout.setVisibility(View.GONE);
            tenure2Layout.setVisibility(View.GONE);
            tenure3Layout.setVisibility(View.GONE);
            tenure4Layout.setVisibility(View.GONE);
            minPeriodLabel.setVisibility(View.GONE);
            proceedButton = (Button) findViewById(R.id.proceed);
            cancelButton = (Button) findViewById(R.id.cancel);

            titleView.setTypeface(AppConfig.regularFont);
            availBalanceLabel.setTypeface(AppConfig.boldFont);
            amountInput.setTypeface(AppConfig.boldFont);
            fromAccountSpinner.setTypeface(AppConfig.boldFont);
            schemeTypeInput.setTypeface(AppConfig.boldFont);
            monthsInput.setTypeface(AppConfig.boldFont);
            daysInput.setTypeface(AppConfig.boldFont);
            minAmountLabel.setTypeface(AppConfig.boldFont);
            minAmountLabel.setVisibility(View.GONE);
            tenureDepositLabel.setTypeface(AppConfig.boldFont);
            minPeriodLabel.setTypeface(AppConfig.boldFont);
            autoRenewLabel.setTypeface(AppConfig.boldFont);
            nominReqLabel.setTypeface(AppConfig.boldFont);
            nominReqSwitch.setTypeface(AppConfig.boldFont);
            proceedButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);

            // Only SBA, CAA and ODA accounts are offered. The first pass counts them so the array
            // can be sized exactly, and the second pass fills it in the same order. If the list
            // has no usable entries, the spinner gets no adapter.
            JSONObject fromAccounts = (JSONObject) AppConfig.getFromAccounts();
            JSONArray list = (JSONArray) fromAccounts.get("FRMAC");
            if(list!=null && list.size() > 0)
            {
                int count = 0;
                for (Object entry: list)
                {
                    JSONObject obj = (JSONObject) entry;
                    if (obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")||obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")||obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))
                    {
                        count++;
                    }
                }

                String[] ac =new String[count];
                int i = 0;
                for(Object entry: list)
                {
                    JSONObject obj = (JSONObject) entry;
                    if (obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA")||obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")||obj.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA"))
                    {
                        ac[i] = obj.get("AC_NO").toString();
                        i++;
                    }
                }
                ArrayAdapter fromAccAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, ac);
                fromAccountSpinner.setAdapter(fromAccAdapter);
                // This tests the size of the full FRMAC list and needs one filtered account. When
                // there is exactly one entry, the first filtered account is preselected and its
                // balance is fetched without user input.
                if(list.size() == 1 && count == 1)
                {
                    fromAccountSpinner.setText(ac[0]);
                    fetchFromServer("getAccountBalance");
                }
            }
            // Every account selection requests that account's balance. buildParams reads the
            // account number from the spinner text.
            fromAccountSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                {
                    fetchFromServer("getAccountBalance");
                }
            });
            // With no key listener the scheme field can't be typed into. It behaves like a
            // dropdown, and its text is set only from the picker.
            schemeTypeInput.setKeyListener(null);
            schemeTypeInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
            schemeTypeInput.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    try
                    {
                        // Only the finger-up event opens the picker and is consumed, so one tap
                        // opens one dialog. Other events return false and get the default
                        // handling.
                        if(event.getAction()==MotionEvent.ACTION_UP)
                        {
                            showSchemePicker();
                            return true;
                        }
                    }
                    catch (Exception e) {}
                    return false;
                }
            });
            // Months and days inputs start hidden. Their visibility later controls which tenure
            // checks validateAndProceed runs and which tenure text openConfirmation builds.
            monthsInput.setVisibility(View.GONE);
            daysInput.setVisibility(View.GONE);

            cancelButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    finish();
                }
            });
            proceedButton.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    validateAndProceed();
                }
            });
        }
        catch (Exception e) {}
    }

    /**
     * Rebuilds fdSchemes and a name adapter from AppConfig's scheme list, then shows them as a
     * selection dialog. Picking a name copies that scheme's code and limits into the fields,
     * resets and shows the tenure inputs, and writes the range label.
     */
    public void showSchemePicker()
    {
        fdSchemes.clear();
        final ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.dialogbox_selection);
        JSONObject cardObject = (JSONObject) AppConfig.getSchemeTypes();
        JSONArray cardList = (JSONArray) cardObject.get("DBCARDLIST");
        // Each entry must carry every listed key. toString on a missing key throws, and this
        // method does not catch it.
        if(cardList != null && cardList.size()>0)
        {
            for (Object entry: cardList)
            {
                JSONObject obj = (JSONObject) entry;
                adapter.add(obj.get("NAME").toString());
                HashMap<String, String> item = new HashMap<String, String>();
                item.clear();
                item.put("CODE", obj.get("CODE").toString());
                item.put("NAME", obj.get("NAME").toString());
                item.put("MIN_DAYS", obj.get("MIN_DAYS").toString());
                item.put("MAX_MONTHS", obj.get("MAX_MONTHS").toString());
                item.put("MAX_DAYS", obj.get("MAX_DAYS").toString());
                item.put("MIN_MONTHS", obj.get("MIN_MONTHS").toString());
                item.put("RENEWAL", obj.get("RENEWAL").toString());
                item.put("MIN_AMT", obj.get("MIN_AMT").toString());
                item.put("MAX_AMT", obj.get("MAX_AMT").toString());
                item.put("MULTI_AMT", obj.get("MULTI_AMT").toString());
                fdSchemes.add(item);
            }
        }
        AlertDialog.Builder schemeDialog = new AlertDialog.Builder(activity);
        TextView titleText = new TextView(this);
        titleText.setText(getResources().getString(R.string.lblopenFd_3));
        titleText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        titleText.setPadding(10, 30, 10, 30);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setTypeface(AppConfig.regularFont);
        schemeDialog.setCustomTitle(titleText);
        schemeDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int arg1)
            {
                dialog.dismiss();
            }
        });
        schemeDialog.setAdapter(adapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int arg1)
            {
                // Adapter position and fdSchemes index line up, but the scheme is found again by
                // name, ignoring case. If two schemes share a name, each match is applied in turn
                // and the last one's limits win.
                String name = (String) adapter.getItem(arg1);
                schemeTypeInput.setText(name);
                for(int i=0; i<fdSchemes.size(); i++)
                {
                    if(fdSchemes.get(i).get("NAME").equalsIgnoreCase(name))
                    {
                        schemeCode = fdSchemes.get(i).get("CODE");
                        // Tenure inputs are cleared and shown again for every selection. A scheme
                        // picked earlier may have hidden them or prefilled them.
                        monthsInput.setText("");
                        daysInput.setText("");
                        monthsInput.setVisibility(View.VISIBLE);
                        daysInput.setVisibility(View.VISIBLE);
                        if(fdSchemes.get(i).containsKey("MIN_DAYS"))
                            minDays = fdSchemes.get(i).get("MIN_DAYS");
                        if(fdSchemes.get(i).containsKey("MAX_DAYS"))
                            maxDays = fdSchemes.get(i).get("MAX_DAYS");
                        if(fdSchemes.get(i).containsKey("MIN_MONTHS"))
                            minMonths = fdSchemes.get(i).get("MIN_MONTHS");
                        if(fdSchemes.get(i).containsKey("MAX_MONTHS"))
                            maxMonths = fdSchemes.get(i).get("MAX_MONTHS");
                        if(fdSchemes.get(i).containsKey("MIN_AMT"))
                            minAmount = fdSchemes.get(i).get("MIN_AMT");
                        if(fdSchemes.get(i).containsKey("MAX_AMT"))
                            maxAmount = fdSchemes.get(i).get("MAX_AMT");
                        if(fdSchemes.get(i).containsKey("MULTI_AMT"))
                            multiAmount = fdSchemes.get(i).get("MULTI_AMT");

                        minAmountLabel.setText("Minimum :GBP " + formatAmount(minAmount) + " in multiples of " + formatAmount(multiAmount));
                        minAmountLabel.setVisibility(View.VISIBLE);
                        // When both ranges are fixed, the tenure is prefilled. For example, months
                        // 12..12 and days 0..0 put "12" and "0" in the inputs.
                        if(minDays.equalsIgnoreCase(maxDays) && minMonths.equalsIgnoreCase(maxMonths))
                        {
                            monthsInput.setText(maxMonths);
                            daysInput.setText(maxDays);
                        }

                        // The range text depends on which minimums are "0". For example, minDays
                        // "0" and minMonths "6" with maxMonths "60" gives "Minimum:6 months -to-
                        // Maximum:60 months". If both minimums are "0", none of these branches
                        // sets the text.
                        if(!minDays.equalsIgnoreCase("0") && !minMonths.equalsIgnoreCase("0"))
                            minPeriodLabel.setText("Minimum:" + minMonths + " months " + minDays + " days  -to- Maximum:" + maxMonths + " months " + maxDays + " days");
                        else if(minDays.equalsIgnoreCase("0") && !minMonths.equalsIgnoreCase("0"))
                            minPeriodLabel.setText("Minimum:" + minMonths + " months -to- Maximum:" + maxMonths + " months");
                        else if(!minDays.equalsIgnoreCase("0") && minMonths.equalsIgnoreCase("0"))
                            minPeriodLabel.setText("Minimum:" + minDays + " days  -to- Maximum:" + maxDays + " days");
                        // A field is hidden only when its min and max are both "0". In the fixed
                        // 12-month example, the days field disappears while keeping its prefilled
                        // "0".
                        if(minDays.equalsIgnoreCase("0") && minDays.equalsIgnoreCase(maxDays))
                            daysInput.setVisibility(View.GONE);
                        if(minMonths.equalsIgnoreCase("0") && minMonths.equalsIgnoreCase(maxMonths))
                            monthsInput.setVisibility(View.GONE);

                        tenure1Layout.setVisibility(View.VISIBLE);
                        tenure2Layout.setVisibility(View.VISIBLE);
                        minPeriodLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        AlertDialog dialog = schemeDialog.create();
        dialog.show();
        // Styling runs after show(), because the dialog's buttons and views exist only once it is
        // shown. The null checks in styleSchemeDialog skip any view that isn't present.
        styleSchemeDialog(dialog);
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and stops: account,
     * scheme, amount present, multiple, minimum, maximum, balance, then tenure. Only when all pass
     * is the rate and maturity request sent.
     */
    public void validateAndProceed()
    {
        if(validateSpinner(R.id.fromaccntSpinner, getResources().getString(R.string.lblopenFd_1)) == false)
            return;
        if(validateLength(R.id.schemeTypeSpinner, getResources().getString(R.string.lblscheme),false, 1) == false)
            return;
        if(validateLength(R.id.amount, getResources().getString(R.string.lblopenFd_5),true, 1) == false)
            return;
        // BigDecimal compares the amounts exactly. The scheme strings and the typed text are
        // assumed to be plain numbers here.
        BigDecimal bda = new BigDecimal(minAmount);
        BigDecimal bdb = new BigDecimal(maxAmount);
        BigDecimal bdc = new BigDecimal(String.valueOf(amountInput.getText()));
        // The multiple check runs before the range check. For example, with minimum "1000",
        // maximum "50000" and step "500", an amount of "750" fails with the multiples message (750
        // % 500 = 250), not the minimum message.
        if(isMultipleOfMultiAmount(String.valueOf(amountInput.getText())) == false)
        {
            showErrorDialog("Entered amount should be in multiples of " + formatAmount(multiAmount));
            return;
        }
        if(bdc.compareTo(bda)<0)
        {
            showErrorDialog("Amount should not be less than GBP " + formatAmount(minAmount));
            return;
        }
        else if(bdc.compareTo(bdb)>0)
        {
            showErrorDialog("Amount should be less than GBP " +  formatAmount(maxAmount));
            return;
        }
        // The balance side is the label text as displayed, including its "GBP " prefix, not the
        // raw availBalance string.
        if(isAmountAtLeast(String.valueOf(availBalanceView.getText()),String.valueOf(amountInput.getText())) == false)
        {
            showErrorDialog("Insufficient balance");
            return;
        }
        // Which tenure fields are checked follows their current visibility, set by
        // showSchemePicker. If both are hidden, no tenure check runs. Each visible field must be
        // non-empty and fall within its inclusive min..max range.
        if(monthsInput.isShown() && daysInput.isShown())
        {
            if(validateLength(R.id.monthsSpinner, getResources().getString(R.string.lblopenFd_8),false, 1) == false)
                return;
            if(Integer.parseInt(String.valueOf(monthsInput.getText())) < Integer.parseInt(minMonths))
            {
                showErrorDialog("Invalid Months, Minimum " + minMonths + " months allowed");
                return;
            }
            else if(Integer.parseInt(String.valueOf(monthsInput.getText())) > Integer.parseInt(maxMonths))
            {
                showErrorDialog("Invalid Months, Maximum " + maxMonths + " months allowed");
                return;
            }
            if(validateLength(R.id.daysSpinner, getResources().getString(R.string.lblopenFd_9),false, 1) == false)
                return;
            if(Integer.parseInt(String.valueOf(daysInput.getText())) < Integer.parseInt(minDays))
            {
                showErrorDialog("Invalid Days, Minimum " + minDays + " days allowed");
                return;
            }
            else if(Integer.parseInt(String.valueOf(daysInput.getText())) > Integer.parseInt(maxDays))
            {
                showErrorDialog("Invalid Days, Maximum " + maxDays + " days allowed");
                return;
            }
        }
        else if(monthsInput.isShown() && !daysInput.isShown())
        {
            if(validateLength(R.id.monthsSpinner, getResources().getString(R.string.lblopenFd_8),false, 1) == false)
                return;
            if(Integer.parseInt(String.valueOf(monthsInput.getText())) < Integer.parseInt(minMonths))
            {
                showErrorDialog("Invalid Months, Minimum " + minMonths + " months allowed");
                return;
            }
            else if(Integer.parseInt(String.valueOf(monthsInput.getText())) > Integer.parseInt(maxMonths))
            {
                showErrorDialog("Invalid Months, Maximum " + maxMonths + " months allowed");
                return;
            }
        }
        else if(!monthsInput.isShown() && daysInput.isShown())
        {
            if(validateLength(R.id.daysSpinner, getResources().getString(R.string.lblopenFd_9),false, 1) == false)
                return;
            if(Integer.parseInt(String.valueOf(daysInput.getText())) < Integer.parseInt(minDays))
            {
                showErrorDialog("Invalid Days, Minimum " + minDays + " days allowed");
                return;
            }
            else if(Integer.parseInt(String.valueOf(daysInput.getText())) > Integer.parseInt(maxDays))
            {
                showErrorDialog("Invalid Days, Maximum " + maxDays + " days allowed");
                return;
            }
        }
        // All checks passed, so the deposit details are sent to get the rate and maturity date.
        // handleResult then opens the confirmation.
        fetchFromServer("getFdRoiDetails");
    }

    /**
     * Only the two keys used by this screen go to callService, always with "getCustData". Any
     * other key does nothing.
     */
    public void fetchFromServer(String key)
    {
        if(key.equals("getAccountBalance") || key.equals("getFdRoiDetails"))
            callService("getCustData", key);
    }

    public void styleSchemeDialog(AlertDialog dialog)
    {
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if(textView != null)
        {
            textView.setTypeface(AppConfig.boldFont);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        // Only the negative (CANCEL) button is recoloured. The scheme list itself keeps the
        // adapter's layout.
        Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(btn != null)
        {
            btn.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn.setTypeface(AppConfig.mediumFont);
        }
    }

    /**
     * Compares the remainder of amount divided by step with zero. For example, "2500" with step
     * "500" gives 0.0 (true), and "2550" gives 50.0 (false). A step of "0" gives NaN, so the check
     * fails.
     */
    public boolean isMultipleOfMultiAmount(String strValue)
    {
        boolean isMultiple = false;
        Double value = (Double.parseDouble(strValue) % Double.parseDouble(multiAmount));
        if(value == 0.0)
            isMultiple = true;
        return isMultiple;
    }

    @Override
    public JSONObject buildParams(String key, JSONObject params)
    {
        // The two requests use different account field names: ACC_NUM with an "efields" entry for
        // the balance, and ACNUM for the deposit details.
        if(key.equalsIgnoreCase("getAccountBalance"))
        {
            params.put("METHOD_NAME", key);
            params.put("ACC_NUM", String.valueOf(fromAccountSpinner.getText()));
            params.put("efields", "ACC_NUM");
        }
        else if(key.equalsIgnoreCase("getFdRoiDetails"))
        {
            params.put("METHOD_NAME", key);
            params.put("ACNUM", String.valueOf(fromAccountSpinner.getText()));
            params.put("SCHM_CODE", schemeCode);
            params.put("TRAN_AMT", String.valueOf(amountInput.getText()));
            // Empty tenure inputs are sent as "0". A hidden field still sends its text, so a
            // hidden days field prefilled with "0" sends "0".
            if (!String.valueOf(monthsInput.getText()).equalsIgnoreCase(""))
                params.put("MONTHS", String.valueOf(monthsInput.getText()));
            else
                params.put("MONTHS", "0");
            if (!String.valueOf(daysInput.getText()).equalsIgnoreCase(""))
                params.put("DAYS", String.valueOf(daysInput.getText()));
            else
                params.put("DAYS", "0");
        }
        return params;
    }

    @Override
    public void handleResult(String key, JSONObject response)
    {
        try
        {
            // The in-progress flag is cleared first, so a later request isn't blocked even if
            // handling below fails. Exceptions in this method are swallowed.
            requestInProgress = false;
            if (key.equals("getAccountBalance"))
            {
                if (hasError())
                {
                    // When secureMode is false, any error is reported as an expired session with a
                    // restart. When it is true, the server's message is shown and the screen
                    // stays.
                    if (AppConfig.secureMode == false)
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    else
                        showErrorDialog(getMessage());
                }
                else
                    handleBalanceResponse(response);
            }
            else if(key.equals("getFdRoiDetails"))
            {
                if (hasError())
                {
                    if (AppConfig.secureMode == false)
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    else
                        showErrorDialog(getMessage());
                    return;
                }
                // Rate and maturity are reset before reading, so values from an earlier request
                // never reach the confirmation. Keys missing from the response leave their rows
                // out.
                roiValue = "";
                maturityDate = "";
                if(response.containsKey("ROI"))
                    roiValue = (String) response.get("ROI");
                if(response.containsKey("MATDATE"))
                    maturityDate = (String) response.get("MATDATE");
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        openConfirmation();
                    }
                });
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Builds the summary rows that FundTrfConfirmation reads from AppConfig.confirmationRows, and starts
     * it with the transaction extras.
     */
    public void openConfirmation()
    {
        // Rows are cleared first because the list is shared through AppConfig and may still hold
        // rows from a previous confirmation.
        AppConfig.confirmationRows.clear();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblopenFd_1));
        item.put("DESC", String.valueOf(fromAccountSpinner.getText()).trim());
        AppConfig.confirmationRows.add(item);
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblscheme));
        item.put("DESC", String.valueOf(schemeTypeInput.getText()).trim());
        AppConfig.confirmationRows.add(item);
        if (!roiValue.equalsIgnoreCase(""))
        {
            item = new HashMap<String, String>();
            item.put("KEY", getResources().getString(R.string.lblintrate));
            item.put("DESC", roiValue);
            AppConfig.confirmationRows.add(item);
        }
        if (!maturityDate.equalsIgnoreCase(""))
        {
            item = new HashMap<String, String>();
            item.put("KEY", getResources().getString(R.string.lblmatDate));
            item.put("DESC", maturityDate);
            AppConfig.confirmationRows.add(item);
        }
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblfddepAmt));
        item.put("DESC", String.valueOf(amountInput.getText()).trim());
        AppConfig.confirmationRows.add(item);

        // The tenure row follows the same visibility cases as validation. If both fields are
        // hidden, the row is added with its label but no DESC value.
        item = new HashMap<String, String>();
        item.put("KEY", getResources().getString(R.string.lblopenFd_7));
        if(monthsInput.isShown() && daysInput.isShown())
            item.put("DESC", String.valueOf(monthsInput.getText()).trim() + " Months / " + String.valueOf(daysInput.getText()).trim() + " Days");
        else if(monthsInput.isShown() && !daysInput.isShown())
            item.put("DESC", String.valueOf(monthsInput.getText()).trim() + " Months ");
        else if(!monthsInput.isShown() && daysInput.isShown())
            item.put("DESC", String.valueOf(daysInput.getText()).trim() + " Days ");
        AppConfig.confirmationRows.add(item);
        // The extras repeat the request values, with empty tenure again sent as "0", so the
        // confirmation screen has the full transaction without reading the form.
        Intent next = new Intent(activity, FundTrfConfirmation.class);
        next.putExtra("TITLE", String.valueOf(titleView.getText()));
        next.putExtra("TYPE", "FDOPEN");
        next.putExtra("ACNT_NUMBER", String.valueOf(fromAccountSpinner.getText()));
        next.putExtra("TRAN_AMOUNT", String.valueOf(amountInput.getText()));
        next.putExtra("SCHM_CODE", schemeCode);
        if (!String.valueOf(monthsInput.getText()).equalsIgnoreCase(""))
            next.putExtra("MONTHS", String.valueOf(monthsInput.getText()));
        else
            next.putExtra("MONTHS", "0");
        if (!String.valueOf(daysInput.getText()).equalsIgnoreCase(""))
            next.putExtra("DAYS", String.valueOf(daysInput.getText()));
        else
            next.putExtra("DAYS", "0");
        // Auto-renew maps to "A" when on and "N" when off. NOMIN is always sent as "Y"; the
        // nomination switch is not read here.
        next.putExtra("RENEW", autoRenewSwitch.isChecked() == true ? "A" : "N");
        next.putExtra("NOMIN", "Y");
        // Request code 2 is the value onActivityResult matches to recognise the confirmation's
        // result.
        startActivityForResult(next, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // appContext is pointed back at this screen, since the confirmation activity may have
        // reassigned it.
        appContext = activity;
        if(requestCode == 2)
        {
            // A successful confirmation clears the shared rows and closes this screen too. A
            // cancel only clears the rows, leaving the form filled for another try. Any other
            // result code leaves the rows as they are.
            if(resultCode == Activity.RESULT_OK)
            {
                AppConfig.confirmationRows.clear();
                finish();
            }
            if (resultCode == Activity.RESULT_CANCELED)
                AppConfig.confirmationRows.clear();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The session is checked on every return to the foreground, including after the
        // confirmation screen. An invalid session triggers a restart through showErrorAndRestart.
        appContext = activity;
        if(!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");
    }
}
