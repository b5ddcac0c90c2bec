/*
 * Shows the holidays of a chosen state on a calendar and in a list, reading them from the local
 * HOLIDAY table. On creation it binds the views, registers a month-change listener and opens a
 * state picker. Choosing a state, or finding no states at all, builds the current month's date
 * range and calls loadHolidays. loadHolidays marks each holiday date on the calendar and rebuilds
 * the list adapter. The chosen state is kept in selectedState, so later month changes reload for
 * that same state; months outside the current year clear the list instead.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;

import org.json.simple.JSONObject;

import io.blackbox_vision.materialcalendarview.view.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EbookHoliday extends MConnectBaseActivity {

    ArrayList<HashMap<String, String>> holidayRows = new ArrayList<>();
    HolidayAdapter holidayAdapter;
    TextView titleView;
    private ListView holidayList;
    public static Activity currentActivity;
    Calendar today;
    RelativeLayout holidayLayout;
    ArrayList<ContentValues> holidays;
    private DatabaseHelper dbHelper;
    String selectedState = "";
    Date todayDate;
    private CalendarView calendarView;

    /**
     * Both bounds are yyyyMMdd digit strings, such as 20240301 and 20240331. They are placed into
     * the SQL unquoted and compared numerically against the cast HOL_DATE.
     */
    public void loadHolidays(String monthStartDate, String monthEndDate) {
        try {
            dbHelper.open();
            String query = "SELECT * FROM HOLIDAY ";
            // Single quotes in the state name are doubled so that it stays a valid SQL string
            // literal. Rows with an empty STATE_NAME match whichever state is selected, so they
            // appear for every state.
            query += " WHERE (STATE_NAME ='" + String.valueOf(selectedState).replace("'", "''") + "' OR STATE_NAME ='')";
            query += " AND CAST(HOL_DATE AS NUMBER) >= " + monthStartDate + " AND CAST(HOL_DATE AS NUMBER) <=" + monthEndDate;
            query += " ORDER BY HOL_DATE ";
            holidays = dbHelper.query(query);
            dbHelper.close();
            // holidayRows is reused: it is cleared here and refilled for each load, so the list
            // only shows the month that was just queried.
            holidayRows.clear();
            if (holidays.size() > 0) {
                for (int i = 0; i < holidays.size(); i++) {
                    String holDate = holidays.get(i).getAsString("HOL_DATE");
                    // The fixed US locale keeps parsing of the yyyyMMdd digits the same whatever
                    // the device locale. A date that fails to parse jumps to the catch, so the
                    // adapter for this load is never set.
                    SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd", new Locale("en", "US"));
                    Date selectedDate = date_format.parse(holDate);
                    calendarView.markDateAsSelected(selectedDate);
                    HashMap<String, String> map = new HashMap<>();
                    map.clear();
                    map.put("HOL_SL", holidays.get(i).getAsString("HOL_SL"));
                    map.put("HOL_DATE", holidays.get(i).getAsString("HOL_DATE"));
                    map.put("HOL_DESCN", holidays.get(i).getAsString("HOL_DESCN"));
                    map.put("HOL_GLOBAL", holidays.get(i).getAsString("HOL_GLOBAL"));
                    map.put("HOL_KEY", holidays.get(i).getAsString("HOL_KEY"));
                    map.put("STATE_NAME", holidays.get(i).getAsString("STATE_NAME"));
                    holidayRows.add(map);
                }
                // Whether or not any rows were found, a new adapter is built over holidayRows. An
                // empty result therefore shows an empty list.
                holidayAdapter = new HolidayAdapter(currentActivity, holidayRows, currentActivity);
            } else {
                holidayAdapter = new HolidayAdapter(currentActivity, holidayRows, currentActivity);
            }
            holidayList.setAdapter(holidayAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Lists the distinct non-empty state names for selection. If there are none, selectedState
     * stays as it was, initially empty, so only rows with a blank STATE_NAME match.
     */
    public void showStateDialog() {
        try {
            dbHelper.open();
            String query = "SELECT DISTINCT(STATE_NAME) FROM HOLIDAY";
            query += " WHERE STATE_NAME <>''";
            query += " ORDER BY STATE_NAME";
            holidays = dbHelper.query(query);
            dbHelper.close();
            if (holidays.size() > 0) {

                final ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(currentActivity, R.layout.dialogbox_selection);
                for (int i = 0; i < holidays.size(); i++) {
                    stateAdapter.add(holidays.get(i).getAsString("STATE_NAME"));
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
                TextView msg = new TextView(this);
                msg.setText("SELECT STATE");
                msg.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                msg.setPadding(10, 30, 10, 30);
                msg.setGravity(Gravity.CENTER);
                msg.setTextColor(getResources().getColor(R.color.white));
                msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                msg.setTypeface(AppConfig.regularFont);
                alertDialogBuilder.setCustomTitle(msg);
                // The dialog cannot be dismissed by tapping outside it. Cancel closes the whole
                // activity, so the screen is only used once a state has been picked.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                alertDialogBuilder.setAdapter(stateAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is stored in the field, so month-change reloads keep
                        // filtering by this state.
                        selectedState = stateAdapter.getItem(which);
                        titleView.setText(getResources().getString(R.string.lblholidayTitle) + "[" + selectedState + "]");
                        calendarView = findViewById(R.id.calendar_view);
                        // The calendar is reset to today's month, so it matches the range loaded
                        // just below.
                        calendarView.update(Calendar.getInstance(java.util.Locale.getDefault()));
                        final Calendar instance = Calendar.getInstance();
                        int firstDay = instance.getActualMinimum(Calendar.DAY_OF_MONTH);
                        int lastDay = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
                        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM", new Locale("en", "US"));
                        String yearMonth = monthFormat.format(instance.getTime());
                        // firstDay is the month's minimum day, which is 1, so with yearMonth
                        // 202403 this builds "20240301". toDate appends lastDay directly, for
                        // example "20240331"; every month's last day has two digits.
                        String fromDate = yearMonth + "0" + firstDay;
                        String toDate = yearMonth + lastDay + "";
                        loadHolidays(fromDate, toDate);
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Styling runs after show(), because the dialog's button views exist only once it
                // is shown.
                styleDialog(alertDialog);
            } else {
                // With no states in the table, the current month is loaded straight away with no
                // dialog.
                final Calendar instance = Calendar.getInstance();
                int firstDay = instance.getActualMinimum(Calendar.DAY_OF_MONTH);
                int lastDay = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
                SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM", new Locale("en", "US"));
                String yearMonth = monthFormat.format(instance.getTime());
                String fromDate = yearMonth + "0" + firstDay;
                String toDate = yearMonth + lastDay + "";
                loadHolidays(fromDate, toDate);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Applies the app fonts to the message text and the Cancel button. The null checks cover
     * dialogs with no message view, such as this list picker, or with no negative button.
     */
    public void styleDialog(AlertDialog alertDialog) {
        TextView message = alertDialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTypeface(AppConfig.boldFont);
            message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn.setTypeface(AppConfig.mediumFont);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The static reference is the context given to adapters and dialogs, and onResume
            // restores appContext from it.
            currentActivity = this;
            appContext = this;
            dbHelper = new DatabaseHelper(getBaseContext());
            this.getIntent().getExtras();
            // The list uses the platform's android.R.id.list id rather than an app resource id.
            holidayList = findViewById(android.R.id.list);
            holidayLayout = findViewById(R.id.holidayLayout);
            titleView = findViewById(R.id.lblholidayList);
            titleView.setTypeface(AppConfig.boldFont);
            holidayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the holiday layout reopens the state picker, so the user can switch
                    // states at any time.
                    showStateDialog();
                }
            });
            calendarView = findViewById(R.id.calendar_view);
            calendarView.update(Calendar.getInstance(java.util.Locale.getDefault()));
            today = Calendar.getInstance();
            // todayDate is fixed at creation and serves as the reference year for month changes.
            todayDate = today.getTime();
            calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
                @Override
                public void onMonthChange(Date date) {
                    // The listener gets some date in the month now shown. Its minimum and maximum
                    // day give the month's range, for example 1 and 29 in a leap-year February.
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(date);
                    int firstDay = instance.getActualMinimum(Calendar.DAY_OF_MONTH);
                    int lastDay = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
                    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM", new Locale("en", "US"));
                    String yearMonth = monthFormat.format(instance.getTime());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy", new Locale("en", "US"));
                    String current_year = sdf.format(instance.getTime());
                    String today_year = sdf.format(todayDate.getTime());
                    // Holidays are only listed for the current year
                    if (Integer.parseInt(current_year) == Integer.parseInt(today_year)) {
                        String fromDate = yearMonth + "0" + firstDay;
                        String toDate = yearMonth + lastDay + "";
                        loadHolidays(fromDate, toDate);
                    } else {
                        // For any other year, the list is replaced with an empty adapter before
                        // the error shows. The old month's rows do not stay visible.
                        holidayRows.clear();
                        holidayAdapter = new HolidayAdapter(currentActivity, holidayRows, currentActivity);
                        holidayList.setAdapter(holidayAdapter);
                        showErrorDialog("Only Current Year Holiday List Available");
                    }
                }
            });
            // The state picker opens as soon as the screen is set up.
            showStateDialog();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = EbookHoliday.currentActivity;
        // The session is checked on every resume. If it has expired, the user is told and sent
        // back to log in.
        if (!this.isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    @Override
    public JSONObject buildParams(String processId, JSONObject params) {
        return params;
    }

    @Override
    public void handleResult(String pid, JSONObject result) {

    }
}
