/*
 * Shows the debit transactions of one account that fall in a date range and belong to one
 * category, read from the local database. The account number, start and end dates and category
 * come from intent extras; onCreate titles the screen with the category and then calls
 * loadExpenseDetails. That method joins each transaction with its notes row, turns each result
 * into a map of display strings, and hands the list to the nested ExpenseAdapter, which inflates
 * one row view per entry. onResume checks the session on every return to the screen.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class EBookExpenseDetail extends MConnectBaseActivity implements ActionListener {
    /**
     * One map per displayed row, keyed TRAN_DATE, TXN_DB_CR, TXN_AMT, TXN_NARRATION and
     * TRANCOMMENT; the adapter holds this same list, not a copy.
     */
    ArrayList<HashMap<String, String>> transactionRows = new ArrayList<HashMap<String, String>>();
    ArrayList<ContentValues> transactions;
    private DatabaseHelper dbHelper;
    /**
     * Static reference to the latest instance, used as appContext in onResume and as both Activity
     * and Context for the adapter.
     */
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Must be set before loadExpenseDetails, which builds the adapter from it.
            currentActivity = EBookExpenseDetail.this;
            dbHelper = new DatabaseHelper(this.getBaseContext());

            TextView title = (TextView) findViewById(R.id.title);
            // The CATEGORY extra is both the title and the category filter in the query.
            title.setText(getIntent().getStringExtra("CATEGORY"));

            loadExpenseDetails();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = currentActivity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    public void loadExpenseDetails() {
        try {
            // The database is opened here and closed in the finally block, so it is closed whether
            // the load succeeds or throws.
            dbHelper.open();

            // quoted values are escaped so an apostrophe cannot break out of the SQL literal
            String queryString = "SELECT * FROM ACCOUNT_TRAN A,ACCOUNT_TRAN_NOTES B WHERE "
                    + " A.ACC_NUM = B.ACC_NUM AND "
                    + " A.TRAN_DATE = B.TRAN_DATE AND "
                    + " A.TXN_ID = B.TXN_ID AND "
                    + " A.DTL_SL = B.DTL_SL AND "
                    + " A.TXN_DB_CR = 'Debit' AND "
                    + " B.ACC_NUM = '" + escapeSql(getIntent().getStringExtra("AC_NO")) + "' AND "
                    + " A.TRAN_DATE_YYYYMMDD BETWEEN " + sqlNumber(getIntent().getStringExtra("START_DATE")) + " AND " + sqlNumber(getIntent().getStringExtra("END_DATE")) + " AND"
                    + " B.TXN_CATEGORY = '" + escapeSql(getIntent().getStringExtra("CATEGORY")) + "'"
                    + " ORDER BY TRAN_ORDERBY DESC  "
                    + "";

            // The join matches on account, date, transaction id and detail serial, so a
            // transaction is listed only if it has a notes row. BETWEEN includes both ends, and
            // the yyyyMMdd column is compared with the extras as plain numbers.
            transactions = dbHelper.query(queryString);
            // With no matching rows, the list and any adapter already set are left as they were.
            if (transactions.size() > 0) {
                transactionRows.clear();
                for (int i = 0; i < transactions.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.clear();
                    // TRAN_ORDERBY holds yyyyMMddHHmmss
                    String dateTemp = transactions.get(i).getAsString("TRAN_ORDERBY");
                    // Rearranges the stamp into dd/MM/yyyy HH:mm:ss; a value shorter than 14
                    // characters throws here and ends the whole load.
                    String date = dateTemp.substring(6, 8) + "/" + dateTemp.substring(4, 6) + "/" + dateTemp.substring(0, 4) + " " + dateTemp.substring(8, 10) + ":" + dateTemp.substring(10, 12) + ":" + dateTemp.substring(12, 14);
                    map.put("TRAN_DATE", date);
                    map.put("TXN_DB_CR", transactions.get(i).getAsString("TXN_DB_CR"));
                    // The backtick prefix is drawn with the Rupee_Foradian.ttf font that getView
                    // sets on the amount view.
                    map.put("TXN_AMT", "`" + formatAmount(transactions.get(i).getAsString("TXN_AMT_REAL")));
                    map.put("TXN_NARRATION", transactions.get(i).getAsString("TXN_NARRATION"));
                    // Stored under TRANCOMMENT; getView hides the comment view when this text is
                    // empty.
                    map.put("TRANCOMMENT", transactions.get(i).getAsString("TXN_NOTES"));
                    transactionRows.add(map);
                }
                ExpenseAdapter expensesAdapter = new ExpenseAdapter(currentActivity, transactionRows, currentActivity);
                ListView list = (ListView) findViewById(android.R.id.list);
                list.setAdapter(expensesAdapter);
            }

        } catch (Exception e) {
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Doubles each single quote, so Food's becomes Food''s inside the literal; null stays null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Parsing to long and back lets only an integer reach the SQL text, so " 42 " becomes "42". A
     * blank, null or non-numeric extra throws, and the load stops before querying.
     */
    private static String sqlNumber(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Binds each map in items to one inflated row; getItem and getItemId both return the position
     * itself.
     */
    static class ExpenseAdapter extends BaseAdapter {
        /**
         * Static, so each new adapter replaces the inflater used by all instances.
         */
        private static LayoutInflater inflater = null;
        private ArrayList<HashMap<String, String>> items;
        private Context context;
        private Activity activity;

        public ExpenseAdapter(Activity a, ArrayList<HashMap<String, String>> items, Context context) {
            this.context = context;
            activity = a;
            this.items = items;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // This empty view is what gets returned if anything below throws.
            View view = new View(context);
            try {
                final HashMap<String, String> temp = new HashMap<String, String>();
                HashMap<String, String> row = items.get(position);

                // A fresh layout is inflated on every call; convertView is not reused.
                view = inflater.inflate(R.layout.ebook_expensedetail_sub, null);
                TextView tranComment = (TextView) view.findViewById(R.id.tranComment);
                TextView tranNarration = (TextView) view.findViewById(R.id.tranNarration);
                TextView tranDate = (TextView) view.findViewById(R.id.tranDate);
                TextView tranAmount = (TextView) view.findViewById(R.id.tranAmount);
                TextView tranType = (TextView) view.findViewById(R.id.tranType);

                tranNarration.setText(row.get("TXN_NARRATION"));
                if (!row.get("TRANCOMMENT").equalsIgnoreCase("")) {
                    tranComment.setVisibility(View.VISIBLE);
                    tranComment.setText(row.get("TRANCOMMENT"));
                } else {
                    tranComment.setVisibility(View.GONE);
                }
                tranDate.setText(row.get("TRAN_DATE"));
                tranAmount.setText(row.get("TXN_AMT"));

                // The amount font is loaded from assets each time a row is built.
                Typeface type = Typeface.createFromAsset(activity.getResources().getAssets(), "Rupee_Foradian.ttf");
                tranNarration.setTypeface(AppState.boldFont);
                tranComment.setTypeface(AppState.boldFont);
                tranDate.setTypeface(AppState.boldFont);
                tranAmount.setTypeface(type);
                tranType.setTypeface(AppState.boldFont);

                // Matches full words or single letters, ignoring case; any other value leaves
                // tranType with its layout default. The query only selects Debit rows, so this
                // screen shows them as red Dr.
                if (row.get("TXN_DB_CR").equalsIgnoreCase("Debit") || row.get("TXN_DB_CR").equalsIgnoreCase("D")) {
                    tranType.setText("Dr");
                    tranType.setTextColor(view.getResources().getColor(R.color.red));
                    tranAmount.setTextColor(view.getResources().getColor(R.color.red));
                } else if (row.get("TXN_DB_CR").equalsIgnoreCase("Credit") || row.get("TXN_DB_CR").equalsIgnoreCase("C")) {
                    tranType.setText("Cr");
                    tranType.setTextColor(view.getResources().getColor(R.color.green));
                    tranAmount.setTextColor(view.getResources().getColor(R.color.green));
                }
            } catch (Exception e) {
            }
            return view;
        }
    }

    /**
     * The ActionListener callbacks do nothing on this screen.
     */
    @Override
    public void onActionRequested(String type, String data) {

    }

    @Override
    public void handleResult(String requestName, JSONObject response) {
    }

    @Override
    public JSONObject buildParams(String requestName, JSONObject response) {
        return null;
    }
}
