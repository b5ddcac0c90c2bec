/*
 * Shows one account's income and expense totals for a date range and breaks the expense down by
 * category in a pie chart and a list. The range comes from the TYPE argument (DAY, WEEK, MONTH,
 * YEAR or CUSTOM) when the view is created, or from the range date picker for CUSTOM. Both paths
 * store the range as yyyyMMdd strings in startDate and endDate, fill the totals from ACCOUNT_TRAN
 * and then call loadCategoryExpenses. That method queries ACCOUNT_TRAN_NOTES, builds aligned lists
 * of rows, percentages, labels and slice colours, hands them to ExpenseCategoryAdapter and redraws
 * the chart. The caller opens the database and loadCategoryExpenses closes it; tapping a row calls
 * back into onAction, which opens the detail screen.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.BaseHostFragment;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as its own chart listener, date-set listener and the TranActionListener given to the
 * adapter, so row taps and picker results all come back to this fragment.
 */
public class ExpenseChartFragment extends BaseHostFragment implements OnChartValueSelectedListener, DatePickerDialog.OnDateSetListener,TranActionListener {
    /**
     * Static, so every instance of this fragment synchronises its category loads on the same
     * object.
     */
    public static String syncLock = "lock";
    private TextView dateLabel;
    private TextView incomeLabel;
    private TextView expenseLabel;
    private TextView incomeText;
    private TextView expenseText;

    public View rootView;
    RelativeLayout dateRangeLayout ;
    /**
     * Set to CUSTOM by setUserVisibleHint while a CUSTOM tab is visible; onCreateView then opens
     * the picker straight away.
     */
    public String pendingRangeType = "";

    private PieChart pieChart;
    /**
     * Slice values in percent of the shown expense total, one per category row, in the same order
     * as categoryRows and sliceColors; rebuilt on each category load.
     */
    public ArrayList<Entry> entries;
    public ArrayList<String> categoryLabels;
    private DatabaseHelper dbHelper;

    /**
     * Holds the latest query result; the totals and category queries both write it, so each
     * overwrites the other.
     */
    private ArrayList<ContentValues> queryResult;
    private ListView listView;

