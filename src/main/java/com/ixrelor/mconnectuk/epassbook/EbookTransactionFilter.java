/*
 * Screen where the user sets a transaction filter for one account: a date range, an amount range,
 * a debit, credit or all type, and remarks. These are then handed to AccountTranFilter. initDates
 * reads the account's sync bounds from the local database and computes today and yesterday.
 * onCreateDialog uses those values to build the two date pickers. Both pickers share
 * dateSetListener, and pickerMode routes each picked date to the from or upto field after an
 * ordering check. The type buttons swap paired plain and highlighted layouts while updating
 * tranType. Proceed validates the amounts and starts the next activity with the field texts.
 */
package com.ixrelor.mconnectuk.epassbook;

import org.json.simple.JSONObject;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EbookTransactionFilter extends MConnectBaseActivity {
    private DatabaseHelper dbAdapter;
    /**
     * Static so the anonymous listeners and onResume can reach this screen as a context for toasts
     * and intents; it is reassigned on each onCreate.
     */
    public static Activity currentActivity;
    TextView timeDurationLabel, amountLabel, tranTypeLabel,
            allTypeLabel, debitTypeLabel, creditTypeLabel;
    EditText fromDateField, toDateField, fromAmountField, uptoAmountField, remarksField;
    RelativeLayout allTypeButton, debitTypeButton,
            creditTypeButton, allTypeEnabledLayout,
            debitTypeEnabledLayout, creditTypeEnabledLayout;
    Button proceedButton, cancelButton;
    int selectedYear, selectedMonth, selectedDay, todayYear, todayMonth, todayDay, yesterdayYear, yesterdayMonth, yesterdayDay;
    /**
     * Tells the shared dateSetListener which field the picked date belongs to: 1 is the from field
     * and 2 is the upto field. At 0, before any field is touched, onDateSet changes nothing.
     */
    int pickerMode = 0;
    /**
     * Rows returned by initDates' query; only the first row is read.
     */
    ArrayList<ContentValues> response;
    DatePickerDialog datePickerDialog = null;
    // "A" = all, "D" = debit, "C" = credit
    String tranType = "A";

    /**
     * Takes the gap e minus s in milliseconds and truncates it to whole days. It returns false
     * only when e is at least one full day (86,400,000 ms) after s. For example, e two days after
     * s gives 172,800,000 / 86,400,000 = 2, so the result is false. Equal dates give 0 and e
     * before s gives a negative value, so both return true. Callers pass the upto date as s and
     * the from date as e, so it rejects a from date later than upto.
     */
    public Boolean isDateOrderValid(Date s, Date e) {
        long diff = e.getTime() - s.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);

        if (diffDays > 0)
            return false;
        else
            return true;
    }

    /**
     * Each type option is a pair of layouts: a plain one (a) and a highlighted one (b). Passing
     * true shows the highlight and hides the plain layout; false does the reverse, so exactly one
     * of the pair is visible.
     */
    public void toggleLayouts(RelativeLayout a, RelativeLayout b, boolean type) {
        if (type) {
            a.setVisibility(View.GONE);
            b.setVisibility(View.VISIBLE);
        } else {
            a.setVisibility(View.VISIBLE);
            b.setVisibility(View.GONE);
        }
    }

    /**
     * Single listener for both pickers; the month it receives is zero-based, hence the +1 wherever
     * it is stored or parsed.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Date s;
            SimpleDateFormat sdf;
            Date enw;
            switch (pickerMode) {
                case 1:
                    try {
                        sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                        // Builds the picked date unpadded, e.g. day 5 and month index 2 give
                        // "5-3-" plus the year. The dd-MM pattern still parses this because
                        // numeric fields accept fewer digits.
                        s = sdf.parse(day + "-" + (month + 1) + "-" + Integer.toString(year));
                        enw = sdf.parse(String.valueOf(toDateField.getText()));
                        // Arguments are (upto, newFrom), so the pick is refused when the new from
                        // date falls a whole day or more after the current upto date.
                        if (isDateOrderValid(enw, s)) {
                            selectedYear = year;
                            selectedMonth = (month + 1);
                            selectedDay = day;

                            // Zero-pads day and month so the field always reads dd-MM-yyyy, e.g.
                            // "05-03-" plus the year. The other listener branch and onCreateDialog
                            // parse that form back.
                            String ss = String.format("%02d", selectedDay),
                                    sm = String.format("%02d", selectedMonth),
                                    se = Integer.toString(selectedYear);
                            fromDateField.setText(ss + "-" + sm + "-" + se);
                        } else {
                            Toast.makeText(currentActivity, "From Date cannot be greater than Upto Date", Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException ex) {
                        // Reached when the upto field holds no parseable date, for example before
                        // it is first set or after Cancel clears it. The pick is then stored
                        // without any ordering check.
                        selectedYear = year;
                        selectedMonth = (month + 1);
                        selectedDay = day;

                        String ss = String.format("%02d", selectedDay),
                                sm = String.format("%02d", selectedMonth),
                                se = Integer.toString(selectedYear);

                        fromDateField.setText(ss + "-" + sm + "-" + se);
                    }
                    break;
                case 2:
                    try {
                        sdf = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                        s = sdf.parse(String.valueOf(fromDateField.getText()));
                        // Mirror of the from case: the current from text is parsed and the newly
                        // picked date becomes the upto side of the comparison.
                        enw = sdf.parse(day + "-" + (month + 1) + "-" + Integer.toString(year));
                        if (isDateOrderValid(enw, s)) {
                            selectedYear = year;
                            selectedMonth = (month + 1);
                            selectedDay = day;

                            String ss = String.format("%02d", selectedDay),
                                    sm = String.format("%02d", selectedMonth),
                                    se = Integer.toString(selectedYear);
                            toDateField.setText(ss + "-" + sm + "-" + se);
                        } else {
                            Toast.makeText(currentActivity, "Upto Date cannot be less than From Date", Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException ex) {
                        // Same fallback as the from branch: if the from field cannot be parsed,
                        // the upto date is accepted unchecked.
                        selectedYear = year;
                        selectedMonth = (month + 1);
                        selectedDay = day;

                        String ss = String.format("%02d", selectedDay),
                                sm = String.format("%02d", selectedMonth),
                                se = Integer.toString(selectedYear);

                        toDateField.setText(ss + "-" + sm + "-" + se);
                    }
                    break;
            }
        }
    };

    @Override
    public void handleResult(String type, JSONObject m) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentActivity = this;
            appContext = this;

            // Opened and closed around each query in initDates, which must run before either date
            // picker is built.
            dbAdapter = new DatabaseHelper(getBaseContext());

            final Bundle bundle = getIntent().getExtras();

            timeDurationLabel = (TextView) findViewById(R.id.lbltimeDuration);
            amountLabel = (TextView) findViewById(R.id.lblamount);
            tranTypeLabel = (TextView) findViewById(R.id.lbltranType);

            allTypeLabel = (TextView) findViewById(R.id.allType);
            debitTypeLabel = (TextView) findViewById(R.id.debitType);
            creditTypeLabel = (TextView) findViewById(R.id.creditType);

            TextView allTypeEnableLabel = (TextView) findViewById(R.id.allType_enable);
            TextView debitTypeEnableLabel = (TextView) findViewById(R.id.debitType_enable);
            TextView creditTypeEnableLabel = (TextView) findViewById(R.id.creditType_enable);

            allTypeButton = (RelativeLayout) findViewById(R.id.btnallType);
            debitTypeButton = (RelativeLayout) findViewById(R.id.btndebitType);
            creditTypeButton = (RelativeLayout) findViewById(R.id.btncreditType);

            allTypeEnabledLayout = (RelativeLayout) findViewById(R.id.btnallType_enable);
            debitTypeEnabledLayout = (RelativeLayout) findViewById(R.id.btndebitType_enable);
            creditTypeEnabledLayout = (RelativeLayout) findViewById(R.id.btncreditType_enable);

            fromAmountField = (EditText) findViewById(R.id.fromAmount);
            uptoAmountField = (EditText) findViewById(R.id.uptoAmount);

            fromDateField = (EditText) findViewById(R.id.fromdate);
            toDateField = (EditText) findViewById(R.id.todate);

            remarksField = (EditText) findViewById(R.id.remarks);

            proceedButton = (Button) findViewById(R.id.proceed);
            cancelButton = (Button) findViewById(R.id.cancel);

            fromDateField.setTypeface(AppConfig.boldFont);
            toDateField.setTypeface(AppConfig.boldFont);

            timeDurationLabel.setTypeface(AppConfig.boldFont);
            amountLabel.setTypeface(AppConfig.boldFont);
            tranTypeLabel.setTypeface(AppConfig.boldFont);

            allTypeLabel.setTypeface(AppConfig.boldFont);
            debitTypeLabel.setTypeface(AppConfig.boldFont);
            creditTypeLabel.setTypeface(AppConfig.boldFont);

            proceedButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);

            // Runs before any listener can open a picker, so the sync bounds and the
            // today/yesterday defaults are ready for onCreateDialog.
            initDates();

            // Tapping a plain option highlights it, clears the other two and records its type
            // code.
            allTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayouts(allTypeButton, allTypeEnabledLayout, true);
                    toggleLayouts(debitTypeButton, debitTypeEnabledLayout, false);
                    toggleLayouts(creditTypeButton, creditTypeEnabledLayout, false);
                    tranType = "A";
                }
            });

            // Tapping an already highlighted option clears every highlight and falls back to "A"
            // (all), so all three plain layouts show again.
            allTypeEnabledLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayouts(allTypeButton, allTypeEnabledLayout, false);
                    toggleLayouts(debitTypeButton, debitTypeEnabledLayout, false);
                    toggleLayouts(creditTypeButton, creditTypeEnabledLayout, false);
                    tranType = "A";
                }
            });

            debitTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayouts(allTypeButton, allTypeEnabledLayout, false);
                    toggleLayouts(debitTypeButton, debitTypeEnabledLayout, true);
                    toggleLayouts(creditTypeButton, creditTypeEnabledLayout, false);
                    tranType = "D";
                }
            });

            debitTypeEnabledLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayouts(allTypeButton, allTypeEnabledLayout, false);
                    toggleLayouts(debitTypeButton, debitTypeEnabledLayout, false);
                    toggleLayouts(creditTypeButton, creditTypeEnabledLayout, false);
                    tranType = "A";
                }
            });

            creditTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayouts(allTypeButton, allTypeEnabledLayout, false);
                    toggleLayouts(debitTypeButton, debitTypeEnabledLayout, false);
                    toggleLayouts(creditTypeButton, creditTypeEnabledLayout, true);
                    tranType = "C";
                }
            });

            creditTypeEnabledLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLayouts(allTypeButton, allTypeEnabledLayout, false);
                    toggleLayouts(debitTypeButton, debitTypeEnabledLayout, false);
                    toggleLayouts(creditTypeButton, creditTypeEnabledLayout, false);
                    tranType = "A";
                }
            });

            // Cancel clears the fields and highlights and resets tranType to "A" (all), matching
            // the cleared highlights.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allTypeButton.setVisibility(View.VISIBLE);
                    allTypeEnabledLayout.setVisibility(View.GONE);
                    debitTypeButton.setVisibility(View.VISIBLE);
                    debitTypeEnabledLayout.setVisibility(View.GONE);
                    creditTypeButton.setVisibility(View.VISIBLE);
                    creditTypeEnabledLayout.setVisibility(View.GONE);

                    fromDateField.setText("");
                    toDateField.setText("");
                    fromAmountField.setText("");
                    uptoAmountField.setText("");
                    remarksField.setText("");
                    tranType = "A";

                }
            });

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Validation only runs when at least one amount is filled; with both blank the
                    // filter proceeds without an amount range.
                    if (!(String.valueOf(fromAmountField.getText()).equalsIgnoreCase("")) || !(String.valueOf(uptoAmountField.getText()).equalsIgnoreCase(""))) {

                        String fromAmount = String.valueOf(fromAmountField.getText()).replace(",", "");
                        String uptoAmount = String.valueOf(uptoAmountField.getText()).replace(",", "");

                        // When only one bound is given it is copied into the other, so the
                        // comparison below always has two values. For example, from "1,500" with
                        // upto blank becomes 1500 versus 1500 and passes.
                        if (String.valueOf(fromAmountField.getText()).equalsIgnoreCase("")) {
                            fromAmount = uptoAmount;
                        } else if (String.valueOf(uptoAmountField.getText()).equalsIgnoreCase("")) {
                            uptoAmount = fromAmount;
                        }

                        // Commas, backticks and spaces are stripped before BigDecimal parsing. Any
                        // other non-numeric text makes the BigDecimal constructor throw
                        // NumberFormatException, which is reported as an invalid amount.
                        fromAmount = fromAmount.replace("`", "").replace(" ", "");
                        uptoAmount = uptoAmount.replace("`", "").replace(" ", "");

                        try {
                            // BigDecimal.compareTo returns -1, 0 or 1 and ignores scale, so
                            // "1500.00" and "1500" are equal. Only a from amount strictly above
                            // upto is rejected; e.g. 2000 against 1500 gives 1 and shows the
                            // error.
                            if (new BigDecimal(fromAmount).compareTo(new BigDecimal(uptoAmount)) == 1) {
                                showErrorDialog("From Amount cannot be more then " + fromAmount);
                                return;
                            }
                        } catch (NumberFormatException nfe) {
                            showErrorDialog("Please enter a valid amount");
                            return;
                        }
                    }

                    // The extras carry the raw field texts, commas included and blanks as empty
                    // strings, not the cleaned values compared above. The account number is passed
                    // through unchanged from this screen's own intent.
                    Intent eccIntent = new Intent(currentActivity, AccountTranFilter.class);
                    eccIntent.putExtra("AC_NO", getIntent().getStringExtra("AC_NO"));
                    eccIntent.putExtra("REMARKS", String.valueOf(remarksField.getText()));
                    eccIntent.putExtra("FROMDATE", String.valueOf(fromDateField.getText()));
                    eccIntent.putExtra("UPTODATE", String.valueOf(toDateField.getText()));
                    eccIntent.putExtra("FROMAMT", String.valueOf(fromAmountField.getText()));
                    eccIntent.putExtra("UPTOAMT", String.valueOf(uptoAmountField.getText()));
                    eccIntent.putExtra("TRANTYPE", tranType);
                    startActivity(eccIntent);
                }
            });

            // Removing the key listener stops typing into the date fields, so their text comes
            // only from the picker and keeps the dd-MM-yyyy form the listener parses.
            fromDateField.setKeyListener(null);
            fromDateField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_date_range, 0);
            fromDateField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {

                        // Acting only on ACTION_UP opens one dialog per tap. pickerMode must be
                        // set before showDialog because the shared listener reads it when a date
                        // is chosen.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            pickerMode = 1;
                            // Activity-managed dialogs call onCreateDialog only on the first
                            // showDialog for an id and reuse the result afterwards. The starting
                            // date and bounds therefore come from the values present at first
                            // open.
                            showDialog(998);
                            return true;
                        }
                        return false;
                    } catch (Exception ex) {
                    }
                    return false;
                }
            });

            // Same read-only setup as the from field; its picker uses id 999 and pickerMode 2.
            toDateField.setKeyListener(null);
            toDateField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_date_range, 0);
            toDateField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            pickerMode = 2;
                            showDialog(999);
                            return true;
                        }
                        return false;
                    } catch (Exception ex) {
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Date syncStartDate;
        Date syncLastDate;

        switch (id) {
            // The from picker starts on yesterday. Calendar.MONTH and DatePickerDialog both use
            // zero-based months, so the stored month needs no adjustment.
            case 998:
                //create a new DatePickerDialog with values you want to show
                datePickerDialog = new DatePickerDialog(this,
                        R.style.DateDialogTheme, dateSetListener, yesterdayYear, yesterdayMonth, yesterdayDay);

                try {
                    // syncMaxDate becomes the earliest selectable date and syncEndDate the latest.
                    // If syncMaxDate fails to parse, neither bound is set, because setMaxDate
                    // comes after it in the same try.
                    syncStartDate = new SimpleDateFormat("dd-MM-yyyy").parse(syncMaxDate);
                    datePickerDialog.getDatePicker().setMinDate(syncStartDate.getTime());

                    syncLastDate = new SimpleDateFormat("dd-MM-yyyy").parse(syncEndDate);
                    datePickerDialog.getDatePicker().setMaxDate(syncLastDate.getTime());
                } catch (ParseException pe) {
                }
                break;
            // The upto picker starts on today but otherwise gets the same bounds as the from
            // picker.
            case 999:
                //create a new DatePickerDialog with values you want to show
                datePickerDialog = new DatePickerDialog(this,
                        R.style.DateDialogTheme, dateSetListener, todayYear, todayMonth, todayDay);

                try {
                    syncStartDate = new SimpleDateFormat("dd-MM-yyyy").parse(syncMaxDate);
                    datePickerDialog.getDatePicker().setMinDate(syncStartDate.getTime());

                    syncLastDate = new SimpleDateFormat("dd-MM-yyyy").parse(syncEndDate);
                    datePickerDialog.getDatePicker().setMaxDate(syncLastDate.getTime());
                } catch (ParseException pe) {
                }
                break;
        }
        // Returns the dialog just built. For an id other than 998 or 999 it returns whatever
        // datePickerDialog last held, which is null before either picker is built.
        return datePickerDialog;
    }

    /**
     * This screen sends no request of its own, so the parameters pass through unchanged.
     */
    @Override
    public JSONObject buildParams(String type, JSONObject m) {
        return m;
    }

    /**
     * Both bounds come from the account's sync row in initDates and stay at their initial value if
     * no row is found. They are read as dd-MM-yyyy.
     */
    String syncMaxDate = "";
    String syncEndDate = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Points appContext back at this screen on every return to it, then checks the session. An
        // expired session sends the user back to log in instead of showing the filter.
        appContext = currentActivity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
            return;
        }
    }

    public void initDates() {

        dbAdapter.open();
        // Single quotes in the account number are doubled so it stays inside the SQL string
        // literal. A missing AC_NO extra becomes the text "null" through String.valueOf.
        String query = "SELECT * FROM ACNO_SYNC_DATE WHERE ACNUM = '"
                + String.valueOf(getIntent().getStringExtra("AC_NO")).replace("'", "''") + "'";
        response = dbAdapter.query(query);
        dbAdapter.close();

        // Only the first matching row is used; with no row both sync strings keep their initial
        // value and the pickers get no bounds.
        if (response.size() > 0) {
            syncEndDate = response.get(0).getAsString("SYNC_END_DATE");
            syncMaxDate = response.get(0).getAsString("SYNC_MAX_DATE");
        }

        Calendar calender = Calendar.getInstance();
        // Subtracting through Calendar rolls across month and year ends, e.g. the first of a month
        // gives the last day of the previous month.
        calender.add(Calendar.DATE, -1);
        Date yesterdayDate = calender.getTime();
        yesterdayDay = calender.get(Calendar.DAY_OF_MONTH);
        yesterdayMonth = calender.get(Calendar.MONTH);
        yesterdayYear = calender.get(Calendar.YEAR);

        // A fresh instance is needed because the first one was moved back a day; its month is
        // zero-based, like yesterday's.
        calender = Calendar.getInstance();
        Date todayDate = calender.getTime();
        todayDay = calender.get(Calendar.DAY_OF_MONTH);
        todayMonth = calender.get(Calendar.MONTH);
        todayYear = calender.get(Calendar.YEAR);
    }
}
