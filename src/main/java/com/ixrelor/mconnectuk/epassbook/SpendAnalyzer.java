/*
 * Shows a bar chart of monthly spending from a summary already stored in AppConfig, lists the
 * category totals for one month, and opens a transaction list for one category. onCreate calls
 * setupChart, which draws the summary and sends the first monthly request for the last bar;
 * tapping a bar sends it again for that month. buildParams fills each request from selectedIndex,
 * selectedMonth and selectedCategory, and handleResult stores each successful reply in AppConfig
 * before showing it. A details request reuses the month chosen by the last monthly request, so a
 * monthly request must come first.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SpendAnalyzer extends MConnectBaseActivity implements ActionListener {
    TextView categoryLabel, amountLabel;
    /**
     * Index of the chosen bar in the SUMMARY array; buildSummaryData sets it to the last entry,
     * and a chart tap replaces it.
     */
    int selectedIndex = 0;
    /**
     * selectedMonth is set only while building a monthly request and is reused by the details
     * request; selectedCategory comes from a TRAN_DETAIL action.
     */
    String selectedMonth = "", selectedCategory = "";
    /**
     * Static reference to the current instance, set in onCreate and used as the context for
     * adapters, UI-thread posts and intents.
     */
    public static Activity activity;
    /**
     * Rows for the monthly list, cleared and refilled on each successful monthly response.
     */
    ArrayList<HashMap<String, String>> monthlyRows = new ArrayList<HashMap<String, String>>();

    /**
     * Reads the "MONTHLY" array that handleResult stored through AppConfig.setCategoryMonthly, so it must
     * run after a successful getCategoryTxnMonthly response; an empty or absent array closes the
     * screen with an error.
     */
    public void showMonthlyList() {
        JSONArray monthly = (JSONArray) ((JSONObject) AppConfig.getCategoryMonthly()).get("MONTHLY");

        if (monthly != null && monthly.size() > 0) {
            monthlyRows.clear();
            // Each JSON entry becomes a map of CAT and AMT, with AMT passed through formatAmount;
            // a missing key is stored as the text "null".
            for (Object row : monthly) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.clear();
                JSONObject rm = (JSONObject)row;
                map.put("CAT", String.valueOf(rm.get("CAT")));
                map.put("AMT", formatAmount(String.valueOf(rm.get("AMT"))));
                monthlyRows.add(map);
            }

            ListView list = (ListView) findViewById(android.R.id.list);
            SpendAnalyzerAdapter adapter = new SpendAnalyzerAdapter(activity, monthlyRows, activity);
            list.setAdapter(adapter);
        } else {
            showErrorAndFinish("Account Details not available.");
        }
    }

    /**
     * Only the two category method names are sent, and any other name is ignored. Both go through
     * callService with "getCustData" first and the method name second, and buildParams below fills
     * the parameters for each.
     */
    public void requestCategoryData(String methodName) {
        if (methodName.equals("getCategoryTxnMonthly") || methodName.equals("getCategoryTxnDetails")) {
            callService("getCustData", methodName);
        }
    }

    /**
     * Builds one bar per SUMMARY entry in array order, using the amount as the height and the
     * first word of MONTH as the x label. As a side effect it moves selectedIndex to the last
     * entry, and it returns null when the array is empty.
     */
    public BarData buildSummaryData() {
        ArrayList<BarEntry> data = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        //check for response list
        JSONArray summary = (JSONArray) ((JSONObject) AppConfig.getCategorySummary()).get("SUMMARY");
        // For example, six entries give index 5. With an empty array this is -1, so no month
        // matches in buildParams and selectedMonth keeps its old value.
        selectedIndex = summary.size() - 1;

        if (summary != null && summary.size() > 0) {

            // The first six bars get fixed colours by position, and any later index keeps the int
            // default 0.
            final int[] legendColors = new int[summary.size()];
            for (int i = 0; i < summary.size(); i++) {
                switch (i) {
                    case 0:
                        legendColors[i] = Color.rgb(54, 15, 139);
                        break;
                    case 1:
                        legendColors[i] = Color.rgb(104, 23, 28);
                        break;
                    case 2:
                        legendColors[i] = Color.rgb(255, 48, 107);
                        break;
                    case 3:
                        legendColors[i] = Color.rgb(47, 161, 96);
                        break;
                    case 4:
                        legendColors[i] = Color.rgb(116, 119, 18);
                        break;
                    case 5:
                        legendColors[i] = Color.rgb(212, 184, 71);
                        break;
                }
            }

            int i = 0;
            for (Object row : summary) {
                JSONObject rm = (JSONObject)row;
                // Commas are removed before parsing, so an AMT of "12,345.50" becomes 12345.5; a
                // value that still isn't a number makes parseFloat throw, which setupChart's catch
                // absorbs.
                float amount = Float.parseFloat(rm.get("AMT").toString().replace(",", ""));
                // The x index counts up per entry, so it matches the label at the same position in
                // xVals and the index the chart reports on tap.
                data.add(new BarEntry(amount, i++));
                // Only the text before the first run of whitespace is kept as the bar label.
                xVals.add(String.valueOf(rm.get("MONTH")).split("\\s+")[0]);
            }

            // The label carries the entry count, e.g. "Last 6 Months Summary", though setupChart
            // hides the legend.
            BarDataSet dataSet = new BarDataSet(data, "Last " + summary.size() + " Months Summary");
            BarData barData = new BarData(xVals, dataSet);
            dataSet.setColors(legendColors);

            return barData;
        } else {
            return null;
        }
    }

    @Override
    public JSONObject buildParams(String methodName, JSONObject webParams) {
        // For the monthly request, walks SUMMARY to the entry at selectedIndex and stores its full
        // MONTH text, so a later details request sends the same month. Other method names return
        // webParams untouched.
        if (methodName.equalsIgnoreCase("getCategoryTxnMonthly")) {
            //populating request parameters.
            webParams.put("METHOD_NAME", methodName);
            JSONArray summary = (JSONArray) ((JSONObject) AppConfig.getCategorySummary()).get("SUMMARY");
            if (summary != null && summary.size() > 0) {
                int i = 0;
                for (Object row : summary) {
                    JSONObject rm = (JSONObject)row;
                    if (i == selectedIndex) {
                        selectedMonth = String.valueOf(rm.get("MONTH"));
                        break;
                    }
                    i++;
                }
            }
            webParams.put("MONTH", selectedMonth);
        } else if (methodName.equalsIgnoreCase("getCategoryTxnDetails")) {
            webParams.put("METHOD_NAME", methodName);
            webParams.put("MONTH", selectedMonth);
            webParams.put("CATEGORY", selectedCategory);
        }

        return webParams;
    }

    @Override
    public void handleResult(final String methodName, final JSONObject object) {
        // Replies are stored in AppConfig before use because showMonthlyList and SpendAnalyzerTran
        // read them from there, not from this argument. On error, when AppConfig.secureMode is
        // false the app reports an expired session and restarts; otherwise the server message is
        // shown in a dialog.
        if (methodName.equalsIgnoreCase("getCategoryTxnMonthly")) {
            if (!hasError()) {
                AppConfig.setCategoryMonthly(object);

                // The list update is posted through runOnUiThread so the ListView is touched on
                // the UI thread, whichever thread delivers the result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMonthlyList();
                    }
                });
            } else if (!AppConfig.secureMode) {
                showErrorAndRestart("Session Expired! Please LOGIN again");
            } else {
                showErrorDialog(getMessage());
            }
        } else if (methodName.equalsIgnoreCase("getCategoryTxnDetails")) {
            if (!hasError()) {
                AppConfig.setCategoryDetails(object);

                // The category goes along as an extra, which SpendAnalyzerTran shows as its title.
                Intent intent = new Intent(activity, SpendAnalyzerTran.class);
                intent.putExtra("CATEGORY", selectedCategory);
                startActivity(intent);
            } else if (!AppConfig.secureMode) {
                showErrorAndRestart("Session Expired! Please LOGIN again");
            } else {
                showErrorDialog(getMessage());
            }
        }
    }

    @Override
    public void onActionRequested(String action, String data) {
        // Only TRAN_DETAIL is handled, with data taken as the category name; other actions are
        // ignored.
        if (action.equalsIgnoreCase("TRAN_DETAIL")) {
            selectedCategory = data;
            requestCategoryData("getCategoryTxnDetails");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Set first because setupChart and the later callbacks use this static reference.
            activity = this;
            categoryLabel = (TextView) findViewById(R.id.lblCategory);
            amountLabel = (TextView) findViewById(R.id.lblAmount);

            categoryLabel.setTypeface(AppConfig.mediumFont);
            amountLabel.setTypeface(AppConfig.mediumFont);

            setupChart();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the base class's appContext back at this screen on every resume, before the
        // session check.
        this.appContext = activity;
        if (!isSessionValid()) {
            this.showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    public void setupChart() {
        try {
            final BarChart chart = (BarChart) findViewById(R.id.chart1);
            // The chart is built from data already held in AppConfig.getCategorySummary(); no request is
            // made to obtain it here.
            chart.setData(buildSummaryData());
            chart.setDescription("");
            Legend l = chart.getLegend();
            l.setEnabled(false);
            chart.animateY(3000);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                    // The tapped bar's x index selects the month, and the monthly request is sent
                    // again for it.
                    selectedIndex = entry.getXIndex();
                    requestCategoryData("getCategoryTxnMonthly");
                }

                @Override
                public void onNothingSelected() {
                }
            });
            chart.invalidate();

            // Sent only after the chart data is built, because buildSummaryData is what sets
            // selectedIndex to the last entry.
            requestCategoryData("getCategoryTxnMonthly");

            TextView zoom = (TextView) findViewById(R.id.zoom);
            zoom.setTypeface(AppConfig.regularFont);
        } catch (Exception e) {
        }
    }
}