    /**
     * Cleared and refilled on each category load; the adapter gets this same list, with CATEGORY,
     * TXNCNT and AMOUNT keys per row.
     */
    private ArrayList<HashMap<String, String>> categoryRows = new ArrayList<HashMap<String, String>>();
    public int[] sliceColors = null;
    /**
     * Raw SUM strings from the last totals query, before formatting.
     */
    private String incomeTotal = "";
    private String expenseTotal = "";
    /**
     * Range bounds as yyyyMMdd; they are also passed on to the detail screen.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * The fragment itself, given to the adapter so row clicks reach onAction.
     */
    private TranActionListener clickListener = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Everything after inflation runs in one try block; any exception stops setup at that
        // point and the inflated view is still returned.
        rootView =  inflater.inflate(R.layout.ebook_expense_main, container, false);
        try {
            context = getActivity();
            dbHelper = new DatabaseHelper(getActivity().getBaseContext());

            incomeLabel = (TextView) rootView.findViewById(R.id.lblincome);
            incomeLabel.setTypeface(AppConfig.boldFont);
            expenseLabel = (TextView) rootView.findViewById(R.id.lblexpense);
            expenseLabel.setTypeface(AppConfig.boldFont);

            incomeText = (TextView) rootView.findViewById(R.id.income);
            incomeText.setTypeface(AppConfig.boldFont);
            expenseText = (TextView) rootView.findViewById(R.id.expense);
            expenseText.setTypeface(AppConfig.boldFont);
            dateLabel = (TextView) rootView.findViewById(R.id.lblDate);
            dateLabel.setTypeface(AppConfig.boldFont);
            dateRangeLayout = (RelativeLayout) rootView.findViewById(R.id.dateRange);
            ImageView imgdown = (ImageView)rootView.findViewById(R.id.imgDown);
            listView = (ListView) rootView.findViewById(android.R.id.list);
            // Both bounds use yyyyMMdd so they can go into the SQL BETWEEN unquoted and compare as
            // numbers.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            // Today is the end of every preset range; the branches below only move the start back
            // or keep it at today.
            endDate = dateFormat.format(cal.getTime());
            // getString is dereferenced directly, so the TYPE argument must be present; a value
            // matching none of the branches leaves startDate empty.
            if (getArguments().getString("TYPE").equalsIgnoreCase("DAY")){

                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMdd");
                startDate = dateFormat1.format(cal.getTime());
                endDate = dateFormat1.format(cal.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Calendar c = Calendar.getInstance();
                dateLabel.setText(sdf.format(c.getTime()));
            }else if (getArguments().getString("TYPE").equalsIgnoreCase("WEEK")) {

                // Seven days back; with the inclusive BETWEEN the range covers eight calendar days
                // including today.
                cal.add(Calendar.DATE, -7);
                startDate = dateFormat.format(cal.getTime());


                // The header text is computed from a second Calendar with the same offset, shown
                // as dd/MM/yyyy.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Calendar c = Calendar.getInstance();
                String strenddate = sdf.format(c.getTime());


                c.add(Calendar.DATE, -7);
                String strStartDate = sdf.format(c.getTime());
                dateLabel.setText(strStartDate + " - " + strenddate);

            }else if (getArguments().getString("TYPE").equalsIgnoreCase("MONTH")) {

                // Subtracting a month clamps the day when the earlier month is shorter, so the
                // start may fall on that month's last day.
                cal.add(Calendar.MONTH, -1);
                startDate = dateFormat.format(cal.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Calendar c = Calendar.getInstance();
                String strenddate = sdf.format(c.getTime());
                c.add(Calendar.MONTH, -1);
                String strStartDate = sdf.format(c.getTime());
                dateLabel.setText(strStartDate + " - " + strenddate);

            }else if (getArguments().getString("TYPE").equalsIgnoreCase("YEAR")) {

                // One year back from today, with both ends included by the BETWEEN.
                cal.add(Calendar.YEAR, -1);
                startDate = dateFormat.format(cal.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Calendar c = Calendar.getInstance();
                String strenddate = sdf.format(c.getTime());
                c.add(Calendar.YEAR, -1);
                String strStartDate = sdf.format(c.getTime());
                dateLabel.setText(strStartDate + " - " + strenddate);

            }else if (getArguments().getString("TYPE").equalsIgnoreCase("CUSTOM")) {
                // CUSTOM starts as a today-only range until the user picks one in the range
                // dialog.
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
                startDate = dateformat.format(cal.getTime());
                endDate = dateformat.format(cal.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Calendar c = Calendar.getInstance();
                dateLabel.setText(sdf.format(c.getTime()));
                imgdown.setVisibility(View.VISIBLE);
                // Only CUSTOM makes the date header clickable; the click opens the range picker.
                dateRangeLayout.setOnClickListener(v ->{
                    showDatePicker(v);
                });
                // When the tab was already made visible before the view existed, the picker is
                // opened at once by simulating the click.
                if(pendingRangeType.equalsIgnoreCase("CUSTOM")){
                    dateRangeLayout.performClick();
                }
            }
            // Reset first so a range with no rows shows zero rather than old values.
            incomeText.setText("0.00");
            expenseText.setText("0.00");
            // Opened here and left open for loadCategoryExpenses, which closes it in its finally
            // block.
            dbHelper.open();
            // Sums amounts per debit/credit flag for the account within the inclusive yyyyMMdd
            // range, giving one row per distinct flag value.
            queryResult = dbHelper.query("SELECT SUM(TXN_AMT_REAL) TOTAL," +
                    "TXN_DB_CR FROM ACCOUNT_TRAN WHERE  ACC_NUM = '" + getArguments().getString("AC_NO") + "' AND " +
                    " TRAN_DATE_YYYYMMDD BETWEEN " + startDate + " AND " + endDate +
                    " GROUP BY TXN_DB_CR");
           for (int i = 0; i < queryResult.size(); i++) {
               // Both the long and one-letter flag spellings count, in any case; rows with other
               // flag values are ignored.
               if (queryResult.get(i).getAsString("TXN_DB_CR").equalsIgnoreCase("Credit") || queryResult.get(i).getAsString("TXN_DB_CR").equalsIgnoreCase("C")) {
                   incomeTotal = queryResult.get(i).getAsString("TOTAL");
                   // A null SUM leaves the text at 0.00 while incomeTotal still records null.
                   if (queryResult.get(i).getAsString("TOTAL") != null) {
                       incomeText.setText(formatAmount(incomeTotal));
                   }
               } else if (queryResult.get(i).getAsString("TXN_DB_CR").equalsIgnoreCase("Debit") || queryResult.get(i).getAsString("TXN_DB_CR").equalsIgnoreCase("D")) {
                   expenseTotal = queryResult.get(i).getAsString("TOTAL");
                   if (queryResult.get(i).getAsString("TOTAL") != null) {
                       expenseText.setText(formatAmount(expenseTotal));
                   }
               }
           }

            // The breakdown is skipped when the shown expense is still exactly 0.00; the list and
            // chart then keep whatever they showed before.
            if(!expenseText.getText().toString().equalsIgnoreCase("0.00")) {
                loadCategoryExpenses(startDate, endDate);
            }
        }catch(Exception e){
        }


        return rootView;
    }

    @Override
    public JSONObject buildRequestParams(String code, JSONObject params) {
        return params;
    }

    @Override
    public void handleResponse(String code, JSONObject response) {

    }

    @Override
    public void setUserVisibleHint(boolean isvisible){
        super.setUserVisibleHint(isvisible);
        if(isvisible){
            if(getArguments().getString("TYPE").equalsIgnoreCase("CUSTOM")) {
                pendingRangeType = "CUSTOM";
            }
        }else{
            // Hiding the tab clears the flag so a later view creation does not open the picker.
            pendingRangeType = "";
        }
    }

    /**
     * Needs dbHelper already opened by the caller and expenseText already holding the total for
     * the same range, since every percentage is taken against that displayed text. Categories come
     * from ACCOUNT_TRAN_NOTES and only rows flagged exactly Debit are counted, while the displayed
     * total was summed from ACCOUNT_TRAN with either debit spelling.
     */
    public void loadCategoryExpenses(String startDate, String endDate){
        synchronized (syncLock) {
            try {
                // One row per category with its transaction count and summed amount for the
                // account and range.
                queryResult = dbHelper.query("SELECT COUNT(1) TOTCNT," +
                        " SUM(TXN_AMT_REAL) TOTAL_EXPENSE,TXN_CATEGORY" +
                        " FROM ACCOUNT_TRAN_NOTES " +
                        "WHERE  ACC_NUM = '" + getArguments().getString("AC_NO") + "' " +
                        "AND  TXN_DB_CR = 'Debit' AND" +
                        " TRAN_DATE_YYYYMMDD BETWEEN " + startDate + " AND " + endDate +
                        " GROUP BY TXN_CATEGORY");

                // pie chart colors
                int[] colorClassArray = new int[queryResult.size()];
                // The field points at the same array that the loop below fills, so drawPieChart
                // sees the final colours.
                sliceColors = colorClassArray;

                HashMap<String, String> categoryDetail;

                // categoryRows is shared with the adapter, so it is cleared in place; entries and
                // labels get new lists.
                categoryRows.clear();
                entries = new ArrayList<Entry>();
                categoryLabels = new ArrayList<String>();

                // Each pass adds exactly one row, one entry, one label and one colour at index i,
                // which keeps the four collections aligned for the adapter.
                for (int i = 0; i < queryResult.size(); i++) {
                    categoryDetail = new HashMap<String, String>();
                    categoryDetail.put("CATEGORY", queryResult.get(i).getAsString("TXN_CATEGORY"));
                    categoryDetail.put("TXNCNT", queryResult.get(i).getAsString("TOTCNT"));
                    categoryDetail.put("AMOUNT", queryResult.get(i).getAsString("TOTAL_EXPENSE"));
                    categoryRows.add(categoryDetail);

                    // Commas from formatAmount are stripped before the displayed expense total is
                    // parsed back to a number.
                    if (new BigDecimal(String.valueOf(expenseText.getText()).replace(",", "")).compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal capFundedPer, total;

                        BigDecimal percentage;
                        BigDecimal perDivide1;
                        capFundedPer = new BigDecimal("0.00");

                        // A null category sum counts as zero percent.
                        if(queryResult.get(i).getAsString("TOTAL_EXPENSE") != null) {
                            capFundedPer = new BigDecimal(queryResult.get(i).getAsString("TOTAL_EXPENSE"));
                        }

                        total = new BigDecimal(String.valueOf(expenseText.getText()).replace(",", ""));
                        // Four decimal places, half up, then times 100 gives a percentage with two
                        // decimals: 250 of a 1,000.00 total gives 0.2500, then 25.0000, stored as
                        // the float 25.0.
                        perDivide1 = capFundedPer.divide(total, 4, RoundingMode.HALF_UP);
                        percentage = (perDivide1.multiply(new BigDecimal(100)));

                        // The second argument is 0 for every entry; slices differ only by their
                        // order in the list.
                        Entry y = new Entry(Float.parseFloat(String.valueOf(percentage)), 0);

                        entries.add(y);
                    } else {
                        // With a zero or negative displayed total every slice gets 0.
                        Entry y = new Entry(Float.parseFloat("0"), 0);

                        entries.add(y);
                    }

                    categoryLabels.add(queryResult.get(i).getAsString("TXN_CATEGORY"));
                    // The category name is first mapped to an index; a name outside the nine known
                    // ones keeps -1.
                    int catVal = -1;
                    String Cat_val = queryResult.get(i).getAsString("TXN_CATEGORY");

                    // Switching on a null category name throws, which ends the whole load inside
                    // the try; the finally still closes the database.
                    switch (Cat_val) {
                        case "Mobile Recharge":
                            catVal = 0;
                            break;
                        case "Entertainment":
                            catVal = 1;
                            break;
                        case "Food":
                            catVal = 2;
                            break;
                        case "Household":
                            catVal = 3;
                            break;
                        case "Miscellaneous":
                            catVal = 4;
                            break;
                        case "Personal":
                            catVal = 5;
                            break;
                        case "Savings":
                            catVal = 6;
                            break;
                        case "Transportation":
                            catVal = 7;
                            break;
                        case "Utility":
                            catVal = 8;
                            break;
                    }

                    // Index -1 matches no case, so that slice keeps the array default of 0, a
                    // fully transparent colour.
                    switch (catVal) {
                        case 0:
                            colorClassArray[i] = Color.rgb(69, 39, 160);//Mobile Recharge
                            break;
                        case 1:
                            colorClassArray[i] = Color.rgb(236, 64, 122);//Entertainment
                            break;
                        case 2:
                            colorClassArray[i] = Color.rgb(158, 157, 36);//Food
                            break;
                        case 3:
                            colorClassArray[i] = Color.rgb(0, 105, 92);//Household
                            break;
                        case 4:
                            colorClassArray[i] = Color.rgb(202, 66, 66);//Miscellaneous
                            break;
                        case 5:
                            colorClassArray[i] = Color.rgb(239, 108, 0);//Personal
                            break;
                        case 6:
                            colorClassArray[i] = Color.rgb(124, 179, 66);//Savings
                            break;
                        case 7:
                            colorClassArray[i] = Color.rgb(38, 198, 218);//Transportation
                            break;
                        case 8:
                            colorClassArray[i] = Color.rgb(106, 27, 154);//Utility
                    }

                }

                // The adapter keeps references to these same list and array objects, so the row at
                // a position shows the colour and percentage at that position.
                ExpenseCategoryAdapter adapter = new ExpenseCategoryAdapter(getActivity(), categoryRows, getActivity(), clickListener, colorClassArray, entries, categoryLabels);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Initializing pieChart
                pieChart = (PieChart) rootView.findViewById(R.id.piechart);
                // Selection callbacks come back to this fragment, whose handlers do nothing.
                pieChart.setOnChartValueSelectedListener(this);
                pieChart.setDrawSliceText(false);
                pieChart.setUsePercentValues(false);
                pieChart.setDescription(null);

                Legend l = pieChart.getLegend();
                // The legend is off; the list rows already show each slice's colour next to its
                // category.
                l.setEnabled(false);
                // adding data to pie chart
                drawPieChart();
            } catch (Exception e){
            } finally {
                // Closes the connection opened by onCreateView or loadTotals, whether the load
                // succeeded or not.
                dbHelper.close();
            }
        }
    }


    /**
     * Builds the chart data from entries, categoryLabels and sliceColors as left by the last
     * category load; an exception here is caught and ignored, leaving the chart as far as it got.
     */
    private void drawPieChart(){
        try {
            PieDataSet dataset = new PieDataSet(entries, "Expense Manager");
            PieData data1 = new PieData(categoryLabels, dataset);
            // Value labels go through AmountFormatter, with the value text size set to 0 further
            // down.
            data1.setValueFormatter(new AmountFormatter());

            // Clearing first drops the previous data so a reload does not mix with old slices.
            pieChart.clear();
            pieChart.setData(data1);
            pieChart.setDescription("Break-up of Total Expense");
            pieChart.setDrawHoleEnabled(true);
            pieChart.setTransparentCircleRadius(35f);
            pieChart.setHoleRadius(35f);
            pieChart.getLegend().setEnabled(false);
            pieChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            // Colours are applied by position, so sliceColors needs one entry per slice.
            dataset.setColors(sliceColors);
            data1.setValueTextSize(0f);
            data1.setValueTextColor(Color.WHITE);
        } catch (Exception e){}
    }

    @Override
    public void onValueSelected(Entry e, int i, Highlight highlight) {
    }

    @Override
    public void onNothingSelected() {
    }

    private void showDatePicker(View v){
        // Both ends of the range dialog start at today.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // Months from the picker start at 0, so January arrives as 0 and becomes 1.
        monthOfYear++;
        monthOfYearEnd++;
        String mmYear = "";
        String ddyyyy = "";
        String mmYearE = "";
        String ddyyyyE = "";
        mmYear = String.valueOf(year);
        mmYearE = String.valueOf(yearEnd);
        // Single-digit months and days get a leading zero: monthOfYear 2 becomes 3 and then 03,
        // day 7 becomes 07, so the query string reads the year then 0307 and the label reads
        // 07/03/ and the year.
        if (monthOfYear < 10) {
            mmYear = mmYear + String.valueOf("0" + monthOfYear);
            ddyyyy = String.valueOf("0" + monthOfYear + "/" + year);
        } else {
            mmYear = mmYear + String.valueOf(monthOfYear);
            ddyyyy = String.valueOf(monthOfYear + "/" + year);
        }
        if (dayOfMonth < 10) {
            mmYear = mmYear + String.valueOf("0" + dayOfMonth);
            ddyyyy = String.valueOf("0" + dayOfMonth + "/" + ddyyyy);
        } else {
            mmYear = mmYear + String.valueOf(dayOfMonth);
            ddyyyy = String.valueOf(dayOfMonth + "/" + ddyyyy);
        }
        // The end of the range is padded the same way.
        if (monthOfYearEnd < 10) {
            mmYearE = mmYearE + String.valueOf("0" + monthOfYearEnd);
            ddyyyyE = String.valueOf("0" + monthOfYearEnd + "/" + yearEnd);
        } else {
            mmYearE = mmYearE + String.valueOf(monthOfYearEnd);
            ddyyyyE = String.valueOf(monthOfYearEnd + "/" + yearEnd);
        }
        if (dayOfMonthEnd < 10) {
            mmYearE = mmYearE + String.valueOf("0" + dayOfMonthEnd);
            ddyyyyE = String.valueOf("0" + dayOfMonthEnd + "/" + ddyyyyE);
        } else {
            mmYearE = mmYearE + String.valueOf(dayOfMonthEnd);
            ddyyyyE = String.valueOf(dayOfMonthEnd + "/" + ddyyyyE);
        }

        dateLabel.setText(ddyyyy + " - " + ddyyyyE);
        String strDate = ddyyyy + " - " + ddyyyyE;
        // Stored so onAction passes the picked range to the detail screen.
        this.startDate = mmYear;
        this.endDate = mmYearE;
        // loadTotals opens the database and leaves it open on success; loadCategoryExpenses,
        // called next, relies on that and closes it. Unlike onCreateView, the category load runs
        // here even when the expense total is 0.00, in which case every slice gets 0.
        loadTotals();
        loadCategoryExpenses(mmYear, mmYearE);
    }


    /**
     * Repeats the totals query of onCreateView for the fields startDate and endDate, resetting
     * both amounts to 0.00 first.
     */
    private void loadTotals() {

        try {
            incomeText.setText("0.00");
            expenseText.setText("0.00");
            dbHelper.open();
            queryResult = dbHelper.query("SELECT SUM(TXN_AMT_REAL) TOTAL," +
                    "TXN_DB_CR FROM ACCOUNT_TRAN WHERE  ACC_NUM = '" + getArguments().getString("AC_NO") + "' AND " +
                    " TRAN_DATE_YYYYMMDD BETWEEN " + startDate + " AND " + endDate +
                    " GROUP BY TXN_DB_CR");

            for (int i = 0; i < queryResult.size(); i++) {
                // Same flag matching as in onCreateView: Credit or C feeds income, Debit or D
                // feeds expense.
                if (queryResult.get(i).getAsString("TXN_DB_CR").equalsIgnoreCase("Credit") || queryResult.get(i).getAsString("TXN_DB_CR").equalsIgnoreCase("C")) {
                    incomeTotal = queryResult.get(i).getAsString("TOTAL");
                    if (queryResult.get(i).getAsString("TOTAL") != null) {
                        incomeText.setText(BaseHostFragment.formatAmount(incomeTotal));
                    }
                } else if (queryResult.get(i).getAsString("TXN_DB_CR").equalsIgnoreCase("Debit") || queryResult.get(i).getAsString("TXN_DB_CR").equalsIgnoreCase("D")) {
                    expenseTotal = queryResult.get(i).getAsString("TOTAL");
                    if (queryResult.get(i).getAsString("TOTAL") != null) {
                        expenseText.setText(BaseHostFragment.formatAmount(expenseTotal));
                    }
                }
            }
        }catch(Exception e){
            // on success the connection stays open; loadCategoryExpenses closes it
            try{
                dbHelper.close();
            }catch(Exception ex){}
        }
    }

    @Override
    public void onAction(String tag, String data)
    {
        if(tag.equalsIgnoreCase("CLICK")){
            Intent intent = null;
            intent= new Intent(getActivity(), EBookExpenseDetail.class);
            intent.putExtra("AC_NO", getArguments().getString("AC_NO"));
            intent.putExtra("CATEGORY", data);
            intent.putExtra("START_DATE", startDate);
            intent.putExtra("END_DATE", endDate);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the inherited context to the current activity before the session check.
        context = getActivity();
        if(!isSessionValid()) {
            showMessageAndRestart("Session Expired! Please LOGIN again");
        }
    }

    /**
     * Renders one list row per category, reading colour and percentage at the same position from
     * arrays built alongside the rows.
     */
    static class ExpenseCategoryAdapter extends BaseAdapter
    {
        private Activity activity;
        private ArrayList<HashMap<String, String>> rows;
        /**
         * Static, so it is shared by all adapters and replaced by each new one's constructor.
         */
        private static LayoutInflater inflater = null;
        private Context context;
        public ArrayList<Entry> entries;


        private TranActionListener listener;
        public int[] sliceColors = null;

        /**
         * Keeps the passed row list, colour array and entry list by reference.
         */
        public ExpenseCategoryAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context c, TranActionListener callback, int[] sliceColorsList, ArrayList<Entry> chartPoints , ArrayList<String> labels)
        {
            context = c;
            activity = a;
            rows = d;
            listener = callback;
            sliceColors = sliceColorsList;
            entries = chartPoints;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * DecimalFormat groups by the last interval in the pattern, so despite the repeated
         * two-digit groups the output uses groups of three: 1234567.5 becomes 1,234,567.50. A null
         * or non-numeric string makes Double.parseDouble throw.
         */
        public static String formatAmount(String data) {
            double current = Double.parseDouble(data);
            DecimalFormat format = new DecimalFormat("##,##,##,##,##,##,##0.00");
            return format.format(current);
        }
        @Override
        public int getCount() {
            // Row count follows the row list; entries and sliceColors must be at least this long.
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Returned as is if inflation fails.
            View vi = new View(context);
            try
            {
                HashMap<String, String> category = new HashMap<String, String>();

                category = rows.get(position);
                // A new row is inflated on every call, with no parent.
                vi = inflater.inflate(R.layout.ebook_expense_sub, null);

                LinearLayout laydetail = (LinearLayout)vi.findViewById(R.id.detailLayout);
                LinearLayout laycnt = (LinearLayout)vi.findViewById(R.id.Laytxtcount);
                ImageView imgCat = (ImageView) vi.findViewById(R.id.category);
                TextView txtCat = (TextView) vi.findViewById(R.id.txtCategory);
                ImageView imgcolor = (ImageView) vi.findViewById(R.id.catimageviw);
                TextView txtpercent = (TextView) vi.findViewById(R.id.txnpercentage);
                TextView txtAmt = (TextView) vi.findViewById(R.id.txtAmount);
                txtCat.setText(String.valueOf(category.get("CATEGORY")));
                // The amount is prefixed with a backtick and drawn in the asset font set below; a
                // missing AMOUNT becomes the text null, whose parse throws and leaves the rest of
                // the row unfilled.
                txtAmt.setText("`"+formatAmount(String.valueOf(category.get("AMOUNT"))));
                TextView txttxncount = (TextView) vi.findViewById(R.id.txttxncount);
                TextView txtTxnCount = (TextView) vi.findViewById(R.id.txttxncount);
                txtTxnCount.setText("Txn Count - "+category.get("TXNCNT"));

                // The font is loaded from assets on every getView call.
                Typeface font = Typeface.createFromAsset(context.getResources().getAssets(), "Rupee_Foradian.ttf");
                txtCat.setTypeface(AppConfig.boldFont);
                txtTxnCount.setTypeface(AppConfig.boldFont);
                txtAmt.setTypeface(font);

                imgcolor.setBackgroundColor(sliceColors[position]);
                // The percentage comes from the chart entry at the same position: 25.0 gets a zero
                // appended to read 25.00 %, while 12.35 is shown as is.
                String percent = entries.get(position).getVal()+"";
                percent = (percent.endsWith(".0")) ? percent + "0" : percent;
                txtpercent.setText(percent+" %");
                txtpercent.setTypeface(AppConfig.boldFont);

                //Mobile Recharge,Entertainment,Food,Household,Miscellaneous,Personal,Savings,Transportation,Utility;
                switch (String.valueOf(category.get("CATEGORY"))) {
                    case "Mobile Recharge":
                        imgCat.setImageResource(R.mipmap.ic_mob_rechh);
                        break;
                    case "Entertainment":
                        imgCat.setImageResource(R.mipmap.ic_entertainments);
                        break;
                    case "Food":
                        imgCat.setImageResource(R.mipmap.ic_foodd);
                        break;
                    case "Household":
                        imgCat.setImageResource(R.mipmap.ic_houseoldd);
                        break;
                    case "Miscellaneous":
                        imgCat.setImageResource(R.mipmap.ic_miscc);
                        break;
                    case "Personal":
                        imgCat.setImageResource(R.mipmap.ic_personal);
                        break;
                    case "Savings":
                        imgCat.setImageResource(R.mipmap.ic_savings);
                        break;
                    case "Transportation":
                        imgCat.setImageResource(R.mipmap.ic_transportationn);
                        break;
                       case "Utility":
                        imgCat.setImageResource(R.mipmap.ic_utilitiess);
                        break;
                }

                // The position is stored as the tag so the click handler can find the row; both
                // the detail area and the count area report the same CLICK with the category name.
                laydetail.setTag(position);
                laydetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = Integer.parseInt(v.getTag().toString());
                        listener.onAction("CLICK", rows.get(pos).get("CATEGORY"));
                    }
                });
                laycnt.setTag(position);
                laycnt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = Integer.parseInt(v.getTag().toString());
                        listener.onAction("CLICK", rows.get(pos).get("CATEGORY"));
                    }
                });

            }catch(Exception e){}
            return vi;
        }

    }
}
