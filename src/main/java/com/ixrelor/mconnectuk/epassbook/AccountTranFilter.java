/*
 * Shows one account's locally stored transactions, narrowed by date, amount, debit/credit and text
 * criteria passed in the launching Intent. onCreate reads the account and criteria from the
 * extras, writes a summary of them, sets up the sort dialog and the list adapter, and then calls
 * reloadTransactions. reloadTransactions builds a SQL WHERE clause from the criteria fields and
 * sortOrder, queries DatabaseHelper, and refills the shared transactions list that the adapter
 * displays. Choosing a sort option changes sortOrder and reloads. An ADD_NOTES action opens
 * EbookAddNotes, and a successful return reloads the list again.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * User interface which lists the transaction filtered in eBook
 */
public class AccountTranFilter extends MConnectBaseActivity implements ActionListener {
    /**
     * Set in onCreate and used as the context for the dialog, the adapter and the Add Notes
     * intent; each new instance overwrites it.
     */
    public static Activity currentActivity;

    /**
     * Sent with the Add Notes request and checked in onActivityResult, so only that screen's
     * return triggers a reload.
     */
    private static int REQUEST_ADD_NOTES = 1;

    // UI
    TextView titleView;
    TextView searchByText;
    TextView sortByLabel;
    ListView listView;
    LinearLayout sortByLayout;
    ImageView filterIcon;
    // Data sources
    private com.ixrelor.mconnectuk.storage.DatabaseHelper databaseHelper;
    /**
     * The adapter is built on this same list object, so reloadTransactions clears and refills it
     * in place instead of replacing it.
     */
    ArrayList<HashMap<String, String>> transactions = new ArrayList<HashMap<String, String>>();
    ArrayList<ContentValues> results;
    String accountNumber = "";
    // Filter criteria
    String remarks = "";
    /**
     * An empty string means the criterion is not applied; onCreate replaces all of these from the
     * Intent extras.
     */
    String fromAmount = "";
    String uptoAmount = "";
    String tranType = "";
    String fromDate = "";
    String uptoDate = "";
    /**
     * Used until the user picks a sort option; the four options in applySortOrder replace it with
     * value date or amount orderings.
     */
    String sortOrder = "A.TRAN_ORDERBY DESC";

    // Adapter
    TransactionAdapter transactionAdapter;

    /**
     * The dates start empty so that no date filter applies until onCreate reads the extras.
     */
    public AccountTranFilter() {
        SimpleDateFormat formatCustType = new SimpleDateFormat("dd-MM-yyyy");
        fromDate = "";
        uptoDate = "";
    }

    /**
     * Apply sort order to sql SELECT query
     *
     * @param p_ListAdapter an array adapter used by the transaction list
     * @param dialog        the alert dialog
     * @param p_Index       the sort order index used by the array adapter
     */
    private void applySortOrder(final ArrayAdapter p_ListAdapter, final DialogInterface dialog, final int p_Index) {
        // The index follows the order in which onCreate adds the options; for example, index 2 is
        // "Amount High to Low" and sets A.TXN_AMT_REAL DESC.
        final String strName = (String) p_ListAdapter.getItem(p_Index);
        sortByLabel.setText(strName);

        // Set sort order based on the index selected from the dialog box.
        if (p_Index == 0) {
            sortOrder = "A.TXN_VALUE_DATE DESC";
        } else if (p_Index == 1) {
            sortOrder = "A.TXN_VALUE_DATE ASC";
        } else if (p_Index == 2) {
            sortOrder = " A.TXN_AMT_REAL  DESC";
        } else if (p_Index == 3) {
            sortOrder = " A.TXN_AMT_REAL ASC";
        }

        // Reload the page with the applied sort order
        reloadTransactions();
    }

    /**
     * Show a dialog box with the sort options
     *
     * @param p_Adapter an array adapter used by the transaction list
     * @param p_View    the view that had triggered the dialog box
     */

