/*
 * Lets the user pick one of their savings, current or overdraft accounts and a date range, then
 * requests an account statement through the base activity's callService. onCreate fills the
 * account dropdown from AppConfig's from-accounts and presets the range to yesterday through
 * today. It also makes both date fields open a date picker instead of a keyboard. The shared
 * picker callback uses pickerTarget to decide which field it updates and rejects a reversed range,
 * while the proceed button rejects spans longer than 90 days. buildParams supplies the request
 * fields for the chosen transaction, and handleResult reacts to the reply with a dialog or by
 * finishing the screen.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BobReqStmt extends MConnectBaseActivity{
    /**
     * Last date accepted from the picker for either field, with the month stored 1-based; both
     * cases of the date callback overwrite these same three values.
     */
    int selectedYear,selectedMonth,selectedDay;
    MaterialBetterSpinner accountSpinner;
    EditText fromDateField, toDateField;
    Button proceedButton;
    /**
     * Static handle to the live screen, used by the listeners, runnables and Toasts below and
     * reassigned on every onCreate.
     */
    public static Activity reqStmtActivity;
    TextView titleView;
    /**
     * Yesterday as Calendar parts with a 0-based month; this is the initial text of the From field
     * and the starting date of its picker.
     */
    int defaultFromDay, defaultFromMonth, defaultFromYear;
    /**
     * Today as Calendar parts with a 0-based month; this is the initial text of the Upto field and
     * the starting date of its picker.
     */
    int currentDay, currentMonth, currentYear;
    /**
     * Selects the field the shared date callback writes: 1 for From and 2 for Upto, set by the
     * touch listeners just before the picker opens; 0 until then, a value the callback's switch
     * ignores.
     */
    int pickerTarget=0;
    static final int FROM_DATE_DIALOG_ID=998;
    static final int UPTO_DATE_DIALOG_ID=999;
    /**
     * Most recently built picker; onCreateDialog also returns it for an id it does not recognise.
     */
    DatePickerDialog _date = null;
    /**
     * Sent as FILE_PATH for a DownloadProcessor request; it holds the empty string it is
     * initialised with here.
     */
    String filePath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            reqStmtActivity = this;
            // appContext is the base class's current screen; onResume sets it again each time the
            // screen returns.
            appContext = reqStmtActivity;

            Bundle bd = getIntent().getExtras();
            titleView=(TextView) findViewById(R.id.title);
            final TextView lblInstruction1 = (TextView)findViewById(R.id.lblInstruction1);
            final TextView lblInstruction2 = (TextView)findViewById(R.id.lblInstruction2);
            final TextView lblInstruction3 = (TextView)findViewById(R.id.lblInstruction3);
            lblInstruction1.setTypeface(AppConfig.boldFont);
            lblInstruction2.setTypeface(AppConfig.boldFont);
            lblInstruction3.setTypeface(AppConfig.boldFont);

            accountSpinner = (MaterialBetterSpinner) findViewById(R.id.accountSpinner);
            fromDateField = (EditText) findViewById(R.id.fromdate);
            toDateField = (EditText) findViewById(R.id.todate);
            proceedButton = (Button) findViewById(R.id.proceed);

            titleView.setTypeface(AppConfig.regularFont);
            accountSpinner.setTypeface(AppConfig.boldFont);
            fromDateField.setTypeface(AppConfig.boldFont);
            toDateField.setTypeface(AppConfig.boldFont);
            proceedButton.setTypeface(AppConfig.mediumFont);

            JSONObject crMap = (JSONObject) AppConfig.getFromAccounts();
            // Only entries whose SCHEME_TYPE is SBA, CAA or ODA, compared case-insensitively, are
            // offered. The list is scanned twice: first to count matches so the array can be
            // sized, then to copy each match's AC_NO in list order.
            JSONArray accountList = (JSONArray) crMap.get("FRMAC");
            if (accountList != null && accountList.size() > 0) {
                int sbCount = 0;
                for (Object entry : accountList) {
                    HashMap hl = (JSONObject) entry;
                    if (hl.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                            hl.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")||
                            hl.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        sbCount++;
                    }
                }
                String[] sbAcntList = new String[sbCount];
                // j advances only on a match, so after the loop it equals sbCount and the array
                // has no empty slots.
                int j = 0;
                for (Object entry1 : accountList) {
                    HashMap hl1 = (JSONObject) entry1;
                    if (hl1.get("SCHEME_TYPE").toString().equalsIgnoreCase("SBA") ||
                            hl1.get("SCHEME_TYPE").toString().equalsIgnoreCase("CAA")||
                            hl1.get("SCHEME_TYPE").toString().equalsIgnoreCase("ODA")) {
                        sbAcntList[j] = hl1.get("AC_NO").toString();
                        j++;
                    }
                }

                ArrayAdapter<String> acAccAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, sbAcntList);
                accountSpinner.setAdapter(acAccAdapter);

                // The check uses the size of the unfiltered list, so one matching account is
                // filled in only when it is the sole entry; with several entries of which one
                // matches, the user still picks it.
                if (accountList.size() == 1 && sbAcntList.length > 0) {
                    accountSpinner.setText(sbAcntList[0]);
                }
            }

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty account choice stops the request here, before the dates are read.
                    if(!validateSpinner(R.id.accountSpinner,getResources().getString(R.string.lblaadhaarseeding_1))){
                        return;
                    }
                    // Both fields only ever hold dd-MM-yyyy text written by this screen; if
                    // parsing still fails, the ParseException is caught and the tap has no effect.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        Date fromDate = formatter.parse(String.valueOf(fromDateField.getText()));
                        Date toDate = formatter.parse(String.valueOf(toDateField.getText()));
                        // Arguments are (to, from). The check fails when Upto is more than 90
                        // whole days after From: a 91-day span gives a day difference of -91 and
                        // shows the error instead of calling the service.
                        if(!isWithinThreeMonths(toDate,fromDate)){
                            showErrorDialog("Maximum 3 months allowed");
                            return;
                        }else{
                            invokeStatementService("generateAcntStmt");
                        }
                    } catch (ParseException e) {
                        //Unused
                    }
                }
            });

            Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls the month and year as needed, so on the first of a month this
            // yields the last day of the previous month.
            calendar.add(Calendar.DATE,-1);//Reduce one day
            calendar.getTime();//return a date one day before the today's date
            defaultFromDay = calendar.get(Calendar.DATE);
            defaultFromMonth = calendar.get(Calendar.MONTH);
            defaultFromYear = calendar.get(Calendar.YEAR);

            Calendar c = Calendar.getInstance();
            c.getTime();//return today's date
            currentDay = c.get(Calendar.DATE);
            currentMonth = c.get(Calendar.MONTH);
            currentYear = c.get(Calendar.YEAR);

            // Without a key listener the field cannot be typed into, so its date can only come
            // from the picker opened on touch.
            fromDateField.setKeyListener(null);
            fromDateField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_date_range, 0);
            fromDateField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Only ACTION_UP opens the picker, so one tap opens one dialog; returning
                        // true consumes that event, while down and move events fall through with
                        // false.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            pickerTarget=1;
                            // showDialog builds the dialog through onCreateDialog the first time
                            // an id is used and reuses that same dialog afterwards.
                            showDialog(FROM_DATE_DIALOG_ID);
                            return true;
                        }
                    } catch (Exception e) {
                        //Unused
                    }
                    return false;
                }
            });

            toDateField.setKeyListener(null);
            toDateField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_date_range,0);
            toDateField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            pickerTarget=2;
                            showDialog(UPTO_DATE_DIALOG_ID);
                            return true;
                        }
                    } catch (Exception e) {
                        //Unused
                    }
                    return false;
                }
            });

            // The stored month is 0-based, hence the +1. formatDateParts zero-pads the parts and
            // appends an abbreviated month name that the split then drops: day 5 of month index 2
            // gives "5-3-yyyy", then "05-03-yyyy-Mar", then "05-03-yyyy".
            String lastDate = defaultFromDay + "-"  + (defaultFromMonth+1) + "-" + defaultFromYear;
            String lastDateParts[] = formatDateParts(lastDate).split("-");
            String finalFromDate = lastDateParts[0] + "-" + lastDateParts[1] + "-" + lastDateParts[2];
            fromDateField.setText(finalFromDate);

            String currDate = currentDay + "-" + (currentMonth+1) + "-" + currentYear;
            String todayDateParts[] = formatDateParts(currDate).split("-");
            String finalUptoDate = todayDateParts[0] + "-" + todayDateParts[1] + "-" + todayDateParts[2];
            toDateField.setText(finalUptoDate);
        }catch (Exception e){
            //Unused
        }
    }

    /**
     * Parses a d-M-yyyy string and rebuilds it as dd-MM-yyyy plus a fourth part, the month
     * abbreviated in the default locale. If parsing fails, all four parts stay empty and the
     * result is "---".
     */
    public String formatDateParts(String dateVal) {
        String formattedDate = null;

        SimpleDateFormat srcDt = new SimpleDateFormat("dd-MM-yyyy");
        Date destDt = null;
        String dd = "", mm = "", yyyy = "", mmm="";
        try {
            destDt = srcDt.parse(dateVal);
            dd = new SimpleDateFormat("dd").format(destDt);
            mm = new SimpleDateFormat("MM").format(destDt);
            yyyy = new SimpleDateFormat("yyyy").format(destDt);
            mmm = new SimpleDateFormat("MMM").format(destDt);
        } catch (ParseException e) {
            //Unused
        }
        formattedDate = dd + "-" + mm + "-" + yyyy +"-" + mmm;

        return formattedDate;
    }

    /**
     * One listener serves both pickers, and pickerTarget decides which field is checked and
     * written. A rejected date shows a Toast and leaves that field's current text unchanged.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year1, int month, int day) {
            int toDateMonth, tDay;
            int fDay;
            try {
                switch (pickerTarget){
                    case 1: //"FROM DATE"
                        SimpleDateFormat frmDtFormatter = new SimpleDateFormat("dd-MM-yyyy");
                        // DatePicker months are 0-based; adding 1 makes the text match the
                        // dd-MM-yyyy pattern being parsed.
                        toDateMonth = month + 1;
                        Date frmDate = frmDtFormatter.parse(day + "-" + toDateMonth + "-" + Integer.toString(year1));
                        Date toDate = frmDtFormatter.parse(String.valueOf(toDateField.getText()));
                        // The new From date is compared with the current Upto text; a From date
                        // equal to Upto passes.
                        if(!isRangeOrdered(toDate, frmDate)){
                            Toast.makeText(reqStmtActivity, "From Date cannot be greater than Upto Date", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            selectedYear = year1;
                            selectedMonth = (month+1);
                            selectedDay = day;
                            fDay = selectedDay;
                            // %02d pads to two digits, so the field keeps the dd-MM-yyyy form that
                            // the proceed button and this callback parse.
                            String formatFromDay = String.format("%02d", fDay);
                            String formatFromMnth = String.format("%02d", selectedMonth);
                            fromDateField.setText(formatFromDay + "-" + formatFromMnth + "-" +Integer.toString(selectedYear));
                        }
                        return;
                    case 2: //"TO DATE"
                        SimpleDateFormat toDtFormatter = new SimpleDateFormat("dd-MM-yyyy");
                        Date fromDate = toDtFormatter.parse(String.valueOf(fromDateField.getText()));
                        toDateMonth = month + 1;
                        Date toDate1 = toDtFormatter.parse(day + "-" + toDateMonth + "-" + Integer.toString(year1));
                        // Mirror of case 1: the new Upto date is checked against the current From
                        // text.
                        if (!isRangeOrdered(toDate1, fromDate)) {
                            Toast.makeText(reqStmtActivity, "Upto Date cannot be less than From Date", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            selectedYear = year1;
                            selectedMonth = (month+1);
                            selectedDay = day;
                            tDay = selectedDay;
                            String formatToDay = String.format("%02d", tDay);
                            String formatToMnth = String.format("%02d", selectedMonth);
                            toDateField.setText(formatToDay + "-" + formatToMnth + "-" + Integer.toString(selectedYear));
                        }
                        return;
                }

            } catch (ParseException e) {
                //Unused
            }
        }
    };

    /**
     * Takes (later, earlier). The millisecond gap date2 minus date1 is divided by the length of a
     * day and truncated toward zero. The result is false only when date2 is at least one whole day
     * after date1, so the same day or a part-day gap returns true; date2 one day after date1 gives
     * diff 1 and false.
     */
    public Boolean isRangeOrdered(Date date1, Date date2) {
        long msDiff = date2.getTime() - date1.getTime();
        long diff = msDiff / (24 * 60 * 60 * 1000);
        if (diff > 0){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Takes (to, from); diff is from minus to in whole days, so it is negative when to is later. A
     * span of up to 90 days, or any case where to is not after from, returns true; 91 days gives
     * -91 and false.
     */
    public Boolean isWithinThreeMonths(Date date1, Date date2) {
        long msDiff = date2.getTime() - date1.getTime();
        long diff = msDiff / (24 * 60 * 60 * 1000);
        if (diff < -90){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Maps a transaction to the ack name passed to callService: generateAcntStmt pairs with
     * getCustData and DownloadProcessor with FileDownloadAdapter. Any other name returns without a
     * call. buildParams then fills the request for the same transaction name.
     */
    public void invokeStatementService(final String transaction) {
        String ack = "";
        if (transaction.equals("generateAcntStmt")) {
            ack = "getCustData";
        } else if (transaction.equals("DownloadProcessor")) {
            ack = "FileDownloadAdapter";
        }else{
            return;
        }
        callService(ack, transaction);
    }

    /**
     * Posts to the UI thread so it can be called from a service reply. The dialog is not
     * cancelable, and its OK button hides the soft keyboard if some view has focus.
     */
    public void showMessageDialog(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder adBuild = new AlertDialog.Builder(BobReqStmt.this);
                    adBuild.setTitle(getResources().getString(R.string.app_name));
                    adBuild.setMessage(message);
                    adBuild.setCancelable(false);
                    adBuild.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                View _focusedV = reqStmtActivity.getCurrentFocus();
                                if (_focusedV != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(_focusedV.getWindowToken(), 0);
                                }
                            } catch (Exception e) {
                                //Unused
                            }
                        }
                    });
                    AlertDialog alertDialog = adBuild.create();
                    alertDialog.show();
                    styleDialogButtons(alertDialog, true, false);
                }
            });
        } catch (Exception e) {
            //Unused
        }
    }

    @Override
    public JSONObject buildParams(String method_name, JSONObject requestParams) {
        if (method_name.equalsIgnoreCase("generateAcntStmt")) {
            requestParams.put("METHOD_NAME", method_name);
            requestParams.put("CUST_ID", AppConfig.customerId);
            requestParams.put("ACNT_NUM", String.valueOf(accountSpinner.getText()));
            requestParams.put("FROM_DATE", String.valueOf(fromDateField.getText()));
            requestParams.put("UPTO_DATE", String.valueOf(toDateField.getText()));
            requestParams.put("SERVICE_CODE", "ACNTSTMT");
            requestParams.put("efields", "CUST_ID");
        } else if (method_name.equalsIgnoreCase("DownloadProcessor")) {
            requestParams.put("METHOD_NAME", method_name);
            requestParams.put("FILE_PATH",filePath);
        }
        return requestParams;
    }

    @Override
    public void handleResult(String transaction, JSONObject response) {
        try {
            // requestInProgress is cleared on every result, before the transaction is examined.
            requestInProgress = false;
            // Only the statement reply is acted on; a reply to any other transaction only clears
            // the in-progress flag.
            if (transaction.equals("generateAcntStmt")) {
                // Hiding the keyboard touches views, so it is posted to the UI thread.
                reqStmtActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    View _focusedV = reqStmtActivity.getCurrentFocus();
                                    if (_focusedV != null) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(_focusedV.getWindowToken(), 0);
                                    }
                                } catch (Exception e) {
                                    //Unused
                                }
                            }
                        });
                // On an error reply outside secure mode, the user is sent to log in again; in
                // secure mode the base class's message is shown and the screen stays open.
                if (hasError()) {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                    } else {
                        showMessageDialog(getMessage());
                    }
                } else{
                    // Without an error, the server's MESSAGE text goes to showErrorAndFinish,
                    // which ends this screen after the reply.
                    showErrorAndFinish(String.valueOf(response.get("MESSAGE")));
                }
            }
        }catch (Exception e){
            //Unused
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored on this screen
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case FROM_DATE_DIALOG_ID:
                _date = new DatePickerDialog(this,
                        R.style.DateDialogTheme, dateSetListener, defaultFromYear, defaultFromMonth, defaultFromDay);
                Date dateObj = Calendar.getInstance().getTime();
                _date.getDatePicker().setMaxDate(dateObj.getTime());
                return _date;
            case UPTO_DATE_DIALOG_ID:
                _date = new DatePickerDialog(this,
                        R.style.DateDialogTheme, dateSetListener, currentYear, currentMonth, currentDay);
                Date date = Calendar.getInstance().getTime();
                _date.getDatePicker().setMaxDate(date.getTime());
                return _date;
        }
        return _date;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // appContext is pointed back at this screen each time it returns to the foreground, and
        // then an expired session sends the user to log in again.
        appContext = reqStmtActivity;
        boolean sessionStatus = isSessionValid();
        if (!sessionStatus) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }
}