    private void showSortDialog(ArrayAdapter p_Adapter, View p_View) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(currentActivity);
        // Title view
        TextView txtString = new TextView(currentActivity);
        txtString.setText("Sort By");
        txtString.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        txtString.setPadding(10, 30, 10, 30);
        txtString.setGravity(Gravity.CENTER);
        txtString.setTextColor(getResources().getColor(R.color.white));
        txtString.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        txtString.setTypeface(AppConfig.regularFont);
        builder.setCustomTitle(txtString);
        // Cancel closes the dialog without changing the sort order or reloading.
        builder.setNegativeButton("CANCEL", (dialog, which) -> {
            dialog.dismiss();
        });
        // Picking an option applies the new order and reloads the list.
        builder.setAdapter(p_Adapter, (dialog, which) -> {
            applySortOrder(p_Adapter, dialog, which);
        });
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Styling runs after show because the dialog's message view and buttons exist only once it
        // is shown.
        styleDialog(alertDialog);
    }

    /**
     * Query the database for the list of filtered transactions
     */
    public void reloadTransactions() {
        // Only a ParseException is caught inside, so a bad amount or a database error skips the
        // query and leaves the current list as it was; the database is closed in finally either
        // way.
        try {
            String sql;
            String dateFilter = "";
            // Calculate the date filter
            try {
                // Dates arrive as dd-MM-yyyy and are turned into yyyyMMdd digits, so a later day
                // gives a larger number and the numeric column compares in date order. If either
                // date fails to parse, the catch below is reached before anything is appended, and
                // the query then runs for the whole account with no filters.
                if (!fromDate.equalsIgnoreCase("") && !uptoDate.equalsIgnoreCase("")) // To and From present
                {
                    SimpleDateFormat fromfmt = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                    SimpleDateFormat fromSDF = new SimpleDateFormat("yyyyMMdd", new Locale("en", "US"));
                    String convertedFromDate = fromSDF.format(fromfmt.parse(fromDate));

                    SimpleDateFormat uptofmt = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                    SimpleDateFormat uptoSDF = new SimpleDateFormat("yyyyMMdd", new Locale("en", "US"));
                    String convertedUptoDate = uptoSDF.format(uptofmt.parse(uptoDate));

                    // BETWEEN includes both end dates.
                    dateFilter = " AND A.TRAN_DATE_YYYYMMDD BETWEEN " + convertedFromDate + " AND " + convertedUptoDate;
                } else if (!fromDate.equalsIgnoreCase("") && uptoDate.equalsIgnoreCase("")) // From only
                {
                    SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", new Locale("en", "US"));
                    String date = sdf.format(fmt.parse(fromDate));

                    dateFilter += " AND A.TRAN_DATE_YYYYMMDD >= " + date;
                } else if (fromDate.equalsIgnoreCase("") && !uptoDate.equalsIgnoreCase("")) { // Upto only
                    SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy", new Locale("en", "US"));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", new Locale("en", "US"));
                    String date = sdf.format(fmt.parse(uptoDate));

                    dateFilter += " AND A.TRAN_DATE_YYYYMMDD <= " + date;
                }

                // Calculate Amount Range Filter
                String amountRangeFilter = "";
                // The inner if/else is the whole body of this if, so the else below pairs with the
                // fromAmount test. For example, fromAmount "1,000" with an empty uptoAmount gives
                // " AND A.TXN_AMT_REAL >= 1000".
                if (!fromAmount.equalsIgnoreCase(""))
                    if (!uptoAmount.equalsIgnoreCase("")) { // To and From present
                        // The amounts come as typed, so toSqlNumber drops the grouping commas,
                        // backticks and spaces first. Other non-numeric text throws, which is not
                        // a ParseException; it skips the query and leaves the list unchanged.
                        amountRangeFilter += " AND A.TXN_AMT_REAL BETWEEN " + toSqlNumber(fromAmount) + " AND " + toSqlNumber(uptoAmount);
                    } else { // From only
                        amountRangeFilter += " AND A.TXN_AMT_REAL >= " + toSqlNumber(fromAmount);
                    }
                else if (!uptoAmount.equalsIgnoreCase("")) { // Upto only
                    amountRangeFilter += " AND A.TXN_AMT_REAL <= " + toSqlNumber(uptoAmount);
                }

                // Append the amount range filter
                dateFilter += amountRangeFilter;

                // Calculate Transaction Type Filter
                String tranTypeFilter = "";

                // The match ignores case, so "d" and "D" both filter debits; any other value adds
                // no type filter.
                if (tranType.equalsIgnoreCase("D")) {
                    tranTypeFilter += " AND A.TXN_DB_CR = 'Debit'";
                } else if (tranType.equalsIgnoreCase("C")) {
                    tranTypeFilter += " AND A.TXN_DB_CR = 'Credit'";
                }

                // Append Transaction Type Filter
                dateFilter += tranTypeFilter;

                // Calculate Remark Filter
                String remarksFilter = "";
                // Upper-casing the search text and both columns makes the match ignore case, and
                // the surrounding % signs match anywhere; "rent" becomes '%RENT%'. The parentheses
                // keep the OR from escaping the chain of ANDs.
                if (!remarks.equalsIgnoreCase("")) {
                    // Double single quotes so the text stays inside the SQL string literal
                    String escapedRemarks = remarks.toUpperCase().replace("'", "''");
                    remarksFilter += " AND ( UPPER(A.TXN_NARRATION) LIKE '%" + escapedRemarks + "%'";
                    remarksFilter += " OR ";
                    remarksFilter += " UPPER(B.TXN_NOTES) LIKE '%" + escapedRemarks + "%' )";
                }

                // Append Remark Filter
                dateFilter += remarksFilter;
            } catch (ParseException excep) {
            }

            // Opened only after the clause is built, and closed in the finally block.
            databaseHelper.open();

            // The LEFT JOIN on account, date, transaction id and DTL_SL keeps transactions that
            // have no notes row; their B columns come back null.
            final String LOAD_ACCOUNT_TRANSACTIONS_DATA = "SELECT A.ACC_NUM,A.TRAN_DATE,A.TRAN_DATE_YYYYMMDD,A.TXN_ID,A.TXN_DB_CR," +
                    "A.TXN_AMT,A.TXN_AMT_REAL,A.BAL_AFTER_TXN,A.TXN_NARRATION,A.DTL_SL,A.TXN_VALUE_DATE,A.TRAN_TYPE,A.TRAN_SUB_TYPE," +
                    "A.INSTRUMENT_NUM,A.TRAN_ORDERBY,B.TXN_CATEGORY,B.TXN_NOTES " +
                    " FROM ACCOUNT_TRAN A " +
                    "LEFT JOIN ACCOUNT_TRAN_NOTES B ON  A.ACC_NUM = B.ACC_NUM AND A.TRAN_DATE = B.TRAN_DATE AND A.TXN_ID = B.TXN_ID " +
                    " AND A.DTL_SL = B.DTL_SL " +
                    " WHERE A.ACC_NUM = '" + accountNumber.replace("'", "''") + "' ";
            if (!dateFilter.equalsIgnoreCase(""))
                sql = LOAD_ACCOUNT_TRANSACTIONS_DATA + dateFilter;
            else
                sql = LOAD_ACCOUNT_TRANSACTIONS_DATA;

            // The ORDER BY goes last, after every filter, so it applies to the whole filtered
            // result.
            sql += " ORDER BY " + sortOrder;

            // Execute the SQL query
            results = databaseHelper.query(sql);

            // Initialise the list for the account summaries
            transactions.clear();

            // Add to the list of accounts
            HashMap<String, String> map;

            // Columns wrapped in String.valueOf turn a null, such as the notes of a transaction
            // with no notes row, into the text "null"; the unwrapped columns store null itself.
            if (results.size() > 0) {
                for (int i = 0; i < results.size(); i++) {
                    map = new HashMap<String, String>();
                    map.clear();
                    // The account comes from the screen's field, not from the row, because every
                    // row is already limited to that account.
                    map.put("ACC_NUM", accountNumber);
                    map.put("TRAN_DATE", results.get(i).getAsString("TRAN_DATE"));
                    map.put("TXN_ID", results.get(i).getAsString("TXN_ID"));
                    map.put("TXN_DB_CR", results.get(i).getAsString("TXN_DB_CR"));
                    map.put("TXN_AMT", results.get(i).getAsString("TXN_AMT"));
                    map.put("BAL_AFTER_TXN", results.get(i).getAsString("BAL_AFTER_TXN"));
                    map.put("TXN_NARRATION", results.get(i).getAsString("TXN_NARRATION"));
                    map.put("TXN_VALUE_DATE", String.valueOf(results.get(i).getAsString("TXN_VALUE_DATE")));
                    map.put("TRAN_ORDERBY", String.valueOf(results.get(i).getAsString("TRAN_ORDERBY")));
                    map.put("TRAN_TYPE", String.valueOf(results.get(i).getAsString("TRAN_TYPE")));
                    map.put("TRAN_SUB_TYPE", String.valueOf(results.get(i).getAsString("TRAN_SUB_TYPE")));
                    map.put("INSTRUMENT_NUM", String.valueOf(results.get(i).getAsString("INSTRUMENT_NUM")));
                    map.put("DTL_SL", String.valueOf(results.get(i).getAsString("DTL_SL")));
                    map.put("TXN_NOTES", String.valueOf(results.get(i).getAsString("TXN_NOTES")));
                    map.put("TXN_CATEGORY", String.valueOf(results.get(i).getAsString("TXN_CATEGORY")));
                    transactions.add(map);
                }
                // Load the list view from the transaction list
                transactionAdapter.notifyDataSetChanged();
            } else {
                // An empty result goes to showErrorAndFinish; the list was already cleared above,
                // but the adapter is not notified.
                showErrorAndFinish("No Record Found!");
            }
        } catch (Exception p_Ex) {

        } finally {
            databaseHelper.close();
        }
    }


    /**
     * Render an amount as a plain numeric SQL literal
     *
     * @param p_Amount the amount text
     * @return the amount in plain decimal notation
     */
    private static String toSqlNumber(final String p_Amount) {
        // Grouping commas, backticks and spaces are dropped, and toPlainString keeps exponent
        // notation out of the SQL; "1,25,000.50" becomes 125000.50 and "1E+3" becomes 1000. Any
        // other non-numeric text throws NumberFormatException.
        return new BigDecimal(p_Amount.replace(",", "").replace("`", "").replace(" ", "")).toPlainString();
    }

    /**
     * Style the alert dialog box texts
     *
     * @param p_AlertDialog an alert Dialog to style the texts
     */
    public void styleDialog(androidx.appcompat.app.AlertDialog p_AlertDialog) {
        // The sort dialog shows a list rather than a message, so this view may be absent; hence
        // the null check.
        TextView messageText = (TextView) p_AlertDialog
                .findViewById(android.R.id.message);
        if (messageText != null) {
            messageText.setTypeface(AppConfig.boldFont);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        // Only the negative button is styled, because the sort dialog sets no other button.
        Button b = p_AlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (b != null) {
            b.setTextColor(getResources().getColor(R.color.colorPrimary));
            b.setTypeface(AppConfig.mediumFont);
        }
    }

    @Override
    public JSONObject buildParams(final String p_Action, final JSONObject p_Params) {
        // The params are passed on unchanged; handleResult below ignores every result.
        return p_Params;
    }

    @Override
    public void handleResult(final String p_Action, final JSONObject p_Result) {
    }

    /**
     * Handles a requested action for a transaction.
     *
     * @param p_Action       the requested actions
     * @param p_FirebasePath the transaction details, separated by "@@@"
     */
    @Override
    public void onActionRequested(final String p_Action, final String p_FirebasePath) {

        // The action name is compared ignoring case; any other action is ignored.
        if (p_Action.equalsIgnoreCase("ADD_NOTES")) // Add Notes has been requested.
        {
            // Fields are positional: "A@@@D@@@T" gives only ACNUM, TRNDATE and TXN_ID. split also
            // drops trailing empty fields, so empty trailing values are never put as extras.
            String[] params = p_FirebasePath.split("@@@"); // Pass the transaction details to the Add Notes Activity

            Intent intent = new Intent(currentActivity, EbookAddNotes.class);

            if (params.length > 0)
                intent.putExtra("ACNUM", params[0]);

            if (params.length > 1)
                intent.putExtra("TRNDATE", params[1]);

            if (params.length > 2)
                intent.putExtra("TXN_ID", params[2]);

            if (params.length > 3)
                intent.putExtra("TXN_DB_CR", params[3]);

            if (params.length > 4)
                intent.putExtra("TXN_AMT", params[4]);

            if (params.length > 5)
                intent.putExtra("BAL_AFTER_TXN", params[5]);

            if (params.length > 6)
                intent.putExtra("TXN_NARRATION", params[6]);

            if (params.length > 7)
                intent.putExtra("TXN_NOTES", params[7]);

            if (params.length > 8)
                intent.putExtra("TXN_CATEGORY", params[8]);

            if (params.length > 9)
                intent.putExtra("TRAN_ORDERBY", params[9]);

            if (params.length > 10)
                intent.putExtra("TXN_VALUE_DATE", params[10]);

            if (params.length > 11)
                intent.putExtra("TRAN_TYPE", params[11]);

            if (params.length > 12)
                intent.putExtra("TRAN_SUB_TYPE", params[12]);

            if (params.length > 13)
                intent.putExtra("INSTRUMENT_NUM", params[13]);

            if (params.length > 14)
                intent.putExtra("DTL_SL", params[14]);

            startActivityForResult(intent, REQUEST_ADD_NOTES);
        }
    }

    /**
     * The activity has returned to view, reload the page when the Add Notes screen returns successfully
     *
     * @param requestCode the activity request code
     * @param resultCode  the result code (success = -1)
     * @param data        data passed by the intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled Add Notes screen or any other request code leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_NOTES) {
            reloadTransactions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Assigned first because the dialog, the adapter and the intents below use
            // currentActivity as their context.
            currentActivity = this;
            this.appContext = this;
            databaseHelper = new com.ixrelor.mconnectuk.storage.DatabaseHelper(getBaseContext());

            // Setup the labels
            titleView = (TextView) findViewById(R.id.title);
            searchByText = (TextView) findViewById(R.id.searchBy);
            sortByLayout = (LinearLayout) findViewById(R.id.sortBy);
            sortByLabel = (TextView) findViewById(R.id.lblsortBy);
            listView = (ListView) findViewById(android.R.id.list);
            filterIcon = (ImageView) findViewById(R.id.searchFilter);

            titleView.setTypeface(AppConfig.regularFont);
            searchByText.setTypeface(AppConfig.boldFont);
            sortByLabel.setTypeface(AppConfig.regularFont);

            // Obtain account details
            accountNumber = getIntent().getStringExtra("AC_NO");
            titleView.setText(accountNumber);

            // Obtain filter criteria
            fromDate = getIntent().getStringExtra("FROMDATE");
            uptoDate = getIntent().getStringExtra("UPTODATE");
            fromAmount = getIntent().getStringExtra("FROMAMT");
            uptoAmount = getIntent().getStringExtra("UPTOAMT");
            tranType = getIntent().getStringExtra("TRANTYPE");
            remarks = getIntent().getStringExtra("REMARKS");

            // Apply filter criteria
            searchByText.setText("Filter By ");
            if (!remarks.equalsIgnoreCase("")) {
                searchByText.append("\nText : " + remarks);
            }

            if (tranType.equalsIgnoreCase("D")) {
                searchByText.append("\nTransaction Type : Debit");
            } else if (tranType.equalsIgnoreCase("C")) {
                searchByText.append("\nTransaction Type : Credit");
            }

            if (!fromDate.equalsIgnoreCase("") && !uptoDate.equalsIgnoreCase("")) {
                searchByText.append("\nDate From : " + fromDate + " To :" + uptoDate);
            } else if (!fromDate.equalsIgnoreCase("") && uptoDate.equalsIgnoreCase("")) {
                searchByText.append("\nDate From : " + fromDate);
            } else if (fromDate.equalsIgnoreCase("") && !uptoDate.equalsIgnoreCase("")) {
                searchByText.append("\nDate Upto : " + uptoDate);
            }

            if (!fromAmount.equalsIgnoreCase("") && !uptoAmount.equalsIgnoreCase("")) {
                searchByText.append("\nAmount Min : " + '\u20B9' + fromAmount + " Max : " + '\u20B9' + uptoAmount);
            } else if (!fromAmount.equalsIgnoreCase("") && uptoAmount.equalsIgnoreCase("")) {
                searchByText.append("\nAmount Min : " + '\u20B9' + fromAmount);
            } else if (fromAmount.equalsIgnoreCase("") && !uptoAmount.equalsIgnoreCase("")) {
                searchByText.append("\nAmount Max : " + '\u20B9' + uptoAmount);
            }

            // Prepare the list adapter which stores the list sort options
            ArrayAdapter arrayAdapter = new ArrayAdapter<String>(currentActivity, R.layout.dialogbox_selection);
            arrayAdapter.add("Date Latest First");
            arrayAdapter.add("Date Oldest First");
            arrayAdapter.add("Amount High to Low");
            arrayAdapter.add("Amount Low to High");

            // Sort option on click of the sort by label
            sortByLayout.setOnClickListener((v) -> {
                showSortDialog(arrayAdapter, v);
            });

            // Prepare the transaction adapter
            transactionAdapter = new TransactionAdapter(currentActivity, transactions, currentActivity);
            listView.setAdapter(transactionAdapter);

            // The first load runs after the adapter is attached, so notifyDataSetChanged has
            // something to refresh; the filter icon is then hidden on this screen.
            reloadTransactions();
            filterIcon.setVisibility(View.GONE);

        } catch (final Exception p_Ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points appContext back at this activity each time it comes to the front.
        appContext = currentActivity;
        // The session is checked on every resume, so an expired session ends in
        // showErrorAndRestart even while the list is open.
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }


}
